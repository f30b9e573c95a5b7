/*
 * Process-wide cache of user profiles in SQLite, built on IMDBHelper. initDB must run before any
 * save or lookup; until then, and after closeDB, saves do nothing and getProfile returns null.
 * closeDB also drops the shared instance, so the next getIntance call builds a new manager that
 * needs initDB again.
 */
package com.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.model.IMProfile;

import java.util.List;

public class IMDBManager {

    private static IMDBManager INSTANCE;
    private SQLiteDatabase db;
    private IMDBHelper helper;

    public static IMDBManager getIntance(){
        if(INSTANCE == null){
            INSTANCE = new IMDBManager();
        }
        return INSTANCE;
    }

    public void initDB(Context context, String userId){
        // Only the first call opens a database; a later call with another userId keeps the first
        // one until closeDB runs.
        if(helper == null) {
            helper = new IMDBHelper(context, userId);
            db = helper.getWritableDatabase();
        }
    }

    public void closeDB(){
        if(helper != null){
            db.close();
            helper.close();
            db = null;
            helper = null;
        }
        INSTANCE = null;
    }

    public void saveProfiles(List<IMProfile> profiles) {
        if(helper == null || profiles == null){
            return;
        }

        for (IMProfile profile : profiles){
            saveProfile(profile);
        }
    }

    public void saveProfile(IMProfile profile){
        if(db == null){
            return;
        }

        // Replacing by delete then insert keeps one row per id, since the primary key would refuse
        // a second insert with the same id.
        if(getProfile(profile.getId()) != null){
            deleteProfile(profile.getId());
        }

        ContentValues cv = new ContentValues();
        cv.put("id", profile.getId());
        cv.put("name", profile.getName());
        cv.put("avatar", profile.getAvatar());

        db.insert(IMDBHelper.PROFILE_TABLE, null, cv);
    }

    private void deleteProfile(String id) {
        if(db != null){
            db.delete(IMDBHelper.PROFILE_TABLE, "id=?",new String[]{id});
        }
    }


    public IMProfile getProfile(String userId) {
        IMProfile profile = null;
        if(db != null){
            // Matches on id only; moveToFirst is false when no row exists, which leaves profile
            // null. The cursor is closed whether or not a row was found.
            Cursor cursor = db.query(IMDBHelper.PROFILE_TABLE, new String[]{"id", "name", "avatar"}, "id=?", new String[]{userId}, null, null, null);
            boolean hasValue = cursor.moveToFirst();

            if(hasValue){
                profile = new IMProfile();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                profile.setId(userId);
                profile.setName(name);
                profile.setAvatar(avatar);
            }
            cursor.close();
        }
        return profile;
    }
}
