/*
 * Opens the app's one SQLite database file through a helper kept in a static field, and creates
 * the user table and the transaction-record table when the file is first made. Callers must run
 * init with a Context before getDatabase, because getDatabase reaches the helper through
 * getInstance, which returns null until init has run.
 */
package com.brilavia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private static final String DATABASE_NAME = "brilavia.db";
    private static final int DATABASE_VERSION = 1;
    private static SQLiteDatabase mDatabase;


    /**
     * Only the first call builds the helper; later calls are ignored, even when given another
     * Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private DatabaseHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so both tables
     * are made together at version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SQLiteInstrumentation.execSQL(db, "CREATE TABLE userinfo (_id INTEGER PRIMARY KEY,username TEXT NOT NULL,password TEXT NOT NULL,permission TEXT NOT NULL);");
        SQLiteInstrumentation.execSQL(db, "CREATE TABLE goodsinfo (_id INTEGER PRIMARY KEY,shop TEXT,shop_number TEXT,terminal_number TEXT,transaction_type TEXT,card_type TEXT,card_number TEXT,phone TEXT,batch_number TEXT,proof_number TEXT,authorize_number TEXT,time TEXT,reference_number TEXT,total_amount TEXT,user TEXT,goods_info TEXT,order_status TEXT,order_number TEXT,revocation_status TEXT,track2 TEXT,signpath TEXT,brushType TEXT,encTrack TEXT,ksn TEXT,brushMerchant TEXT,brushModel TEXT,brushEncrypt TEXT,brushID TEXT,customerName TEXT,customerPapersType TEXT,customerPapersID TEXT,customerEmail TEXT,balanceaccountName TEXT,balanceaccountid TEXT,returns_status TEXT,appenddata TEXT,has_password TEXT,sign_status TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The ALTER runs only when moving up from version 1 to a higher version. Any exception
            // it throws is caught and dropped, so the upgrade still counts as done.
            if (oldVersion == 1 && oldVersion < newVersion) {
                SQLiteInstrumentation.execSQL(db, "ALTER TABLE goodsinfo ADD returns_status TEXT;");
            }

        } catch (Exception e) {
        }
    }

    /**
     * While mDatabase is null, each call asks the helper for getReadableDatabase. That call
     * returns the helper's open connection, and this class's manager also writes through it.
     */
    public static SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            return getInstance().getReadableDatabase();
        }
        return mDatabase;
    }
}
