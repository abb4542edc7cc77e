package com.bw.dev;

import android.util.Log;

import com.bw.spdev.PiccReader;
import com.bw.spdev.SysCmd;
import com.bw.utils.helper.MyHelper;

import java.util.Arrays;

public class PosPicc {

	public static PiccReader picc = PiccReader.getInstance();
	private static SysCmd sys = SysCmd.getInstance();
	/**
	 * True between a successful Open in PiccDetect and the next PiccClose. It is shared by all
	 * instances.
	 */
	private static boolean bReaderOpen;

	public PosPicc()
	{
		// Because the flag is static, creating an instance makes the next PiccDetect open the
		// reader again.
		bReaderOpen = false;
	}

	/*

	Purpose		: 选择PICC中的ppse,ppse目录的文件名
	Parameter	: app -- [IN]  ppse目录名
				  len -- [IN]  目录名长度
				  rsp -- [OUT] PICC返回数据
				  sw  -- [OUT] PICC状态码

	Return value: <0 错误
					-2: 操作失败
					-3: 操作未完成
					-4：SW1 SW2 错误
			  	  >=0 成功

	*/
	public static int PiccSelectApp(byte[] app, int len, byte[] rsp, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0xa4;
		cmdbuf[2] = 0x04;
		cmdbuf[3] = 0x00;
		// len must fit in one byte, and app must hold at least len bytes.
		cmdbuf[4] = (byte)len;

		System.arraycopy(app, 0, cmdbuf, 5, len);

		ret = picc.ApduTransmit(cmdbuf, len+5, rsp, sw);
		if(ret == -1){
			Log.e(null, "select ppse err!");
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			// 6A81 means the function is not supported. It is reported apart from other status
			// errors.
			if(sw[0] == (byte)0x6A && sw[1] == (byte)0x81){
				return -3;
			}
			else if(sw[0] == 0x62 && sw[1] == (byte)0x83){
				// 6283 still returns the response length, so callers treat it as success.
				return ret;
			}else{
				return -4;
			}
		}

		return ret;
	}


