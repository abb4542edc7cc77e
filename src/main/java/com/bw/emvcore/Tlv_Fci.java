/*
 * Parses, checks and stores BER-TLV encoded EMV data, and builds command data from data object
 * lists, using the static tables in Elements as shared state. k_EmvData holds one slot per known
 * tag, located by binary search over ElementAttr, and tags not in that table go to the ExEmvData
 * list. Card responses can be checked with CheckTLV, CheckFCIValid or CheckTempValid. AnalyseTLV
 * then walks the stream and hands each primitive object to s_EMVSaveTLVData. ProcDOL and
 * EMVGetTLVData read the same slots back, and InitTLVData clears them and seeds the terminal-side
 * values at the start of a transaction.
 */
package com.bw.emvcore;

import com.bw.spdev.Ped;
import com.bw.spdev.SysCmd;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;

import java.util.Arrays;

public class Tlv_Fci {

	//------------------------------------------------------------------------------
	//! fn : SearchTLV();
	//! \brief 
	//! \param <DolList>为0时跳过基本数据对象的值   <searchTag>上层传过来的查找条件Tag <buffer>查找缓冲区  <dataLen>数据数量   
	//! \return 
	//------------------------------------------------------------------------------
	public static byte[] SearchTLV(int DolList, short searchTag, byte[] buffer, int dataLen)
	{    
		// Scans buffer for the first object whose tag equals searchTag and returns its value, or
		// null when the tag is absent or the encoding breaks. Constructed objects are not skipped:
		// their contents are read as the following objects, so nested tags are found at any depth.
		// With DolList nonzero the buffer is read as a data object list of tag and length pairs,
		// so no value bytes are skipped.
		int ptr=0;
		int Tag;
		int tagLen;
		int i_temp;
		byte[] tptr;

		// Two-byte tags with the top bit set arrive negative in the short, so adding 0x10000 gives
		// the unsigned tag, e.g. (short)0x9F38 = -24776 becomes 0x9F38.
		if (searchTag>=0)
			Tag = searchTag;
		else
			Tag = 0x10000+searchTag;

		while (ptr < dataLen)
		{
			// i_temp ends up holding the tag as an unsigned number: either one byte, or the first
			// byte shifted left 8 plus the second byte.
			i_temp = buffer[ptr++]&0xff;

			if (i_temp == 0xFF)
			{
				continue; // BER G.1 "Fill Bytes"
			}

			// Zero bytes between objects are padding and are skipped in the same way as 0xFF.
			if (i_temp == 0x00)
			{
				continue;
			}

			// When the low five bits are all set, the tag continues in the next byte, e.g. 0x9F
			// followed by 0x38 gives 0x9F38.
			if ((i_temp&0x1F)==0x1F)
			{
				i_temp <<= 8;
				i_temp += (buffer[ptr++]&0xff);

				// Bit 8 set on the second byte marks a tag of three or more bytes; i_temp is
				// cleared so such a tag never matches Tag.
				if ((i_temp & 0x80) == 0x80)
				{  //标签编号还有后续字节
					for (; ptr < dataLen; ptr++)
					{
						if ((buffer[ptr] & 0x80) != 0x80)
						{
							break;
						}
					}

					if (ptr >= dataLen)
					{
						return null; //标签错误
					}
					i_temp = 0;
				}
			}

			// A length byte with bit 8 set gives, in its low seven bits, the count of length bytes
			// that follow, e.g. 0x81 0xB4 means 180. Otherwise the byte itself is the length,
			// 0..127.
			if ((buffer[ptr]&0x80) != 0)
			{
				int L;

				L = buffer[ptr] & 0x7F;

				if (ptr + L > dataLen)
				{   //判断缓冲区不足的错误。如果TLV的长度值比BUFFER的大是错的！
					return null;
				}
				ptr++;

				tagLen = 0;
				for (; L > 0; L--)
				{
					tagLen <<= 8;
					tagLen += (buffer[ptr++]&0xff);
				}
			}
			else
			{
				tagLen = (buffer[ptr++]&0xff);
			}

			// a DOL holds no values, so only a TLV's length must fit the buffer
			if (tagLen < 0 || (DolList == 0 && tagLen > dataLen - ptr))
			{
				// Four length bytes whose top bit is set overflow into a negative int and are
				// rejected here, as is a TLV value running past dataLen.
				return null;
			}

			if (i_temp == Tag)
			{
				tptr = new byte[tagLen];
				// The result always has tagLen bytes; when fewer bytes remain in buffer, the tail
				// stays zero and no read goes past dataLen.
				System.arraycopy(buffer, ptr, tptr, 0, Math.min(tagLen, dataLen - ptr));
				return tptr;
			}

			// A constructed tag has bit 6 of its first byte set, which is 0x2000 in a two-byte tag
			// and 0x20 in a one-byte tag. Continuing leaves ptr on the first nested object.
			if ((i_temp&0xFF00) != 0)
			{
				if ((i_temp&0x2000) != 0)
				{
					//constructed TLV data: search inside
					continue;
				}
			}
			else if ((i_temp&0x20) != 0)
			{
				//constructed TLV data: search inside
				continue;
			}

			//primitive TLV data
			if (DolList == 0)
			{
				// Values are skipped only in TLV mode; in a DOL nothing follows the length.
				ptr += tagLen;
			}
		}

		// Also reached for empty input (dataLen 0).
		return null;

	}

	//------------------------------------------------------------------------------
//! fn : FindTagIsInTerm();
//! \brief 
//! \param <Tag> 
//! \return 
//------------------------------------------------------------------------------
	private static boolean FindTagIsInTerm(int Tag)
	{
		// Linear search of the first TERMTAGLISTNUM entries of TermPara.TermTagList, with both
		// tags compared as unsigned 16-bit values.
		int i;
		int Tag_t;

		for (i=0; i<TermPara.TERMTAGLISTNUM; i++)
		{
			Tag_t = TermPara.TermTagList[i];
			if (Tag_t < 0)
				Tag_t = 0x10000 + Tag_t;
			if (Tag == Tag_t)
				return true;
		}
		return false;

	}


