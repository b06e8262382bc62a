/*
 * Replaces the queue table's contents with a list of songs. It clears the table, inserts each song
 * while counting results other than -1, and then posts ReplaceQueueAnimTask or
 * ReplaceQueueShakeTask. The context must be an Activity.
 */
package com.calroro.csongs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calroro.csongs.dao.QueueTableDataManager;
import com.calroro.csongs.entity.Naat;

import java.util.ArrayList;

class ReplaceQueueTask implements Runnable {

  int numOfSongsAdded;
  private final ArrayList songs;
  private final Context context;
  private final View animationOriginView;

  ReplaceQueueTask(ArrayList songs, Context context, View animationOriginView) {
    this.songs = songs;
    this.context = context;
    this.animationOriginView = animationOriginView;
    numOfSongsAdded = 0;
  }

  @Override public void run() {
    QueueTableDataManager dataDoa = new QueueTableDataManager();
    // The table is cleared first and not restored, so if every insert fails the queue stays empty
    // and only the shake runs.
    dataDoa.deleteTableData();

    for (int i = 0; i < songs.size(); i++) {
      long record = dataDoa.add((Naat) songs.get(i));
      if (record != -1) {
        numOfSongsAdded++;
      }
    }

    if (numOfSongsAdded != 0) {
      ((Activity) context).runOnUiThread(new ReplaceQueueAnimTask(this, context, animationOriginView));

      context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_SONGS_LIST));
      // Play-all is sent on every success here, not only when the queue was empty before, since
      // the table was cleared above.
      context.sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
    } else {
      ((Activity) context).runOnUiThread(new ReplaceQueueShakeTask(this, context, animationOriginView));
    }
  }
}
