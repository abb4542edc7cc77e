/*
 * Reads and writes rows of the userinfo table through static methods. Each row holds a username, a
 * password and a permission code. All the methods share the connection from
 * DatabaseHelper.getDatabase, so DatabaseHelper.init must have run first. Queries bind usernames
 * as selection arguments and read cursor columns by the names in the nested UserInfo class, and
 * cursors are closed through closeCursor. Most methods catch failures and return a default, such
 * as an empty string, an empty list, zero or false, instead of throwing.
 */
package com.brilavia.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.brilavia.model.UserInfoDataObject;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDBManager {
    private static final String TAG = UserInfoDBManager.class.getSimpleName();
    /**
     * insert returns one of these three codes.
     */
    public static final int STATUS_CODE_SUCCEED = 1;//操作成功
    public static final int STATUS_CODE_FAIL = 0;//操作失败
    public static final int STATUS_CODE_EXIST = 2;//用户名已存在
    /**
     * Permission codes are stored as text in the permission column and returned as-is by
     * getPerssionByUserName.
     */
    public static final String PERMISSION_OPERATE = "1";//操作员

    public static final String PERMISSION_ATM = "2";//ATM

    public static final String PERMISSION_SYSTEM = "0";//管理员

    /**
     * Column names for the userinfo table. BaseColumns supplies _ID, which is "_id", the table's
     * integer primary key.
     */
    public static final class UserInfo implements BaseColumns {
        private UserInfo() {
        }

        public static final String TABLE_NAME = "userinfo";

        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String PERSMISSION = "permission";
    }

    /**
     * Synchronized on the class, so two calls to insert cannot both pass the duplicate check for
     * one name before either writes. Delete and update are not covered by this lock. For example,
     * inserting "alice" twice returns 1 and then 2.
     */
    public static synchronized int insert(String username, String password, String permission) {
        //检测重复用户名
        if (checkUserInfoByUserName(username) > 0)
            return STATUS_CODE_EXIST;

        ContentValues record = new ContentValues();
        record.put(UserInfo.USERNAME, username);
        record.put(UserInfo.PASSWORD, password);
        record.put(UserInfo.PERSMISSION, permission);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        long id = SQLiteInstrumentation.insert(db, UserInfo.TABLE_NAME, null, record);
        // insert() returns -1 when the row could not be written
        return id == -1 ? STATUS_CODE_FAIL : STATUS_CODE_SUCCEED;
    }

    /**
     * If several rows share the name, the loop keeps the last row's password. No match, or any
     * exception, gives the empty string.
     */
    public static String getPasswordByUserName(String username) {
        Cursor cursor = null;
        String password = "";
        try {
            String selection = UserInfo.USERNAME + "=?";
            String[] selectionArgs = {username};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                password = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo.PASSWORD));
            }
        } catch (Exception e) {
            password = "";
            Log.d(TAG, "getPasswordByUserName:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return password;
    }

    /**
     * Always returns a new object, even when nothing matches, so callers get default field values
     * rather than null. If rows repeat a name, the last row wins.
     */
    public static UserInfoDataObject getUserInfoByUserName(String username) {
        Cursor cursor = null;
        UserInfoDataObject uido = new UserInfoDataObject();
        try {
            String selection = UserInfo.USERNAME + "=?";
            String[] selectionArgs = {username};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {

                uido.setId(cursor.getInt(cursor.getColumnIndex(UserInfo._ID)));
                uido.setUsername(cursor.getString(cursor.getColumnIndex(UserInfo.USERNAME)));
                uido.setPassword(cursor.getString(cursor.getColumnIndex(UserInfo.PASSWORD)));
                uido.setPermission(cursor.getString(cursor.getColumnIndex(UserInfo.PERSMISSION)));

            }
        } catch (Exception e) {
            Log.d(TAG, "getPasswordByUserName:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return uido;
    }

    /**
     * Works like getPasswordByUserName but reads the permission column. An empty string means no
     * match or an error.
     */
    public static String getPerssionByUserName(String username) {
        Cursor cursor = null;
        String permission = "";
        try {
            String selection = UserInfo.USERNAME + "=?";
            String[] selectionArgs = {username};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                permission = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo.PERSMISSION));
            }
        } catch (Exception e) {
            permission = "";
            Log.d(TAG, "getPerssionByUserName:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return permission;
    }


    /**
     * Returns how many rows have this username. A failed query logs the error and returns 0, which
     * lets insert go ahead.
     */
    private static int checkUserInfoByUserName(String name) {
        Cursor cursor = null;
        int count = 0;
        try {
            String selection = UserInfo.USERNAME + "=?";
            String[] selectionArgs = {name};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, null);
            count = cursor.getCount();

        } catch (Exception e) {
            Log.d(TAG, "checkUserInfoByUserName:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * Lists every user except the one whose username is "001", newest first, because the rows are
     * sorted by _id descending.
     */
    public static List<UserInfoDataObject> getUserInfoList() {
        Cursor cursor = null;
        List<UserInfoDataObject> uidoList = new ArrayList<UserInfoDataObject>();

        try {
            String selection = UserInfo.USERNAME + "!=? ";
            String[] selectionArgs = {"001"};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, UserInfo._ID + " DESC");
            while (cursor.moveToNext()) {
                UserInfoDataObject uido = new UserInfoDataObject();

                uido.setId(cursor.getInt(cursor.getColumnIndex(UserInfo._ID)));
                uido.setUsername(cursor.getString(cursor.getColumnIndex(UserInfo.USERNAME)));
                uido.setPassword(cursor.getString(cursor.getColumnIndex(UserInfo.PASSWORD)));
                uido.setPermission(cursor.getString(cursor.getColumnIndex(UserInfo.PERSMISSION)));
                uidoList.add(uido);
            }

        } catch (Exception e) {
            Log.d(TAG, "getUserInfoList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return uidoList;
    }

    /**
     * Substring match: a key of "ad" becomes "%ad%" and matches "admin" and "road". A % or _
     * inside the key also acts as a LIKE wildcard. The "001" user is dropped in Java after the
     * query, not in SQL.
     */
    public static List<UserInfoDataObject> queryUserInfoBykey(String key) {
        Cursor cursor = null;
        List<UserInfoDataObject> uidoList = new ArrayList<UserInfoDataObject>();

        try {
            String selection = UserInfo.USERNAME + " like ? ";
            String[] selectionArgs = {"%" + key + "%"};

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, selectionArgs, null, null, UserInfo._ID + " DESC");
            cursor.getCount();
            while (cursor.moveToNext()) {
                UserInfoDataObject uido = new UserInfoDataObject();

                uido.setId(cursor.getInt(cursor.getColumnIndex(UserInfo._ID)));
                uido.setUsername(cursor.getString(cursor.getColumnIndex(UserInfo.USERNAME)));
                uido.setPassword(cursor.getString(cursor.getColumnIndex(UserInfo.PASSWORD)));
                uido.setPermission(cursor.getString(cursor.getColumnIndex(UserInfo.PERSMISSION)));

                if (!uido.getUsername().equals("001")) {
                    uidoList.add(uido);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getUserInfoList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return uidoList;
    }

    /**
     * Returns true when at least one row matches both the username and the password exactly.
     * Unlike the other lookups, this method has no try block, so query errors reach the caller.
     */
    public static boolean cheakByUsernameAndPassword(String username, String password) {
        String selection = UserInfo.USERNAME + "=? and " + UserInfo.PASSWORD + "=? ";
        String[] selectionArgs = {username, password};

        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                selection, selectionArgs, null, null, null);
        boolean found = cursor.moveToNext();
        closeCursor(cursor);
        return found;
    }

    /**
     * Deletes every row with this username. The caller gets no sign of how many rows were removed,
     * and errors are only logged.
     */
    public static void deleteUserByUserName(String username) {
        try {
            String whereClause = UserInfo.USERNAME + "=?";
            String[] whereArgs = {username};
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            SQLiteInstrumentation.delete(db, UserInfo.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            Log.d(TAG, "deleteUserByUserName:" + e.getMessage());
        }
    }


    /**
     * The _id > 0 filter counts rows with positive ids. SQLite gives automatic integer keys
     * starting at 1, so rows inserted without an explicit id are all counted.
     */
    public static int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            String selection = UserInfo._ID + ">0";

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            cursor = SQLiteInstrumentation.query(db, UserInfo.TABLE_NAME, null,
                    selection, null, null, null, null);
            count = cursor.getCount();

        } catch (Exception e) {

        } finally {

            closeCursor(cursor);
        }
        return count;
    }

    /**
     * Returns true only when exactly one row changed. A missing user (0 rows) or a repeated
     * username (2 or more rows) gives false, even though every matching row is still updated.
     */
    public static boolean changePasswordByUserName(String username, String password) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String selection = UserInfo.USERNAME + "=?";
            String[] selectionArgs = {username};

            ContentValues values = new ContentValues();
            values.put(UserInfo.PASSWORD, password);

            SQLiteDatabase db = DatabaseHelper.getDatabase();
            int rst = SQLiteInstrumentation.update(db, UserInfo.TABLE_NAME, values,
                    selection, selectionArgs);
            if (rst == 1)
                result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            closeCursor(cursor);
        }
        return result;
    }


    /**
     * Accepts null and only prints an error raised by close, so it can be called in finally blocks
     * without replacing an exception thrown earlier.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