	//------------------------------------------------------------------------------
	//! fn : SearchIndex();
	//! \brief 
	//! \param <Tag> 
	//! \return 
	//------------------------------------------------------------------------------
	static int SearchIndex(int Tag)
	{
		// Binary search of ElementAttr over indices 0 to 123, so the table must hold at least 124
		// entries sorted by ascending unsigned tag. Returns the index, or -16 when the tag is not
		// listed.
		short pos = 0;
		short pos_s = 0;
		short pos_e = 123;
		int Tag_t = 0;

		while (true)
		{
			pos = (short) ((pos_s + pos_e) / 2);

			Tag_t = Elements.ElementAttr[pos].Tag;
			if (Tag_t < 0)
				Tag_t = 0x10000 + Tag_t;

			if (Tag == Tag_t)
			{
				return pos;
			}
			else if (Tag > Tag_t)
			{
				// Once pos_s equals pos, the window is two neighbours and (pos_s+pos_e)/2 keeps
				// landing on pos_s, so pos_e is tested directly before giving up, e.g. pos_s=122,
				// pos_e=123 gives pos=122.
				if (pos_s != pos)
				{
					pos_s = pos;
					continue;
				}

				Tag_t = Elements.ElementAttr[pos_e].Tag;
				if (Tag_t < 0)
					Tag_t = 0x10000 + Tag_t;

				if (Tag == Tag_t)
				{
					return pos_e;
				}
				//不存在的tag
				return -16;
			}
			else
			{
				// pos can equal pos_e only when pos_s equals pos_e, a one-entry window already
				// compared, so the tag is absent.
				if (pos_e != pos)
				{
					pos_e = pos;
					continue;
				}
				//不存在的tag
				return -16;
			}
		}
	}


	//------------------------------------------------------------------------------
	//! fn : CheckTLV();
	//! \brief 
	//! \param <buffer> <len> 
	//! \return 
	//------------------------------------------------------------------------------
	public static int CheckTLV(byte[] buffer,int len)
	{
		// Checks that buffer[0..len) is well-formed BER-TLV: every length fits the buffer, a
		// constructed object's contents exactly fill its declared length, and parsing ends exactly
		// at len. Returns 0 or -9.
		short ptr_t=0;

		/* If error occurs, we return -9 */
		int err_ret = -9;
		int l,tl=0,indef_l=0;
		short val_l;

		boolean f_c;
		int i;

		/* Sanity checks */
		while( ptr_t < len )
		{
			if(buffer[ptr_t] == (byte) 0xFF || buffer[ptr_t] == (byte) 0x00)
			{
				ptr_t++;
				continue;
			}

			f_c=false;

			// Each constructed tag restarts the tracking, so only the most recently opened
			// constructed object is checked against its length, not its parents.
			if((buffer[ptr_t]&0x20)>0)
			{                 //check if constructed
				f_c=true;
				tl=0;
				indef_l=0;
			}

			/* Inside a constructed object, count every byte. */
			if(tl != 0)
			{  
				// indef_l counts every tag, length and value byte of the children; when it reaches
				// tl the object is complete, and going past tl is an error.
				indef_l++;
			}


			// If T consist one more byte.
			skip_tag:
			if( (buffer[ptr_t]&0x1f) == 0x1f)
			{
				if(tl != 0)
				{
					indef_l++;
				}

				ptr_t++;

				/* Skip the Tag */

				do
				{
					if((buffer[ptr_t]&0x80) == 0)
					{
						break skip_tag;
					}

					if(tl != 0)
					{
						indef_l++;
					}
					ptr_t++;

				}while( ptr_t < len);

				/* buffer does not have next byte */
				/* Probably corrupted BER */
				return err_ret;
			}

			/* ptr_t has incremented. Check that buffer still exists */
			if(tl != 0)
			{
				indef_l++;
			}

			ptr_t++;
			if(ptr_t >= len)
				return err_ret;

			/* Parse the Length now onto val_l */
			val_l = (short) (buffer[ptr_t]&0xff);

			if( (buffer[ptr_t]&0x80) != 0)
			{
				// The low seven bits give the number of length bytes. Each one is counted into
				// indef_l and checked against len before it is read.
				l = (byte)(buffer[ptr_t] & 0x7f); /* get the length of length */

				val_l = 0;

				i = 0;
				while( i < l)
				{
					if(tl != 0)
					{
						indef_l++;
					}
					ptr_t++;
					if( ptr_t >= len)
					{
						return err_ret;
					}
					val_l = (short) ((val_l << 8) + (buffer[ptr_t] & 0xff));
					i++;
				}
			}

			/* Inside a constructed object, check the length of the complete unit. */
			if(tl != 0)
			{
				// Example: a constructed object of length 5 holding 9F 02 03 ... counts 2 tag
				// bytes, 1 length byte and 3 value bytes, giving 6 > 5, so -9 is returned.
				indef_l += val_l;

				if(indef_l > tl)
				{
					return err_ret;
				}
				else if(indef_l == tl)
				{
					tl = 0;
					indef_l = tl;
				}
			}

			// tl was set to 0 for every constructed tag, so a constructed object always starts
			// tracking its own length here.
			if( f_c && (tl == 0 ))
			{
				tl = val_l;
			}

			// ptr_t does not have enough place
			if ( ptr_t + val_l + 1 > len )
			{
				return err_ret;
			}

			// A constructed object's value is not skipped; its children are parsed and checked by
			// the next passes of the loop.
			if(f_c == false ) // If V not constructed, goto for next T
			{
				ptr_t += val_l;
			}

			/* If constructed, just skip T and L */
			ptr_t++;
		}

		// ptr_t equals len only when the last value ends exactly at the end of the buffer.
		if(ptr_t == len)
		{
			return 0;
		}
		else
		{
			return err_ret;
		}



	}

