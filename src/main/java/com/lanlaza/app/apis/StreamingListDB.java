/*
 * Defines the name, the columns and the CREATE statement of the table that holds streaming URLs.
 */
package com.lanlaza.app.apis;

import android.provider.BaseColumns;

public class StreamingListDB {
    
    public static final class CreateStreamingDB implements BaseColumns {
        
        public static final String DATABASE_TABLE_NAME = "streaming_list_table";
        
        public static final String STREAING_LIST_NAME = "streaming_list_name";
        public static final String STREAMING_HASHCODE = "streaming_hash_code";
        
        /**
         * The column order _id, URL text, hash matters because getAllDatas reads the URL by index
         * 1.
         */
        public static final String _CREATE = "CREATE TABLE " + DATABASE_TABLE_NAME+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + STREAING_LIST_NAME + " TEXT ," + STREAMING_HASHCODE + " INT);";
    }
}
