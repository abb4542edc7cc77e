package com.bw.emvcore;

import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;

public class EmvCore {
	public static class QPboc 
	{
		/**
		 * Reads every record listed in the AFL, builds the offline authentication data in
		 * TermPara.k_IcAuthData and checks dates and the exception file. Returns 0 on success,
		 * -70001 when no AFL is present, -9 for malformed card data, otherwise the first failing
		 * code.
		 */
		public int QPbocReadRecordData()
		{
			byte[] sFciStr = new byte[1024], sSw= new byte[2] ;
			int iListLen, X, iDataLen, Y, Z, ret, iDiscretionary;

			// Authentication data is rebuilt from scratch on every call, so bytes from an earlier
			// card never join the new record set.
			TermPara.IcAuthFailFlag = 0;
			TermPara.k_IcAuthDataLen = 0;
			MyHelper.memset(TermPara.k_IcAuthData, (byte) 0x00, TermPara.k_IcAuthData.length);

			if(Elements.k_EmvData[Elements.AFL].DataLen == 0)
			{
				return -70001;
			}
			else
			{
				if(Elements.k_EmvData[Elements.AIP].DataLen == 0)
				{
					return -9;
				}
				iListLen = Elements.k_EmvData[Elements.AFL].DataLen; 
				ret = Tlv_Fci.CheckAflValid();
				if(ret != 0) 
				{
					return(-9);
				}

				// Each AFL entry: SFI, first record, last record, number of records for offline data authentication
				for(X=0; X<iListLen; )
				{
					// The top five bits of the first byte hold the SFI, e.g. 0x08 >> 3 = 1 and
					// 0x58 >> 3 = 11; only 1 to 30 is accepted.
					iDataLen = (Elements.k_EmvData[Elements.AFL].Data[X++]&0xff) >> 3; 
					if((iDataLen == 0) || (iDataLen >= 31))
					{
						return(-9);
					}
					Y = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 
					Z = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					// Record numbers start at 1 and the range must not run backwards; first 1 and
					// last 3 reads records 1, 2 and 3.
					if(Y==0 || Z<Y)
					{
						return(-9);
					}
					iDiscretionary = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					// The authentication count cannot exceed the records in the range; with
					// records 1 to 3 at most 3 may be counted.
					if(iDiscretionary > ((Z - Y) + 1))
					{
						return(-9); 
					}

					for(; Y <= Z; ++Y)
					{
						ret = PosDev.sys.SysGetCurrentDev();
			    		// Device codes 80 and 81 end the read at once and are passed back
			    		// unchanged.
			    		if((ret == 80) || (ret == 81))
			    		{
    						return ret;
			    		}
						ret = PosPicc.PiccReadRecord(Y, (byte)iDataLen, sFciStr, sSw);

						if(MyHelper._Debug)
						{
							// Sample record used instead of the card's response in debug builds
							String debug_s = "7081CE9F468180B16086CB6AA3E1E14C4E9C82729816741D57C17FDEC88F2D0893D2DEAA7DD6A42B2F37E42713322A52CC6571AAD58CAF7ED4FA6F89824E431F65AE23E5B4D53DD6362286B5EE55C38BD8C38F407EA05A6E1EB13DF05C1A2AA9FBA714F1C68BFE6A15CB539A6B82F9CA21570461555145684AC2868B323738DFD7FDFAA59C63B29F482AAA1E6C89EFDA053B78C7D7E665F2FD04835D01166C52092294F2A050DE5E4F24A54E59111678EBB2C6B99F4701039F4A018257136228000100001117D20121200012339900031F";
							sFciStr = BCDHelper.StrToBCD(debug_s);
							ret = debug_s.length()/2;
						}

			    		if(ret < 0)
			    		{ //读取记录失败
							// A -30 read result is reported as malformed card data rather than
							// passed through.
							if(ret == -30)	
							{
								return -9;
							}
							return ret;
			    		}
			    		int iLen = ret;

			    		// Only records from SFI 1 to 10 are format-checked here; they must be
			    		// well-formed TLV inside template 70.
			    		if(iDataLen < 11)
			    		{
			    			ret = Tlv_Fci.CheckTLV(sFciStr, iLen);
			    			if(ret != 0)
			    			{ //TLV格式检查失败
			    				return ret;
			    			}
			    			if(sFciStr[0] != 0x70)
			    			{//记录模板检查失败
			    				return(-9);	
			    			}
			    			ret = Tlv_Fci.CheckTempValid(sFciStr, iLen);
			    			if(ret != 0)
			    			{
			    				return(-9);
			    			}
			    			if(sFciStr[0]==0x70) 
			    			{
			    				Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    				if((sFciStr[1]&(byte)0x80) != 0)	
			    				{
			    					int iHeadLen = (sFciStr[1]&0x7f)+1;
			    				}
			    			}
			    		}

			    		// The first iDiscretionary records of the range feed the authentication
			    		// data, counting down once per record.
			    		if(iDiscretionary!=0)
			    		{
			    			iDiscretionary--;
			    			if(sFciStr[0]==0x70)
			    			{
		    					// For SFI 1 to 10 only the value inside template 70 is appended;
		    					// for SFI 11 to 30 the whole record is appended, tag and length
		    					// included.
		    					if(iDataLen<=10)
		    					{
		    						byte[] sTlvStrTemp;
			    					sTlvStrTemp= Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    					// Keeps k_IcAuthDataLen within the buffer; an overflow fails
			    					// the read instead of truncating.
			    					if(sTlvStrTemp.length > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
			    					{
			    						return(-9);
			    					}
			    					System.arraycopy(sTlvStrTemp , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , sTlvStrTemp.length);
			    					TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + sTlvStrTemp.length;
			    				}
			    				else
			    				{
	    							if(iLen < 0 || iLen > sFciStr.length || iLen > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
	    							{
	    								return(-9);
	    							}
	    							System.arraycopy(sFciStr , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , iLen);
	    							TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + iLen;
			    				}
			    			}
			    			else
			    			{
			    				// Only reached for SFI 11 to 30 records that do not start with 70;
			    				// analysis and date checks are skipped for that record.
			    				continue;
			    			}
			    		}

			    		if(iDataLen <= 10)
			    		{ //仅记录标识10以内的记录才分析 
			    			// The flag is raised only for the duration of AnalyseTLV.
			    			TermPara.g_IsReadAppData = 1; 
			    			ret = Tlv_Fci.AnalyseTLV(sFciStr, iLen, 1);
		    				TermPara.g_IsReadAppData = 0; 
			    			if(ret != 0)
			    			{
			    				return ret;
			    			}
			    			if (Elements.k_EmvData[Elements.PAN].DataLen != 0)
			    			{
								ret =  TermPara.CheckExceptionFile();
								// -21 from the exception file check is not treated as a failure.
								if((ret != 0) && (ret != -21))
								{
									return ret;
								}
			    			}
			    			
			    		}

			    		// Date checks run after each record so an invalid date stops further
			    		// reads.
			    		if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppExpDataValid();
			    			if(ret != 0) return ret;
			    		}

			    		if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppEFDataValid();
			    			if(ret != 0) return ret;
			    		}
			    	}
			    }

			    // Repeated once all records are read; the exception file check below runs whether
			    // or not a PAN was found.
			    if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppExpDataValid();
					if(ret != 0) return ret;
			    }

			    if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppEFDataValid();
		    		if(ret != 0) return ret;
			    }

