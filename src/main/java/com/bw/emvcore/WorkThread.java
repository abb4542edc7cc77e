/*
 * Runs EMV cardholder verification on its own thread when the message's "op_Key" is 1, reading and
 * writing the shared static tables Elements.k_EmvData, TermPara and AppList. HolderVerify walks
 * the CVM list: 8 bytes holding amounts X and Y, then 2-byte rules of method byte and condition
 * byte. It skips rules whose condition fails, tries the first one that applies and records the
 * outcome in the CVR, TVR and TSI entries. Each path that returns normally ends in exactly one
 * callback.onEmvHolderVerify call with status SUCCESS, so the int argument carries the real
 * result.
 */
package com.bw.emvcore;

import android.content.Context;
import android.os.Message;

import com.bw.spdev.SpDev;
import com.bw.spdev.SysCmd;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

class WorkThread extends Thread {
	SpDev spdev = SpDev.getInstance();

	SysCmd syscmd = SysCmd.getInstance();
	/**
	 * Receives the final verification result, PIN-entry events through HolderVerify, and the
	 * certificate check.
	 */
	EmvOpCallBackController callback;
	Message mMyMsg;
	Context context;
	/**
	 * Replaced with a new instance before each PIN entry attempt.
	 */
	HolderVerify holderVerify;

	public WorkThread(EmvOpCallBackController mCallback, Message msg) {
		this.callback = mCallback;
		this.mMyMsg = msg;
	}

	public void run() {
		// Any key other than 1 makes the thread end without calling the callback.
		switch (this.mMyMsg.getData().getInt("op_Key")) {
			case 1:
				HolderVerify();
				break;
		}
	}

