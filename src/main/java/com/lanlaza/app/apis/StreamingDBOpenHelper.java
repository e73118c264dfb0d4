/*
 * Stores a list of streaming URL strings in a local SQLite table, each alongside its String hash
 * code, and offers insert, update, delete and query calls on it. open() must run first: it builds
 * the inner SQLiteOpenHelper and puts a writable handle in a static field that every other method
 * uses. Because that field is static, all instances share whichever database was opened last.
 * close() and getAllDatas both close that handle.
 */
package com.lanlaza.app.apis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlaza.app.apis.StreamingListDB.CreateStreamingDB;

import java.util.ArrayList;
import java.util.List;

public class StreamingDBOpenHelper {
    
    private class StreamingListDBHelper extends SQLiteOpenHelper {
        public StreamingListDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
            super(context, name, factory, version);
        }
        
        public StreamingListDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; the table layout comes from
            // CreateStreamingDB._CREATE.
            db.execSQL(CreateStreamingDB._CREATE);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION drops the table and recreates it empty, so stored URLs are
            // lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + CreateStreamingDB.DATABASE_TABLE_NAME);
            onCreate(db);
        }
    }
    
    private static final String DATABASE_NAME = "streaing_list.db";
    private static final int DATABASE_VERSION = 1;
    
    public static SQLiteDatabase mStreaingListDatabase;
    private Context mContext = null;
    private StreamingListDBHelper mDBHelper;
    
    public StreamingDBOpenHelper(Context context) {
        this.mContext = context;  
    }
    
    public StreamingDBOpenHelper open() throws SQLException {  
        mDBHelper = new StreamingListDBHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);  
        mStreaingListDatabase = mDBHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {  
        mStreaingListDatabase.close();
    }
    
    public long insertColumn(String url) {
        ContentValues values = new ContentValues();
        values.put(CreateStreamingDB.STREAING_LIST_NAME, url);
        // The hash is stored so deleteColumn(String) can match on an integer column instead of the
        // text.
        values.put(CreateStreamingDB.STREAMING_HASHCODE, url.hashCode());
        return mStreaingListDatabase.insert(CreateStreamingDB.DATABASE_TABLE_NAME, null, values);
    }
    
    public boolean updateColumn(long rowId, String url) {
        ContentValues values = new ContentValues();
        values.put(CreateStreamingDB.STREAING_LIST_NAME, url);
        values.put(CreateStreamingDB.STREAMING_HASHCODE, url.hashCode());
        // update returns the number of changed rows, so true means at least one row had this id.
        return mStreaingListDatabase.update(CreateStreamingDB.DATABASE_TABLE_NAME, values, "_id=" + rowId, null) > 0;
    }
    
    public boolean deleteColumn(long rowId) {
        return mStreaingListDatabase.delete(CreateStreamingDB.DATABASE_TABLE_NAME, "_id=" + rowId, null) > 0;
    }

    public boolean deleteColumn(String url) {
        // Removes every row whose stored hash equals this URL's hash code.
        return mStreaingListDatabase.delete(CreateStreamingDB.DATABASE_TABLE_NAME, CreateStreamingDB.STREAMING_HASHCODE + "=" + url.hashCode(), null) > 0;
    }
    
    public Cursor getAllColumns() {
        return mStreaingListDatabase.query(CreateStreamingDB.DATABASE_TABLE_NAME, null, null, null,null, null, null);
    }
    
    public Cursor getColumn(long rowId) {
        // When rows match, the cursor is moved to the first one so callers can read it directly;
        // with no match it is returned unmoved.
        Cursor c = mStreaingListDatabase.query(CreateStreamingDB.DATABASE_TABLE_NAME, null, "_id=" + rowId, null, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
        }
        return c;
    }
    
    public List<String> getAllDatas() {
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + CreateStreamingDB.DATABASE_TABLE_NAME;
        // Reopens through mDBHelper, so open() must have been called; the handle is closed again
        // below, so later calls need another open().
        mStreaingListDatabase = mDBHelper.getReadableDatabase(); 
        Cursor cursor = mStreaingListDatabase.rawQuery(selectQuery, null); 
        // Walks from the last row back to the first, so the list comes out in reverse of query
        // order; index 1 is the URL column in the table layout.
        if (cursor.moveToLast()) {
            do {
                labels.add(cursor.getString(1));
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        mStreaingListDatabase.close();
        return labels;
    }
}
