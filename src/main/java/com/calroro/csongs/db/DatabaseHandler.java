package com.calroro.csongs.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calroro.csongs.main.NaatsApplication;
import com.calroro.csongs.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p/>
 * when DATABASE_VERSION changes, the DB will be copied again from assets.
 * null values can arise problems some time if data is messed in DB so please check you DB properly before release a package
 */

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The asset ships under the .s3db name and is copied to the .sqlite name that SQLiteOpenHelper
     * opens.
     */
    public static final String DATABASE_NAME_LOCAL = "pataridb.s3db";
    public static final String DATABASE_NAME = "pataridb.sqlite";
    /**
     * createDataBase compares this with the version stored in preferences. Raising it makes the
     * asset copy replace the installed file.
     */
    public static final int DATABASE_VERSION = 4;
    private static String DB_PATH = "";
    private static DatabaseHandler instance;
    private static SQLiteDatabase db;
    /**
     * This boxed Integer serves only as the monitor for getInstance. Any other code locking the
     * same cached Integer value would contend with it.
     */
    private static final Integer lock = 0;
    // this static context is required to be set when application launches for the first time and creates a new DBHandler instance
    private static Context myContext;
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock write = readWriteLock.writeLock();

    private DatabaseHandler(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The constructor overwrites the static context, so later asset copies use this context.
        myContext = context;
    }

    private DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        myContext = context;

    }

    public static void setContext(Context context) {
        myContext = context;
    }

    /**
     * The name, factory-independent version and name arguments are ignored in favour of the
     * constants. DB_PATH is recomputed on every call.
     */
    public static DatabaseHandler getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        if (instance == null) {
            instance = new DatabaseHandler(context, DATABASE_NAME, factory, DATABASE_VERSION);
        }
        return instance;
    }

    /**
     * gives you DatabaseHandler instance that provides you access to DateBase operations like update, delete, insert and get
     * Operations are performed by threadSafe method
     *
     * @return instance of Datbase Handler
     */
    public synchronized static DatabaseHandler getInstance() {
        synchronized (lock) {
            // DB_PATH is reset on every call because createDataBase and importDataBase read it and
            // need it set first.
            if (myContext == null) { // no context set yet, so the application context is used
                DB_PATH = NaatsApplication.getAppContext().getDatabasePath(DATABASE_NAME).getAbsolutePath();

                if (instance != null) {
                    return instance;
                } else {
                    instance = new DatabaseHandler(NaatsApplication.getAppContext());

                    return instance;
                }
            } else {
                DB_PATH = myContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
                if (instance != null) {
                    return instance;
                } else {
                    instance = new DatabaseHandler(myContext);

                    return instance;
                }
            }
        }
    }

    /**
     * this method creates your DB from assets if not exist in application files directory, and copies it again from assets if the stored DB version is not equal to the current one.
     *
     * @throws IOException
     */
    public void createDataBase() throws IOException {


        boolean dbExist = checkDataBase();// check if database exists or not
        // If no version has been stored yet, this reads 1.
        int ver = myContext.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).getInt(Utils.DB_VERSION, 1); // get old database version code from shared preferences
        if (!dbExist) {
            //By calling this method and empty database will be created into the default system path
            //so we are gonna be able to overwrite that database with our database.

            this.getReadableDatabase();
            // closed again, so the copy below is not hidden behind the open connection's journal
            this.close();
            try {
                copyDataBase(); // Copying file from assets
                // The version is stored only after a successful copy. If the copy throws, the
                // exception is swallowed and the old version stays stored. On the next launch the
                // file exists but the version differs (for example 1 against 4), so the copy is
                // retried.
                myContext.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit().putInt(Utils.DB_VERSION, DATABASE_VERSION).commit(); // put current DB version into shared preferences

            } catch (IOException e) {
            }
        } else if (ver != DATABASE_VERSION) { // if old DB version not equal to current DB version, copy the DB from assets again

            try {

                // The country choice is cleared because the recopied file replaces whatever data
                // the old file held.
                myContext.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean(Utils.COUNTRY_SELECTED, false).commit(); // put false value into shared preferences of key country_selected
                copyDataBase(); // Copying file from assets
                myContext.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit().putInt(Utils.DB_VERSION, DATABASE_VERSION).commit(); // put current DB version into shared preferences

            } catch (IOException e) {
            }


        }


    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if database exists otherwise false
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH);
        return dbFile.exists();
    }

    /**
     * Left empty because schema changes arrive by copying the asset, not by migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder
     *
     * @throws IOException
     */
    private void copyDataBase() throws IOException {

        String outFileName = DB_PATH;
        // Open an empty db as the output stream.
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        AssetManager am = myContext.getAssets();

        // list all the files that exist in assets folder
        String[] s = am.list("");
        Arrays.sort(s);
        String intFileName = "";

        intFileName = "pataridb.s3db"; // DATABASE_NAME_LOCAL
        //Open your local db as the input stream
        InputStream myInput = am.open(intFileName);

        /*
         * Transfer bytes from the input file to the output file
         */
        int length;
        // read returns -1 at end of stream. Only length bytes are written because the last chunk
        // can be shorter than 1024.
        while ((length = myInput.read(buffer)) != -1) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myInput.close();
        myOutput.flush();
        myOutput.close();

    }

    /**
     * import a db file from the given path
     *
     * @param filePath
     * @throws IOException
     */
    public void importDataBase(String filePath) throws IOException {

        // This writes over the file at DB_PATH in place, with the same chunked copy as from
        // assets. The input is opened first, so a missing or unreadable file leaves the database
        // as it was.
        String outFileName = DB_PATH;
        InputStream myInput = new FileInputStream(filePath);
        // Open an empty db as the output stream.
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];

        /*
         * Transfer bytes from the input file to the output file
         */
        int length;
        while ((length = myInput.read(buffer)) != -1) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myInput.close();
        myOutput.flush();
        myOutput.close();
    }

    @Override
    public synchronized void close() {
        // The static db field holds the last handle opened by threadSafeAccess.
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Operation types, the way you need to access DB values
     */
    public enum Operation {
        INSERT, UPDATE, DELETE, EXECUTE, SELECT, COUNT
    }

    /**
     * this method provide you access to data base with thread safe procedures and capability, each time by this method will automatic open a database and closes it.
     *
     * @param operation   operation required to be performed
     * @param table_name  name of the table which is affected
     * @param values      values to be insert or updated
     * @param where_clase where clause of table
     * @param where_args  arguments of where clause in match order so will be assigned appropriately
     * @param sort_order  sort order of selection
     * @return list of records in case of SELECT, a single "count" entry in case of COUNT, otherwise an empty list
     */
    public ArrayList<HashMap<String, String>> threadSafeAccess(Operation operation, String table_name, ContentValues values,
                                                              String where_clase, String[] where_args, String sort_order) {

        // The write lock and the instance monitor together serialise every operation, reads
        // included. instance must already exist, or the synchronized block throws.
        write.lock();
        synchronized (instance) {

            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> item = new HashMap<String, String>();

            try {
                switch (operation) {
                    case INSERT:

                        db = getWritableDatabase();
                        db.insert(table_name, null, values);
                        break;

                    case UPDATE:

                        db = getWritableDatabase();
                        db.update(table_name, values, where_clase, where_args);
                        break;

                    case DELETE:

                        db = getWritableDatabase();
                        db.delete(table_name, where_clase, where_args);
                        break;

                    case SELECT:

                        db = getReadableDatabase();
                        Cursor cursor = db.query(table_name, null, where_clase, where_args, null, null, sort_order);

                        // getting number of columns in this table
                        int col_count = cursor.getColumnCount();
                        while (cursor.moveToNext()) {
                            HashMap<String, String> currentItem = new HashMap<String, String>();
                            // filling items map with table column name and its value
                            for (int i = 0; i < col_count; i++) {
                                // Every value is read with getString, so callers always receive
                                // strings keyed by column name.
                                currentItem.put(String.valueOf(cursor.getColumnName(i)), cursor.getString(i));
                            }
                            //adding a map of a single record to a list of map
                            items.add(currentItem);
                        }
                        cursor.close();
                        break;


                    case COUNT:

                        db = getReadableDatabase();
                        item.put("count", String.valueOf((int) DatabaseUtils.queryNumEntries(db, table_name)));
                        items.add(item);

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The handle is closed after every call, so the next call reopens it through
                // getWritableDatabase or getReadableDatabase.
                if (db != null) {
                    db.close();
                }
                write.unlock();
            }
            return items;
        }
    }


    /**
     * Give number of records found in table
     *
     * @param tableName table name automatic that to be selected
     * @return number
     */
    public int getRecordCount(String tableName) {
        ArrayList<HashMap<String, String>> items = threadSafeAccess(Operation.COUNT, tableName, null, null, null, null);


        // Returns 0 when the list is empty or holds no count entry. Otherwise the stored string is
        // parsed.
        return items.size() > 0 ? items.get(0).get("count") != null ? Integer.parseInt(items.get(0).get("count")) : 0 : 0;
    }


}
