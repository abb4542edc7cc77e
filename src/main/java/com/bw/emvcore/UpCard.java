/*
 * Reads a contactless card's application data into an UpCardInfo. It selects the application by
 * AID, reads the chip serial and the default record index from two binary files, then fetches bank
 * card info and splits it by fixed field sizes. Each step must return err >= 0 and status 90 00.
 * On the first failure it puts an error code in date[0] and returns null.
 */
package com.bw.emvcore;

import com.bw.dev.PosPicc;
import com.bw.utils.helper.MyHelper;

public class UpCard {

	//IC 卡信息
	public static class UpCardInfo{
		public byte CardChipSn[]=new byte[10];//10个字节IC 卡芯片SN
		public byte DefaultRecordNum;//默认记录索引
		public byte AppVer;//  应用版本
		public byte CardName[]=new byte[20];//卡名信息
		public byte CardNum[]=new byte[10];//卡号
		public byte Track2_Info[]=new byte[20];
		public byte Track3_Info[]=new byte[54];
		public byte ExpDate[]=new byte[2];//有效期
		public byte  SessionKeyInfo[]=new byte[8];//会话密钥信息
	};
	/**
	 * date is passed to the bank card info request and, on failure, carries the code back: 80 for
	 * selection, 81 for either binary read, 82 for the card info.
	 */
	public static UpCard.UpCardInfo GetUpCardInfo(byte[] date) {
		final byte aid_lib[] = {(byte) 0xa0, 0x00,0x00, 0x03, 0x33, 0x43, 0x55, 0x50, 0x2d, 0x4d, 0x4f, 0x42, 0x49, 0x4c, 0x45};
		UpCardInfo upcardinfo=new UpCardInfo();
		byte return_date[]=new byte[1024];//返回的数据
		byte sw[]=new byte[2];
		int err;
		//===========开始处理=====================
		err=PosPicc.PiccSelectApp(aid_lib, aid_lib.length, return_date,sw);//选择应用
		// 成功条件: err >= 0 且 SW = 90 00
		if(!(err>=0 && sw[0]==(byte)0x90 && sw[1]==0x00))
		{
			date[0]=80;
			upcardinfo=null;
			return upcardinfo;
		}
		//读取芯片SN 
		err=PosPicc.PiccUpCardReadBinary((byte)0x02,return_date,sw);//读二进制
		if(!(err>=0 && sw[0]==(byte)0x90 && sw[1]==0x00))
		{
			date[0]=81;
			upcardinfo=null;
			return upcardinfo;
		}		
		MyHelper.memcpy(upcardinfo.CardChipSn,return_date,upcardinfo.CardChipSn.length);//获取芯片SN1

		//读取默认记录索引信息
		err=PosPicc.PiccUpCardReadBinary((byte)0x03,return_date,sw);//读二进制
		if(!(err>=0 && sw[0]==(byte)0x90 && sw[1]==0x00))
		{
			date[0]=81;
			upcardinfo=null;
			return upcardinfo;	
		}
		// Only the first byte of file 3 is kept.
		upcardinfo.DefaultRecordNum=return_date[0];		
		
		err=PosPicc.PiccUpCardGetBankCardInfo((byte)0,date,return_date,sw);//获取银行卡信息
		if(!(err>=0 && sw[0]==(byte)0x90 && sw[1]==0x00))
		{
			date[0]=82;
			upcardinfo=null;
			return upcardinfo;	
		}
		int i=0;
		MyHelper.memcpy(upcardinfo.CardName,0,return_date,i,upcardinfo.CardName.length);i+=upcardinfo.CardName.length;
		MyHelper.memcpy(upcardinfo.CardNum,0,return_date,i,upcardinfo.CardNum.length);i+=upcardinfo.CardNum.length;
		MyHelper.memcpy(upcardinfo.Track2_Info,0,return_date,i,upcardinfo.Track2_Info.length);i+=upcardinfo.Track2_Info.length;
		MyHelper.memcpy(upcardinfo.Track3_Info,0,return_date,i,upcardinfo.Track3_Info.length);i+=upcardinfo.Track3_Info.length;		
		// Fields sit at offsets 0, 20, 30, 50 and 104; two padding bytes after the expiry put the
		// session key at 108.
		MyHelper.memcpy(upcardinfo.ExpDate,0,return_date,i,upcardinfo.ExpDate.length);i+=upcardinfo.ExpDate.length+2;//字节对齐+2
		MyHelper.memcpy(upcardinfo.SessionKeyInfo,0,return_date,i,upcardinfo.SessionKeyInfo.length);i+=upcardinfo.SessionKeyInfo.length;
		return upcardinfo;
	}

}
