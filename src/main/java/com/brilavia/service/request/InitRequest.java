/*
 * Builds outgoing request objects from shared static terminal state and a GoodsInfoDataObject.
 * init stores the Context and fetches the DeviceInfo that every builder copies into its request,
 * so it has to run before any builder is used. initGps stores the Context and fetches a location;
 * the card builders call it again on each build once a Context is stored, so those requests carry
 * a location read at build time. The card builders come in pairs that differ only in card data:
 * one copies Track2 and sets Track3 to empty, the other copies EncTracks and Ksn. initM019,
 * initM020 and initM021 form a chain in which each step takes the previous step's request or
 * ResponseM019.
 */
package com.brilavia.service.request;

import android.content.Context;

import com.brilavia.model.GPSDataObject;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.response.ResponseM019;
import com.brilavia.tools.DeviceInfo;
import com.brilavia.tools.BrilaViaTools;

import java.text.SimpleDateFormat;

public class InitRequest{
	/**
	 * Assigned only by init. Until init runs it is null, and builders copy whatever it holds, so
	 * requests built earlier carry a null device.
	 */
	public static DeviceInfo device;
	/**
	 * Written by both init and initGps. Once it is non-null, each GPS-bearing builder uses it to
	 * fetch a fresh location on every call.
	 */
	public static Context mContext=null;
	/**
	 * Starts as an empty GPSDataObject so builders can read coordinates even when no Context was
	 * ever stored. Each initGps call replaces it, and all requests built afterwards read from the
	 * same object.
	 */
	public static GPSDataObject gps=new GPSDataObject();
	
	/**
	 * Must run before the builders, because it is the only place device is filled. It also stores
	 * the Context, which turns on the per-build location refresh.
	 */
	public static void init(Context context){
		mContext=context;
		device=BrilaViaTools.getDevice(context);
	}
	
	/**
	 * Also records the Context, so calling only initGps is enough for later card builders to keep
	 * refreshing the location, although device stays unset.
	 */
	public static void initGps(Context context){
		mContext=context;
		gps=BrilaViaTools.getLocation(context);
	}
	
	/**
	 * Copies terminal, card and customer fields from gido, stamps the current clock time,
	 * refreshes the location, and uses the plain Track2 variant of card data. Apart from the track
	 * fields it fills the same fields as initM027.
	 */
	public static RequestM012 initM012(GoodsInfoDataObject gido){
		RequestM012 sr =new RequestM012();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		// The pattern yields a 14-digit string (year, month, day, hour, minute, second) in the
		// device's default time zone. A new formatter is created on each call, so no formatter
		// instance is shared between builders.
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		// Boolean.valueOf is true only for true or the text "true" in any letter case. Null or any
		// other text gives false, so HasPin becomes "0".
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		sr.setTrack2(gido.getTrack2());
		sr.setTrack3("");
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		// Without a stored Context the location is not refreshed, and the request reuses whatever
		// gps last held.
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		// Removes every dot literally, with no rounding or padding: "12.50" becomes "1250". A null
		// total amount throws NullPointerException here and aborts the build.
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setProductName(gido.getOrder_info());
		sr.setTotal("1");
		sr.setMerchantName(gido.getShop());
		sr.setBalanceAccountName(gido.getBalanceAccountName());
		sr.setBalanceAccountID(gido.getBalanceAccountID());
		sr.setAppendData(gido.getAppendData());

		return sr;
	}
	
	/**
	 * Same fields as initM012, except that card data comes from the encrypted track and Ksn
	 * instead of Track2 and Track3.
	 */
	public static RequestM027 initM027(GoodsInfoDataObject gido){
		RequestM027 sr =new RequestM027();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		// EncTrack and Ksn take the place of the Track2 and Track3 pair used by initM012.
		sr.setEncTrack(gido.getEncTracks());
		sr.setKsn(gido.getKsn());
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setProductName(gido.getOrder_info());
		sr.setTotal("1");
		sr.setMerchantName(gido.getShop());
		sr.setBalanceAccountName(gido.getBalanceAccountName());
		sr.setBalanceAccountID(gido.getBalanceAccountID());
		sr.setAppendData(gido.getAppendData());
		return sr;
	}
	
