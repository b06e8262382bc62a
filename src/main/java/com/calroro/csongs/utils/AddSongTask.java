/*
 * Adds one song to the queue table and reports the outcome. On success it posts AddSongAnimTask
 * and sends broadcasts; a -1 result posts AddSongShakeTask instead. The context must be an
 * Activity, because both branches cast it to call runOnUiThread.
 */
package com.calroro.csongs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;

class AddSongTask implements Runnable {

  private final Naat song;
  private final Context context;
  private final View animationOriginView;

  AddSongTask(Naat song, Context context, View animationOriginView) {
    this.song = song;
    this.context = context;
    this.animationOriginView = animationOriginView;
  }

  @Override public void run() {
    QueueTableDataManager dataDoa = new QueueTableDataManager();
    // Read before the insert, so a queue that held 0 songs and gains this one also triggers the
    // play-all broadcast.
    int numOfRecord = dataDoa.getNumOfRecordInDatabase();
    long record = dataDoa.add(song);
    if (record != -1) {
      ((Activity) context).runOnUiThread(new AddSongAnimTask(this, context, animationOriginView));

      if (numOfRecord == 0) {
        context.sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
      }
      context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_SONGS_LIST));
    } else {
      ((Activity) context).runOnUiThread(new AddSongShakeTask(this, context, animationOriginView));
    }
  }
}
