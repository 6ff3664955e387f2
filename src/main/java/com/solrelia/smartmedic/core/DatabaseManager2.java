package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager2 {

    private static final String DB_NAME = "/smartmedic2.db";

    public static SQLiteDatabase open(Context context) {
        String dbRoot = context.getFilesDir().getAbsolutePath();
        File fDbFilePath = new File(dbRoot+DB_NAME);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(fDbFilePath.getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    /**
     * Alias of {@link DatabaseManager2#closeCursor(Cursor)}
     * @param cursor cursor to close
     */
    public static void closeQuietly(Cursor cursor) {
        closeCursor(cursor);
    }

    /**
     * Alias of {@link DatabaseManager2#closeDatabase(SQLiteDatabase)}
     * @param db DB connection to close
     */
    public static void closeQuietly(SQLiteDatabase db) {
        closeDatabase(db);
    }

    /**
     * Closes SQLiteDatabase without Exception
     * @param db DB connection to close
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if(db!=null) try{db.close();}catch(Exception e){}
    }

    /**
     * Closes Cursor without Exception
     * @param cursor cursor to close
     */
    public static void closeCursor(Cursor cursor) {
        if(cursor!=null) try{cursor.close();}catch(Exception e){}
    }
}