	//------------------------------------------------------------------------------
//! fn : GetLogItem();
//! \brief 
//! \param <Tag> <LogData> <LogDatalen> <TagData> 
//! \return 
//------------------------------------------------------------------------------
	public static int GetLogItem(short Tag_t,byte[] LogData,int LogDatalen,byte[] TagData)
	{

		// Reads one field from a log record. The format under LOG_FMT is a DOL of tag and length
		// pairs, and LogData is the values of those entries laid end to end. offset sums the
		// lengths before the wanted tag, e.g. format 9A 03 9F21 03 with Tag 0x9F21 gives offset 3
		// and copies 3 bytes. Returns the length copied, -9 for a broken format or a short record,
		// and -21 when the tag is not in the format.
		int tmpPtr=0;
		int offset=0;

		int t_TagLen,t_TagValueLen,t_TagValuePos=0;
		int Tag;
		int i_temp;

		if(Tag_t>=0)
			Tag = Tag_t;
		else
			Tag = 0x10000+Tag_t;

		byte[] Ptr = Elements.k_EmvData[Elements.LOG_FMT].Data;
		t_TagLen = Elements.k_EmvData[Elements.LOG_FMT].DataLen;

		while(tmpPtr < t_TagLen)
		{
			if(Ptr[tmpPtr]<0)
				i_temp=0x100+Ptr[tmpPtr++];
			else
				i_temp=Ptr[tmpPtr++];

			if (i_temp == 0xFF)
			{
				continue; // BER G.1 "Fill Bytes"
			}

			if (i_temp == 0)
				continue;

			if ((i_temp&0x1F) == 0x1F)
			{
				i_temp<<=8;
				if(Ptr[tmpPtr]<0)
					i_temp+=0x100+Ptr[tmpPtr++];
				else
					i_temp+=Ptr[tmpPtr++];

				// Tags of three or more bytes become 0 and so never match Tag.
				if ((i_temp&0x80) != 0x00)
				{
					for (; tmpPtr < t_TagLen; tmpPtr++)
					{
						if ((Ptr[tmpPtr]&0x80) == 0)
						{
							break;
						}
					}
					if (tmpPtr >= t_TagLen)
					{
						return -9; // corrupted BER data detected
					}
					i_temp = 0;
				}
			}

			// Despite its name, t_TagValuePos holds the field's length, read either as one byte or
			// as a multi-byte length.
			if((Ptr[tmpPtr]&0x80) != 0x00)
			{
				int i;

				i=Ptr[tmpPtr++];

				if(i<0)
					i=0x100+i;

				t_TagValueLen=i&0x7f;

				if (tmpPtr + t_TagValueLen > t_TagLen)
				{
					return -9;     // corrupted BER data detected
				}

				for (t_TagValuePos = 0; t_TagValueLen > 0; t_TagValueLen--)
				{
					t_TagValuePos <<= 8;
					if(Ptr[tmpPtr]<0)
						t_TagValuePos += 0x100+Ptr[tmpPtr++];
					else
						t_TagValuePos += Ptr[tmpPtr++];
				}
			}
			else
			{
				if(Ptr[tmpPtr]<0)
					t_TagValuePos=0x100+Ptr[tmpPtr++];
				else
					t_TagValuePos=Ptr[tmpPtr++];
			}

			if (i_temp != Tag)
			{
				// Constructed entries in the format take up no bytes in the record, so they are
				// skipped without moving offset.
				if((i_temp&0xFF00) != 0x0000)
				{
					if((i_temp&0x2000) != 0x0000) //constructed tag
						continue;
				}
				else
				{    //Single-byte tags

					if((i_temp&0x20) != 0x00)
					{
						continue;
					}
				}

				offset += t_TagValuePos;
				continue;
			}

			// The field must lie inside the first LogDatalen bytes; TagData must have room for
			// t_TagValuePos bytes.
			if (offset + t_TagValuePos > LogDatalen)
			{
				return -9;
			}
			System.arraycopy(LogData,offset, TagData, 0,t_TagValuePos );

			return t_TagValuePos;
		}
		return -21;
	}

	//------------------------------------------------------------------------------
//! fn : CheckFCIValid();
//! \brief 
//! \param <FCI> <FCIlen> 
//! \return 
//------------------------------------------------------------------------------
	public static int CheckFCIValid(byte[] FCI,int FCIlen)
	{
		byte[] tPtr;

		// Tags 6F, 84 and A5 must each appear somewhere in FCI. SearchTLV searches nested objects
		// too, so where each tag sits is not checked. Returns 0 or -9.
		tPtr=SearchTLV(0, (short) 0x6f, FCI, FCIlen);
		if(tPtr == null)
			return -9;

		tPtr=SearchTLV(0, (short) 0x84, FCI, FCIlen);
		if(tPtr == null)
			return -9;

		tPtr=SearchTLV(0, (short) 0xa5, FCI, FCIlen);
		if(tPtr == null)
			return -9;

		return 0;
	}

	//------------------------------------------------------------------------------
	//! fn : CheckAflValid();
	//! \brief 
	//! \param 
	//! \return 
	//------------------------------------------------------------------------------
	public static int CheckAflValid()
	{
        // AFL entries are 4 bytes each, and every entry must pass. Byte 1 must be nonzero, byte 2
        // must not be below byte 1, and byte 3 must not exceed the number of records from byte 1
        // to byte 2. Example: 08 01 03 02 passes, because 2 <= 3-1+1. An empty AFL returns 0.
        int i;
		i = 0;
		byte[] pData = new byte[4];
		while (i < Elements.k_EmvData[Elements.AFL].DataLen) 
		{
		    Arrays.fill(pData, (byte)0);
		    System.arraycopy(Elements.k_EmvData[Elements.AFL].Data, i, pData, 0, 4);
		    if (pData[1] != 0 && pData[2] >= pData[1] && (pData[3]) <= ((pData[2]) - (pData[1]) + 1)) 
		        i = i + 4;
		    else 
		        return -9;
		}
		return 0;
	}

