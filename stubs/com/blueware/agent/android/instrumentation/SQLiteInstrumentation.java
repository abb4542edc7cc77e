/* Stand-in for com.blueware.agent.android.instrumentation.SQLiteInstrumentation (OneAPM Android agent): each method only makes the SQLiteDatabase call it wraps. */
package com.blueware.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

	public static void execSQL(SQLiteDatabase db, String sql) throws SQLException {
		db.execSQL(sql);
	}

	public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
