package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.CryptoException;
import com.solrelia.smartmedic.VLog;

import java.io.File;

public final class DatabaseManager1 {

    private static final String DB_NAME = "/smartmedic1.db";

    public static SQLiteDatabase open(Context context) {
        String dbRoot = context.getFilesDir().getAbsolutePath();
        File fDbFilePath = new File(dbRoot+DB_NAME);
        if(fDbFilePath.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(fDbFilePath.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            return db;
        } else {
            VLog.log("mvaccine", dbRoot + DB_NAME + CryptoException.decode(""));
        }
        return null;
    }

    /**
     * Closes Cursor without Exception
     * @param cursor cursor to be closed
     */
    public static void closeQuietly(Cursor cursor) {
        if(cursor!=null) try{cursor.close();}catch(Exception e){}
    }

    /**
     * Alias of {@link DatabaseManager1#closeQuietly(SQLiteDatabase)}
     * @param db DB connection to close
     */
    public static void closeDatabase(SQLiteDatabase db) {
        closeQuietly(db);
    }

    /**
     * Closes SQLiteDatabase without Exception
     * @param db db connection to close
     */
    public static void closeQuietly(SQLiteDatabase db) {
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
