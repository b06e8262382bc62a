/*
 * Appends a list of songs to the queue table and counts each insert that does not return -1. If
 * any insert succeeds, it posts AddSongsAnimTask, which reads that count, and sends broadcasts. If
 * none succeed, it posts AddSongsShakeTask. The context must be an Activity.
 */
package com.calroro.csongs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;

import java.util.ArrayList;

class AddSongsTask implements Runnable {

  /**
   * Read by AddSongsAnimTask; the loop finishes counting before that task is posted.
   */
  int numOfSongsAdded;
  private final ArrayList songs;
  private final Context context;
  private final View animationOriginView;

  AddSongsTask(ArrayList songs, Context context, View animationOriginView) {
    this.songs = songs;
    this.context = context;
    this.animationOriginView = animationOriginView;
    numOfSongsAdded = 0;
  }

  @Override public void run() {
    QueueTableDataManager dataDoa = new QueueTableDataManager();
    int numOfRecord = dataDoa.getNumOfRecordInDatabase();

    // Each element is cast to Naat, so a non-Naat entry throws. For example, 3 songs with one
    // failed insert leave the count at 2.
    for (int i = 0; i < songs.size(); i++) {
      long record = dataDoa.add((Naat) songs.get(i));
      if (record != -1) {
        numOfSongsAdded++;
      }
    }

    if (numOfSongsAdded != 0) {
      ((Activity) context).runOnUiThread(new AddSongsAnimTask(this, context, animationOriginView));
      if (numOfRecord == 0) {
        context.sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
      }
      context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_SONGS_LIST));
    } else {
      ((Activity) context).runOnUiThread(new AddSongsShakeTask(this, context, animationOriginView));
    }
  }
}
