/*
 * Opens a separate SQLite database for each name and creates its single profile table on first
 * use.
 */
package com.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IMDBHelper extends SQLiteOpenHelper {
    private static final int version = 1;
    public static final String PROFILE_TABLE = "t_profile";

    public IMDBHelper(Context context,
                        String dbName) {
        // The file name wraps dbName, so a dbName of "alice" gives "im_alice.db", and each
        // distinct name is a separate database file.
        super(context, "im_" + dbName + ".db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second row with the same id is rejected; IMDBManager deletes
        // the old row before inserting.
        String createProfileText = "create table if not exists " + PROFILE_TABLE + " (" +
                "id varchar(100) primary key," +
                "name varchar(50)," +
                "avatar varchar(500)"+
                ")";

        db.execSQL(createProfileText);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
