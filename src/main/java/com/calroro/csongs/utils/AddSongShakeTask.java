/*
 * Runs on the UI thread, posted by AddSongTask when the queue insert returns -1; it passes the
 * stored context and view to Utils.shakeViewAnimation instead of the add animation.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class AddSongShakeTask implements Runnable {

  final AddSongTask task;
  private final Context context;
  private final View animationOriginView;

  AddSongShakeTask(AddSongTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.shakeViewAnimation(context, animationOriginView);
  }
}