	//------------------------------------------------------------------------------
//! fn : CheckDateValid();
//! \brief 
//! \param <date> 
//! \return 
//------------------------------------------------------------------------------
	static int CheckDateValid(byte[] date)
	{
		// Checks a 3-byte BCD date YYMMDD. Returns 1 for a bad year, 2 for a bad month, 3 for a
		// bad day and 0 for a valid date.
		int temp,YYYY,day;
		byte[] tn = new byte[12];
		int i = 0;
		byte[] tn1;

		i = date[0];
		if(i < 0)
			i = 0x100+i;

		// Both nibbles of the year must be decimal digits.
		if ((i >= 0xA0) || ((i & 0x0F) >= 0x0A))
		{
			return (1);
		}

		i = date[1];
		if(i < 0)
			i = 0x100+i;

		// The month must be BCD 01..12.
		if (i == 0x00 || i > 0x12 || (i & 0x0F) >= 0x0A)
		{
			return (2);
		}
		i = date[0];
		if(i < 0)
			i = 0x100+i;
		YYYY = ((i>>4)*10) + (i&0x0F);

		// Two-digit years are windowed: 00–49 become 20xx and 50–99 become 19xx, e.g. 0x25 gives
		// 2025 and 0x87 gives 1987.
		if (YYYY <50)
		{
			YYYY +=2000;
		}
		else
		{
			YYYY +=1900;
		}

		tn1 = BCDHelper.StrToBCD("1f1c1f1e1f1e1f1f1e1f1e1f");//月最大天数表
		MyHelper.memcpy(tn, tn1, 12);

		// tn is indexed by month minus one, and only the February entry changes in a leap year.
		// Within 1950–2049 the divisible-by-4 rule agrees with the full Gregorian rule, since 2000
		// is a leap year.
		if (YYYY%4 == 0)            //判断闰年
			tn[1]=(byte)0x1D;       //闰年2月为29天

		i = date[1];
		if(i < 0)
			i = 0x100+i;
		// Converts the BCD month to an index, e.g. 0x12 gives 12 - 1 = 11.
		temp = ((i>>4)*10+(i&0x0f))-1;

		i = date[2];
		if(i < 0)
			i = 0x100+i;
		day = ((i>>4)*10)+(i&0x0f);
		temp = tn[temp];
		if(temp<0)
			temp = 0x100+temp;

		// A day of 00 or a non-decimal low nibble is rejected; a non-decimal high nibble gives a
		// day number above any month length.
		if((day > temp) || (i == 0x00 ) || ((i&0x0F) >= 0x0A))
		{
			return 3;
		}

		return 0;
	}
	//------------------------------------------------------------------------------
//! fn : CheckAppExpDataValid();
//! \brief 
//! \param 
//! \return 
//------------------------------------------------------------------------------
	public static int CheckAppExpDataValid()
	{
		// Returns 0 when no expiry date is stored or the application has not expired, -9 when the
		// date is malformed, and -70002 when the transaction date is after the expiry date.
		int uiRet = 0;
		int iTemp;

		if(Elements.k_EmvData[Elements.EXP_DATE].DataLen == 0)
			return 0;

		uiRet=CheckDateValid(Elements.k_EmvData[Elements.EXP_DATE].Data);
		if (uiRet != 0)
			return -9;

		iTemp=Elements.k_EmvData[Elements.EXP_DATE].Data[0];
		if(iTemp < 0)
			iTemp = 0x100+iTemp;

		// Raw BCD bytes compare correctly only within one century, so the year byte is first split
		// at 0x80. An expiry in the 19xx group with a transaction in the 20xx group counts as
		// expired, and the reverse never does. Example: transaction 25 06 01 against expiry 25 05
		// 31 gives memcmp > 0, so the result is expired.
		if(iTemp >= 0x80)
		{
			iTemp=Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if(iTemp < 0)
				iTemp = 0x100+iTemp;

			if (iTemp >= 0x80)    //19XX
			{
				if(MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data,Elements.k_EmvData[Elements.EXP_DATE].Data,3) > 0)
					uiRet=-70002;      //application has expired
			}
			else
			{
				uiRet=-70002;      //application has expired
			}
		}
		else    //20XX
		{
			iTemp=Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if(iTemp < 0)
				iTemp = 0x100+iTemp;

			if(iTemp < 0x80)
			{
				if(MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data,Elements.k_EmvData[Elements.EXP_DATE].Data,3) > 0)
					uiRet=-70002;     //application has expired
			}
		}
		return uiRet;
	}
	//------------------------------------------------------------------------------
//! fn : CheckAppEFDataValid();
//! \brief 
//! \param 
//! \return 
//------------------------------------------------------------------------------
	public static int CheckAppEFDataValid()
	{
		// Returns -70003 when the transaction date is before the application's effective date, -9
		// when a stored effective date is malformed, and 0 otherwise.
		int uiRet = -70003;
		int iTemp;


		if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0
				&& CheckDateValid(Elements.k_EmvData[Elements.EF_DATE].Data) != 0)
		{
			return(-9);
		}

		iTemp=Elements.k_EmvData[Elements.EF_DATE].Data[0];
		if(iTemp < 0)
			iTemp = 0x100+iTemp;

		if(iTemp >= 0x80)
		{
			iTemp=Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if(iTemp < 0)
				iTemp = 0x100+iTemp;
			// With an effective date in the 19xx group, only a 19xx transaction date can be
			// earlier; a 20xx transaction is always later.
			if ((iTemp >= 0x80)&&(MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data,Elements.k_EmvData[Elements.EF_DATE].Data,3) < 0))    //19XX
			{
				return uiRet;
			}
		}
		else          //20XX
		{
			iTemp=Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if(iTemp < 0)
				iTemp = 0x100+iTemp;

			// With a 20xx effective date, a transaction in the 19xx group is always earlier.
			if((iTemp >= 0x80)||(MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data,Elements.k_EmvData[Elements.EF_DATE].Data,3) < 0))
			{
				return uiRet;     //Premature application
			}
		}
		return 0;
	}
	//------------------------------------------------------------------------------
//! fn : CheckTempValid();
//! \brief 
//! \param <datalen> <buffer> 
//! \return 
//------------------------------------------------------------------------------
	public static int CheckTempValid(byte[] buffer,int datalen)
	{
		// Walks buffer as a flat TLV sequence, skipping every value, constructed ones included,
		// without looking inside them. Returns 0 only when the last value ends exactly at datalen,
		// and -1 otherwise.
		int tmpPtr=0;

		int t_TagValueLen,t_TagValuePos = 0;
		int i_temp;

		while (tmpPtr < datalen)
		{
			if(buffer[tmpPtr]<0)
				i_temp=0x100+buffer[tmpPtr++];
			else
				i_temp=buffer[tmpPtr++];

			if (i_temp == 0xFF)
			{
				continue; // BER G.1 "Fill Bytes"
			}

			if (i_temp == 0)
				continue;

			if ((i_temp&0x1F) == 0x1F)
			{
				if(buffer[tmpPtr]<0)
					i_temp=0x100+buffer[tmpPtr++];
				else
					i_temp=buffer[tmpPtr++];

				if ((i_temp&0x80) != 0x00)
				{
					for (; tmpPtr < datalen; tmpPtr++)
					{
						if ((buffer[tmpPtr]&0x80) == 0)
						{
							break;
						}
					}
					if (tmpPtr >= datalen)
					{
						return -1;
					}
				}
			}

			if((buffer[tmpPtr]&0x80) != 0x00)
			{
				t_TagValueLen=buffer[tmpPtr]&0x7f;

				if (tmpPtr + t_TagValueLen > datalen)
				{
					return -1;     // corrupted BER data detected
				}
				tmpPtr++;

				for (t_TagValuePos = 0; t_TagValueLen > 0; t_TagValueLen--)
				{
					t_TagValuePos <<= 8;
					if(buffer[tmpPtr]<0)
						t_TagValuePos += 0x100+buffer[tmpPtr++];
					else
						t_TagValuePos += buffer[tmpPtr++];
				}
			}
			else
			{
				if(buffer[tmpPtr]<0)
					t_TagValuePos=0x100+buffer[tmpPtr++];
				else
					t_TagValuePos=buffer[tmpPtr++];
			}
			// A value running past datalen ends the loop with tmpPtr > datalen, which returns -1
			// rather than reading further.
			tmpPtr += t_TagValuePos;
		}

		if (tmpPtr == datalen)
			return 0;
		else
			return -1;
	}

	//------------------------------------------------------------------------------
