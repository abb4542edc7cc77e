/*
 * Process-wide SQLite helper for "1card1.db". It provides a double-checked singleton, a
 * reference-counted shared writable handle, schema creation, and an upgrade that rebuilds four
 * tables. It also wraps update, delete, insert, query and execSQL. Each wrapper takes the handle
 * through openDatabase. update, delete and insert release it through closeDatabase, while query
 * leaves it counted open while a live cursor exists. Because db is typed SQLiteDatabase, the
 * instanceof check passes for any non-null handle, so statements go through SQLiteInstrumentation.
 */
package draderel.AndroidClient.Components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper
{
        /**
         * Raising this number makes Android call onUpgrade on devices whose stored version is
         * lower.
         */
        public static final int DATABASE_VERSION = 36;
    private static DatabaseHelper databaseHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The shared handle is opened
     * when the count moves from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static final Object lockObj = new Object();
    /**
     * The one writable handle shared by every caller between the first open and the last close.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // With DATABASE_VERSION at 36, Android calls onUpgrade only for stored versions below 36, so this branch
        // always runs. GoodsItem, GoodsPackage, Gift and ShortCut lose their rows and are rebuilt.
        // Other tables keep their data.
        if (oldVersion <= 36)
        {
             String dropGoodsItem = ("drop table GoodsItem");
             // The plain execSQL branch runs only when db is null; any real handle goes through
             // SQLiteInstrumentation. Each drop has no IF EXISTS, so a missing table makes the
             // statement throw and the upgrade stops.
             if(!(db instanceof SQLiteDatabase)){
             db.execSQL(dropGoodsItem);
             }else{
            	 SQLiteInstrumentation.execSQL(db, dropGoodsItem);  
             }
             String dropGoodsPackage = ("drop table GoodsPackage");
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(dropGoodsPackage);
                }else{
               	 SQLiteInstrumentation.execSQL(db, dropGoodsPackage);  
                }
             String dropGift = ("drop table Gift");
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(dropGift);
                }else{
               	 SQLiteInstrumentation.execSQL(db, dropGift);  
                }
             String dropShortCut = ("drop table ShortCut");
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(dropShortCut);
                }else{
               	 SQLiteInstrumentation.execSQL(db, dropShortCut);  
                }
            // Every CREATE uses IF NOT EXISTS, so this call recreates only the four dropped tables
            // and leaves the others untouched.
            this.onCreate(db);
        }
    }

    private DatabaseHelper(Context context)
    {
        // The first context passed to getInstanece is the one used; contexts passed in later calls
        // are ignored.
        super(context, "1card1.db", null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstanece(Context context)
    {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two racing first callers from each building one.
        if (databaseHelper == null)
        {
            synchronized (lockObj)
            {
                if (databaseHelper == null)
                    databaseHelper = new DatabaseHelper(context);

            }

        }
        return databaseHelper;
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        // Only the caller that raises the count from 0 to 1 opens the database. For example, two
        // opens bring the count to 2, the first close brings it to 1 and leaves the handle open,
        // and the second close brings it to 0 and closes it.
        if (mOpenCounter.incrementAndGet() == 1)
        {
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase()
    {
        // Each openDatabase must be matched by exactly one closeDatabase. An extra close would
        // push the count below zero, and the next open would then not reach 1 and would not reopen
        // the handle.
        if (this.mOpenCounter.decrementAndGet() == 0)
        {
            this.mDatabase.close();

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	// Run both on first creation and from onUpgrade; IF NOT EXISTS lets the second path skip
    	// tables that survive the upgrade.
    	String goodsItem = "CREATE TABLE IF NOT EXISTS GoodsItem  (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT" +
    			",Barcode TEXT  NOT NULL,GoodsName TEXT NOT NULL,Price DECIMAL NOT NULL,BusinessAccount TEXT NOT NULL," +
    			" GoodsItemType TEXT NOT NULL, GoodsItemGuid TEXT NOT NULL, ReferencePrice TEXT, BargainPrice TEXT,AllowBargainDiscount TEXT," +
    			"AllowBargainPoint TEXT,Description TEXT,Meno TEXT,IsBargain TEXT,ImagePath TEXT,GoodsItemTypeGuid TEXT,Type TEXT)";
        if (!(db instanceof SQLiteDatabase)){
        	db.execSQL(goodsItem);
        }else{
       	 SQLiteInstrumentation.execSQL(db, goodsItem);  
        }
        String goodsPakage="CREATE TABLE IF NOT EXISTS GoodsPackage  (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY " +
        		"AUTOINCREMENT,GoodsPackageId Text NOT NULL,PackageName TEXT NOT NULL,Price DECIMAL NOT NULL,BusinessAccount TEXT NOT NULL)";
        		if (!(db instanceof SQLiteDatabase)){
                	db.execSQL(goodsPakage);
                }else{
               	 SQLiteInstrumentation.execSQL(db, goodsPakage);  
                }
        		// Discount and point rates default to 1 when a row does not supply them.
        		String goodsItemDis="CREATE TABLE IF NOT EXISTS GoodsItemDis (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY " +
        		            			  "AUTOINCREMENT,Guid TEXT NOT NULL,BusinessAccount TEXT NOT NULL,GoodsItemGuid  Text not null," +
        		                          "MemberGroupGuid TEXT,DiscountRate  DECIMAL(18,4) DEFAULT '1' NOT NULL ," +
        		         					    "PointRate     DECIMAL(18,4) DEFAULT '1' NOT NULL )";
        		         if (!(db instanceof SQLiteDatabase)){
        		        	 db.execSQL(goodsItemDis);
        		         }else{
        		        	SQLiteInstrumentation.execSQL(db, goodsItemDis);  
        		         }
         
        		String chainStore="CREATE TABLE IF NOT EXISTS ChainStore(Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," + 
        		        "Guid TEXT NOT NULL,BusinessAccount  TEXT NOT NULL," + 
        				"StoreName TEXT NOT NULL,Telephone TEXT ," + 
        				"StoreDiscountRate DECIMAL(18,4) DEFAULT '1' NOT NULL ," + 
        			    "StorePointRate DECIMAL(18,4) DEFAULT '1' NOT NULL," + 
                        "EnableMemberGroupPoint   TEXT NOT NULL,"  +
                        "EnableTimelyRules   TEXT NOT NULL," +
                        "EnableBillRules   TEXT NOT NULL,"+
                        "EnableGoodsItemPoint   TEXT NOT NULL," +
                        "EnableMemberGroupDiscount    TEXT NOT NULL," +
                        "EnableGoodsItemDiscount   TEXT NOT NULL)";
        		if (!(db instanceof SQLiteDatabase)){
        			 db.execSQL(chainStore);
                }else{
               	 SQLiteInstrumentation.execSQL(db, chainStore);  
                }
        		String deduction="CREATE TABLE IF NOT EXISTS DeductSettings(Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY " +
        		                                       "AUTOINCREMENT,Guid TEXT NOT NULL,BusinessAccount  TEXT NOT NULL," + 
            										   "ChainStoreGuid TEXT,GoodsItemGuid TEXT NOT NULL,PositionGuid TEXT)";
            	if (!(db instanceof SQLiteDatabase)){
            		db.execSQL(deduction);
                }else{
               	 SQLiteInstrumentation.execSQL(db, deduction);  
                }  
            	// PayType and NewPayType have the same columns and are kept as separate tables.
            	String paytype1="CREATE TABLE IF NOT EXISTS PayType (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,Name Text NOT NULL," +
            			"Value TEXT NOT NULL,BusinessAccount TEXT NOT NULL)";
      			if (!(db instanceof SQLiteDatabase)){
      			        db.execSQL(paytype1);
                }else{
               	        SQLiteInstrumentation.execSQL(db, paytype1);  
                }
      			String paytype="CREATE TABLE IF NOT EXISTS NewPayType (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,Name Text NOT NULL," +
      				       "Value TEXT NOT NULL,BusinessAccount TEXT NOT NULL)";
      				if (!(db instanceof SQLiteDatabase)){
      						db.execSQL(paytype);
      			        }else{
      			       	        SQLiteInstrumentation.execSQL(db, paytype);  
      			}
            	
           String parameters="CREATE TABLE IF NOT EXISTS Parameters  (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,KeyName Text NOT NULL," +
        			"Value TEXT NOT NULL)";
        	        if (!(db instanceof SQLiteDatabase)){
        			db.execSQL(parameters);
                }else{
               	 SQLiteInstrumentation.execSQL(db, parameters);  
                }
        	String shotCut="CREATE TABLE IF NOT EXISTS ShortCut   (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
        			"UserName TEXT NOT NULL,BussinessAccount TEXT NOT NULL,KeyName TEXT NOT NULL,ImageId TEXT NOT NULL,MTEXT NOT NULL," +
        			"HostAddress TEXT NOT NULL,desktopId INTEGER NOT NULL,pageId INTEGER NOT NULL,businessType INTEGER NOT NULL)";
        			if (!(db instanceof SQLiteDatabase)){
        				db.execSQL(shotCut);
	                }else{
	               	SQLiteInstrumentation.execSQL(db, shotCut);  
	                }
        	String gift="CREATE TABLE IF NOT EXISTS Gift  (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,GiftId Text NOT NULL,GiftName TEXT NOT NULL,Point TEXT NOT NULL" +
        			",GiftNumber TEXT NOT NULL, BusinessAccount TEXT NOT NULL )";
        			if (!(db instanceof SQLiteDatabase)){
        						db.execSQL(gift);
        					}else{
        					 	SQLiteInstrumentation.execSQL(db, gift);
        					}
        	String callsLog="CREATE TABLE IF NOT EXISTS CallsLog  (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,MemberGuid TEXT,Phone TEXT NOT NULL," +
		            		"Name TEXT,CallTime TEXT  )";
		            			if (!(db instanceof SQLiteDatabase)){
		            						db.execSQL(callsLog);
		            					}else{
		            					 	SQLiteInstrumentation.execSQL(db, callsLog);
		            					}            		
		   String btAddress="CREATE TABLE IF NOT EXISTS BTAddress   (Id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,Address Text )";
		   if (!(db instanceof SQLiteDatabase)){
				db.execSQL(btAddress);
			}else{
					SQLiteInstrumentation.execSQL(db, btAddress);
				}
		   
    }

    /**
     * Rows affected are not returned. The handle is released right after the statement.
     */
    public void update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase db = this.openDatabase();
        if(!(db instanceof SQLiteDatabase)){
            db.update(table, values, whereClause, whereArgs);
            }else{
            	SQLiteInstrumentation.update(db,table, values, whereClause, whereArgs);
                  }
        
        this.closeDatabase();
    }

    public void delete(String table, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase db = this.openDatabase();
        if(!(db instanceof SQLiteDatabase)){
             db.delete(table, whereClause, whereArgs);
            }else{
            	SQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
            }
        this.closeDatabase();
    }

    /**
     * The new row id is discarded. SQLiteDatabase.insert reports a failed insert as -1 rather than
     * throwing, so a failure here leaves no trace.
     */
    public void insert(String table, ContentValues values)
    {
        SQLiteDatabase db = this.openDatabase();
        if(!(db instanceof SQLiteDatabase)){
            db.insert(table, null, values);
            }else{
            	SQLiteInstrumentation.insert(db,table, null, values);
            }
        this.closeDatabase();
    }

    /**
     * All rows go in one transaction. A row whose insert fails is skipped (insert returns -1)
     * while the others still commit, and a null list commits an empty transaction.
     */
    public void insert(String table, List<ContentValues> valueList)
    {
        SQLiteDatabase db = this.openDatabase();
        db.beginTransaction();
        if (valueList != null)
        {
            for (ContentValues value : valueList)
            {
            	
            	                if(!(db instanceof SQLiteDatabase)){
                                     db.insert(table, null, value);
                                     }else{
                                     	SQLiteInstrumentation.insert(db,table, null, value);
                                 }
            	               
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        this.closeDatabase();
    }

    /**
     * The cursor comes back already on its first row when it has rows. A caller that then loops
     * with moveToNext starts at the second row. After closing the cursor, the caller releases the
     * open count taken here with closeDatabase.
     */
    public Cursor query(String sql, String[] selectionArgs)
    {
    	SQLiteDatabase db = this.openDatabase();
        
    	Cursor cursor = null;
        // If the shared handle is not open, the count taken here is given back and null is
        // returned.
        if(db.isOpen()){
        	if(!(db instanceof SQLiteDatabase)){
        cursor = db.rawQuery(sql, selectionArgs);
        	}else{
        		cursor=SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        		}
        	if (!cursor.isClosed())
        	{
        		// The cursor is moved only when it has rows; an empty cursor stays before the
        		// first row.
        		if (cursor.getCount() > 0){
        			cursor.moveToFirst();
        		}
        	}
        	// A live cursor keeps its open count so the shared handle stays open while it is read.
        	if (cursor.isClosed())
        	{
        		this.closeDatabase();
        	}
        	
        }else{
            this.closeDatabase();
           cursor=null;
           }
        return cursor;
    }

    public Cursor query(String sql)
    {
        // Runs the SQL with no bind arguments, with the same cursor and open-count rules as the
        // two-argument form.
        return query(sql, null);
    }

    public void execSQL(String sql)
    {
        // Runs a raw statement with no bind arguments on the shared handle.
        SQLiteDatabase db = this.openDatabase();
        if(!(db instanceof SQLiteDatabase)){
        db.execSQL(sql);
        }else{
            SQLiteInstrumentation.execSQL(db, sql);  
          }
    }
}
