/*
 * Runs on the UI thread, posted by AddSongsTask; unlike the single-song version it passes
 * task.numOfSongsAdded, the count of successful inserts, to Utils.PlayAddQueueAnim.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class AddSongsAnimTask implements Runnable {
  final AddSongsTask task;
  private final Context context;
  private final View animationOriginView;

  AddSongsAnimTask(AddSongsTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.PlayAddQueueAnim(context, animationOriginView, task.numOfSongsAdded);
  }
}