	/**
	 * Field-for-field the same as initM012. Only the request class differs, so a change to one
	 * usually needs mirroring in the other.
	 */
	public static RequestM044 initM044(GoodsInfoDataObject gido){
		RequestM044 sr =new RequestM044();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		sr.setTrack2(gido.getTrack2());
		sr.setTrack3("");
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setProductName(gido.getOrder_info());
		sr.setTotal("1");
		sr.setMerchantName(gido.getShop());
		sr.setBalanceAccountName(gido.getBalanceAccountName());
		sr.setBalanceAccountID(gido.getBalanceAccountID());
		sr.setAppendData(gido.getAppendData());
		return sr;
	}
	
	/**
	 * Field-for-field the same as initM027. Only the request class differs.
	 */
	public static RequestM045 initM045(GoodsInfoDataObject gido){
		RequestM045 sr =new RequestM045();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		sr.setEncTrack(gido.getEncTracks());
		sr.setKsn(gido.getKsn());
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setProductName(gido.getOrder_info());
		sr.setTotal("1");
		sr.setMerchantName(gido.getShop());
		sr.setBalanceAccountName(gido.getBalanceAccountName());
		sr.setBalanceAccountID(gido.getBalanceAccountID());
		sr.setAppendData(gido.getAppendData());

		return sr;
	}

	/**
	 * Carries the card, customer and location fields of initM012 plus the original transaction's
	 * reference and authorization numbers. It leaves out product name, total, merchant name,
	 * balance account and append data.
	 */
	public static RequestM014 initM014(GoodsInfoDataObject gido){
		RequestM014 sr =new RequestM014();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		sr.setTrack2(gido.getTrack2());
		sr.setTrack3("");
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		// OrigIdTxn comes from the reference number and OrigAuthCode from the authorization
		// number, tying this request to an earlier transaction.
		sr.setOrigIdTxn(gido.getReference_number());
		sr.setOrigAuthCode(gido.getAuthorize_number());
		return sr;
	}
	
