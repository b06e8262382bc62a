/*
 * Runs on the UI thread, posted by ReplaceQueueTask when no song was inserted after clearing; it
 * passes the stored context and view to Utils.shakeViewAnimation.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class ReplaceQueueShakeTask implements Runnable {

  final ReplaceQueueTask task;
  private final Context context;
  private final View animationOriginView;

  ReplaceQueueShakeTask(ReplaceQueueTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.shakeViewAnimation(context, animationOriginView);
  }
}
