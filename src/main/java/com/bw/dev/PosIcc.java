package com.bw.dev;

import android.util.Log;

import com.bw.spdev.IccReader;
import com.bw.utils.helper.MyHelper;

/**
 * The contact card (ICC) commands of the EMV core: the twin of PosPicc, framing the same APDUs
 * for the card in the contact reader.
 */
public class PosIcc {

	public static IccReader icc = IccReader.getInstance();

	/*

	Purpose		: 给IC卡上电复位
	Return value: 0 成功, -1 无卡或复位失败

	*/
	public static int IccReset()
	{
		byte[] atr = new byte[40];

		if(icc.Reset(atr) < 0){
			Log.e(null, "icc reset err!");
			return -1;
		}
		return 0;
	}

	/* 给IC卡下电 */
	public static int IccEject()
	{
		return icc.Eject();
	}

	/*

	Purpose		: 按名称选择IC卡中的目录或应用
	Parameter	: first -- [IN]  1: 第一个匹配的应用; 0: 下一个匹配的应用
				  app -- [IN]  目录名或AID
				  len -- [IN]  名称长度
				  rsp -- [OUT] IC卡返回数据
				  sw  -- [OUT] IC卡状态码

	Return value: <0 错误
					-2: 操作失败
					-3: 卡片锁定或功能不支持 (6A81)
					-4：SW1 SW2 错误 (如 6A82 无此应用)
					-5: 应用已锁定 (6283)
			  	  >=0 成功

	*/
	public static int IccSelectApp(int first, byte[] app, int len, byte[] rsp, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0xa4;
		cmdbuf[2] = 0x04;
		cmdbuf[3] = (byte)(first == 1 ? 0x00 : 0x02);
		cmdbuf[4] = (byte)len;

		System.arraycopy(app, 0, cmdbuf, 5, len);
		cmdbuf[5 + len] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, len+6, rsp, sw);
		if(ret == -1){
			Log.e(null, "select app err!");
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			if(sw[0] == (byte)0x6A && sw[1] == (byte)0x81){
				return -3;
			}
			else if(sw[0] == 0x62 && sw[1] == (byte)0x83){
				return -5;
			}else{
				return -4;
			}
		}