			    Log.e(null, "CheckExceptionFile");
				ret =  TermPara.CheckExceptionFile();
				if((ret != 0) && (ret != -21))
				{
					return ret;
				}
			}

			return 0;
		}
		/**
		 * Same AFL walk as QPbocReadRecordData, but stops reading once PAN, PAN sequence number
		 * and expiry date are all known.
		 */
		public int QPbocReadPanByReadRecord()
		{
			byte[]  sFciStr = new byte[1024], sSw= new byte[2] ;
			int iListLen, X, iDataLen, Y, Z, ret, iDiscretionary;

			TermPara.IcAuthFailFlag = 0;
			TermPara.k_IcAuthDataLen = 0;
			MyHelper.memset(TermPara.k_IcAuthData, (byte) 0x00, TermPara.k_IcAuthData.length);

			if(Elements.k_EmvData[Elements.AFL].DataLen == 0)
			{
				return -70001;
			}
			else
			{
				if(Elements.k_EmvData[Elements.AIP].DataLen == 0)
				{
					return -9;
				}
				iListLen = Elements.k_EmvData[Elements.AFL].DataLen; 
				ret = Tlv_Fci.CheckAflValid();
				if(ret != 0) 
				{
					return(-9);
				}

				// Each AFL entry: SFI, first record, last record, number of records for offline data authentication
				for(X=0; X<iListLen; )
				{
					iDataLen = (Elements.k_EmvData[Elements.AFL].Data[X++]&0xff) >> 3; 
					if((iDataLen == 0) || (iDataLen >= 31))
					{
						return(-9);
					}
					Y = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 
					Z = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(Y==0 || Z<Y)
					{
						return(-9);
					}
					iDiscretionary = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(iDiscretionary > ((Z - Y) + 1))
					{
						return(-9); 
					}

					for(; Y <= Z; ++Y)
					{
						// Stop as soon as PAN, PAN sequence number and expiry date are known
						if ((Elements.k_EmvData[Elements.PAN].DataLen != 0) && (Elements.k_EmvData[Elements.PAN_SEQ].DataLen != 0) && (Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0))
						{
							// Returning here skips the closing date and exception-file checks
							// below. The test runs before each read, so the record that completes
							// the three values is the last one read.
							return 0;
						}
						ret = PosDev.sys.SysGetCurrentDev();
			    		if((ret == 80) || (ret == 81))
			    		{
    						return ret;
			    		}
						ret = PosPicc.PiccReadRecord(Y, (byte)iDataLen, sFciStr, sSw);

						if(MyHelper._Debug)
						{
							// Sample record used instead of the card's response in debug builds
							String debug_s = "7081CE9F468180B16086CB6AA3E1E14C4E9C82729816741D57C17FDEC88F2D0893D2DEAA7DD6A42B2F37E42713322A52CC6571AAD58CAF7ED4FA6F89824E431F65AE23E5B4D53DD6362286B5EE55C38BD8C38F407EA05A6E1EB13DF05C1A2AA9FBA714F1C68BFE6A15CB539A6B82F9CA21570461555145684AC2868B323738DFD7FDFAA59C63B29F482AAA1E6C89EFDA053B78C7D7E665F2FD04835D01166C52092294F2A050DE5E4F24A54E59111678EBB2C6B99F4701039F4A018257136228000100001117D20121200012339900031F";
							sFciStr = BCDHelper.StrToBCD(debug_s);
							ret = debug_s.length()/2;
						}

			    		if(ret < 0)
			    		{ //读取记录失败
							if(ret == -30)	
							{
								return -9;
							}
							return ret;
			    		}
			    		int iLen = ret;

			    		if(iDataLen < 11)
			    		{
			    			ret = Tlv_Fci.CheckTLV(sFciStr, iLen);
			    			if(ret != 0)
			    			{ //TLV格式检查失败
			    				return ret;
			    			}
			    			if(sFciStr[0] != 0x70)
			    			{//记录模板检查失败
			    				return(-9);	
			    			}
			    			ret = Tlv_Fci.CheckTempValid(sFciStr, iLen);
			    			if(ret != 0)
			    			{
			    				return(-9);
			    			}
			    			if(sFciStr[0]==0x70) 
			    			{
			    				Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    				if((sFciStr[1]&(byte)0x80) != 0)	
			    				{
			    					int iHeadLen = (sFciStr[1]&0x7f)+1;
			    				}
			    			}
			    		}
			    			
			    		if(iDiscretionary!=0)
			    		{
			    			iDiscretionary--;
			    			if(sFciStr[0]==0x70)
			    			{
		    					if(iDataLen<=10)
		    					{
		    						byte[] sTlvStrTemp;
			    					sTlvStrTemp= Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    					if(sTlvStrTemp.length > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
			    					{
			    						return(-9);
			    					}
			    					System.arraycopy(sTlvStrTemp , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , sTlvStrTemp.length);
			    					TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + sTlvStrTemp.length;
			    				}
			    				else
			    				{
	    							if(iLen < 0 || iLen > sFciStr.length || iLen > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
	    							{
	    								return(-9);
	    							}
	    							System.arraycopy(sFciStr , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , iLen);
	    							TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + iLen;
			    				}
			    			}
			    			else
			    			{
			    				continue;
			    			}
			    		}

			    		if(iDataLen <= 10)
			    		{ //仅记录标识10以内的记录才分析 
			    			TermPara.g_IsReadAppData = 1; 
			    			ret = Tlv_Fci.AnalyseTLV(sFciStr, iLen, 1);
		    				TermPara.g_IsReadAppData = 0; 
			    			if(ret != 0)
			    			{
			    				return ret;
			    			}
			    			if (Elements.k_EmvData[Elements.PAN].DataLen != 0)
			    			{
								ret =  TermPara.CheckExceptionFile();
								if((ret != 0) && (ret != -21))
								{
									return ret;
								}
			    			}
			    			
			    		}

			    		if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppExpDataValid();
			    			if(ret != 0) return ret;
			    		}

			    		if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppEFDataValid();
			    			if(ret != 0) return ret;
			    		}
			    	}
			    }

			    if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppExpDataValid();
					if(ret != 0) return ret;
			    }

			    if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppEFDataValid();
		    		if(ret != 0) return ret;
			    }

			    Log.e(null, "CheckExceptionFile");
				ret =  TermPara.CheckExceptionFile();
				if((ret != 0) && (ret != -21))
				{
					return ret;
				}
			}

			return 0;
		}
	}
	
		
};
