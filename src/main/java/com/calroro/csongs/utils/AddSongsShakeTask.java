/*
 * Runs on the UI thread, posted by AddSongsTask when none of its songs were inserted, including
 * when the list is empty; it passes the stored context and view to Utils.shakeViewAnimation.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class AddSongsShakeTask implements Runnable {

  final AddSongsTask task;
  private final Context context;
  private final View animationOriginView;

  AddSongsShakeTask(AddSongsTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.shakeViewAnimation(context, animationOriginView);
  }
}
