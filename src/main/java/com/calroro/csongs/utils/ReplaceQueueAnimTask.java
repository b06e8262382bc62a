/*
 * Runs on the UI thread, posted by ReplaceQueueTask after the queue is rebuilt; it passes
 * task.numOfSongsAdded, the count of songs inserted into the cleared table, to
 * Utils.PlayAddQueueAnim.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class ReplaceQueueAnimTask implements Runnable {

  final ReplaceQueueTask task;
  private final Context context;
  private final View animationOriginView;

  ReplaceQueueAnimTask(ReplaceQueueTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.PlayAddQueueAnim(context, animationOriginView, task.numOfSongsAdded);
  }
}
