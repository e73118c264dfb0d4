/*
 * Names a database table of item URLs and titles and its columns, and builds the CREATE TABLE
 * statement that gives each row an autoincrementing _ID key.
 */
package com.lanlaza.app.nbx.info;

import android.provider.BaseColumns;

public class NxbDB {

   public static final class CreateNxbDB implements BaseColumns {
       public static final String DATABASE_TABLE_NAME = "nxb_list_table";
       public static final String NXB_URL_NAME = "nxb_item_url";
       public static final String NXB_URL_TITLE = "nxb_item_title";
       public static final String _CREATE = "CREATE TABLE "+DATABASE_TABLE_NAME+" ("
               + _ID +" INTEGER PRIMARY KEY AUTOINCREMENT ,"
               + NXB_URL_NAME + " TEXT ,"
               + NXB_URL_TITLE +" TEXT );";
   }
}
