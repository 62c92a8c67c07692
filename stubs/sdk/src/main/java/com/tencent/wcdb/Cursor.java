package com.tencent.wcdb;

/**
 * Stand-in for WCDB's Cursor (WCDB's native libraries are built for Android, not this JVM): an
 * Android cursor, which the stand-in's SQLiteDatabase takes from Android's own SQLite.
 */
public interface Cursor extends android.database.Cursor {
}
