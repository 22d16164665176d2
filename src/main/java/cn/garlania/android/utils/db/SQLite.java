/*
 * Opens the app database file garlania.db at the version the caller gives, and runs raw SQL
 * queries and updates on it. The getReadableDatabase and getWritableDatabase calls open the
 * database on first use.
 */
package cn.garlania.android.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description: 数据库，表由 BaseApplication 按 R.raw.table 创建
 */
public class SQLite extends SQLiteOpenHelper {

    private static final String DB_NAME = "garlania.db";

    public SQLite(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Each "?" in sql is bound in turn from args. The caller owns the returned cursor and must
     * close it.
     */
    public Cursor queryByParams(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        // Returns the number of rows changed.
        return getWritableDatabase().update(table, values, where, args);
    }
}
