package com.calroro.csongs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calroro.csongs.db.DatabaseHandler;
import com.calroro.csongs.entity.Naat;
import com.calroro.csongs.utils.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Accessor for the QUEUE_SONG table. Every read maps columns by position, so the table's column
 * order must stay Id, artistName, artistID, albumName, albumID, albumThumb, songID, songName,
 * songPath, sortNo.
 */
public class QueueTableDataManager {
    private static final String ID = "Id";
    private static String TABLE_NAME = "QUEUE_SONG";
    private final String artistName = "artistName";
    private final String artistID = "artistID";
    private final String albumName = "albumName";
    private final String albumID = "albumID";
    private final String albumThumb = "albumThumb";
    private final String songID = "songID";
    private final String songName = "songName";
    private final String songPath = "songPath";
    private final String sortNo = "sortNo";

    public QueueTableDataManager() {
    }

    //get all data in the table
    public ArrayList<Naat> getAllRecord() {
        ArrayList<Naat> dataList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY "+sortNo+" ASC, "+ID+" ASC ";

        // Reads also take the writable handle. The handler is a single shared instance, so every
        // method here uses the same connection.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Naat song = new Naat();
                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);

                // Column 6 is songID, parsed from its string form. It replaces the row Id read at
                // index 0, so the returned id is the song id. A null or non-numeric value throws
                // NumberFormatException.
                song.id = Integer.parseInt(cursor.getString(6));
                song.title = cursor.getString(7);
                song.url = cursor.getString(8);
                song.sortNo = cursor.getInt(9);

                dataList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    //add song data
    public int add(Naat object) {

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(artistName, object.artistName);
        values.put(artistID, object.artistID);
        values.put(albumName, object.albumName);
        values.put(albumID, object.albumID);
        values.put(albumThumb, object.albumThumb);
        values.put(songID, object.id);
        values.put(songName, object.title);
        values.put(songPath, object.url);
        // Each new row goes after the others: sortNo one past the highest, and the reads order by
        // sortNo, then Id.
        values.put(sortNo, DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + sortNo + "), 0) + 1 FROM " + TABLE_NAME, null));


        // With CONFLICT_IGNORE, a row rejected by a constraint returns -1 instead of throwing.
        // Otherwise the new rowid comes back, narrowed to int.
        int result = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        PLog.showLog("DB", "row result : " + result);

        return result;
    }

    // get last added song in database
    public Naat getLastAddedSong() {


        // DESC with LIMIT 1 selects the highest Id, so the loop runs at most once. On an empty
        // table a fresh Naat with default fields is returned.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY "+ID+" DESC LIMIT 1";
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        Naat song = new Naat();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);

                song.id = Integer.parseInt(cursor.getString(6));
                song.title = cursor.getString(7);
                song.url = cursor.getString(8);
                song.sortNo = cursor.getInt(9);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return song;


    }

    // get the first queue song from the table
    public Naat getFirstSong() {


        // ASC with LIMIT 1 selects the first row in queue order, as getAllRecord lists it. On an
        // empty table a fresh Naat with default fields is returned.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY "+sortNo+" ASC, "+ID+" ASC LIMIT 1";
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        Naat song = new Naat();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);

                song.id = Integer.parseInt(cursor.getString(6));
                song.title = cursor.getString(7);
                song.url = cursor.getString(8);
                song.sortNo = cursor.getInt(9);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return song;


    }

    //get all songs list in descendent order
    public ArrayList<Naat> getAllSongInDesendent() {
        ArrayList<Naat> dataList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY "+sortNo+" DESC, "+ID+" DESC ";

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Naat song = new Naat();

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);

                song.id = Integer.parseInt(cursor.getString(6));
                song.title = cursor.getString(7);
                song.url = cursor.getString(8);
                song.sortNo = cursor.getInt(9);

                dataList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    // get songs by given col and value
    public List<Naat> getByColumeValue(String col, String value) {
        List<Naat> dataList = new ArrayList<>();
        // col is concatenated into the SQL, so it must be a column name. Only value is bound as an
        // argument.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " where " + col + " = ?";

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // A null value becomes the string "null" through String.valueOf.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(value)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Naat song = new Naat();

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);

                song.id = Integer.parseInt(cursor.getString(6));
                song.title = cursor.getString(7);
                song.url = cursor.getString(8);
                song.sortNo = cursor.getInt(9);

                dataList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dataList;
    }

    //delete song from database
    public void delete(Naat song) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // Only rows whose songID column equals song.id (the song id the reads give) are removed. The result is the number of rows
        // deleted, 0 if none matched.
        int result = db.delete(TABLE_NAME, songID + " = ?",
                new String[]{String.valueOf(song.id)});
        PLog.showLog("delete song result row : " + result);
    }

    public void deleteTableData() {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // A null where clause deletes every row, and the deleted count is returned.
        int result = db.delete(TABLE_NAME, null, null);
        PLog.showLog("delete songs list result row : " + result);
    }


    public void swapSortKeysOfSongs(Naat first, Naat second) {
        PLog.showLog("swapSort first : " + first.sortNo + " : " + "second : " + second.sortNo);

        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();

        // Update the first song if present
        ContentValues valuesFirst = new ContentValues();
        // Each row takes the other's sortNo from the objects passed in, so those values must be
        // current. For example, sortNo 3 and 7 become 7 and 3.
        valuesFirst.put(sortNo, second.sortNo);
        // The two updates run as separate statements. Rows are matched by songID, as the reads
        // give it in id; a missing song simply updates zero rows.
        db.update(TABLE_NAME, valuesFirst, songID + " = ?", new String[]{String.valueOf(first.id)});

        // Update the second song if present
        ContentValues valuesSecond = new ContentValues();
        valuesSecond.put(sortNo, first.sortNo);
        db.update(TABLE_NAME, valuesSecond, songID + " = ?", new String[]{String.valueOf(second.id)});

    }

    //get number of records in table
    public int getNumOfRecordInDatabase() {
        // getCount walks the full result, so the cost grows with table size.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