	/**
	 * Encrypted-track counterpart of initM014. It sends the same original-transaction fields and
	 * omits the same order details.
	 */
	public static RequestM029 initM029(GoodsInfoDataObject gido){
		RequestM029 sr =new RequestM029();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}else{
			sr.setHasPin("0");
		}
		sr.setEncTrack(gido.getEncTracks());
		sr.setKsn(gido.getKsn());
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setOrigIdTxn(gido.getReference_number());
		sr.setOrigAuthCode(gido.getAuthorize_number());
		return sr;
	}
	
	/**
	 * The previous trace number and time come from the caller rather than from gido, while the new
	 * trace number, amount and original-transaction fields come from gido. No card data and no
	 * location are sent.
	 */
	public static RequestM024 initM024(GoodsInfoDataObject gido,
			String pre_trace_no,String pre_time){
		RequestM024 sr =new RequestM024();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setPreTermTraceNo(pre_trace_no);
		sr.setPreTermTxnTime(pre_time);
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setOrderId(gido.getOrder_number());
		sr.setOrigIdTxn(gido.getReference_number());
		sr.setOrigAuthCode(gido.getAuthorize_number());
		return sr;
	}

	/**
	 * Sends only terminal identity, trace and batch numbers, operator and amount. No card,
	 * customer or location data is included.
	 */
	public static RequestM016 initM016(GoodsInfoDataObject gido){
		RequestM016 sr =new RequestM016();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		// Unlike the other builders, the transaction time is taken from gido's stored time, not
		// from the current clock, so it has to match the record being referenced.
		sr.setTermTxnTime(gido.getTime());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		return sr;
	}
	
	/**
	 * Card, customer and location data as in initM012, with a reference number but no order,
	 * product or authorization fields.
	 */
	public static RequestM013 initM013(GoodsInfoDataObject gido){
		RequestM013 sr =new RequestM013();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		// Defaults to "0" and is overwritten only when the flag parses as true. This gives the
		// same result as the if/else form used in the other builders.
		sr.setHasPin("0");
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setTrack2(gido.getTrack2());
		sr.setTrack3("");
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		// Only the reference number is linked here. Unlike initM014, no original authorization
		// code is sent.
		sr.setOrigIdTxn(gido.getReference_number());
		return sr;
	}
	
	/**
	 * Encrypted-track counterpart of initM013. It uses EncTrack and Ksn instead of Track2 and
	 * Track3, and the rest is the same.
	 */
	public static RequestM028 initM028(GoodsInfoDataObject gido){
		RequestM028 sr =new RequestM028();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setHasPin("0");
		if(Boolean.valueOf(gido.getHaspwd())){
			sr.setHasPin("1");
		}
		sr.setPan(gido.getCard_number());
		sr.setPhoneNo(gido.getPhone());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setEncTrack(gido.getEncTracks());
		sr.setKsn(gido.getKsn());
		sr.setBrushMerchant(gido.getBrushMerchant());
		sr.setBrushModel(gido.getBrushModel());
		sr.setBrushEncrypt(gido.getBrushEncrypt());
		sr.setBrushID(gido.getBrushID());
		sr.setCustomerName(gido.getCustomerName());
		sr.setCustomerPapersType(gido.getCustomerPapersType());
		sr.setCustomerPapersID(gido.getCustomerPapersID());
		sr.setCustomerEmail(gido.getCustomerEmail());
		if(mContext!=null){
			initGps(mContext);
		}
		sr.setLongitude(gps.getGeoLongitude());
		sr.setLatitude(gps.getGeoLatitude());
		sr.setSrvCode("14");
		sr.setOrigIdTxn(gido.getReference_number());
		return sr;
	}
	
	/**
	 * Like initM024 without the order and original-transaction fields: the previous trace number
	 * and time come from the caller, and the amount and new trace come from gido.
	 */
	public static RequestM023 initM023(GoodsInfoDataObject gido,
			String pre_trace_no,String pre_time){
		RequestM023 sr =new RequestM023();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setPreTermTraceNo(pre_trace_no);
		sr.setPreTermTxnTime(pre_time);
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		return sr;
	}

	/**
	 * Takes the previous trace number and time from the caller and adds order number, amount,
	 * product name and total. No card data or location is sent.
	 */
	public static RequestM022 initM022(GoodsInfoDataObject gido,
			String pre_trace_no,String pre_time){
		RequestM022 sr =new RequestM022();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setPreTermTraceNo(pre_trace_no);
		sr.setPreTermTxnTime(pre_time);
		sr.setTermTraceNO(gido.getProof_number());
		sr.setTermBatchNo(gido.getBatch_number());
		sr.setTermOperId(gido.getUser());
		SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
		sr.setTermTxnTime(df.format(System.currentTimeMillis()));
		sr.setOrderId(gido.getOrder_number());
		sr.setAmt(gido.getTotal_amount().replace(".", ""));
		sr.setProductName(gido.getOrder_info());
		sr.setTotal("1");
		return sr;
	}

	/**
	 * Both "previous" values come from gido itself (its proof number and stored time), and no new
	 * trace, batch or amount is set.
	 */
	public static RequestM025 initM025(GoodsInfoDataObject gido){
		RequestM025 sr =new RequestM025();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setPreTermTraceNo(gido.getProof_number());
		// Expects gido's time in whatever form it was stored. No formatting is applied here.
		sr.setPreTermTxnTime(gido.getTime());
		sr.setTermOperId(gido.getUser());
		return sr;
	}

	/**
	 * First step of the chain. It sends only the device and the given ActiCode, and the returned
	 * request is later passed to initM020.
	 */
	public static RequestM019 initM019(String appcode){
		RequestM019 sr =new RequestM019();
		sr.setDevice(device);
		sr.setActiCode(appcode);
		return sr;
	}
	
	/**
	 * Needs both the initM019 request and its response: ActiCode is re-read from the request, and
	 * ActiId from the response.
	 */
	public static RequestM020 initM020(RequestM019 acr,ResponseM019 ar){
		RequestM020 sr =new RequestM020();
		sr.setDevice(device);
		sr.setActiCode(acr.getActiCode());
		sr.setActiId(ar.getActiId());
		return sr;
	}
	
	/**
	 * Builds only from the ResponseM019: its ActiId, TermId and MerchantId are copied as they are,
	 * so these values come from the server reply rather than from local data.
	 */
	public static RequestM021 initM021(ResponseM019 ar){
		RequestM021 sr =new RequestM021();
		sr.setDevice(device);
		sr.setActiId(ar.getActiId());
		sr.setTermId(ar.getTermId());
		sr.setMerchantId(ar.getMerchantId());
		return sr;
	}

	/**
	 * Identifies a past transaction by its reference number and transaction type, and adds the
	 * caller's vpath. Unlike the other builders, no trace, batch, time or amount is set.
	 */
	public static RequestM018 initM018(GoodsInfoDataObject gido,String vpath){
		RequestM018 sr =new RequestM018();
		sr.setDevice(device);
		sr.setMerchantId(gido.getShop_number());
		sr.setTermId(gido.getTerminal_number());
		sr.setIdTxn(gido.getReference_number());
		sr.setTxnType(gido.getTransaction_type());
		sr.setTermOperId(gido.getUser());
		sr.setVpath(vpath);
		return sr;
	}
}
