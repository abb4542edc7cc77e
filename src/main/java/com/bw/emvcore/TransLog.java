/*
 * Keeps an eight-slot ring of recent card transactions, both in memory and in a data file, so the
 * amounts spent on one card can be totalled. InitTransLog must run first: it creates the slots,
 * opens the file, reloads the saved records and sets TransId past the last one. SaveTransAmt
 * writes the next slot in both places. EMVGetAllAmt sums the matching slots and adds a new amount.
 */
package com.bw.emvcore;

import com.bw.dev.PosDev;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.math.BigInteger;
import java.util.Arrays;

public class TransLog {
	public static byte[] LogData = new byte[300];
	public static int LogDatalen;
	public static int SendLogCmd;
	final static int MAX_TRANS_NUM = 8;//下载记录数
	/**
	 * Slots stay null until InitTransLog creates them, so the other methods need it to have been
	 * called first.
	 */
	static TRANS_LOG []TransLog = new TRANS_LOG[MAX_TRANS_NUM];
	/**
	 * Matches the packed record layout: 2 + 2 + 20 + 2 + 6 = 32 bytes.
	 */
	final static int TRANS_LOG_SIZE = 32;//定义一条记录的大小
	/**
	 * Next slot to write; it wraps to 0 at MAX_TRANS_NUM, so the ninth save overwrites slot 0.
	 */
	static int TransId;//表中的在第几条
	static FileService LogFd = new FileService();
	static class TRANS_LOG
	{
		byte []sPAN_SEQ = new byte[2];//定义结构体类型
		byte []sPAN = new byte[20];
		byte []Amt = new byte[6];
		short PAN_SEQ_Len;
		short PANLen;
	};
	/**
	 * Sums the stored amounts of every slot whose sequence number and PAN, with their lengths,
	 * equal the given ones, then adds Amt. The first loop walks from the newest slot back to 0 and
	 * the second from slot 7 down to TransId, so together they cover all eight slots.
	 */
	public static BigInteger EMVGetAllAmt(byte[] sPAN_SEQ, int PAN_SEQ_Len, byte[] sPAN, int PANLen, BigInteger Amt)
	{
		BigInteger bigt=new BigInteger("0");
		int i;
		for(i=TransId-1; i>=0; i--)
		{
			if(TransLog[i].PAN_SEQ_Len != PAN_SEQ_Len)
				continue;
			if(MyHelper.memcmp(sPAN_SEQ, (TransLog[i].sPAN_SEQ), PAN_SEQ_Len)!=0)
				continue;
			if(TransLog[i].PANLen != PANLen)
				continue;
			if(MyHelper.memcmp(sPAN, (TransLog[i].sPAN), PANLen)!=0)
				continue;
			{
				// Amounts are six BCD bytes read back as a 12-digit string; for example, 00 00 00
				// 00 15 00 gives 1500.
				String st=BCDHelper.bcdToString(TransLog[i].Amt, 0, 12);
				BigInteger btmp=new BigInteger(st);
				bigt = bigt.add(btmp);
			}
		}
		if(i<0)
		{//count log from TransID to MaxTransNum in last
			for(i=MAX_TRANS_NUM-1; i>=TransId; i--)
			{
				if(TransLog[i].PAN_SEQ_Len != PAN_SEQ_Len)
					continue;
				if(MyHelper.memcmp(sPAN_SEQ, (TransLog[i].sPAN_SEQ), PAN_SEQ_Len)!=0)
					continue;
				if(TransLog[i].PANLen != PANLen)
					continue;
				if(MyHelper.memcmp(sPAN, (TransLog[i].sPAN), PANLen)!=0)
					continue;
				{
					String st=BCDHelper.bcdToString(TransLog[i].Amt, 0, 12);
					BigInteger btmp=new BigInteger(st);
					bigt = bigt.add(btmp);
				}
			}
		}
		return bigt.add(Amt);
	}
	public static void SaveTransAmt(byte[] sPAN_SEQ, int PAN_SEQ_Len, byte[] sPAN, int PANLen, BigInteger Amt)
	{
		TRANS_LOG Log=new TRANS_LOG();

		// Ring wrap: after slot 7 the next record goes to slot 0.
		if(TransId>=MAX_TRANS_NUM)
			TransId=0;

		MyHelper.memcpy((Log.sPAN_SEQ), sPAN_SEQ, PAN_SEQ_Len);
		Log.PAN_SEQ_Len = (short) PAN_SEQ_Len;
		MyHelper.memcpy((Log.sPAN), sPAN, PANLen);
		Log.PANLen = (short) PANLen;
		// Left-pads to 12 digits before packing into BCD, so 1500 becomes 000000001500 and then
		// six bytes.
		String st=Amt.toString();
		while(st.length()<12)
			st = "0"+st;
		byte []ptr=BCDHelper.StrToBCD(st);
		MyHelper.memcpy((Log.Amt), ptr, 6);

		TransLog[TransId].PAN_SEQ_Len =Log.PAN_SEQ_Len;
		TransLog[TransId].PANLen = Log.PANLen;
		MyHelper.memcpy((TransLog[TransId].Amt), Log.Amt, 6);
		MyHelper.memcpy((TransLog[TransId].sPAN_SEQ), Log.sPAN_SEQ, 2);
		MyHelper.memcpy((TransLog[TransId].sPAN), Log.sPAN, 20);

		// Each record sits at its slot number times 32, so slot 3 starts at byte 96; TransId
		// advances only after the seek has used it.
		LogFd.seek(TransId*TRANS_LOG_SIZE);
		TransId++;
		 
		byte []arraydata = new byte[TRANS_LOG_SIZE];
		int pos=0;
		System.arraycopy(Log.sPAN_SEQ, 0, arraydata, pos, 2);
		pos  += 2;
		// Lengths are stored as two bytes, high byte first.
		arraydata[pos++] = (byte) (Log.PAN_SEQ_Len >>8);
		arraydata[pos++] = (byte) (Log.PAN_SEQ_Len);
		System.arraycopy(Log.sPAN, 0, arraydata, pos, Log.PANLen);//本次赋值只关系到pan_len，所以sizeof后续值是多少不重要
		pos  += 20;
		arraydata[pos++] = (byte) (Log.PANLen >>8);
		arraydata[pos++] = (byte) (Log.PANLen);
		MyHelper.memcpy(arraydata, pos, Log.Amt, 0, 6);
		pos  += 6;
		LogFd.write(arraydata, pos);
	}
	/**
	 * A nonzero ClearFlag deletes the file before reopening it, so the log starts empty; zero
	 * keeps the file and reloads it.
	 */
	public static void InitTransLog(int ClearFlag)
	{
		TransId=0;

		if(ClearFlag!=0)
		{
			LogFd.close();
			LogFd.delete(PosDev.dataDir + "/BwEMVTransLog.dat");
		}

		LogFd.open(PosDev.dataDir + "/BwEMVTransLog.dat", "rw");

		int i;
		for(i=0; i<MAX_TRANS_NUM; i++)
		{
			if(TransLog[i]==null){
				TransLog[i] = new TRANS_LOG();
			}
			
			Arrays.fill(TransLog[i].Amt, (byte) 0);
			TransLog[i].PANLen = 0;
			Arrays.fill(TransLog[i].sPAN_SEQ, (byte) 0);
			Arrays.fill(TransLog[i].sPAN, (byte) 0);	
		}

		int s=(int) LogFd.size();//获取文件的长度
		// A 96-byte file gives cnt 3, which reloads slots 0 to 2, and the next save goes to slot
		// 3.
		int cnt=s/TRANS_LOG_SIZE;
		TransId=cnt;
		for(i=0; i<cnt; i++)
		{
			LogFd.seek(i*TRANS_LOG_SIZE);
			int idx=0;
			byte []ptr=LogFd.read(TRANS_LOG_SIZE);
			
			MyHelper.memcpy((TransLog[i].sPAN_SEQ),0,ptr, idx, 2);
			idx+=2;
			TransLog[i].PAN_SEQ_Len = (short) (ptr[idx++]>=0 ? (int)ptr[idx-1] : ptr[idx-1]+256);
			TransLog[i].PAN_SEQ_Len = (short) (ptr[idx++]>=0 ? (int)ptr[idx-1] : ptr[idx-1]+256);
			MyHelper.memcpy((TransLog[i].sPAN),0,ptr, idx, 20);
			idx+=20;
			TransLog[i].PANLen = (short) (ptr[idx++]>=0 ? (int)ptr[idx-1] : ptr[idx-1]+256);
			TransLog[i].PANLen = (short) (ptr[idx++]>=0 ? (int)ptr[idx-1] : ptr[idx-1]+256);
			MyHelper.memcpy((TransLog[i].Amt),0,ptr, idx, 6);
		}
	}
}