		return ret;
	}

	/*

	Purpose		: 获取IC卡中的数据 (GET DATA 9Fxx)
	Return value: -2: 操作失败, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccGetData(byte P2, byte[] OutData, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = (byte)0x80;
		cmdbuf[1] = (byte)0xca;
		cmdbuf[2] = (byte)0x9f;
		cmdbuf[3] = P2;
		cmdbuf[4] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, 5, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}

	/*

	Purpose		: 读IC卡记录
	Return value: -2: 操作失败, -30: 无记录号, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccReadRecord(int Num, byte SFI, byte[] rsp, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0xb2;
		cmdbuf[2] = (byte)Num;
		// P2: SFI in the top five bits, 100b in the low three (P1 is a record number)
		cmdbuf[3] = (byte)((SFI << 3) + 4);
		cmdbuf[4] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, 5, rsp, sw);
		if(ret == -1){
			Log.e(null, "read record  err!");
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			if(sw[0] == (byte)0x6a && sw[1] == (byte)0x83){
				return -30;
			}else{
				return -4;
			}
		}

		return ret;
	}

	/*

	Purpose		: 获取处理选项 (GPO)
	Parameter	: Pdol	[IN] PDOL数据, 可为null
				  DolLen	[IN] 数据长度

	Return value: -2: 操作失败, -4：SW1 SW2 错误, -5：条件不满足 (6985), -70015：6984, >=0 成功

	*/
	public static int IccGetProcOptions(byte[] Pdol, int DolLen, byte[] OutData, byte[] sw)
	{
		int idx = 0;
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[idx++] = (byte)0x80;
		cmdbuf[idx++] = (byte)0xA8;
		cmdbuf[idx++] = 0x00;
		cmdbuf[idx++] = 0x00;

		if(DolLen == 0){
			cmdbuf[idx++] = 0x02;
			cmdbuf[idx++] = (byte)0x83;
			cmdbuf[idx++] = 0x00;
		}else{
			idx++;
			cmdbuf[idx++] = (byte)0x83;
			if(DolLen > 0x7f){
				cmdbuf[idx++] = (byte)0x81;
				cmdbuf[idx++] = (byte)DolLen;
				System.arraycopy(Pdol, 0, cmdbuf, idx, DolLen);
				idx += DolLen;
				cmdbuf[4] = (byte)(DolLen + 3);
			}else{
				cmdbuf[idx++] = (byte)DolLen;
				System.arraycopy(Pdol, 0, cmdbuf, idx, DolLen);
				idx += DolLen;
				cmdbuf[4] = (byte)(DolLen + 2);
			}
		}
		cmdbuf[idx++] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, idx, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			if(sw[0] == 0x69 && sw[1] == (byte)0x85){
				return -5;
			}else if(sw[0] == 0x69 && sw[1] == (byte)0x84){
				return -70015;
			}
			return -4;
		}

		return ret;
	}

	/*

	Purpose		: 生成应用密文 (GENERATE AC)
	Parameter	: P1 -- [IN] 0x00 AAC, 0x40 TC, 0x80 ARQC, 0x10 CDA
				  DatIn   -- [IN]  CDOL数据
				  InLen   -- [IN]  CDOL数据长度

	Return value: -2: 操作失败, -29：6985, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccGenerateAC(byte P1, byte[] DatIn, int InLen, byte[] DataOut, byte[] sw)
	{
		int ret = 0;
		int idx = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[idx++] = (byte)0x80;
		cmdbuf[idx++] = (byte)0xAE;
		cmdbuf[idx++] = P1;
		cmdbuf[idx++] = 0x00;
		cmdbuf[idx++] = (byte)InLen;

		if(InLen != 0){
			System.arraycopy(DatIn, 0, cmdbuf, idx, InLen);
			idx +=InLen;
		}
		cmdbuf[idx++] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, idx, DataOut, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			if(sw[0] == 0x69 && sw[1] == (byte)0x85){
				return -29;
			}
			return -4;
		}

		return ret;
	}

	/*

	Purpose		: 外部认证 (发卡行认证数据)
	Return value: -2: 操作失败, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccExternalAuth(byte[] AuthData, int DatLen, byte[] OutData, byte[] sw)
	{
		byte[] cmdbuf = new byte[1024];
		int ret = 0;

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0x82;
		cmdbuf[2] = 0x00;
		cmdbuf[3] = 0x00;
		cmdbuf[4] = (byte)DatLen;

		MyHelper.memcpy(cmdbuf, 5, AuthData, 0, DatLen);

		ret = icc.ApduTransmit(cmdbuf, DatLen + 5, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}

	/*

	Purpose		: 内部认证 (DDA, DDOL数据)
	Return value: -2: 操作失败, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccInteralAuth(byte[] AuthData, int DatLen, byte[] OutData, byte[] sw)
	{
		byte[] cmdbuf = new byte[1024];
		int ret = 0;

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0x88;
		cmdbuf[2] = 0x00;
		cmdbuf[3] = 0x00;
		cmdbuf[4] = (byte)DatLen;

		System.arraycopy(AuthData, 0, cmdbuf, 5, DatLen);
		cmdbuf[5 + DatLen] = 0x00;

		ret = icc.ApduTransmit(cmdbuf, DatLen + 6, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}

	/*

	Purpose		: 发卡行脚本命令
	Parameter	: cmd -- [I] 脚本命令 (CLA INS P1 P2 [Lc 数据] [Le])
				  len -- [I] 命令长度

	Return value: -9: 命令格式错, -2: 操作失败, -4：SW1 SW2 错误, >=0 成功

	*/
	public static int IccProcScript(byte[] cmd, int len, byte[] OutData, byte[] sw)
	{
		int ret = -9;
		int cmdlen = 0;
		int IntDataLen = 0;
		byte[] cmdbuf = new byte[1024];

		if(len < 4){
			return ret;
		}

		int blen = len - 1;

		System.arraycopy(cmd, 0, cmdbuf, 0, 4);
		cmdlen += 4;
		len = len - 4;

		if(len <= 1){
			cmdbuf[cmdlen++] = 0;
		}else{
			IntDataLen = cmd[4] & 0xFF;

			if(IntDataLen > 250){
				return ret;
			}else{
				cmdbuf[cmdlen++] = cmd[4];
				System.arraycopy(cmd, 5, cmdbuf, cmdlen, IntDataLen);
				len = len - 1;
				len = len - IntDataLen;
				cmdlen += IntDataLen;
			}
		}

		if(len <= 1){
			if(len == 0){
				cmdbuf[cmdlen++] = 0;
			}else{
				if(cmd[blen] != 0){
					cmdbuf[cmdlen++] = cmd[blen];
				}
			}

			ret = icc.ApduTransmit(cmdbuf, cmdlen, OutData, sw);
			if(ret == -1){
				return -2;
			}

			if(!((sw[0] == (byte)0x90 && sw[1] == 0x00) || sw[0] == 0x62 || sw[0] == 0x63)){
				return -4;
			}
		}

		return ret;
	}
}