	/*

	Purpose		: 获取PICC中的卡信息
	Parameter	: P2 	[IN] 可为 9f06,9f36,50,57
				  OutData --[out]
				  DataLen --[out]
				  sw	  --[OUT] PICC状态码

	Return value: <0 错误
			  -2: 操作失败
			  -4：SW1 SW2 错误
			  >=0 成功

	*/
	public static int PiccGetData(byte P2, byte[] OutData, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = (byte)0x80;
		cmdbuf[1] = (byte)0xca;
		cmdbuf[2] = (byte)0x9f;
		cmdbuf[3] = P2;
		cmdbuf[4] = 0x00;

		ret = picc.ApduTransmit(cmdbuf, 5, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}


	/*

	Purpose		: 读PICC记录
	Parameter	: Num  	[IN] 记录号
				  SFI -- [IN]  文件号
				  rsp -- [OUT] PICC返回数据
				  sw  -- [OUT] PICC状态码

	Return value: <0 错误
			  -2: 操作失败
			  -30: 无记录号
			  -4：SW1 SW2 错误
			  >=0 成功

	*/
	public static int PiccReadRecord(int Num, byte SFI, byte[] rsp, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0xb2;
		cmdbuf[2] = (byte)Num;
		// P2 puts the SFI in the top five bits and 100b in the low three, so P1 is read as a
		// record number. Example: SFI 1 gives 0x0C.
		cmdbuf[3] = (byte)((SFI << 3) + 4);
		cmdbuf[4] = 0x00;

		ret = picc.ApduTransmit(cmdbuf, 5, rsp, sw);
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

	Purpose		: 安全实用卡内特征信息
	Parameter	: SFI -- [IN]  文件号
				  rsp -- [OUT] PICC返回数据
				  sw  -- [OUT] PICC状态码

	Return value: <0 错误
			  -2: 操作失败
			  -4：SW1 SW2 错误
			  >=0 成功

	*/
	public static int PiccUpCardReadBinary(byte SFI, byte[] rsp, byte[] sw)
	{
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0xb0;
		cmdbuf[2] = (byte)0x80;
		// Setting bit 8 of P1 means its low five bits name an SFI, not an offset. Example: SFI 5
		// gives P1 0x85.
		cmdbuf[2] |= SFI;
		cmdbuf[3] = 0x00;
		cmdbuf[4] = 0x00;

		ret = picc.ApduTransmit(cmdbuf, 5, rsp, sw);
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

	Purpose		: 获取银行卡流水信息
	Parameter	: recordnum  [IN] 记录号
				  timeinfo  -- [IN]  记流水时的当前时间信息
	  			  sw  -- [OUT] PICC状态码

	Return value: <0 错误
			  -2: 操作失败
			  -4：SW1 SW2 错误
			  >=0 成功

	*/
	public static int PiccUpCardGetBankCardInfo(byte recordnum, byte[] timeinfo, byte[] rsp, byte[] sw)
	{
		int idx = 0;
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[idx++] = (byte)0x80;
		cmdbuf[idx++] = (byte)0xF8;
		cmdbuf[idx++] = 0x02;
		cmdbuf[idx++] = recordnum;
		cmdbuf[idx++] = 0x08;
		// timeinfo must hold at least 7 bytes. Lc 0x08 covers those 7 bytes plus the trailing
		// 0x80.
		System.arraycopy(timeinfo, 0, cmdbuf, idx, 7);
		idx += 7;
		cmdbuf[idx++] = (byte)0x80;


		ret = picc.ApduTransmit(cmdbuf, idx, rsp, sw);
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

	Purpose		: 获取PDOL初始商议列表
	Parameter	: Pdol		[IN] 商议数据
				  DolLen	[IN] 商议数据长度
				  OutData	[OUT] 返回数据
				  Sw   		[OUT] PICC状态码

	Return value: <0 错误
			  -2: 操作失败
			  -4：SW1 SW2 错误
			  -5：未初始化或交易处理有误
			  -70015：SW1 SW2 为 6984
			  >=0 成功

	*/
	public static int PiccGetProcOptions(byte[] Pdol, int DolLen, byte[] OutData, byte[] sw)
	{
		int idx = 0;
		int ret = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[idx++] = (byte)0x80;
		cmdbuf[idx++] = (byte)0xA8;
		cmdbuf[idx++] = 0x00;
		cmdbuf[idx++] = 0x00;

		// An empty PDOL still sends the template tag 0x83 with length 0, so Lc is 2.
		if(DolLen == 0){
			cmdbuf[idx++] = 0x02;
			cmdbuf[idx++] = (byte)0x83;
			cmdbuf[idx++] = 0x00;
		}else{
			// Leaves index 4 free for Lc, which is filled below once the length of the 0x83
			// template is known.
			idx++;
			cmdbuf[idx++] = (byte)0x83;
			// Lengths above 0x7F use the two-byte 0x81 nn length form, so Lc counts three header
			// bytes. Example: DolLen 0x90 gives 81 90 and Lc 0x93.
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

		ret = picc.ApduTransmit(cmdbuf, idx, OutData, sw);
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

	Purpose		: 第一次生成AC请
	Parameter	: P1 -- [IN]
				  Sw 	  --[OUT] PICC状态码
				  OutData --[out]
				  DatIn   -- [IN]  商议数据
				  InLen   -- [IN]  商议数据长度

	Return value: <0 错误
		 <0 错误
			  -2: 操作失败
			  -29：脱机处理
			  -4：SW1 SW2 错误
			  >=0 成功

	*/
	public static int PiccGenerateAC(byte P1, byte[] DatIn, int InLen, byte[] DataOut, byte[] sw)
	{
		int ret = 0;
		int idx = 0;
		byte[] cmdbuf = new byte[1024];

		cmdbuf[idx++] = (byte)0x80;
		cmdbuf[idx++] = (byte)0xAE;
		cmdbuf[idx++] = 0x00;
		cmdbuf[idx++] = 0x00;
		cmdbuf[idx++] = (byte)InLen;
		// P1 replaces the zero written at index 2 above.
		cmdbuf[2] = P1;

		if(InLen != 0){
			System.arraycopy(DatIn, 0, cmdbuf, idx, InLen);
			idx +=InLen;
		}

		ret = picc.ApduTransmit(cmdbuf, idx, DataOut, sw);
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

	Purpose		: 指纹校验
	Parameter	: Pin -- [IN]
				  PinLen   -- [IN]  商议数据长度

	Return value: <0 错误
			  -2: 操作失败
		 	 0 成功

	*/
	public static int PiccVerifyFinger(byte[] Pin, int PinLen, byte[] outdata, byte[] sw)
	{
		int ret = 0;
		int NumOfCmd = 0;
		int LeftOfCmd = 0;
		int idx = 0;
		byte[] cmdbuf = new byte[1024];

		// The data goes out in 255-byte blocks plus one shorter block. Example: PinLen 600 gives
		// two full blocks and one of 90 bytes.
		NumOfCmd = PinLen / 255;
		LeftOfCmd = PinLen % 255;

		for(idx = 0; idx < NumOfCmd; idx++){
			Arrays.fill(cmdbuf, (byte)0);

			cmdbuf[0] = 0;
			cmdbuf[1] = (byte)0x20;
			cmdbuf[2] = (byte)0x00;
			// cmdbuf[3] was zeroed just above, so narrowing the int OR back to a byte leaves 0xB0.
			// The block index is ORed into the low bits.
			cmdbuf[3] |= 0xFFFFFFB0;
			cmdbuf[3] |= (byte)idx;

			if(idx+1 == NumOfCmd && LeftOfCmd == 0){
				// 0x02 marks the last block. Here that is a full block because nothing is left
				// over.
				cmdbuf[3] |= 0x02;
			}
			cmdbuf[4] = (byte)0xff;
			System.arraycopy(Pin, idx*255, cmdbuf, 5, 255);

			ret = picc.ApduTransmit(cmdbuf, 260, outdata, sw);
			if(ret < 0){
				return -2;
			}
		}

		if(LeftOfCmd != 0){
			Arrays.fill(cmdbuf, (byte)0);

			cmdbuf[0] = 0;
			cmdbuf[1] = (byte)0x20;
			cmdbuf[2] = (byte)0x00;
			cmdbuf[3] |= 0xFFFFFFB0;
			// After the loop, idx equals NumOfCmd, so the short block gets the next index.
			cmdbuf[3] |= (byte)idx;

			cmdbuf[3] |= 0x02;

			cmdbuf[4] = (byte)LeftOfCmd;
			System.arraycopy(Pin, idx*255, cmdbuf, 5, LeftOfCmd);

			ret = picc.ApduTransmit(cmdbuf, 5+LeftOfCmd, outdata, sw);
		}

		// Every transmit's result is checked, and the last status word must be 9000. When PinLen
		// is 0, nothing is sent and 0 is returned.
		if(ret < 0){
			return -2;
		}

		if(PinLen > 0 && (sw[0] != (byte)0x90 || sw[1] != 0x00)){
			return -4;
		}

		return 0;
	}

	/*

	Purpose		: 外部认证
	Parameter	: Sw 	  --[OUT] PICC状态码
				  AuthData 	  --[in]
				  DatLen   	  -- [IN]  外部认证数据长度

	Return value: <0 错误
			  	  -2: 操作失败
				  -4：SW1 SW2 错误
				  >=0 成功

	*/
	public static int PiccExternalAuth(byte[] AuthData, int DatLen, byte[] OutData, byte[] sw)
	{
		byte[] cmdbuf = new byte[1024];
		int ret = 0;

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0x82;
		cmdbuf[2] = 0x00;
		cmdbuf[3] = 0x00;
		cmdbuf[4] = (byte)DatLen;

		MyHelper.memcpy(cmdbuf, 5, AuthData, 0, DatLen);

		ret = picc.ApduTransmit(cmdbuf, DatLen + 5, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}


	/*

	Purpose		: 脚本处理
	Parameter	: cmd -- [I]
				  len -- [I]
				  OutData--[O]
				  sw	 --[o]

	Return value: <0 错误
			      -2: 操作失败
				  -4：SW1 SW2 错误
				  >=0 成功

	*/
	public static int PiccProcScript(byte[] cmd, int len, byte[] OutData, byte[] sw)
	{
		int ret = -9;
		int cmdlen = 0;
		int IntDataLen = 0;
		byte[] cmdbuf = new byte[1024];
		Arrays.fill(cmdbuf, (byte)0);

		// Fewer than four header bytes returns -9 without sending anything.
		if(len < 4){
			return ret;
		}

		// index of the last byte of the script command (Le)
		int blen = len - 1;

		System.arraycopy(cmd, 0, cmdbuf, 0, 4);
		cmdlen += 4;
		len = len - 4;

		// After the header, 0 or 1 bytes means there is no data field. A zero is put where Lc
		// would go.
		if(len <= 1){
			cmdbuf[cmdlen++] = 0;
		}else{
			IntDataLen = cmd[4];
			// Java bytes are signed, so 256 is added to get Lc in 0..255.
			if(IntDataLen < 0){
				IntDataLen += 256;
			}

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

		// The bytes left after the data field decide Le. With 0 left, Le is 0. With 1 left, that
		// byte is Le unless it is zero. With more left, nothing is sent and -9 is returned.
		if(len <= 1){
			if(len == 0){
				cmdbuf[cmdlen++] = 0;
			}else{
				if(cmd[blen] != 0){
					cmdbuf[cmdlen++] = cmd[blen];
				}
			}

			ret = picc.ApduTransmit(cmdbuf, cmdlen, OutData, sw);
			if(ret == -1){
				return -2;
			}

			// 62xx and 63xx warning statuses count as success here.
			if(!((sw[0] == (byte)0x90 && sw[1] == 0x00) || sw[0] == 0x62 || sw[0] == 0x63)){
				return -4;
			}
		}

		return ret;	
	}



	/*

	Purpose		: 内部认证
	Parameter	: AuthData	-- [IN]
				  DatLen    -- [IN]
				  rsp 		--[OUT] PICC状态码

	Return value: <0 错误
	   			  -2: 操作失败
				  -4：SW1 SW2 错误
				  >=0 成功

	*/
	public static int PiccInteralAuth(byte[] AuthData, int DatLen, byte[] OutData, byte[] sw)
	{
		byte[] cmdbuf = new byte[1024];
		int ret = 0;

		cmdbuf[0] = 0x00;
		cmdbuf[1] = (byte)0x88;
		cmdbuf[2] = 0x00;
		cmdbuf[3] = 0x00;
		cmdbuf[4] = (byte)DatLen;

		System.arraycopy(AuthData, 0, cmdbuf, 5, DatLen);

		ret = picc.ApduTransmit(cmdbuf, DatLen + 5, OutData, sw);
		if(ret == -1){
			return -2;
		}

		if(sw[0] != (byte)0x90 || sw[1] != 0x00){
			return -4;
		}

		return ret;
	}

	public static int PiccClose()
	{
		bReaderOpen = false;
		return picc.Close();
	}

	/**
	 * Returns 'R' when a card is found and 0xAA when the reader won't open. Otherwise it closes
	 * the reader and returns 'S' for errors -3004 or -3204, and 'T' for anything else.
	 */
	public static int PiccDetect()
	{
		int ret = 0;

		if(!bReaderOpen){
			ret = picc.Open();
			if(ret != 0){
				return 0xAA;
			}
			bReaderOpen = true;
		}

		if(picc.Detect((byte)1) == 0){
			return PosDev.DEV_PICC;
		}

		ret = sys.GetLastErrNo();
		// Closing clears bReaderOpen, so the next call opens the reader again.
		PiccClose();

		switch(ret)
		{
			case -3004:
			case -3204:
				return 'S';
			default:
				return 'T';
		}
	}
}
