/*
 * Keeps transaction records in the SQLite table named by GoodsInfo and hands them back as
 * GoodsInfoDataObject instances, with insert, status updates, filtered lookups, counts, amount
 * totals and bulk deletes. Each operation gets the database from DatabaseHelper.getDatabase().
 * Rows are read through setGoodsInfo and written through createContentValues, and both map fields
 * to the column names in GoodsInfo. The "proof" entry in XConfig's shared preferences is shared
 * state: insert uses it and the newest row together to pick the next six-digit proof number, and
 * clearDBdata and deleteDBdata raise it before deleting rows so numbering carries on after the
 * table is emptied. Status columns hold the string codes defined as constants below.
 */
package com.brilavia.sqlite;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.brilavia.config.XConfig;
import com.brilavia.model.BatchInfoDataObject;
import com.brilavia.model.GoodsInfoDataObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfoDBManager {

	/** 状态：0失败，1成功，2存在 **/
	public static final int STATUS_NUMBER_EXIST = 2;
	/**
	 * insert returns only this value or STATUS_NUMBER_FAIL, depending on whether the database
	 * returned a positive row id.
	 */
	public static final int STATUS_NUMBER_SUCCEED = 1;
	public static final int STATUS_NUMBER_FAIL = 0;
	/**
	 * Transaction type codes. Queries compare them as strings against the transaction_type column.
	 */
	public static final String TRANSACTION_RETURNS = "00500";
	public static final String TRANSACTION_PAY = "00200";
	public static final String TRANSACTION_REVOCATION = "00210";
	/** 01处理中，02成功，03失败 */
	public static final String ORDER_STATUS_DEALING = "01";
	public static final String ORDER_STATUS_SUCCESS = "02";
	public static final String ORDER_STATUS_FAILED = "03";
	/** 状态 0未签名,1已签名 */
	public static final String SIGN_STATUS_SUCCESS = "1";
	public static final String SIGN_STATUS_FAILED = "0";
	/** 状态 0未撤销,1已撤销 */
	public static final String REVOCATION_STATUS_SUCCESS = "1";
	public static final String REVOCATION_STATUS_FAILED = "0";
	/** 状态 0未退款,1已退款 */
	public static final String RETURNS_STATUS_SUCCESS = "1";
	public static final String RETURNS_STATUS_FAILED = "0";

	/**
	 * Log tag shared by the query methods' catch blocks.
	 */
	private static final String TAG = GoodsInfoDBManager.class.getSimpleName();

	/**
	 * @Description:插入一条交易记录并生成凭证号
	 * @return type: int 
	 */
	public static synchronized int insert(GoodsInfoDataObject gido) {
		// The method is synchronized on the class, so two concurrent inserts cannot read the same
		// last proof and write duplicate numbers through this path.
		int flag = 0;
		String proof;
		//从配置文件中获取上次的proof值
		XConfig.Instance();
		SharedPreferences mSharedPreferences = XConfig.getSharedPreferences();
		// A saved value that is not numeric makes Integer.valueOf throw, and because this part has
		// no catch, the exception reaches the caller of insert.
		String	proof_temp = mSharedPreferences.getString("proof","000000");
		int	int_configproof = Integer.valueOf(proof_temp).intValue()+1;

		//查询最后的一条记录，并且+1
		if (getCount() == 0) {
			// A saved proof of "999999" gives 1000000, which restarts the sequence at "000000".
			if (int_configproof > 999999) {
				proof = "000000";
			}else
				proof = createProof(String.valueOf(int_configproof));// 满足六位数
		} else {
			//从数据库中获取上次保存的proof值
			GoodsInfoDataObject gido_temp = getLastGoodsInfo(1).get(0);
			// The next number is the larger of the last row's proof plus one and the saved proof
			// plus one. For example, with the preference at "000120" and the last row at "000045",
			// 121 beats 46 and the result is "000121".
			int	int_dbproof = Integer.valueOf(gido_temp.getProof_number()).intValue()+1;
			if(int_configproof>int_dbproof){
				int_dbproof = int_configproof;
			}

			// Only values above 999999 restart the sequence at "000000". Every other value is padded
			// by createProof. For example, a last row of "999999" gives 1000000 and the new proof is
			// "000000".
			if (int_dbproof > 999999) {
				proof = "000000";
			}else
				proof = createProof(String.valueOf(int_dbproof));
		}			

		// The proof is written onto the caller's object, so the caller can read the assigned
		// number after insert returns.
		gido.setProof_number(proof);
		Log.e("proof", "凭证号：insertDB()"+gido.getProof_number());
		// A new record is stored as failed, and a later update sets the real outcome once the
		// transaction completes.
		gido.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_FAILED);

		//无卡号时使用默认卡数据
		if(TextUtils.isEmpty(gido.getCard_number())){
			gido.setCard_number("6200000000000000");
			gido.setTrack2("6200000000000000=49121200000000000000");
		}

		// New rows always begin as not revoked and not returned.
		gido.setRevocation_status(REVOCATION_STATUS_FAILED);//状态 0未撤销,1已撤销
		gido.setReturns_status(RETURNS_STATUS_FAILED);
		SQLiteDatabase db = DatabaseHelper.getDatabase();
		long status_number = 0;
		if(db instanceof SQLiteDatabase) {
			// When db is non-null, the instanceof test is always true, so the instrumented wrapper
			// performs the insert.
			status_number = SQLiteInstrumentation.insert(db, GoodsInfo.TABLE_NAME, null,
				createContentValues(gido));
		} else {
			status_number = db.insert(GoodsInfo.TABLE_NAME, null,
				createContentValues(gido));
		}
		// SQLiteDatabase.insert returns -1 on error, so any value at or below zero is counted as a
		// failure.
		if (status_number <= 0) {
			flag = STATUS_NUMBER_FAIL;
		} else {
			flag = STATUS_NUMBER_SUCCEED;
		}
		return flag;
	}

	/**
	 * @Description:生成凭证号
	 * @return type: String 
	 */
	public static String createProof(String proof) {
		// Left-pads a numeric string to six digits, for example "42" becomes "000042". Strings of
		// length 0, 6 or more come back unchanged.
		if(proof.length() == 1)
			proof = "00000" + proof;
		else if(proof.length() == 2)
			proof = "0000" + proof;
		else if(proof.length() == 3)
			proof = "000" + proof;
		else if(proof.length() == 4)
			proof = "00" + proof;
		else if(proof.length() == 5)
			proof = "0" + proof;	
		return proof;
	}
	/**
	 * @Description:获取某笔交易的总金额
	 * @return type: BatchInfoDataObject   
	 */
	public static BatchInfoDataObject getTransactionMoney(String transaction_type) {

		XConfig.Instance();
		SharedPreferences mSharedPreferences = XConfig.getSharedPreferences();
		// Only rows whose user column equals the saved "username" preference are totalled, and an
		// empty string is used when none is saved.
		String operatorID = mSharedPreferences.getString("username","");

		BatchInfoDataObject bido = new BatchInfoDataObject();

		double money = 0.0;
		int transactionNumber = 0;

		Cursor cursor = null;

		try {
			// Matches rows that completed successfully (status "02") with the requested
			// transaction type for this operator.
			String selection = GoodsInfo.ORDER_STATUS + "=? and "+ GoodsInfo.TRANSACTION_TYPE + "=? and "
					+GoodsInfo.USER+"=? ";
			String[] selectionArgs = { ORDER_STATUS_SUCCESS, transaction_type,operatorID};
			String orderBy = GoodsInfo._ID + " desc";

			SQLiteDatabase db = DatabaseHelper.getDatabase();

			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			// Each matching row adds its total_amount and one to the count. For example, amounts
			// "10.50" and "3.00" give 13.5 and 2.
			while (cursor.moveToNext()) {

				String money_temp = cursor.getString(cursor
						.getColumnIndex(GoodsInfo.TOTAL_AMOUNT));
				// An amount that Double.valueOf cannot parse throws, and the loop stops there.
				money += Double.valueOf(money_temp);
				transactionNumber++;

			}

		} catch (Exception e) {
			Log.d(TAG, "getTransactionMoney:" + e.getMessage());
		} finally {
			closeCursor(cursor);

			// These setters run in finally, so the result is filled in even after an exception,
			// holding the sums up to the failing row.
			bido.setAmount(money);
			bido.setCount(transactionNumber);
		}
		return bido;

	}

	/**
	 * @Description:获取最近的number条数
	 * @return type: List<GoodsInfoDataObject>
	 */
	public static List<GoodsInfoDataObject> getLastGoodsInfo(int number) {

		Cursor cursor = null;

		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();

		try {
			// Newest rows come first because of the descending id order, so index 0 of the result
			// is the most recent record.
			String orderBy = GoodsInfo._ID + " desc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if (db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, null,
						null, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, null,
					null, null, null, orderBy);
			}
			int curSize = cursor.getCount();
			while (cursor.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cursor);
				lgido.add(gido);
				// The loop stops after number rows. A number of 0 or less never matches a size of
				// at least one, so in that case every row is returned. An empty table gives an
				// empty list.
				if (lgido.size() == number || lgido.size() == curSize )
					break;
			}

		} catch (Exception e) {
			// On an exception, the rows collected so far are returned.
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return lgido;
	}



	/**
	 * @Description:清空数据表中数据
	 * @return type: void 
	 */
	public static void clearDBdata() {
		// Saves the newest row's proof number before deleting every row, so insert can continue
		// numbering after the table is empty. The preference is only ever raised here, never
		// lowered.
		try {
			String proof ;
			// Only the newest row's proof is saved, and it is compared numerically with the stored
			// preference.
			if(getCount()>0){
				GoodsInfoDataObject gido_temp = getLastGoodsInfo(1).get(0);
				proof = gido_temp.getProof_number();
				if(!TextUtils.isEmpty(proof)){
					XConfig.Instance();
					SharedPreferences mSharedPreferences = XConfig.getSharedPreferences();
					// A proof that fails to parse throws into the catch, which also skips the
					// delete, so the table stays as it was.
					if(Integer.valueOf(proof).intValue() > Integer.valueOf(mSharedPreferences.getString("proof","000000")).intValue())
						mSharedPreferences.edit().putString("proof", proof).commit();  
				}
			}

			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				// Null selection arguments delete every row in the table.
				SQLiteInstrumentation.delete(db, GoodsInfo.TABLE_NAME, null, null);
			} else {
				db.delete(GoodsInfo.TABLE_NAME, null, null);
			}
		} catch (Exception e) {
			Log.d(TAG, "clearDBdata:" + e.getMessage());
		}
	}
	
	/**
	 * Deletes only the given operator's rows. The saved proof is still taken from the newest row
	 * of the whole table, whatever user it belongs to.
	 */
	public static void deleteDBdata(String operatorID){
		try {
			String proof ;
			if(getCount()>0){
				GoodsInfoDataObject LastGoodsInfo = getLastGoodsInfo(1).get(0);
				proof = LastGoodsInfo.getProof_number();
				// The proof is parsed before the emptiness check, so an empty or non-numeric proof
				// throws here, and the catch then skips the delete.
				int int_dbproof = Integer.valueOf(proof).intValue();
				if(!TextUtils.isEmpty(proof)){
					XConfig.Instance();
					SharedPreferences mSharedPreferences = XConfig.getSharedPreferences();
					String	proof_temp = mSharedPreferences.getString("proof","000000");
					int	int_configproof = Integer.valueOf(proof_temp).intValue();
	
					Log.e("proof", "批结之前：");
					Log.e("proof","凭证号：LastGoodsInfo.getProof_number():"+LastGoodsInfo.getProof_number());
					Log.e("proof","凭证号：GlobalConfig.PROOF:"+mSharedPreferences.getString("proof","000000"));
					// The preference is raised only when the table's latest proof is higher, and
					// never lowered.
					if(int_dbproof>int_configproof){
						mSharedPreferences.edit().putString("proof", proof).commit();  
					}
					Log.e("proof", "批结之后：");
					Log.e("proof","凭证号：GlobalConfig.PROOF:"+mSharedPreferences.getString("proof","000000"));
				}
			}
			// Rows of other operators are kept, so getCount can still be above zero afterwards.
			String selection = GoodsInfo.USER + "=? ";
			String[] selectionArgs = { operatorID };
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.delete(db, GoodsInfo.TABLE_NAME, selection,
						selectionArgs);
			} else {
				db.delete(GoodsInfo.TABLE_NAME, selection,
					selectionArgs);
			}
		} catch (Exception e) {
			Log.d(TAG, "clearDBdata:" + e.getMessage());
		}
	}

	/**
	 * @Description:根据id更新数据表
	 * @return type: void 
	 */
	public static void updateGoodsInfo(GoodsInfoDataObject gido) {
		// Matches the row by the object's id. createContentValues writes every column, so any
		// field left null in the object clears that column in the stored row.
		String where = GoodsInfo._ID + "=?";
		String[] whereArgs = { gido.getId() + "" };
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				SQLiteInstrumentation.update(db, GoodsInfo.TABLE_NAME, createContentValues(gido),
						where, whereArgs);
			} else {
				// Any exception is swallowed, and the caller gets no sign of whether the row
				// changed.
				db.update(GoodsInfo.TABLE_NAME, createContentValues(gido),
					where, whereArgs);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * @Description:根据参考号更新数据表,用于交易撤销
	 * @return type: void 
	 */
	public static void updateGoodsInfoByReference(GoodsInfoDataObject gido) {

		// Only the reference number of the argument is used. The newest pay-type row with that
		// reference is reloaded and marked revoked, and the argument object is left unchanged. If
		// no row matches, get(0) throws IndexOutOfBoundsException to the caller.
		GoodsInfoDataObject gido_new = getGoodsInfoByReferenceNumber(gido.getReference_number(),true).get(0);
		gido_new.setRevocation_status(GoodsInfoDBManager.REVOCATION_STATUS_SUCCESS);
		updateGoodsInfo(gido_new);
	}

	/**
	 * @Description:根据id更新数据表，主要用于将数据表中的撤销更新为成功
	 * @return type: void 
	 */
	public static void updateGoodsRevocationInfo(GoodsInfoDataObject gido) {

		// Changes the caller's own object before it is written, so the caller sees the new
		// revocation status too.
		gido.setRevocation_status(GoodsInfoDBManager.REVOCATION_STATUS_SUCCESS);
		updateGoodsInfo(gido);
	}

	/**
	 * @Description:根据参考号更新数据表,用于退货
	 * @return type: void 
	 */
	public static void updateGoodsInfoByReferenceForReturns(String reference_number) {

		List<GoodsInfoDataObject> lgido = getGoodsInfoByReferenceNumber(reference_number,true);
		// Unlike updateGoodsInfoByReference, an unknown reference does nothing here instead of
		// throwing.
		if(lgido.size()>0){
			GoodsInfoDataObject gido_new = lgido.get(0);
			// Only the newest matching pay row is marked as returned.
			gido_new.setReturns_status(GoodsInfoDBManager.RETURNS_STATUS_SUCCESS);
			updateGoodsInfo(gido_new);
		}
	}
	/**
	 * @Description:根据订单号获取信息
	 * @return type: List<GoodsInfoDataObject>  
	 */
	public static List<GoodsInfoDataObject> getGoodsInfoByOrderNumber(
			String OrderNumber) {

		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();

		Cursor cursor = null;

		// Returns every row with this order number, newest first, or an empty list if there are
		// none or the query fails.
		String selection = GoodsInfo.ORDER_NUMBER + "=?";
		String[] selectionArgs = { OrderNumber };

		try {
			String orderBy = GoodsInfo._ID + " desc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);			}
			while (cursor.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cursor);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return lgido;
	}

	/**
	 * @Description:根据参考号获取信息
	 */
	public static List<GoodsInfoDataObject> getGoodsInfoByReferenceNumber(String referencenumber,boolean onlypay) {

		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();

		Cursor cursor = null;
		String selection;
		String[] selectionArgs;
		// With onlypay set, the match is limited to pay-type rows ("00200"). Otherwise every
		// transaction type with the reference is returned.
		if(onlypay){
			selection = GoodsInfo.REFERENCE_NUMBER + "=? and "+ GoodsInfo.TRANSACTION_TYPE + "=?";
			selectionArgs = new String[]{ referencenumber,TRANSACTION_PAY} ;
		}else{
			selection = GoodsInfo.REFERENCE_NUMBER + "=?";
			selectionArgs = new String[]{ referencenumber} ;
		}


		try {
			String orderBy = GoodsInfo._ID + " desc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			while (cursor.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cursor);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return lgido;
	}
	/**
	 * @Description:根据参考号获取信息2
	 */
	public static List<GoodsInfoDataObject> getGoodsInfoByReferenceNumber2(String referencenumber) {

		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();

		Cursor cursor = null;
		String selection;
		String[] selectionArgs;

		// Matches only revocation-type rows ("00210") whose revocation status is "1".
		selection = GoodsInfo.REFERENCE_NUMBER + "=? and "+ GoodsInfo.TRANSACTION_TYPE  + "=? and "+ GoodsInfo.REVOCATION_STATUS + "=?";
		selectionArgs = new String[]{ referencenumber, TRANSACTION_REVOCATION,REVOCATION_STATUS_SUCCESS} ;


		try {
			String orderBy = GoodsInfo._ID + " desc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			while (cursor.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cursor);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return lgido;
	}
	/**
	 * @Description:根据参考号和订单号获取信息
	 */
	public static List<GoodsInfoDataObject> getGoodsInfoByReferenceNumberAndOrderNumber(String referencenumber,String ordernumber) {

		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();

		Cursor cursor = null;
		String selection;
		String[] selectionArgs;

		// Both the reference number and the order number must match. Results are ordered oldest
		// first, unlike most lookups here.
		selection = GoodsInfo.REFERENCE_NUMBER + "=? and "+ GoodsInfo.ORDER_NUMBER + "=?";
		selectionArgs = new String[]{ referencenumber, ordernumber} ;

		try {
			String orderBy = GoodsInfo._ID + " asc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			while (cursor.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cursor);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return lgido;
	}
	/**
	 * @Description:查询退货是否交易成功
	 */
	public static boolean isReturnsSuccess(String authorize_number) {

		boolean flag = false;
		Cursor cursor = null;

		// True when a successful return-type record carries this authorize number.
		String selection = GoodsInfo.AUTHORIZE_NUMBER + "=? and "+ GoodsInfo.TRANSACTION_TYPE  + "=? and "+ GoodsInfo.ORDER_STATUS + "=?";
		String[] selectionArgs = new String[]{ authorize_number, TRANSACTION_RETURNS, ORDER_STATUS_SUCCESS} ;

		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, null);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, null);
			}
			// Only whether a match exists matters, so the cursor's row count is checked without
			// reading any fields.
			if(cursor.getCount()>0){
				flag = true;
			}
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return flag;
	}
	/**
	 * @Description:根据签名档查询
	 */
	public static GoodsInfoDataObject getGoodsInfoBySignPath(String signpath) {

		// A fresh object is returned when nothing matches, so callers get an empty object rather
		// than null.
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		Cursor cursor = null;
		String selection;
		String[] selectionArgs;
		selection = GoodsInfo.SIGNPATH + "=?";
		selectionArgs = new String[]{ signpath} ;
		try {
			String orderBy = GoodsInfo._ID + " asc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			// Each row overwrites the same object. With ascending ids, the newest matching row is
			// the one returned.
			while (cursor.moveToNext()) {
				setGoodsInfo(gido, cursor);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return gido;
	}
	/**
	 * @Description: 获取当前数据库记录数目
	 * @return type: int   
	 */
	public static int getCount() {
		Cursor cursor = null;
		// Counts rows whose id is above 0 by loading them into a cursor. The count falls back to 0
		// on any error.
		String where = GoodsInfo._ID + ">0";
		int count = 0;
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, where, null, null,
						null, null);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, where, null, null,
					null, null);
			}
			count = cursor.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return count;

	}
	/**
	 * @Description: 获取当前销售交易数目
	 * @return type: int   
	 */
	public static int getPayCount() {
		Cursor cursor = null;
		// Counts only pay-type rows ("00200").
		String where = GoodsInfo._ID + ">0" + " and "+GoodsInfo.TRANSACTION_TYPE+"=?";
		String[] selectionArgs = {TRANSACTION_PAY};
		int count = 0;
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, where, selectionArgs, null,
						null, null);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, where, selectionArgs, null,
					null, null);
			}
			count = cursor.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return count;

	}

	/**
	 * @Description:获取最近一次销售交易
	 * @return type: GoodsInfoDataObject
	 */
	public static GoodsInfoDataObject getLastPayGoodsInfo() {

		// Returns the newest pay-type row, or an empty object when there is none.
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		Cursor cursor = null;
		String selection = GoodsInfo.TRANSACTION_TYPE + "=?";
		String[] selectionArgs = { TRANSACTION_PAY };

		try {
			String orderBy = GoodsInfo._ID + " desc";
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection,
						selectionArgs, null, null, orderBy);
			} else {
				cursor = db.query(GoodsInfo.TABLE_NAME, null, selection,
					selectionArgs, null, null, orderBy);
			}
			// moveToNext is called once here, so at most the first row in descending id order is
			// read.
			if (cursor.moveToNext()) {
				setGoodsInfo(gido, cursor);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return gido;
	}

	/**
	 * @Description:将数据库取得数据放入数据对象
	 * @return type: void   
	 */
	private static void setGoodsInfo(GoodsInfoDataObject gido, Cursor cursor)
			throws Exception {
		// Each field is read by column name, and getColumnIndex returns -1 when a column is
		// missing, which makes the getter throw. The exception goes up to the calling query
		// method, which logs it.
		gido.setId(cursor.getInt(cursor.getColumnIndex(GoodsInfo._ID)));
		gido.setShop(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.SHOP)));
		gido.setShop_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.SHOP_NUMBER)));
		gido.setTerminal_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.TERMINAL_NUMBER)));
		gido.setTransaction_type(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.TRANSACTION_TYPE)));
		gido.setCard_type(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CARD_TYPE)));
		gido.setCard_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CARD_NUMBER)));
		gido.setPhone(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.PHONE)));

		gido.setBatch_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BATCH_NUMBER)));
		gido.setProof_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.PROOF_NUMBER)));
		gido.setAuthorize_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.AUTHORIZE_NUMBER)));
		gido.setTime(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.TIME)));
		gido.setReference_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.REFERENCE_NUMBER)));
		gido.setTotal_amount(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.TOTAL_AMOUNT)));
		gido.setUser(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.USER)));

		gido.setOrder_info(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.GOODS_INFO)));
		gido.setOrder_number(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.ORDER_NUMBER)));
		gido.setOrder_status(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.ORDER_STATUS)));
		gido.setSign_status(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.SIGN_STATUS)));
		gido.setRevocation_status(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.REVOCATION_STATUS)));
		gido.setReturns_status(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.RETURNS_STATUS)));
		gido.setHaspwd(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.HAS_PASSWORD)));
		gido.setTrack2(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.TRACK2)));
		// Brush type is stored as text and parsed back here. A NULL or non-numeric value makes
		// Integer.valueOf throw, and the calling query then stops adding rows.
		gido.setBrushType(Integer.valueOf(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BRUSHTYPE))));
		gido.setEncTracks(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.ENCTRACK)));
		gido.setKsn(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.KSN)));
		gido.setBrushMerchant(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BRUSH_MERCHANT)));
		gido.setBrushModel(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BRUSH_MODEL)));
		gido.setBrushEncrypt(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BRUSH_ENCRYPT)));
		gido.setBrushID(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BRUSH_ID)));
		
		gido.setCustomerName(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CUSTOMER_NAME)));
		gido.setCustomerPapersType(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_TYPE)));
		gido.setCustomerPapersID(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_ID)));
		gido.setCustomerEmail(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.CUSTOMER_EMAIL)));
		
		gido.setBalanceAccountName(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BALANCEACCOUNTNAME)));
		gido.setBalanceAccountID(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.BALANCEACCOUNTID)));
		
		gido.setAppendData(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.APPENDDATA)));
		gido.setSignpath(cursor.getString(cursor
				.getColumnIndex(GoodsInfo.SIGNPATH)));
		

	}

	/**
	 * @Description:将数据对象转为数据表字段值
	 * @return type: ContentValues   
	 */
	private static ContentValues createContentValues(GoodsInfoDataObject gido) {
		// _ID is never put, so insert lets the database assign a new id and update leaves the
		// row's id unchanged.
		ContentValues values = new ContentValues();
		values.put(GoodsInfo.SHOP, gido.getShop());
		values.put(GoodsInfo.SHOP_NUMBER, gido.getShop_number());
		values.put(GoodsInfo.TERMINAL_NUMBER, gido.getTerminal_number());
		values.put(GoodsInfo.TRANSACTION_TYPE, gido.getTransaction_type());
		values.put(GoodsInfo.CARD_TYPE, gido.getCard_type());
		values.put(GoodsInfo.CARD_NUMBER, gido.getCard_number());
		values.put(GoodsInfo.PHONE, gido.getPhone());

		values.put(GoodsInfo.BATCH_NUMBER, gido.getBatch_number());
		values.put(GoodsInfo.PROOF_NUMBER, gido.getProof_number());
		values.put(GoodsInfo.AUTHORIZE_NUMBER, gido.getAuthorize_number());
		values.put(GoodsInfo.TIME, gido.getTime());
		values.put(GoodsInfo.REFERENCE_NUMBER, gido.getReference_number());
		values.put(GoodsInfo.TOTAL_AMOUNT, gido.getTotal_amount());
		values.put(GoodsInfo.USER, gido.getUser());

		// The goods_info column holds the object's order_info field. setGoodsInfo reads it back
		// into the same field.
		values.put(GoodsInfo.GOODS_INFO, gido.getOrder_info());
		values.put(GoodsInfo.ORDER_NUMBER, gido.getOrder_number());
		values.put(GoodsInfo.ORDER_STATUS, gido.getOrder_status());
		values.put(GoodsInfo.SIGN_STATUS, gido.getSign_status());
		values.put(GoodsInfo.REVOCATION_STATUS, gido.getRevocation_status());
		values.put(GoodsInfo.RETURNS_STATUS, gido.getReturns_status());
		values.put(GoodsInfo.HAS_PASSWORD, gido.getHaspwd());
		values.put(GoodsInfo.TRACK2, gido.getTrack2());
		// Written as a string to match the Integer.valueOf parse in setGoodsInfo.
		values.put(GoodsInfo.BRUSHTYPE, String.valueOf(gido.getBrushType()));
		values.put(GoodsInfo.ENCTRACK, gido.getEncTracks());
		values.put(GoodsInfo.KSN, gido.getKsn());
		values.put(GoodsInfo.BRUSH_MERCHANT, gido.getBrushMerchant());
		values.put(GoodsInfo.BRUSH_MODEL, gido.getBrushModel());
		values.put(GoodsInfo.BRUSH_ENCRYPT, gido.getBrushEncrypt());
		values.put(GoodsInfo.BRUSH_ID, gido.getBrushID());
		
		values.put(GoodsInfo.CUSTOMER_NAME, gido.getCustomerName());
		values.put(GoodsInfo.CUSTOMER_PAPERS_TYPE, gido.getCustomerPapersType());
		values.put(GoodsInfo.CUSTOMER_PAPERS_ID, gido.getCustomerPapersID());
		values.put(GoodsInfo.CUSTOMER_EMAIL, gido.getCustomerEmail());
		
		values.put(GoodsInfo.BALANCEACCOUNTNAME, gido.getBalanceAccountName());
		values.put(GoodsInfo.BALANCEACCOUNTID, gido.getBalanceAccountID());
		
		values.put(GoodsInfo.APPENDDATA, gido.getAppendData());
		values.put(GoodsInfo.SIGNPATH, gido.getSignpath());


		return values;
	}

	/**
	 * @Description:关闭cursor
	 * @return type: void   
	 */
	public static void closeCursor(Cursor c) {
		try {
			// Accepts null, and errors raised while closing are only printed, so the finally
			// blocks that call this never throw from here.
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getDealingOrderCount() {
		Cursor cursor1 = null;
		// Counts rows still being processed (status "01").
		String selection1 = GoodsInfo._ID + ">0" + " and " + GoodsInfo.ORDER_STATUS + "=?";
		String[] selectionArgs1 = new String[] { ORDER_STATUS_DEALING };
		Cursor cursor2 = null;
		// Also counts rows that succeeded (status "02") but still have sign status "0". The two
		// status values exclude each other, so no row is counted twice.
		String selection2 = GoodsInfo._ID + ">0" + " and " + GoodsInfo.ORDER_STATUS + "=?"
				+ " and " + GoodsInfo.SIGN_STATUS + "=?";
		String[] selectionArgs2 = new String[] { ORDER_STATUS_SUCCESS, SIGN_STATUS_FAILED };

		int count1 = 0;
		int count2 = 0;
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if(db instanceof SQLiteDatabase) {
				cursor1 = SQLiteInstrumentation.query(db, GoodsInfo.TABLE_NAME, null, selection1,
						selectionArgs1, null, null, null);
			} else {
				cursor1 = db.query(GoodsInfo.TABLE_NAME, null, selection1, selectionArgs1, null, null,
					null);
			}
			SQLiteDatabase db1 = DatabaseHelper.getDatabase();
			if(db1 instanceof SQLiteDatabase) {
				cursor2 = SQLiteInstrumentation.query(db1, GoodsInfo.TABLE_NAME, null, selection2,
						selectionArgs2, null, null, null);
			} else {
				cursor2 = db1.query(GoodsInfo.TABLE_NAME, null, selection2, selectionArgs2, null, null,
					null);
			}
			count1 = cursor1.getCount();			
			count2 = cursor2.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cursor1);
			closeCursor(cursor2);
		}
		// For example, 2 processing rows and 3 unsigned successful rows give 5. If either query
		// throws, the counts that were not reached stay 0.
		return count1+count2;

	}
	/**
	 * @Description: 数据库字段对应静态类
	 */
	public static final class GoodsInfo implements BaseColumns {

		public static final String TABLE_NAME = "goodsinfo";

		/**
		 * The private constructor stops the class being instantiated, so it only holds constants.
		 */
		private GoodsInfo() {
		}

		public static final String SHOP = "shop";
		public static final String SHOP_NUMBER = "shop_number";
		public static final String TERMINAL_NUMBER = "terminal_number";
		public static final String TRANSACTION_TYPE = "transaction_type";
		public static final String CARD_TYPE = "card_type";
		public static final String CARD_NUMBER = "card_number";
		public static final String PHONE = "phone";

		public static final String BATCH_NUMBER = "batch_number";
		public static final String PROOF_NUMBER = "proof_number";
		public static final String AUTHORIZE_NUMBER = "authorize_number";
		public static final String TIME = "time";
		public static final String REFERENCE_NUMBER = "reference_number";
		public static final String TOTAL_AMOUNT = "total_amount";
		public static final String USER = "user";
		public static final String GOODS_INFO = "goods_info";
		public static final String ORDER_NUMBER = "order_number";
		public static final String ORDER_STATUS = "order_status";
		public static final String SIGN_STATUS = "sign_status";
		public static final String REVOCATION_STATUS = "revocation_status";
		public static final String RETURNS_STATUS = "returns_status";
		public static final String HAS_PASSWORD = "has_password";
		public static final String TRACK2 = "track2";
		/**
		 * These column names are mixed-case, and each string must match the table schema exactly,
		 * because setGoodsInfo looks columns up by name.
		 */
		public static final String BRUSHTYPE = "brushType";
		public static final String ENCTRACK = "encTrack";
		public static final String KSN = "ksn";
		public static final String BRUSH_MERCHANT = "brushMerchant";
		public static final String BRUSH_MODEL = "brushModel";
		public static final String BRUSH_ENCRYPT = "brushEncrypt";
		public static final String BRUSH_ID = "brushID";
		
		public static final String CUSTOMER_NAME = "customerName";
		public static final String CUSTOMER_PAPERS_TYPE = "customerPapersType";
		public static final String CUSTOMER_PAPERS_ID = "customerPapersID";
		public static final String CUSTOMER_EMAIL = "customerEmail";
		
		public static final String BALANCEACCOUNTNAME = "balanceaccountName";
		public static final String BALANCEACCOUNTID = "balanceaccountid";
		

		public static final String APPENDDATA = "appenddata";
		public static final String SIGNPATH = "signpath";


	}
}