	private void HolderVerify() {
		// CVR starts as 3F 00 00. A rule that is attempted overwrites it, and a skipped rule sets
		// byte 2 to 0x01.
		Elements.k_EmvData[Elements.CVR].DataLen = 3;
		Elements.k_EmvData[Elements.CVR].Data[0] = 0x3f;
		Elements.k_EmvData[Elements.CVR].Data[1] = 0x00;
		Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;

		int i;
		int NeedVerify;
		int VerifyMethod;
		byte Condition;
		long X, Y;


		// When AIP byte 0 lacks bit 0x10, no rule is tried and result 0 is reported with the CVR
		// left at its default.
		if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x10) == 0) {
			callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
		} else if (Elements.k_EmvData[Elements.CVM].DataLen <= 8) {
			Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
			callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
		} else {
			// Rules are 2 bytes each, so the rule area must be even: a DataLen of 11 leaves 3
			// bytes and reports -9.
			if (((Elements.k_EmvData[Elements.CVM].DataLen - 8) % 2) != 0) {
				callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, -9);
				return;
			}

			Elements.k_EmvData[Elements.TSI].Data[0] |= (byte) 0x40;

			// X is read from offset 0 and Y from offset 4. They are used only by condition codes
			// 0x06 to 0x09.
			X = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data); // Amount, X
			Y = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data, 4); // Amount, Y
			// i points at a rule's method byte. The bound keeps i+1 inside the list. Skipped rules
			// advance i inside the while loop, and the loop's own i+=2 is reached only when a
			// tried rule allows continuing.
			for (i=8; i + 2 <= Elements.k_EmvData[Elements.CVM].DataLen; i+=2) {
				/* skip the rules whose condition is not satisfied */
				while (true) {
					// Each pass tests the rule at i. It exits with NeedVerify set, or advances to
					// the next rule, or reports failure when no rule is left.
					NeedVerify = 0;
					/* check condition code */
					if (Elements.k_EmvData[Elements.CVM].Data[i+1] < 6)
					{
						// Condition holds the rule's method (low 6 bits), which case 0x03 checks
						// against the terminal capabilities.
						Condition = (byte) (Elements.k_EmvData[Elements.CVM].Data[i] & 0x3f);

						switch(Elements.k_EmvData[Elements.CVM].Data[i+1])
						{
							case 0x00: // always
								NeedVerify = 1;
								break;

							case 0x01:
								// Condition is reused here for the terminal type's low nibble:
								// with bTransType 1, only nibbles 4 to 6 qualify.
								Condition = (byte) (TermPara.k_TermParam.TerminalType & 0x0f);
								if(TermPara.TermInfo.bTransType == 1)
								{
									if((Condition > 0x03) && (Condition < 0x07))
										NeedVerify = 1;
								}
								break;

							case 0x02:
								// The rule applies unless bTransType is 1 or has bit 8 set.
								if((TermPara.TermInfo.bTransType == 1)||((TermPara.TermInfo.bTransType & 8) == 8))
									break;
								NeedVerify = 1;
								break;

							case 0x03: // terminal supports the CVM
								// Each capability bit of byte 1 admits certain methods, e.g. 0x80
								// admits methods 0x01 and 0x03, and 0x40 admits 0x02.
								if ((((TermPara.k_TermParam.Capability[1] & 0x80) == 0x80) && ((Condition == 0x01) || (Condition == 0x03)))
										|| (((TermPara.k_TermParam.Capability[1] & 0x40) == 0x40) && (Condition == 0x02))
										|| (((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20) && (Condition == 0x1E))
										|| (((TermPara.k_TermParam.Capability[1] & 0x10) == 0x10) && ((Condition == 0x04) || (Condition == 0x05)))
										|| (((TermPara.k_TermParam.Capability[1] & 0x08) == 0x08) && (Condition == 0x1F))
										|| (((TermPara.k_TermParam.Capability[1] & 0x01) == 0x01) && (Condition == 0x20))) {
									// Methods 0x03 and 0x05 also need bit 0x20, so 0x80 alone does
									// not qualify method 0x03.
									if((Condition == 0x03) || (Condition == 0x05))
									{
										if ((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20) {
											NeedVerify = 1;
										}
										break;
									}

									if (Condition == 0x02)
									{
										// Method 0x02 also needs the selected application to allow
										// online PIN.
										if (AppList.k_AppList[AppList.k_SelAppNo].OnlinePinSpt == 1)
											NeedVerify = 1;
										break;
									}
									NeedVerify = 1;
								}
								break;

							case 0x04:
								// Requires bTransType 1 and a terminal type low nibble below 4.
								if((TermPara.TermInfo.bTransType == 1) && ((TermPara.k_TermParam.TerminalType & 0x0f) < 4))
									NeedVerify = 1;
								break;
							case 0x05:
								if((TermPara.TermInfo.bTransType & 8) == 8)
								{
									NeedVerify = 1;
								}
								break;
						}
					}
					else if (Elements.k_EmvData[Elements.ACURR_CODE].DataLen != 0
							&& MyHelper.memcmp(TermPara.k_TermParam.TransCurrCode, Elements.k_EmvData[Elements.ACURR_CODE].Data, 2) == 0)
					{
						/* same currency: conditions 0x06 to 0x09 are checked against amounts X and Y */
						if (Elements.k_EmvData[Elements.CVM].Data[i+1] == 0x06) {
							// Code 0x06 applies when X exceeds the authorised amount, e.g. X 1000
							// and AuthAmt 500. Code 0x07 is the reverse, and 0x08 and 0x09 do the
							// same with Y. Any other code of 6 or above, or a currency mismatch,
							// leaves the rule unmet.
							BigInteger bigtmp = BigInteger.valueOf(X);
							if (bigtmp.compareTo(TermPara.AuthAmt) > 0)
								NeedVerify = 1;
						} else if (Elements.k_EmvData[Elements.CVM].Data[i+1] == 0x07) {
							if (TermPara.AuthAmt.compareTo(BigInteger.valueOf(X)) > 0)
								NeedVerify = 1;
						} else if (Elements.k_EmvData[Elements.CVM].Data[i+1] == 0x08) {
							if (BigInteger.valueOf(Y).compareTo(TermPara.AuthAmt) > 0)
								NeedVerify = 1;
						} else if (Elements.k_EmvData[Elements.CVM].Data[i+1] == 0x09) {
							if (TermPara.AuthAmt.compareTo(BigInteger.valueOf(Y)) > 0)
								NeedVerify = 1;
						}
					}

					// The low 6 bits pick the method. Bit 0x40 is read after the attempt to decide
					// whether to go on.
					VerifyMethod = (Elements.k_EmvData[Elements.CVM].Data[i] & 0x3f);
					if (NeedVerify != 0)
						break;
					// If this was the last rule, byte 2 of the CVR stays 0x01 and the whole
					// verification fails.
					Elements.k_EmvData[Elements.CVR].Data[2] = 0x01;
					i += 2;
					if (i + 2 > Elements.k_EmvData[Elements.CVM].DataLen) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; //bit8 Cardholder verification was not successful
						callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
						return;
					}
				}

				// Stays 0x01 unless the chosen method succeeds and overwrites it.
				Elements.k_EmvData[Elements.CVR].Data[2] = 0x01;
				switch(VerifyMethod)
				{
					case 0x00:
						// Method 0x00 copies the rule into the CVR and fails verification at once,
						// ignoring the continue bit.
						Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
						Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];
						Elements.k_EmvData[Elements.TVR].Data[2] |=  0x80;
						callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
						return;

					case 0x01:
					case 0x03:
						// An unsupported method sets TVR byte 2 bit 0x10 only when the terminal
						// has neither capability bit 0x80 nor 0x10. The code then goes on to the
						// continue check.
						if (((VerifyMethod == 0x01) && (TermPara.k_TermParam.Capability[1] & 0x80) == 0)
								|| ((VerifyMethod == 0x03) && (TermPara.k_TermParam.Capability[1] & 0xA0) != 0xA0)) {
							if((TermPara.k_TermParam.Capability[1] & 0x90) == 0)
								Elements.k_EmvData[Elements.TVR].Data[2] |=  0x10;
						}else{
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];

							holderVerify = new HolderVerify(context,callback);
							// Plain PIN entry with a 30-second timeout. A result of -22 sets TVR
							// byte 2 bit 0x20.
							int ret = holderVerify.InputPlainPin(30*1000);
							if (ret == -22)
								Elements.k_EmvData[Elements.TVR].Data[2] |=  0x20;
							// Codes -8, -7, -2 and -4 end verification with that code. Other
							// nonzero codes fall to the continue check.
							if(CheckVerifyRet(ret) != 0){
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, ret);
								return;
							}
							if (VerifyMethod == 0x03)
								TermPara.k_PrintReceipt = 1;

							if(ret == 0) {
								// CVR byte 2 becomes 0x00 for method 0x03 and 0x02 for method
								// 0x01.
								if (VerifyMethod == 0x03)
									Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
								else
									Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
								return;
							}
						}
						break;

					case 0x02:
						if ((TermPara.k_TermParam.Capability[1] & 0x40) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
						}else{
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];


							holderVerify = new HolderVerify(context,callback);
							// Online PIN entry using key index Utils.IDX_TPK and Utils.Pan, with a
							// 30-second timeout.
							int ret = holderVerify.InputOnlinePin(Utils.IDX_TPK,Utils.Pan,30*1000);
							if(CheckVerifyRet(ret) != 0){
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, ret);
								return;
							}

							if(ret == 0) {
								Elements.k_EmvData[Elements.CVR].Data[2] = 0;
								Elements.k_EmvData[Elements.TVR].Data[2] |= 0x04;  //set bit online pin entered
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
								return;
							}
						}
						break;

					case 0x04:
					case 0x05:
						// Method 0x05 needs both capability bits 0x10 and 0x20, while 0x04 needs
						// only 0x10.
						if (((VerifyMethod == 0x04) && (TermPara.k_TermParam.Capability[1] & 0x10) == 0)
								|| ((VerifyMethod == 0x05) && (TermPara.k_TermParam.Capability[1] & 0x30) != 0x30)) {
							if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0)
								Elements.k_EmvData[Elements.TVR].Data[2] |=  0x10;
						}else{
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];
							/* enciphered PIN entry is not performed here */
							int ret = -1;
							if(CheckVerifyRet(ret) != 0){
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, ret);
								return;
							}
							if (VerifyMethod == 0x05)
								TermPara.k_PrintReceipt = 1;
							if(ret == 0) {
								if (VerifyMethod == 0x05)
									Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
								else
									Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
								return;
							}
						}
						break;

					case 0x1E:
						// Needs capability bit 0x20. On success it records CVR byte 2 as 0x00 and
						// requests a receipt.
						if ((TermPara.k_TermParam.Capability[1] & 0x20) != 0){
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
							TermPara.k_PrintReceipt = 1;

							callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
							return;
						}
						break;
					case 0x1F:
						// Needs capability bit 0x08 and records CVR byte 2 as 0x02.
						if ((TermPara.k_TermParam.Capability[1] & 0x08) != 0){
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
							callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
							return;
						}
						break;
					case 0x20: // certificate verification
						if ((TermPara.k_TermParam.Capability[1] & 0x01) != 0){
							Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[i];
							Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[i+1];

							int ret = CertVerify();
							// Only a zero return from the callback counts as success. Any other
							// value goes to the continue check.
							if(ret == 0) {
								Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
								return;
							}
						}
						break;

					default:
						// A method with no case sets TVR byte 2 bit 0x40 and then goes to the
						// continue check.
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x40;
						{
							int ret = -1;
							if(ret == 0) {
								Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
								callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
								return;
							}
						}
						break;
				}
				/* stop unless the rule says to apply the next one on failure */
				if ((Elements.k_EmvData[Elements.CVM].Data[i] & 0x40) == 0)
				{
					// Leaves the for loop, and the failure below is then reported.
					break;
				}
			}
			// Reached when a tried rule stops the list or the for loop runs out of rules.
			Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; //bit8 Cardholder verification was not successful
			callback.onEmvHolderVerify(EnumDevOptExecuteStatus.SUCCESS, 0);
		}
	}

	/**
	 * Returns -1 if either tag is absent or the text cannot be decoded, otherwise whatever
	 * onEmvCertVerify returns.
	 */
	private int CertVerify() {
		int ret = -1;
		byte data[] = Tlv_Fci.EMVGetTLVData((short) 0x9f62);  //certificate type
		if(data == null){
			return ret;
		}
		// Tag 9F62 is read as BCD, 2 digits per byte, and parsed as a decimal integer.
		String certType = BCDHelper.bcdToString(data,0,data.length*2);
		int cType = Integer.parseInt(certType);
		data = Tlv_Fci.EMVGetTLVData((short) 0x9f61);		//certificate
		if(data == null){
			return ret;
		}
		try {
			// Tag 9F61 is decoded as UTF-8 text and passed with the type to the callback.
			certType = new String(data,0,data.length,"utf8");
		} catch (UnsupportedEncodingException e) {
			return ret;
		}
		ret = callback.onEmvCertVerify(cType,certType);
		return ret;
	}

	/**
	 * Returns nonzero only for codes the caller must end on. -13 and -14 set TVR byte 2 bits 0x10
	 * and 0x08 and return 0, as do 0, -22 and any other code, so the caller goes on.
	 */
	private int CheckVerifyRet(int ret) {
		if(ret == -13){
			Elements.k_EmvData[Elements.TVR].Data[2] |=  0x10;
		}else if(ret == -14){
			Elements.k_EmvData[Elements.TVR].Data[2] |=  0x08;
		}else if(ret == -8 || ret == -7 ||ret == -2 ||ret == -4) {
			return ret;
		}
		return 0;
	}
}