//! fn : InitTLVData();
//! \brief 
//! \param 
//! \return 
//------------------------------------------------------------------------------
	public static void InitTLVData()
	{
		// Rebuilds the element tables for a new transaction, then fills the terminal-side elements
		// from TermPara, QPbocPara, Ec and the device. It clears every DataLen and UniqueFlag that
		// s_EMVSaveTLVData later checks, so it must run before card data is stored.
		byte[] iTemp = new byte[8];
		byte[] RandomNum = new byte[10];

		int i;

		Elements.eleAttrIni();
		Elements.eleDataIni();

		// Resetting the count empties the extra-tag list for lookups and lets new unknown tags
		// overwrite the old entries.
		Elements.ExEmvId = 0;

		for (i=0; i<Elements.ELEMENTS_NUM; i++)
		{
			Elements.k_EmvData[i].DataLen = 0;
			Elements.k_EmvData[i].UniqueFlag = 0;
		}

		/* 终端交易属性 */
		Elements.k_EmvData[Elements.TERMTRA_QUA].DataLen = 4;
		MyHelper.memcpy(Elements.k_EmvData[Elements.TERMTRA_QUA].Data, QPbocPara.TerminalTransAttr, 4);

		/* TSI,TVR */
		Elements.k_EmvData[Elements.TSI].DataLen=2;
		Arrays.fill(Elements.k_EmvData[Elements.TSI].Data, (byte)0);

		Elements.k_EmvData[Elements.TVR].DataLen=5;
		Arrays.fill(Elements.k_EmvData[Elements.TVR].Data, (byte)0);

		/*4字节随机数，9F37*/
		Elements.k_EmvData[Elements.UNPRE_NUM].DataLen = 4;

		Ped ped = Ped.getInstance();
		// Four random bytes from the PED become the unpredictable number.
		ped.GetRandom(4, RandomNum);
		System.arraycopy(RandomNum,0,Elements.k_EmvData[Elements.UNPRE_NUM].Data,0,4);


		/*Transaction Date*/
		SysCmd sys = SysCmd.getInstance();
		Arrays.fill(iTemp, (byte)0);

		// -1 means the clock could not be read. TermPara.pSpTime then holds date bytes followed by
		// time bytes, split at 3 below.
		if(sys.SysGetSpTime(TermPara.pSpTime) == -1)
		{
			// clock could not be read: set a default time and read it again
			iTemp[0]=0x10;
			iTemp[1]=0x01;
			iTemp[2]=0x22;
			iTemp[3]=0x18;
			iTemp[4]=0x15;
			iTemp[5]=0x17;

			sys.SysSetSpTime(iTemp);

			sys.SysGetSpTime(TermPara.pSpTime);
		}

		MyHelper.memcpy(iTemp,TermPara.pSpTime,6);

		Elements.k_EmvData[Elements.TRANS_DATE].DataLen=3;

		System.arraycopy(iTemp,0,Elements.k_EmvData[Elements.TRANS_DATE].Data,0, 3);

		/*Transaction Time*/
		Elements.k_EmvData[Elements.TRANS_TIME].DataLen=3;
		System.arraycopy(iTemp, 3, Elements.k_EmvData[Elements.TRANS_TIME].Data, 0, 3);

		/*Merchant Category Code*/
		Elements.k_EmvData[Elements.MCATE_CODE].DataLen=2;
		System.arraycopy(TermPara.k_TermParam.MerchCateCode, 0, Elements.k_EmvData[Elements.MCATE_CODE].Data, 0, 2);

		/*Merchant ID*/
		Elements.k_EmvData[Elements.MERCH_ID].DataLen=15;
		System.arraycopy(TermPara.k_TermParam.MerchId, 0, Elements.k_EmvData[Elements.MERCH_ID].Data, 0, 15);

		/*Term Country Code*/ //--This tag indicates the country of the terminal, represented according to ISO 3166
		Elements.k_EmvData[Elements.TCON_CODE].DataLen=2;
		System.arraycopy(TermPara.k_TermParam.CountryCode, 0, Elements.k_EmvData[Elements.TCON_CODE].Data, 0, 2);

		/*Term ID*/
		Elements.k_EmvData[Elements.TERM_ID].DataLen=8;
		System.arraycopy(TermPara.k_TermParam.TermId, 0, Elements.k_EmvData[Elements.TERM_ID].Data, 0, 8);

		/*Ifd*/
		//IFM_Serial_Number
		Elements.k_EmvData[Elements.IFD].DataLen=8;
		// Only a serial number whose first byte is zero is replaced, and the slot gets a new
		// 8-byte array, which matches DataLen.
		if(Elements.k_EmvData[Elements.IFD].Data[0]==0)
		{
			String ifd = "00000123";
			Elements.k_EmvData[Elements.IFD].Data =ifd.getBytes();
		}

		/*Term Capabilities*/
		Elements.k_EmvData[Elements.TERM_CAP].DataLen=3;
		MyHelper.memcpy(Elements.k_EmvData[Elements.TERM_CAP].Data,TermPara.k_TermParam.Capability,3);

		/*Term Type*/
		Elements.k_EmvData[Elements.TERM_TYPE].DataLen=1;
		Elements.k_EmvData[Elements.TERM_TYPE].Data[0]=TermPara.k_TermParam.TerminalType;

		/*Term Transaction Currency Code*/
		Elements.k_EmvData[Elements.TCURR_CODE].DataLen=2;
		MyHelper.memcpy(Elements.k_EmvData[Elements.TCURR_CODE].Data,TermPara.k_TermParam.TransCurrCode,2);

		/*Term Transaction Currency Exponent*/
		Elements.k_EmvData[Elements.TCURR_EXP].DataLen=1;
		Elements.k_EmvData[Elements.TCURR_EXP].Data[0]=TermPara.k_TermParam.TransCurrExp;

		/*Term Reference Currency Code*/
		Elements.k_EmvData[Elements.TRCURR_CODE].DataLen=2;
		MyHelper.memcpy(Elements.k_EmvData[Elements.TRCURR_CODE].Data,TermPara.k_TermParam.ReferCurrCode,2);

		/*Term Reference Currency Exponent*/
		Elements.k_EmvData[Elements.TRCURR_EXP].DataLen=1;
		Elements.k_EmvData[Elements.TRCURR_EXP].Data[0]=TermPara.k_TermParam.ReferCurrExp;

		/*Additional Terminal Capabilities*/
		Elements.k_EmvData[Elements.ADD_CAP].DataLen=5;
		MyHelper.memcpy(Elements.k_EmvData[Elements.ADD_CAP].Data,TermPara.k_TermParam.ExCapability,5);

		/*Merchant Name*/
		for (i=0; i<TermPara.k_TermParam.MerchName.length; i++)
		{
			if(TermPara.k_TermParam.MerchName[i]==0x00)
				break;
		}

		Elements.k_EmvData[Elements.MERCH_NAME].DataLen=i;

		MyHelper.memcpy(Elements.k_EmvData[Elements.MERCH_NAME].Data,TermPara.k_TermParam.MerchName,i);

		/*Transaction Type*/
		Elements.k_EmvData[Elements.TRANS_TYPE].DataLen = 1;

		// The order of tests matters. bTransType 1 is tested first, then any value with bit 0x08
		// set (e.g. 0x18 gives 0x09), then the exact values. Anything unlisted gives 0x70. The
		// byte casts are needed because values 0x80 and above are negative in a byte.
		if (TermPara.TermInfo.bTransType == 1)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x01;
		}
		else if ((TermPara.TermInfo.bTransType & 0x08)==0x08)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x09;
		}
		else if (TermPara.TermInfo.bTransType == 0x02 || TermPara.TermInfo.bTransType == 0x04)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x00;
		}
		else if (TermPara.TermInfo.bTransType == 0x10)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x31;
		}
		else if (TermPara.TermInfo.bTransType == 0x20)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x40;
		}
		else if (TermPara.TermInfo.bTransType == 0x40)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x50;
		}
		else if ((TermPara.TermInfo.bTransType == (byte) 0x80)||(TermPara.TermInfo.bTransType == (byte) 0x93))
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x60;
		}
		else if (TermPara.TermInfo.bTransType == (byte) 0x94)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x62;
		}
		else if (TermPara.TermInfo.bTransType == (byte) 0x91)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x63;
		}
		else if (TermPara.TermInfo.bTransType == (byte) 0x92)
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x03;
		}
		else
		{
			Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] = 0x70;
		}

		if (Ec.emvGetTmECTransFlg() == 0x01)//--如果支持电子现金，为9F7A加默认数据
		{   
			Elements.k_EmvData[Elements.EC_TSI].DataLen = 1;
			Elements.k_EmvData[Elements.EC_TSI].Data[0] = 0x01;

			if (Ec.emvGetTmECTTLFlg() == 0x01)//--电子现金交易限额
			{
				Elements.k_EmvData[Elements.EC_TTL].DataLen = 6;
				// The configured limit is written into the slot as six bytes.
				MyHelper.LongToStrByLen(Ec.emvGetTmECTTLVal(),Elements.k_EmvData[Elements.EC_TTL].Data,6);
			}
		}

	}




	//------------------------------------------------------------------------------
