/*
 * Keeps analytics events in one SQLite table until they are uploaded. save writes an event keyed
 * by msg_id, queryDatas reads a batch in event_time order, and delete removes a batch by id.
 * Everything goes through the one shared instance, and every public method is synchronized on it.
 * init must supply a context first; until then every method does nothing or returns an empty or
 * false result.
 */
package com.landaRen.sdk.analysis.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting for upload, in SQLite.
 */
public class DbManagerV2 {

    private static final String DB_NAME = "combo_analysis_v2.db";
    private static final String TABLE = "report_v2";
    /**
     * Caps one queryDatas batch: with 250 rows stored, a call returns the 100 with the smallest
     * event_time text.
     */
    private static final int MAX_QUERY = 100;
    private static final DbManagerV2 instance = new DbManagerV2();

    private Context context;
    private SQLiteDatabase db;

    private DbManagerV2() {
    }

    public static DbManagerV2 getInstance() {
        return instance;
    }

    /**
     * Keeps the context; the database is opened on first use, since init runs while the
     * application is still being attached.
     */
    public synchronized void init(Context context) {
        // Only the first non-null context is kept and later calls are ignored, so the first caller
        // fixes where the database file lives.
        if (this.context == null && context != null) {
            this.context = context;
        }
    }

    /**
     * Opens the database on the first call after init and caches it. Returns null while no context
     * is set. Callers hold the instance lock because every caller is synchronized.
     */
    private SQLiteDatabase db() {
        if (db == null && context != null) {
            db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the file is first created. msg_id is the primary key, so
                    // saving an event again replaces its earlier row.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                            + " (msg_id TEXT PRIMARY KEY, event_time TEXT, upload_content TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return db;
    }

    public synchronized void save(DbEntityV2 entity) {
        if (db() == null) return;
        ContentValues values = new ContentValues();
        values.put("msg_id", entity.getMsgId());
        values.put("event_time", entity.getEventTime());
        values.put("upload_content", entity.getUploadContent());
        // CONFLICT_REPLACE overwrites the row that already has this msg_id instead of failing the
        // insert.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The oldest stored events, at most MAX_QUERY of them.
     */
    public synchronized List<DbEntityV2> queryDatas() {
        List<DbEntityV2> list = new ArrayList<>();
        if (db() == null) return list;
        // Rows are sorted by event_time as text, at most MAX_QUERY of them. try-with-resources
        // closes the cursor even when a column lookup throws.
        try (Cursor cursor = db.query(TABLE, null, null, null, null, null, "event_time", String.valueOf(MAX_QUERY))) {
            while (cursor.moveToNext()) {
                DbEntityV2 entity = new DbEntityV2();
                entity.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msg_id")));
                entity.setEventTime(cursor.getString(cursor.getColumnIndexOrThrow("event_time")));
                entity.setUploadContent(cursor.getString(cursor.getColumnIndexOrThrow("upload_content")));
                list.add(entity);
            }
        }
        return list;
    }

    public synchronized void delete(List<DbEntityV2> list) {
        if (db() == null) return;
        for (DbEntityV2 entity : list) {
            // Deletes one row per entity, matched by msg_id. An id that is no longer stored
            // matches nothing.
            db.delete(TABLE, "msg_id = ?", new String[]{entity.getMsgId()});
        }
    }

    public synchronized boolean hasData() {
        // No database file yet means nothing is stored, and spares opening it at start-up.
        if (db == null && (context == null || !context.getDatabasePath(DB_NAME).exists())) {
            return false;
        }
        // Past the file check, this opens the database if needed and counts its rows.
        return db() != null && DatabaseUtils.queryNumEntries(db, TABLE) > 0;
    }
}
