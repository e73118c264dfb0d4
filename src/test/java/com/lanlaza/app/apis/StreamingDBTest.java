/*
 * Robolectric tests for two SQLite list tables in the app's context. The streaming test drives
 * StreamingDBOpenHelper through inserting, reading, updating, deleting by URL and by id, and
 * listing. The nxb test builds its table from CreateNxbDB._CREATE on a raw database and uses that
 * schema's column names directly. The streaming steps build on one another, so each later count
 * and the listed order follow from the rows that earlier deletes left behind.
 */
package com.lanlaza.app.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlaza.app.apis.StreamingListDB.CreateStreamingDB;
import com.lanlaza.app.nbx.info.NxbDB.CreateNxbDB;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The two local list tables: streaming URLs through their helper, nbx items through their schema. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingDBTest {

    private static final String LIVE = "http://127.0.0.1:8089/live/master.m3u8";
    private static final String VOD = "http://127.0.0.1:8089/vod/120000101.m3u8";

    @Test
    public void streamingUrlsAreInsertedUpdatedListedAndDeleted() {
        StreamingDBOpenHelper db = new StreamingDBOpenHelper(RuntimeEnvironment.getApplication()).open();
        // The returned row ids are kept so that later steps can address these rows by id:
        // getColumn, updateColumn and deleteColumn(long).
        long live = db.insertColumn(LIVE);
        long vod = db.insertColumn(VOD);
        long extra = db.insertColumn("http://127.0.0.1:8089/old.m3u8");
        // The cursor is read without moveToFirst, so the test expects getColumn to hand it back
        // already positioned on the row.
        Cursor row = db.getColumn(live);
        assertEquals(LIVE, row.getString(row.getColumnIndexOrThrow(CreateStreamingDB.STREAING_LIST_NAME)));
        // The hash column is expected to hold String.hashCode of the URL, read back as an int.
        assertEquals(LIVE.hashCode(), row.getInt(row.getColumnIndexOrThrow(CreateStreamingDB.STREAMING_HASHCODE)));
        row.close();

        assertTrue(db.updateColumn(extra, "http://127.0.0.1:8089/new.m3u8"));
        // the update moved the row's hash to the new URL
        assertFalse(db.deleteColumn("http://127.0.0.1:8089/old.m3u8"));
        assertTrue(db.deleteColumn(VOD));
        // VOD's row was just removed by URL, so deleting it again by its id finds nothing and must
        // answer false.
        assertFalse(db.deleteColumn(vod));
        // Three rows were inserted and one was deleted, which leaves the live row and the updated
        // row.
        assertEquals(2, count(db.getAllColumns()));
        // The updated row is listed before LIVE even though LIVE was inserted first, so this pins
        // the order getAllDatas returns.
        assertEquals(Arrays.asList("http://127.0.0.1:8089/new.m3u8", LIVE), db.getAllDatas());

        // getAllDatas closes the shared handle; the next calls open it again
        assertTrue(db.open().deleteColumn(live));
        // Only the updated row remains.
        assertEquals(1, count(db.getAllColumns()));
        db.close();
    }

    @Test
    public void nxbSchemaHoldsItemsThatAreQueriedAndDeletedByValue() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 equals Context.MODE_PRIVATE, and a null factory gives the default cursor factory.
        SQLiteDatabase db = app.openOrCreateDatabase("nxb_list.db", 0, null);
        db.execSQL(CreateNxbDB._CREATE);
        ContentValues item = new ContentValues();
        item.put(CreateNxbDB.NXB_URL_NAME, VOD);
        item.put(CreateNxbDB.NXB_URL_TITLE, "Goal of the day");
        // insert answers the new row id, or -1 if the insert failed.
        long id = db.insert(CreateNxbDB.DATABASE_TABLE_NAME, null, item);

        Cursor found = db.query(CreateNxbDB.DATABASE_TABLE_NAME, null, CreateNxbDB.NXB_URL_NAME + " = ?",
                new String[] {VOD}, null, null, null);
        assertTrue(found.moveToFirst());
        // This expects the schema's _ID column to hold the same row id that insert returned.
        assertEquals(id, found.getLong(found.getColumnIndexOrThrow(CreateNxbDB._ID)));
        assertEquals("Goal of the day", found.getString(found.getColumnIndexOrThrow(CreateNxbDB.NXB_URL_TITLE)));
        found.close();

        // delete answers how many rows it removed, so exactly one row matched the id.
        assertEquals(1, db.delete(CreateNxbDB.DATABASE_TABLE_NAME, CreateNxbDB._ID + " = ?", new String[] {String.valueOf(id)}));
        assertEquals(0, count(db.query(CreateNxbDB.DATABASE_TABLE_NAME, null, null, null, null, null, null)));
        db.close();
    }

    /**
     * Closes the cursor after reading its size, so callers can pass a fresh query result inline
     * without leaving it open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