//! fn : AnalyseTLV();
//! \brief 
//! \param <ilen> <buffer> UniqueFlag 
//! \return 
//------------------------------------------------------------------------------
	public static int AnalyseTLV(byte[] buffer,int ilen,int UniqueFlag)
	{
		// Parses buffer as BER-TLV and stores each primitive object through s_EMVSaveTLVData with
		// the given UniqueFlag. Constructed objects are entered, not stored, so their children are
		// stored one by one. Returns 0, or -9 on a broken encoding or any failed store; objects
		// stored before the failure stay stored.
		int ptr_t=0,ret=0,Tag,len,j;

		while( ptr_t < ilen )
		{
			if(buffer[ptr_t] == (byte) 0xFF || buffer[ptr_t] == (byte) 0x00)
			{
				ptr_t++;
				continue;
			}

			/*Get Tag*/
			if( (buffer[ptr_t] & 0x1f) == 0x1f)              //Tag of more than one byte
			{
				if(buffer[ptr_t]<0)
					Tag=0x100+buffer[ptr_t++];
				else
					Tag=buffer[ptr_t++];

				// A multi-byte tag cut off at the end of the buffer is an error.
				if (ptr_t >= ilen)
				{
					return -9;
				}

				if ((buffer[ptr_t] & 0x80) == 0x80)     //If more than two bytes
				{
					for (; ptr_t < ilen && (buffer[ptr_t] & 0x80) == 0x80; ptr_t++) //Jump to end of tag
					{
					}

					if (ptr_t >= ilen)              //Error beyond data scope
					{
						return -9;
					}
					Tag=0;
				}
				else
				{
					Tag = (Tag<<8) + (buffer[ptr_t++] & 0xff);
				}
			}
			else                                     //Tag for one byte
			{
				if(buffer[ptr_t]<0)
					Tag=0x100+buffer[ptr_t++];
				else
					Tag=buffer[ptr_t++];
			}
			/*Tag got*/
			
			/*Get Len*/
			if (ptr_t >= ilen)
			{
				return -9;
			}
			if((buffer[ptr_t]&0x80) != 0x00)          //If more than one byte length
			{
				j = buffer[ptr_t++] & 0x7f;
				len = 0;

				// The length bytes must all lie inside the buffer.
				if (j > ilen - ptr_t)
				{
					return -9;
				}

				for (; j > 0; j--)
				{
					len <<= 8;
					len += (buffer[ptr_t++] & 0xff);
				}
			}
			else          //Just one byte
			{
				len = buffer[ptr_t++] & 0xff;
			}
			/*Len got*/

			if (len < 0 || len > ilen - ptr_t)
			{
				return -9;
			}

			// For a constructed tag ptr_t stays at its first child, so the children are parsed
			// next.
			if((Tag&0xFF00) == 0x0000)
			{                                        //One byte
				if((Tag&0x20) != 0x00)              //constructed TAG?
				{                                     //yes: analyse its content as the next TLVs
					continue;
				}
			}
			else
			{
				if((Tag&0x2000) != 0x0000)           //constructed TAG
				{
					continue;
				}
			}

			//added data to EMVBase tag list
			ret =s_EMVSaveTLVData(Tag, buffer, ptr_t, len, UniqueFlag);

			if(ret != 0)
			{
				return -9;
			}
			ptr_t += len;             //Jump to next
		}

		return 0;
	}

	//------------------------------------------------------------------------------
