/*
 * Keeps the scan's detections in one SQLite table keyed by package name, behind a process-wide
 * singleton. The writers insertVList and deleteVList and the readers checkVList and
 * getVListWithLimit are synchronized on the instance. getVListWithLimit turns rows into maps under
 * the KEY_ constants, and renewalVList filters such a list against the PackageManager, deleting
 * the rows of uninstalled packages.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The scan's detections: one row per detected package (id, package, virus name, type) in an SQLite table. */
public final class DBManager extends SQLiteOpenHelper {
    /**
     * Used when getInstance gets a null or empty name.
     */
    private static final String DEFAULT_NAME = "mvaccine.db";
    private static final String TABLE = "vlist";
    /** Keys of a detection map, hidden like the keys its readers use. */
    static final String KEY_ID = StringKeys.decode("");
    static final String KEY_PACKAGE = StringKeys.decode("");
    static final String KEY_VIRUS = StringKeys.decode("");
    static final String KEY_TYPE = StringKeys.decode("");

    /**
     * Created once under the class lock in getInstance.
     */
    private static DBManager instance;

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** The one manager of this process; a hidden (empty) name falls back to the package's own file name. */
    public static synchronized DBManager getInstance(Context context, String name,
                                                     SQLiteDatabase.CursorFactory factory, int version) {
        // Only the first call's name, factory and version count; arguments of later calls are
        // ignored.
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext(),
                    name == null || name.isEmpty() ? DEFAULT_NAME : name, factory, version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pkg is the primary key, so each package has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, pkg TEXT PRIMARY KEY, virus TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored detection.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void deleteVList() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void deleteVList(String packageName) {
        getWritableDatabase().delete(TABLE, "pkg = ?", new String[] {packageName});
    }

    public synchronized boolean checkVList(String packageName) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[] {"pkg"}, "pkg = ?",
                new String[] {packageName}, null, null, null)) {
            // True when at least one row has this package.
            return c.moveToFirst();
        }
    }

    public synchronized void insertVList(String id, String packageName, String virusName, String type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("pkg", packageName);
        values.put("virus", virusName);
        values.put("type", type);
        // With CONFLICT_REPLACE, inserting a package already present deletes its old row and
        // inserts a new one, so it moves to the end of the rowid order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList getVList() {
        return getVListWithLimit(0);
    }

    /** The detections in insertion order, at most limit of them (0: all). */
    public synchronized ArrayList getVListWithLimit(int limit) {
        ArrayList list = new ArrayList();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[] {"id", "pkg", "virus", "type"},
                null, null, null, null, "rowid", limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put(KEY_ID, c.getString(0));
                map.put(KEY_PACKAGE, c.getString(1));
                map.put(KEY_VIRUS, c.getString(2));
                map.put(KEY_TYPE, c.getString(3));
                list.add(map);
            }
        }
        return list;
    }

    /** The detections whose package is still installed; the others leave the table. */
    public ArrayList renewalVList(PackageManager packageManager, List list) {
        ArrayList renewed = new ArrayList();
        for (Object item : list) {
            // Each item must be a map as getVListWithLimit builds it; anything else fails with a
            // ClassCastException.
            String packageName = (String) ((Map) item).get(KEY_PACKAGE);
            try {
                // A missing package throws NameNotFoundException; its row is deleted and the item
                // left out. The input list itself is not changed.
                packageManager.getPackageInfo(packageName, 0);
                renewed.add(item);
            } catch (PackageManager.NameNotFoundException e) {
                deleteVList(packageName);
            }
        }
        return renewed;
    }

    public synchronized void closeDatabase() {
        // Closes the shared helper; the instance stays, and the next getReadableDatabase or
        // getWritableDatabase call reopens the database.
        close();
    }
}
