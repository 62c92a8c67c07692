package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

/**
 * Stand-in for WCDB's SQLiteDatabase (WCDB's native libraries are built for Android, not this
 * JVM): each call hands on to an android.database.sqlite.SQLiteDatabase.
 */
public final class SQLiteDatabase {

    /** Makes the cursors of queries; the stand-in's databases use Android's default cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase android() {
        return db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new WcdbCursor(db.query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WcdbCursor(db.rawQuery(sql, selectionArgs));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }

    /** An Android cursor seen as WCDB's. */
    private static final class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
