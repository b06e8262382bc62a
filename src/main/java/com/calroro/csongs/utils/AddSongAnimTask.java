/*
 * Runs on the UI thread, posted by AddSongTask after one song is stored; it hands the stored
 * context and view to Utils.PlayAddQueueAnim with a fixed count of 1.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.view.View;

class AddSongAnimTask implements Runnable {

  final AddSongTask task;
  private final Context context;
  private final View animationOriginView;

  AddSongAnimTask(AddSongTask task, Context context, View animationOrigin) {
    this.task = task;
    this.context = context;
    this.animationOriginView = animationOrigin;
  }

  @Override public void run() {
    Utils.PlayAddQueueAnim(context, animationOriginView, 1);
  }
}