//! fn : s_EMVSaveTLVData();
//! \brief 
//! \param <Tag> <Data> <cur_ptr> <Len> <UniqueFlag> 
//! \return 
//------------------------------------------------------------------------------
	static int s_EMVSaveTLVData(int Tag,byte[] Data,int cur_ptr,int Len,int UniqueFlag)
	{
		// Returns 0 when the value is stored or skipped, -18 when the extra-tag list is full, -20
		// for a duplicate and -9 for an unacceptable length.
		int i,ret = 0;

		// terminal tags are not overwritten while reading application data
		if (TermPara.g_IsReadAppData != 0 && (FindTagIsInTerm(Tag) == true))
		{
			// The tag is ignored without error.
			return ret;
		}

		i = SearchIndex(Tag);

		if(i<0)
		{
			// Tags not in ElementAttr are appended to ExEmvData, each with its own copy of the
			// value. They are not checked for duplicates, so a repeated unknown tag adds a second
			// entry and EMVGetTLVData returns the first.
			if(Elements.ExEmvId>=Elements.EXTAGNUM)
				ret = -18;
			else
			{
				Elements.ExEmvData[Elements.ExEmvId]=new Elements.EXELEMENT_DATA();
				Elements.ExEmvData[Elements.ExEmvId].Tag = (short)Tag;
				Elements.ExEmvData[Elements.ExEmvId].Data = new byte[Len];
				System.arraycopy(Data, cur_ptr, Elements.ExEmvData[Elements.ExEmvId].Data, 0, Len);
				Elements.ExEmvData[Elements.ExEmvId].DataLen=Len;
				Elements.ExEmvId++;
			}
		}
		else if (Elements.k_EmvData[i].UniqueFlag != 0 &&  UniqueFlag != 0 && i!=Elements.PAN_SEQ)
		{   //The tag already exists
			// A value is refused only when both the stored one and the new one were saved with a
			// nonzero UniqueFlag; PAN_SEQ may always be replaced, and a UniqueFlag of 0 always
			// overwrites.
			ret = -20;
		}
		else if ((Elements.ElementAttr[i].Attr & Elements.FIX_LEN) != 0
				&& Elements.ElementAttr[i].MaxLen < Len)
		{
			// For fixed-length elements, the value may not be longer than MaxLen.
			ret=-9;
		}
		else if (Len < 0 || Len > Elements.k_EmvData[i].Data.length)
		{
			// The value must also fit the slot's array.
			ret=-9;
		}
		else
		{
			System.arraycopy(Data,cur_ptr, Elements.k_EmvData[i].Data, 0, Len);
			// The flag records whether this value was stored under the duplicate rule, so that a
			// second such value is refused.
			Elements.k_EmvData[i].UniqueFlag = UniqueFlag;
			Elements.k_EmvData[i].DataLen=Len;
		}
		return ret;
	}


	//------------------------------------------------------------------------------
//! fn : cEMVUnknowTLVData();
//! \brief 
//! \param <Tag> <dat> <len> 
//! \return 
//------------------------------------------------------------------------------
	private static int cEMVUnknowTLVData(short Tag,byte[] dat,int len)
	{
		// Gives values for DOL tags that have no slot. Only 9F39 is known, and it puts
		// POSEntryMode in dat[0]; any other tag returns -1, and ProcDOL then zero-fills the field.
		int ret=0;
		int tagi = Tag;
		if (tagi <= 0)
		{
			tagi = 0x10000 + tagi;
		}
		if (tagi == 0x9f39)    //POS Entry Mode
		{
			dat[0] = TermPara.TermInfo.POSEntryMode;
		}
		else
		{
			ret = -1;
		}
		return ret;
	}

	//------------------------------------------------------------------------------
//! fn : ProcDOL();
//! \brief 
//! \param <isPdol> <mode> <Netdol> <DolLen> <TgTxData> 
//! \return 
//------------------------------------------------------------------------------
	public static int ProcDOL(int isPdol,int mode, byte[] Netdol, int DolLen,byte[] TgTxData)
	{
		// Builds the command data for DOL Netdol in TgTxData: one value per entry, sized to the
		// requested length, laid end to end. Returns the total length or -70001. Example: DOL 9F02
		// 06 5F2A 02 gives 8 bytes. TgTxData must have room for the sum of all requested lengths.
		int tmpPtr=0,i_temp,t_TagValueLen,t_TagValuePos,t_PrintLen;
		int Tag;
		int exist_9F66 = 0;
		byte[] TgTxBuf=new byte[1024];
		int localPtr;

		Arrays.fill(TgTxBuf, (byte)0);
		t_PrintLen = 0;

		while(tmpPtr < DolLen) 
		{
			if(Netdol[tmpPtr]<0)
				i_temp=0x100+Netdol[tmpPtr++];
			else
				i_temp=Netdol[tmpPtr++];

			// A zero tag byte ends the list, whereas SearchTLV skips it as padding.
			if (i_temp == 0)
				break;

			if ((i_temp & 0x1F) == 0x1F)
			{
				// The mask keeps the tag to 16 bits before the second byte is added.
				i_temp = i_temp << 8 & 0xffff;

				if(Netdol[tmpPtr]<0)
					i_temp+=0x100+Netdol[tmpPtr++];
				else
					i_temp+=Netdol[tmpPtr++];
				if ((i_temp & 0x80) != 0)
				{
					for (; tmpPtr < DolLen; tmpPtr++)
					{
						if ((Netdol[tmpPtr] & 0x80) == 0)
						{
							break;
						}
					}
					if (tmpPtr >= DolLen)
					{
						return -9; // corrupted BER data detected
					}
					i_temp = 0;
				}
			}

			if ((Netdol[tmpPtr] & 0x80) != 0)
			{
				t_TagValueLen = Netdol[tmpPtr] & 0x7f;

				if (tmpPtr + t_TagValueLen > DolLen)
				{
					return -9; // corrupted BER data detected
				}
				tmpPtr++;

				for (t_TagValuePos = 0; t_TagValueLen > 0; t_TagValueLen--)
				{
					t_TagValuePos = t_TagValuePos << 8 & 0xffff;
					if(Netdol[tmpPtr]<0)
						t_TagValuePos += 0x100+Netdol[tmpPtr++];
					else
						t_TagValuePos += Netdol[tmpPtr++];
				}
			}
			else
			{
				if(Netdol[tmpPtr]<0)
					t_TagValuePos=0x100+Netdol[tmpPtr++];
				else
					t_TagValuePos=Netdol[tmpPtr++];
			}
			Tag = i_temp;

			if (Tag == 0x9F66)
			{
				exist_9F66 = 1;
			}

			localPtr = SearchIndex(Tag);

			if(localPtr<0)
			{
				if (cEMVUnknowTLVData((short) Tag,TgTxBuf,t_TagValuePos) != 0)
				{
					MyHelper.memset(TgTxBuf, (byte)0, t_TagValuePos);
				}
			}
			else if (((Tag&0xff00) == 0 && (Tag&0x20) != 0) || ((Tag&0xff00) != 0 && (Tag&0x2000) != 0))
			{
				//constructed tag: filled with zeros
				MyHelper.memset(TgTxBuf, (byte)0, t_TagValuePos);
			}
			else if(Elements.k_EmvData[localPtr].DataLen == 0)
			{
				// Elements with no stored value are sent as zeros of the requested length.
				MyHelper.memset(TgTxBuf, (byte)0, t_TagValuePos);
			}
			else if (t_TagValuePos <= Elements.k_EmvData[localPtr].DataLen)
			{
				// When the stored value is at least as long as requested, numeric (ATTR_N)
				// elements keep their rightmost bytes, e.g. stored 00 00 00 01 00 00 with 4
				// requested gives 00 01 00 00. Other elements keep their leftmost bytes.
				if((Elements.ElementAttr[localPtr].Attr&Elements.ATTR_N) != 0)
				{
					//take the rightmost bytes
					System.arraycopy(Elements.k_EmvData[localPtr].Data,Elements.k_EmvData[localPtr].DataLen-t_TagValuePos,TgTxBuf,0,t_TagValuePos);
				}
				else
				{
					MyHelper.memcpy(TgTxBuf,Elements.k_EmvData[localPtr].Data,t_TagValuePos);
				}
			}
			else if((Elements.ElementAttr[localPtr].Attr&Elements.ATTR_N) != 0)
			{
				//right-aligned, left padded with zeros
				MyHelper.memset(TgTxBuf, (byte)0, t_TagValuePos-Elements.k_EmvData[localPtr].DataLen);
				// Example: stored 12 34 with 4 requested gives 00 00 12 34.
				System.arraycopy(Elements.k_EmvData[localPtr].Data,0,TgTxBuf,t_TagValuePos-Elements.k_EmvData[localPtr].DataLen,Elements.k_EmvData[localPtr].DataLen);
			}
			else if((Elements.ElementAttr[localPtr].Attr&Elements.ATTR_CN) != 0)
			{
				//left-aligned, right padded with 0xFF
				MyHelper.memcpy(TgTxBuf,Elements.k_EmvData[localPtr].Data,Elements.k_EmvData[localPtr].DataLen);
				// Example: stored 12 34 with 4 requested gives 12 34 FF FF.
				MyHelper.memset(TgTxBuf,Elements.k_EmvData[localPtr].DataLen,(byte)0xff, t_TagValuePos-Elements.k_EmvData[localPtr].DataLen);
			}
			else
			{
				//left-aligned, right padded with zeros
				MyHelper.memcpy(TgTxBuf,Elements.k_EmvData[localPtr].Data,Elements.k_EmvData[localPtr].DataLen);
				MyHelper.memset(TgTxBuf,Elements.k_EmvData[localPtr].DataLen,(byte)0, t_TagValuePos-Elements.k_EmvData[localPtr].DataLen);
			}
			// TgTxBuf is cleared after each entry, so bytes from a longer earlier value never
			// appear in a later shorter one.
			System.arraycopy(TgTxBuf,0,TgTxData,t_PrintLen,t_TagValuePos);
			Arrays.fill(TgTxBuf, (byte)0);

			t_PrintLen += t_TagValuePos;
		}

		// in mode 4 the PDOL must contain tag 9F66
		if (mode == 4 && exist_9F66 != 1 && isPdol == 1)
		{
			return -70001;
		}

		return t_PrintLen;

	}



	//------------------------------------------------------------------------------
