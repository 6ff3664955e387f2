/*
 * Loads key-value settings from a SQLite table into one static Properties object shared by all
 * instances, and writes single settings back to both the database and that cache. Each method
 * opens its own connection through DatabaseManager1 and closes it in finally.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.CipherString;
import com.dalleria.mvaccine.crypto.MacChecker;

import java.util.Properties;

public final class ConfigDao {
    public static Properties properties = new Properties();

    /**
     * Clears the shared cache first, so keys removed from the table disappear too; if the database
     * file is absent, open returns null and the empty cache is returned.
     */
    public Properties loadConfig(Context context) throws Exception {
        properties.clear();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String sql = MacChecker.decode("");
            db = DatabaseManager1.open(context);
            if(db != null) {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(CipherString.decode("")));
                    // Properties rejects null values, so a NULL column is stored as an empty
                    // string.
                    if(value == null) {
                        value = "";
                    }
                    properties.setProperty(
                            cursor.getString(cursor.getColumnIndex(MacChecker.decode(""))),
                            value
                    );
                }
            }
            return properties;
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            DatabaseManager1.closeQuietly(cursor);
            DatabaseManager1.closeDatabase(db);
        }
    }

    public void saveConfig(Context context, String key, String value) throws Exception {
        SQLiteDatabase db = null;
        try {
            String sql = CipherString.decode("");
            db = DatabaseManager1.open(context);
            if(db != null) {
                // Binds value first and key second; the cache changes only after the statement
                // succeeds, and nothing is written when the database file is missing.
                db.execSQL(sql, new Object[] {value, key});
                properties.setProperty(key, value);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            DatabaseManager1.closeDatabase(db);
        }
    }
}