//! fn : EMVGetTLVData();
//! \brief 
//! \param <tag> 
//! \return 
//------------------------------------------------------------------------------
	public static byte[] EMVGetTLVData(short tag)
	{
		// Returns a new copy of a stored value, so callers may change it without touching the
		// tables. Known tags are read from k_EmvData and give null when empty; other tags give the
		// first matching ExEmvData entry, or null.
		byte[] pRet;
		int i,TagPos;
		int Tag,tTag;

		tTag=tag;
		if(tTag<0)
			tTag=tTag+0x10000;

		TagPos =SearchIndex(tTag);

		if(TagPos<0)
		{
			for(i=0;i<Elements.ExEmvId;i++)
			{
				Tag=Elements.ExEmvData[i].Tag;

				if(Tag<0)
					Tag=0x10000+Tag;

				if( Tag== tTag)
				{
					pRet = new byte[Elements.ExEmvData[i].DataLen];
					Arrays.fill(pRet, (byte)0x00);
					MyHelper.memcpy(pRet, Elements.ExEmvData[i].Data, Elements.ExEmvData[i].DataLen);
					return pRet;
				}
			}
			return null;
		}
		else if(Elements.k_EmvData[TagPos].DataLen != 0)
		{
			pRet = new byte[Elements.k_EmvData[TagPos].DataLen];
			Arrays.fill(pRet, (byte)0x00);
			MyHelper.memcpy(pRet, Elements.k_EmvData[TagPos].Data, Elements.k_EmvData[TagPos].DataLen);
			return pRet;
		}
		else
		{
			return null;
		}
	}

	//------------------------------------------------------------------------------
//! fn : EmptyEleData();
//! \brief 清空kernel数组
//! \param 
//! \return 
//------------------------------------------------------------------------------
	public static void EmptyEleData()
	{
		// Marks every known-tag slot empty and not unique; the data bytes and the extra-tag list
		// are left as they are.
		int i;
		for(i=0;i<Elements.ELEMENTS_NUM;i++)
		{
			Elements.k_EmvData[i].DataLen = 0;
			Elements.k_EmvData[i].UniqueFlag = 0;
		}
	}


	//------------------------------------------------------------------------------
//! fn : EmvGetTagFmt();
//! \brief 
//! \param <sTag> 
//! \return 
//------------------------------------------------------------------------------
	public static short EmvGetTagFmt(short sTag)
	{
		// The same binary search as SearchIndex over indices 0 to 123, but it returns the
		// element's Attr flags instead of its index, or -16 when the tag is not listed.
		int i, ll, r, Tag;

		Tag = sTag;
		if(Tag < 0)
			Tag = 0x10000 + Tag;

		ll = 0;
		r = 123;

		while (true) 
		{
			i = (ll + r) / 2;
			if(Tag == (Elements.ElementAttr[i].Tag & 0xFFFF))
				return (Elements.ElementAttr[i].Attr);
			else if(Tag > (Elements.ElementAttr[i].Tag & 0xFFFF)) //找右半部分
			{
				if(ll == i)
				{
					if(Tag == (Elements.ElementAttr[r].Tag & 0xFFFF))
					{
						return(Elements.ElementAttr[r].Attr);
					}
					else
					{
						return -16;
					}
				}
				else
				{
					ll = i;
				}
			}
			else                //找左半部分
			{
				if(r==i)
				{
					return -16;
				}
				else
				{
					r = i;
				}
			}
		}
	}
	//------------------------------------------------------------------------------
//! fn : EMVSetTLVData();
//! \brief 
//! \param <tag> <Data> <len> 
//! \return 
//------------------------------------------------------------------------------
	public static int EMVSetTLVData(short tag,byte[] Data,int len)
	{
		// Stores with UniqueFlag 0, so the value is never refused as a duplicate and the slot
		// loses its uniqueness mark. Terminal tags are still skipped while g_IsReadAppData is
		// nonzero.
		return s_EMVSaveTLVData(tag < 0 ? tag + 0x10000 : tag, Data, 0, len, 0);
	}

}
