/*
 * Keeps the terminal's certification authority public keys and certificate revocation lists, and
 * runs the RSA steps of EMV offline data authentication. CA keys live in a 64-slot static array
 * that is mirrored record for record in BwemvCAPK.dat on external storage; InitCAPKList loads that
 * file, and EMVAddCAPK, EMVDelCAPK and UpdateCAPK change it. Authentication runs as a chain:
 * RecoverIPK uses a CA key to recover the issuer key into the IBakPK ring, RecoverICPK uses that
 * key to recover the card key into IcPKModul, and SDAAuth, DDAAuth, FDDAAuth and CDAAuth check
 * signed data with these keys. All of these read and write the shared k_EmvData store. Recovery
 * outcomes stay cached in RecoverIPKOK and IcPKModulLen until InitPKStatus resets them.
 * Certificate serial numbers are checked against gl_kRevocList, which SetRecovCapk fills for each
 * card from the application-wide list.
 */
package com.bw.emvcore;

import static com.bw.emvcore.Elements.*;

import android.os.Environment;
import android.util.Log;

import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.help.appfun.SRsa;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.util.Arrays;

public class CapkPara {
	
	/**
	 * Capacity of CAPKList and of the key file; InitCAPKList creates the file as MAX_KEY_NUM
	 * zeroed records, so slot i always sits at byte offset i*SIZE_EMV_CAPK.
	 */
	static final int	MAX_KEY_NUM  = 64;
	
	/**
	 * One CA public key as held in CAPKList and in each 290-byte file record; a ModulLen of zero
	 * marks an empty slot, which RecoverIPK skips and EMVAddCAPK's free-slot search reuses.
	 */
	public static class	EMV_CAPK
	{
		public	byte[]	RID					= new byte[5];
		public	byte	KeyID;
		public	byte	HashInd;
		public	byte	ArithInd;
		public	int	ModulLen;
		public	byte[]	Modul				= new byte[248];
		public	int	ExponentLen;
		public	byte[]	Exponent			= new byte[3];
		public	byte[]	ExpDate				= new byte[3];
		public	byte[]	CheckSum				= new byte[20];
	};
	/**
	 * Ring of the last MAX_BAK_IPK issuer keys recovered by RecoverIPK; IPKeyID indexes the
	 * newest, which RecoverICPK and SDAAuth read.
	 */
	static ISSUER_PKEY[]	IBakPK = null;
	
	static EMV_CAPK[] CAPKList=null;
	/**
	 * Card key state: -1 means not yet tried (set by InitPKStatus), 0 means RecoverICPK has
	 * started on the ICPK certificate, and GetICPK then overwrites it with the result, either a
	 * modulus length for IcPKModul or -9.
	 */
	static int IcPKModulLen ;
	static int IcPINKModulLen ;
	static byte[] IcPKModul = new byte[256] ;
	static byte[] IcPINKModul = new byte[256];
	/**
	 * -1 means not tried, 0 means tried without success so far, 1 means the issuer key was
	 * recovered; RecoverIPK returns the cached outcome for 0 and 1 without redoing the RSA work.
	 */
	static int	RecoverIPKOK;
	private static final int  MAX_REVOCLIST_NUM  =30;
	public static class		EMV_REVOCLIST
	{
		public byte[]			ucRid		= new byte[5];
		public byte				ucIndex;
		public byte[]			ucCertSn	= new byte[3];	
	};
	/**
	 * Size of one revocation entry as UpdateIPKRevoke reads it: RID 5 + index 1 + serial 3 = 9
	 * bytes.
	 */
	final int SIZE_EMV_REVOCLIST=9;
	
	private static final int  MAX_APP_REVOCLIST_NUM  =120;
	
	/**
	 * Working revocation list read by emvCheckIssRevocList, with capacity MAX_REVOCLIST_NUM;
	 * SetRecovCapk fills it from gl_AppRevocList with the entries for the current card's key.
	 */
	static int		gl_kRevocListNum =0;
	static EMV_REVOCLIST[]	gl_kRevocList = null;
	
	/**
	 * Application-wide revocation list kept up to date through UpdateIPKRevoke; entries
	 * 0..gl_AppRevocListNum-1 are packed, and a deletion shifts the later ones down.
	 */
	static int		gl_AppRevocListNum=0;
	static EMV_REVOCLIST[]	gl_AppRevocList = null;
	static int IPKeyID = 0;
	private static final int  MAX_BAK_IPK  =5;

	
	/**
	 * Bytes per CA key record in the file: 5+1+1+1+4+248+4+3+3+20 = 290.
	 */
	static int				SIZE_EMV_CAPK =290;
	
	/**
	 * Built-in key table; CapKeyInitial creates it once and LoadAllKeys copies its first 36
	 * entries into CAPKList.
	 */
	static EmvKey[]	AllEmvKey = null;
	
	/**
	 * Allocates AllEmvKey on the first call only, and later calls return at once so entries filled
	 * by the caller survive; only indexes 0..35 get objects, the same 36 that LoadAllKeys reads.
	 */
	static void CapKeyInitial()
	{
		if( AllEmvKey != null )  return;
		
		AllEmvKey = new EmvKey[MAX_KEY_NUM];
		for( int i=0;i < 36;i++ ) {
			AllEmvKey[i] = new EmvKey();	
		}
	}
	
	/**
	 * Resets the per-transaction recovery caches, so the next RecoverIPK and RecoverICPK calls do
	 * the RSA work again instead of returning a stored outcome.
	 */
	static void InitPKStatus( )
	{
		IcPKModulLen = -1;
		IcPINKModulLen = -1;
		RecoverIPKOK = -1;
		return;
	}
	
	/**
	 * Matches the issuer identifier of a recovered issuer certificate (rData[0..3]) against the
	 * leading PAN bytes. Equal bytes move on to the next one; a 0xFF padding byte is accepted from
	 * index 2 on, and a byte with low nibble F matches on its high nibble alone; either accepted
	 * case ends the check. Example: PAN 45 12 34 56 with rData 45 12 3F FF passes at index 2 under
	 * the nibble rule. Returns 0 on a match, -1 otherwise.
	 */
	static	int CheckIssuerID( byte[] rData )
	{
		int i;
		
		for ( i = 0; i < 4; i++ )
		{
			if ( ( rData[i] == k_EmvData[PAN].Data[i] ))
				continue;
			// -1 is the signed value of the byte 0xFF.
			if ( rData[i] == -1 )
			{
				if ( i < 2 ) 
					return -1;
			}
			else if ( ( ( rData[i] & 0x0f ) == 0x0f ) )
			{
				if ( ( rData[i] & 0xf0 ) != ( k_EmvData[PAN].Data[i] & 0xf0 ) )
					return -1;				
			} else 
				return -1;
			break;
		}
		return 0;
	}
	
	/**
	 * Checks a certificate expiry against the terminal time and returns 0 if still valid, -1 if
	 * expired. rData[0] and rData[1] are swapped into buff[2..3] so they line up with the first
	 * two bytes of TermPara.pSpTime in buff[0..1], and one two-byte memcmp decides. Example:
	 * terminal bytes 30 05 with rData 09 31 give buff 30 05 31 09; 30 05 is not greater than 31
	 * 09, so the check passes.
	 */
	static	int CheckEXPDate( byte[] rData )
	{
		byte[] buff = new byte[8];
		
		Arrays.fill(buff, (byte) 0);
		MyHelper.memcpy( buff, TermPara.pSpTime, 6 );
		buff[2] = rData[1];
		buff[3] = rData[0];
		
		
		int iTemp=0;
		iTemp = buff[0];
		if(iTemp<0){
			iTemp +=256;
		}
		// When the unsigned first terminal byte is 80 or more, the plain byte comparison decides;
		// below 80, a certificate first byte of 80 or more is treated as expired before any
		// comparison.
		if ( iTemp >= 80 )
		{
			if ( MyHelper.memcmp( buff, 0,  buff, 2, 2 ) > 0 )
				return -1;
		}
		else
		{
			iTemp = buff[2];
			if(iTemp<0){
				iTemp +=256;
			}
			if ( iTemp >= 80 )
				return -1;
			if ( MyHelper.memcmp( buff, 0, buff, 2, 2 ) > 0 )
				return -1;
		}
		
		return 0;
	}
	/**
	 * Recovers the issuer public key from IPK_CERT with the CA key whose index equals APK_ID and
	 * whose RID equals the first five bytes of IC_AID, verifies the recovered data, and stores the
	 * key in the next IBakPK slot. Needs InitCAPKList first so that CAPKList exists. Returns 0 on
	 * success and -1 on any failure.
	 */
	static int RecoverIPK( )
	{
		Log.e(null,"in RecoverIPK");
		SRsa myRsa = new SRsa();
		
		byte RecoverStr[] = new byte[512];
		byte	ucSha1[] = new byte[32];
		byte	HashBuf[] = new byte[32];
		
		int iTemp = 0;
		int len = 0;
		// Cached outcome: 0 means an earlier attempt in this transaction did not succeed, 1 means
		// the key is already in IBakPK[IPKeyID].
		if( RecoverIPKOK == 0 ) return -1;
		if( RecoverIPKOK == 1 ) return 0;
		
		// The attempt is marked before any check, so every early return below leaves the failure
		// cached until InitPKStatus runs.
		RecoverIPKOK = 0;
		if( k_EmvData[APK_ID].DataLen == 0)
			return -1;
		if( k_EmvData[IPK_CERT].DataLen == 0)
			return -1;
		if( k_EmvData[IPK_EXP].DataLen == 0)
			return -1;
		
		int i=0;
		// The first non-empty slot with a matching index and RID wins; if i reaches MAX_KEY_NUM,
		// no CA key is loaded for this card.
		for( i=0; i<MAX_KEY_NUM; i++ )	{
			if( CAPKList[i].ModulLen!=0
					&& CAPKList[i].KeyID==k_EmvData[APK_ID].Data[0]
					&& MyHelper.memcmp( CAPKList[i].RID, k_EmvData[IC_AID].Data, 5 )== 0) {
				break;
			}
		}
		Log.e(null,"here KEY_NUM:"+i);
		if( i==MAX_KEY_NUM  ) {
			return -1;
		}
		// The certificate must be exactly one modulus long, because RSA recovery yields a block of
		// that length and every offset below is counted from it.
		if( CAPKList[i].ModulLen != k_EmvData[IPK_CERT].DataLen) return -1;
		
		
		
		myRsa.RSARecover(CAPKList[i].Modul, CAPKList[i].ModulLen, CAPKList[i].Exponent,
				CAPKList[i].ExponentLen,k_EmvData[IPK_CERT].Data,RecoverStr);
		len = CAPKList[i].ModulLen;
		// Checks on the recovered block: header 0x6A, certificate format 0x02, and trailer 0xBC in
		// the last byte.
		if(RecoverStr[0]!=0x6a||RecoverStr[1]!=0x02||RecoverStr[len-1]!=(byte)0xbc)
			return(-1);
		
		// Byte 13 is the issuer key length. Only len-36 key bytes fit in the certificate, from
		// offset 15 up to the 20-byte hash at len-21, so a longer key needs the remainder IPK_REM.
		// Example: a 176-byte CA key leaves room for 140 bytes, so a 144-byte issuer key without a
		// remainder fails here.
		iTemp = RecoverStr[13];
		if(iTemp<0){
			iTemp +=256;
		}
		if( ( k_EmvData[IPK_REM].DataLen == 0 ) && ( len - 36 < iTemp ) )
		{
			// Before failing for the missing remainder, sets bit 0x20 of the first TVR byte when
			// the first AIP byte has any of the bits 0x61 set.
			if( ( k_EmvData[AIP].Data[0] & 0x61 ) != 0 )
				k_EmvData[TVR].Data[0] |= 0x20;
			return -1;
		}
		
		// The key length may not exceed the room in the certificate plus the length of the
		// remainder.
		if(iTemp>(len-36+k_EmvData[IPK_REM].DataLen)  )
			return -1;
		
		// The 20-byte hash sits just before the trailer at len-21; it is saved first because the
		// remainder and exponent are then written over it.
		len = len-21;
		System.arraycopy(RecoverStr,len, ucSha1,0, 20);
		
	
		if(k_EmvData[IPK_REM].DataLen!=0)
		{
			// Writing the remainder at len-21 joins it to the key bytes that end there, so offset
			// 15 onward holds the whole issuer modulus, which the copy near the end relies on.
			System.arraycopy(k_EmvData[IPK_REM].Data, 0, RecoverStr, len, k_EmvData[IPK_REM].DataLen);
			len +=k_EmvData[IPK_REM].DataLen ;
		}

		System.arraycopy(k_EmvData[IPK_EXP].Data,0,  RecoverStr,len,k_EmvData[IPK_EXP].DataLen );
		len+= k_EmvData[IPK_EXP].DataLen;
		
		// The hash input is the recovered data from byte 1 (after the header) through the appended
		// exponent, len-1 bytes in all; old hash or trailer bytes beyond len are left out.
		byte[] tmpBuf = new byte[2048];
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy( RecoverStr,1,tmpBuf,0,len-1);
		myRsa.Hash(tmpBuf,len-1, HashBuf);
		

		if(MyHelper.memcmp(ucSha1,HashBuf, 20)!=0)
			return -1;
		
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy(RecoverStr,2,tmpBuf,0,len-2);
		// Bytes 2..5 carry the issuer identifier that CheckIssuerID compares.
		if(CheckIssuerID(tmpBuf) != 0)
			return -1;
		
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy(RecoverStr,6,tmpBuf,0,len-6);
		// Bytes 6..7 carry the certificate expiry date for CheckEXPDate.
		if(CheckEXPDate(tmpBuf) != 0)
			return -1;

		// Bytes 11 and 12 are the hash and public key algorithm indicators, and both must be 0x01.
		iTemp = RecoverStr[11];
		if(iTemp<0){
			iTemp +=256;
		}
		if(iTemp != 0x01)	return -1;
		iTemp = RecoverStr[12];
		if(iTemp<0){
			iTemp +=256;
		}
		if(iTemp!= 0x01)	return -1;
	
		
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy(RecoverStr,8,tmpBuf,0,len-8);
		// Bytes 8..10 are the certificate serial number; a hit in gl_kRevocList (return value 1)
		// rejects the key.
		if( emvCheckIssRevocList( k_EmvData[IC_AID].Data,k_EmvData[APK_ID].Data[0],tmpBuf)!= 0 
				)return -1;
			
		
		// recovered issuer keys are kept in a small ring buffer
		if( ++IPKeyID == MAX_BAK_IPK ) IPKeyID = 0;
	
		len =RecoverStr[13];
		if(len<0){
			len +=256;
		}
		// IPKeyID was advanced before this copy, so it names the slot just filled. Starting from 0
		// after InitCAPKList, successive recoveries use slots 1, 2, 3, 4, 0, 1 and so on.
		System.arraycopy( RecoverStr, (13+2), IBakPK[IPKeyID].Modul,0,len );
		IBakPK[IPKeyID].ModulLen=len;
	
		System.arraycopy( k_EmvData[IC_AID].Data,0, IBakPK[IPKeyID].RID,0,5 );
		IBakPK[IPKeyID].KeyID =k_EmvData[APK_ID].Data[0];
		
		// The exponent is kept with the modulus because RecoverICPK and SDAAuth recover with
		// IBakPK[IPKeyID].Exp.
		IBakPK[IPKeyID].ExpLen = k_EmvData[IPK_EXP].DataLen;
		MyHelper.memcpy(IBakPK[IPKeyID].Exp, k_EmvData[IPK_EXP].Data, k_EmvData[IPK_EXP].DataLen);
		
		IBakPK[IPKeyID].IpkCertLen =  k_EmvData[IPK_CERT].DataLen;
		MyHelper.memcpy(IBakPK[IPKeyID].IpkCert, k_EmvData[IPK_CERT].Data, k_EmvData[IPK_CERT].DataLen);

		RecoverIPKOK = 1;
		return 0;
	}
	
	/**
	 * Rebuilds the working revocation list for the current card. It clears gl_kRevocList, then
	 * copies in each application entry whose key index equals tag 8F and whose RID equals the
	 * first five bytes of tag 9F06. A missing tag, a null entry or a failed add ends it early,
	 * keeping the list as built so far.
	 */
	static void SetRecovCapk(){
		int ret=0;
		EMV_REVOCLIST  Revoc ;
		EMVDelAllRevocList();
		byte[] pTr = Tlv_Fci.EMVGetTLVData( (short) 0x008f );
		if( pTr == null  ) return ;
		// Tag 8F's first byte is taken unsigned so that it compares correctly with ucIndex & 0xff.
		int ucPkIndex = pTr[0];if(ucPkIndex<0)ucPkIndex +=256;
		pTr = Tlv_Fci.EMVGetTLVData((short) 0x9f06 );
		byte ucTermAid[]= pTr;
		if( pTr == null) return;

		for( int i=0; i < nAppGetRevocListNum( ); i++ )
		{
			Revoc = nAppGetRevocList( i );
			if (Revoc == null ) return ;
			if ( ucPkIndex == (Revoc.ucIndex & 0xff) && MyHelper.memcmp( ucTermAid, Revoc.ucRid, 5 )==0)
			{
				ret = EMVAddRevocList( Revoc );
				if(ret!=0) return ;
			}
		}
		
		return ;
	}
	
	
	
	/**
	 * Recovers a card public key from the certificate, remainder and exponent at the given
	 * k_EmvData indexes, using the newest issuer key in IBakPK, so RecoverIPK must have succeeded
	 * first. On success it copies the modulus into Modul and returns its length; any failure
	 * returns -9.
	 */
	static	int	RecoverICPK(int Cert ,int Rem ,int Exp ,byte[] Modul)
	{
		Log.e(null,"in RecoverICPK");
		byte RecoverStr[] = new byte[1536];
		byte	ucSha1[] = new byte[30];
		byte	HashBuf[] = new byte[30];
		SRsa myRsa = new SRsa();	
		Arrays.fill(RecoverStr, (byte)0);
		Arrays.fill(ucSha1, (byte)0);
		Arrays.fill(HashBuf, (byte)0);
		int len = 0;
		int iTemp = 0;
		
		// Only the ICPK_CERT path is cached. An IcPKModulLen of 0 or more means an earlier call in
		// this transaction, and the stored length is returned (or -9 when it is 0). Setting it to
		// 0 marks this attempt.
		if( Cert==ICPK_CERT ) {
			if(IcPKModulLen>=0) return (IcPKModulLen>0)?IcPKModulLen:-9;
			IcPKModulLen=0;
		}

		
		if(k_EmvData[Cert].DataLen==0)
			return(-9);
		if(k_EmvData[Exp].DataLen==0)
			return(-9);
		// The certificate length must equal the issuer modulus length.
		if(IBakPK[IPKeyID].ModulLen!=k_EmvData[Cert].DataLen)return -9;
		
		len = IBakPK[IPKeyID].ModulLen;
		Log.e(null,"len1 = "+len);
		myRsa.RSARecover(IBakPK[IPKeyID].Modul,len,IBakPK[IPKeyID].Exp,IBakPK[IPKeyID].ExpLen,k_EmvData[Cert].Data,RecoverStr);
		// Header 0x6A, certificate format 0x04, trailer 0xBC.
		if(RecoverStr[0]!=0x6a||RecoverStr[1]!=0x04||RecoverStr[len-1]!=(byte)0xbc)
			return(-9);	 
		
		// Byte 19 is the card key length. The certificate holds len-42 of its bytes, from offset
		// 21 up to the hash; since 21 + (len-42) = len-21, the remainder copied to len-21
		// continues the modulus. Example: a 144-byte issuer key leaves room for 102 bytes.
		iTemp = RecoverStr[19];if(iTemp<0)iTemp+= 0x100;
		if((k_EmvData[Rem].DataLen==0)&&((len-42)<iTemp))
		{
			// Before failing, sets bit 0x20 of the first TVR byte when the first AIP byte has any
			// of the bits 0x21 set.
			if((k_EmvData[AIP].Data[0]&0x21)!=0)
				k_EmvData[TVR].Data[0] |= 0x20;
			return(-9);
		}
		iTemp = RecoverStr[19];if(iTemp<0)iTemp+= 0x100;
		if( iTemp  >((len-42)+k_EmvData[Rem].DataLen)) return(-9);

		len = len-21;
		System.arraycopy(RecoverStr,len, ucSha1,0,20);
		Log.e(null,"len2 = "+len);
		
	
		if(k_EmvData[Rem].DataLen!=0)
		{
			System.arraycopy(k_EmvData[Rem].Data, 0, RecoverStr, len, k_EmvData[Rem].DataLen);
			len += k_EmvData[Rem].DataLen ;
			Log.e(null,"len5 = "+len);
		}
		System.arraycopy(k_EmvData[Exp].Data,0,  RecoverStr,len,k_EmvData[Exp].DataLen );
		len+=  k_EmvData[Exp].DataLen;
		
		Log.e(null,"len3 = "+len);
		// For the ICPK certificate, the hash also covers the static data to be authenticated
		// (TermPara.k_IcAuthData) and, when the SDA tag list is present, the two AIP bytes; a tag
		// list whose first byte is not 0x82 fails.
		if(Cert==ICPK_CERT)
		{
			System.arraycopy(TermPara.k_IcAuthData, 0,  RecoverStr, len, TermPara.k_IcAuthDataLen);
			len+=TermPara.k_IcAuthDataLen;
			
			if(k_EmvData[SDA_TAGLIST].DataLen!=0)
			{
				if(k_EmvData[SDA_TAGLIST].Data[0]!=(byte)0x82) 
					return(-9);
				
				System.arraycopy(k_EmvData[AIP].Data,0, RecoverStr, len, 2);
				len+=2;
				Log.e(null,"len4 = "+len);
			}
		}
		// The hash covers bytes 1..len-1: the header is left out, while the remainder, the
		// exponent and any appended data are included.
		byte[] tmpBuf = new byte[1024];
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy( RecoverStr,1,tmpBuf,0,len-1);
		Log.e(null,"hash len:"+(len-1));
		myRsa.Hash(tmpBuf,len-1, HashBuf);
		Log.e(null,"in RecoverICPK");
		if(MyHelper.memcmp(ucSha1, HashBuf, 20)!=0)
			return(-9);
		
	
		Arrays.fill(tmpBuf, (byte)0);
		System.arraycopy(RecoverStr,2,tmpBuf,0,len-2);
		// Bytes from offset 2 must equal the card PAN over k_EmvData[PAN].DataLen bytes.
		if( MyHelper.memcmp(tmpBuf, k_EmvData[PAN].Data, k_EmvData[PAN].DataLen)!=0 )
			return(-9);

		Arrays.fill(tmpBuf, (byte)0);
		// The expiry date sits at bytes 12..13.
		System.arraycopy(RecoverStr,12,tmpBuf,0,len-12);
		if(CheckEXPDate(tmpBuf) != 0)	

			return(-9);
		// Bytes 17 and 18, the algorithm indicators, must both be 0x01.
		iTemp = RecoverStr[17];if(iTemp<0)iTemp+= 0x100;
		if(iTemp != 0x01)	return(-9);
		
		iTemp =RecoverStr[18];if(iTemp<0)iTemp+= 0x100;
		if(iTemp!= 0x01) return(-9);
	
		iTemp = RecoverStr[19];if(iTemp<0)iTemp+= 0x100;
		// The key starts at offset 21; when there is a remainder, the bytes past len-42 come from
		// it, because it was written right after them at len-21.
		System.arraycopy(RecoverStr,21,Modul,0,iTemp);
		return(iTemp);
	}
	
	/**
	 * Runs the issuer and card key recoveries in that order and leaves the card key in IcPKModul
	 * and IcPKModulLen for DDAAuth, FDDAAuth and CDAAuth. Returns 0 on success and -9 if either
	 * step fails.
	 */
	static	int GetICPK()
	{
		int iTemp=0;
		iTemp = RecoverIPK();
		if( iTemp == 0)
		{		
			IcPKModulLen = RecoverICPK(ICPK_CERT, ICPK_REM, ICPK_EXP, IcPKModul);
			if( IcPKModulLen < 0  ) 	
				return -9;
		}
		else {
			return -9;
		}
		return(0);
	}
	
	/**
	 * Verifies the signed dynamic data in SD_APPDATA with the recovered card key. The hash input
	 * is recovered bytes 1..len-22 followed by the unpredictable number (Version 0), or by the
	 * unpredictable number, amount, currency code and card authentication related data. Returns 0
	 * when the hashes match, -9 otherwise.
	 */
	static	int FDDAAuth(int Version )
	{
		
		Log.e(null,"in FDDAAuth");    
		SRsa myRsa = new SRsa();
		byte RecoverStr[] = new byte[1024];
		int len = k_EmvData[SD_APPDATA].DataLen;
		byte	ucSha1[] = new byte[512];
		// The signed data must be exactly one card modulus long, so this also fails when GetICPK
		// has not produced a key and IcPKModulLen is not positive.
		if( len == 0 || len != IcPKModulLen ) return -9;
		byte	HashBuf[] = new byte[30];
		
		int posi = 0;

		myRsa.RSARecover(IcPKModul,IcPKModulLen,k_EmvData[ICPK_EXP].Data,k_EmvData[ICPK_EXP].DataLen,k_EmvData[SD_APPDATA].Data,ucSha1);  
		
		// Header 0x6A, format 0x05, trailer 0xBC.
		if( ucSha1[0] != 0x6a || ucSha1[1] != 0x05 || ucSha1[len-1] != (byte)0xbc) {
			
			
			return -9;
		}


		Arrays.fill(RecoverStr, (byte)0);
		// Example: a 128-byte key puts the 20-byte hash at 107..126. Bytes 1..106 (106 bytes)
		// start the hash input, and the 4 unpredictable-number bytes bring posi to 110 for Version
		// 0.
		len -=21;
		System.arraycopy(ucSha1, len, HashBuf, 0,20);
	
		System.arraycopy(ucSha1, 1, RecoverStr,0, len-1);
	
		posi+=  len -1;
		if(Version==0)
		{
			if(k_EmvData[UNPRE_NUM].DataLen==0)  return -9;
			System.arraycopy(k_EmvData[UNPRE_NUM].Data,0, RecoverStr, posi, 4);
			posi +=4;
		}
		else
		{
			// Every extra element must be present; the first three are copied at fixed sizes of 4,
			// 6 and 2 bytes, whatever their DataLen.
			if(	    (k_EmvData[UNPRE_NUM].DataLen==0)
					||(k_EmvData[AMT_NUM].DataLen==0)
					||(k_EmvData[TCURR_CODE].DataLen==0)
					||(k_EmvData[CARDAUTH_RELDATA].DataLen==0))
				return -9;

			System.arraycopy(k_EmvData[UNPRE_NUM].Data,0,RecoverStr,posi , 4);
			posi +=4;
		
			System.arraycopy(k_EmvData[AMT_NUM].Data, 0,  RecoverStr,posi, 6);
			posi +=6;

			System.arraycopy(k_EmvData[TCURR_CODE].Data,0, RecoverStr, posi,2);
			posi +=2;

			System.arraycopy(k_EmvData[CARDAUTH_RELDATA].Data, 0,  RecoverStr,posi,k_EmvData[CARDAUTH_RELDATA].DataLen);
			posi += k_EmvData[CARDAUTH_RELDATA].DataLen;
		}
	
		// ucSha1 held the recovered block but is reused here for the computed hash, while HashBuf
		// keeps the card's copy.
		myRsa.Hash(RecoverStr,posi, ucSha1);

		if( MyHelper.memcmp(ucSha1,HashBuf,20) != 0 ) return -9;
		
		return 0;
	}
	
	/**
	 * Resets the issuer key ring and every CA key slot, then loads the CA keys from BwemvCAPK.dat
	 * on external storage. An empty file is replaced by MAX_KEY_NUM zeroed records (64*290 = 18560
	 * bytes). Returns 0, or -12 as soon as a loaded key is found expired.
	 */
	static int InitCAPKList()
	{
		
		int posi = 0;
		int i;
		byte[] buff=new byte[8];
		
		// With IPKeyID reset, the next recovered issuer key goes to slot 1.
		IPKeyID=0;
		MyHelper.memcpy( buff, TermPara.pSpTime, 6 );
		
		if( IBakPK == null ) IBakPK = new ISSUER_PKEY[MAX_BAK_IPK];
		for( i=0;i<MAX_BAK_IPK; i++ ) {
			if( IBakPK[i]== null) IBakPK[i] = new ISSUER_PKEY();
			IBakPK[i].ModulLen = 0;
			IBakPK[i].IpkCertLen=0;
			IBakPK[i].ExpLen=0;

		}
		// Slot objects are created once and only cleared afterwards, so references handed out by
		// EMVGetCAPK keep pointing at the same slots across reloads.
		if( CAPKList == null ) {
			CAPKList= new EMV_CAPK[MAX_KEY_NUM];
			for( i=0;i<MAX_KEY_NUM; i++ ) {
				CAPKList[i] = new EMV_CAPK( );
			}
		}
		for( i=0; i<MAX_KEY_NUM; i++ )	{
			Arrays.fill( CAPKList[i].ExpDate, (byte) 0);
			Arrays.fill( CAPKList[i].RID, (byte) 0);
			Arrays.fill( CAPKList[i].CheckSum, (byte) 0);
			Arrays.fill( CAPKList[i].Modul, (byte) 0);
			Arrays.fill( CAPKList[i].Exponent, (byte) 0);
			CAPKList[i].ExponentLen = 0;
			CAPKList[i].KeyID = 0;
			CAPKList[i].ModulLen = 0;
			CAPKList[i].ArithInd = 0;
		}
		
		FileService fd = new FileService( );
		int len,iTemp;
		fd.open( Environment.getExternalStorageDirectory().getPath()+"/BwemvCAPK.dat", "rw" );
		byte pBuf[] = null;
		if( fd.size( ) > 0 )
		{
			len = (int) fd.size( );
			pBuf = fd.read(len);
			fd.close();
			posi=0;
			// record layout: RID(5) KeyID HashInd ArithInd ModulLen(4, big endian) Modul(248)
			// ExponentLen(4, big endian) Exponent(3) ExpDate(3) CheckSum(20)
			for( i=0; i<pBuf.length/SIZE_EMV_CAPK; i++ ) {
				// Records are read in sequence, with posi advancing 290 bytes per record; a file
				// whose size is not a whole multiple of 290 has its trailing part ignored.
				System.arraycopy(pBuf,posi,CAPKList[i].RID,0,5);posi+=5;
				CAPKList[i].KeyID = pBuf[posi] ; posi +=1;
				CAPKList[i].HashInd = pBuf[posi] ; posi +=1;
				CAPKList[i].ArithInd = pBuf[posi] ; posi +=1;

				// The four length bytes are combined high byte first, each made unsigned: 00 00 00
				// F8 gives 248.
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<24;
				CAPKList[i].ModulLen = iTemp ; 
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<16;
				CAPKList[i].ModulLen += iTemp ;
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<8;
				CAPKList[i].ModulLen += iTemp ; 
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				CAPKList[i].ModulLen += iTemp ; 
				posi +=1;
				
				System.arraycopy(pBuf,posi,CAPKList[i].Modul,0,248);
				posi+=248;
				
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<24;
				CAPKList[i].ExponentLen = iTemp ; 
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<16;
				CAPKList[i].ExponentLen += iTemp ;
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				iTemp=iTemp<<8;
				CAPKList[i].ExponentLen += iTemp ; 
				posi +=1;
				iTemp=pBuf[posi] ;
				if(iTemp<0)iTemp +=256;
				CAPKList[i].ExponentLen += iTemp ; 
				posi +=1;
				
				System.arraycopy(pBuf, posi, CAPKList[i].Exponent, 0, 3); posi+=3;
				System.arraycopy(pBuf, posi, CAPKList[i].ExpDate, 0, 3); posi+=3;
				System.arraycopy(pBuf, posi, CAPKList[i].CheckSum, 0, 20); posi+=20;
				
				// As in EMVAddCAPK: a key whose checksum no longer matches is not loaded.
				if( CAPKList[i].ModulLen != 0 && !CheckSumMatches( CAPKList[i] ) )
					CAPKList[i].ModulLen = 0;
				
				// The expiry check uses the first three bytes of pSpTime. When the unsigned first
				// of them is under 80, a key whose signed ExpDate[0] is 80 or more, or whose
				// ExpDate is below those bytes, makes the method return -12 at once, leaving later
				// records unread.
				if( CAPKList[i].ModulLen != 0 ) {
					
					iTemp=buff[0];
					if ( iTemp< 0 ){
						iTemp += 256;
					}
					if ( iTemp < 80 )
					{
						iTemp = CAPKList[i].ExpDate[0];
						if ( iTemp < 0 )
						{
							iTemp += 256;
						}
						if ( CAPKList[i].ExpDate[0] >= 80 )
							return  -12;
						if ( MyHelper.memcmp(buff, CAPKList[i].ExpDate,3) > 0 ) 
							return  -12;
					}
				}
			}
			return 0;	
		}
		
		// With no stored keys, the file is created as MAX_KEY_NUM zeroed records so that
		// EMVAddCAPK and EMVDelCAPK can seek to any slot.
		pBuf = new byte[ SIZE_EMV_CAPK*MAX_KEY_NUM];
		Arrays.fill(pBuf, (byte) 0);
		fd.write(pBuf, pBuf.length);
		fd.close( );
		return(0);
	};
	
	/** Whether the key's checksum is the SHA-1 of its RID, index, modulus and exponent. */
	static boolean CheckSumMatches( EMV_CAPK capk )
	{
		SRsa myRsa = new SRsa();
		byte 	ucSha1[] = new byte[20];
		byte[]	buff= new byte[500];
		MyHelper.memcpy( buff, capk.RID, 5 );
		buff[5] = capk.KeyID;
		int len=0;
		len =6;
		System.arraycopy(capk.Modul,0,buff,len,capk.ModulLen);
		len+=capk.ModulLen ;
		System.arraycopy(capk.Exponent,0,buff,len,capk.ExponentLen);
		len+=capk.ExponentLen ;
		myRsa.Hash( buff, len, ucSha1 );

		return MyHelper.memcmp( capk.CheckSum, ucSha1, 20 ) == 0;
	}

	/**
	 * Stores a CA key. A checksum mismatch returns -15; otherwise the key replaces the slot with
	 * the same RID and index, or else takes the first empty slot, and -18 comes back when all 64
	 * slots are used. The slot is updated in memory and its 290-byte record is rewritten at offset
	 * i*SIZE_EMV_CAPK, so slot 3 lands at byte 870.
	 */
	static	int EMVAddCAPK( EMV_CAPK capk )
	{
		byte[]	buff= new byte[500];
		int i;
		int posi;
		if( !CheckSumMatches( capk ) )
			return -15;
		for( i=0; i<MAX_KEY_NUM; i++ )
		{
			if( CAPKList[i].KeyID==capk.KeyID 
					&& MyHelper.memcmp( CAPKList[i].RID, capk.RID, 5 )==0 )
				break;
		}

		if( i == MAX_KEY_NUM )
		{
			for( i=0; i<MAX_KEY_NUM; i++ )
			{
				if( CAPKList[i].ModulLen == 0 )	break;
			}
			if( i == MAX_KEY_NUM)	return( -18 );
		}
		
		System.arraycopy(capk.RID,0,CAPKList[i].RID,0,5);
		CAPKList[i].KeyID   = capk.KeyID;
		CAPKList[i].HashInd = capk.HashInd;
		CAPKList[i].ArithInd= capk.ArithInd;
		CAPKList[i].ModulLen= capk.ModulLen;
		System.arraycopy(capk.Modul,0, CAPKList[i].Modul, 0, 248);
		CAPKList[i].ExponentLen =capk.ExponentLen;
		System.arraycopy( capk.Exponent, 0, CAPKList[i].Exponent, 0, 3);
		System.arraycopy( capk.ExpDate, 0, CAPKList[i].ExpDate, 0, 3);
		System.arraycopy(capk.CheckSum,0 ,  CAPKList[i].CheckSum,0,20);


		FileService fd = new FileService( );
		
		
		fd.open( Environment.getExternalStorageDirectory().getPath()+"/BwemvCAPK.dat", "rw" );
		fd.seek( i* SIZE_EMV_CAPK );

		
		
		// The record encoding mirrors the parsing in InitCAPKList, with lengths written as four
		// bytes high byte first, so 248 becomes 00 00 00 F8.
		Arrays.fill(buff, (byte) 0);
		posi=0;
		System.arraycopy(capk.RID,0,buff,posi,5);
		posi +=5;

		buff[posi] =capk.KeyID;
		posi +=1;
		buff[posi] =capk.HashInd;
		posi +=1;
		buff[posi] =capk.ArithInd;
		posi +=1;

		buff[posi] =(byte)( capk.ModulLen >>24 );
		posi +=1;
		buff[posi] =(byte)( capk.ModulLen >>16 );
		posi +=1;
		buff[posi] =(byte)( capk.ModulLen >>8 );
		posi +=1;
		buff[posi] =(byte)( capk.ModulLen >>0 );
		posi +=1;
		
		System.arraycopy(capk.Modul,0,buff,posi,248);
		posi +=248;
		
		buff[posi] =(byte)( capk.ExponentLen >>24 );
		posi +=1;
		buff[posi] =(byte)( capk.ExponentLen >>16 );
		posi +=1;
		buff[posi] =(byte)( capk.ExponentLen >>8 );
		posi +=1;
		buff[posi] =(byte)( capk.ExponentLen >>0 );
		posi +=1;
		
		System.arraycopy( capk.Exponent, 0, buff, posi, 3 );posi +=3;
		System.arraycopy( capk.ExpDate, 0, buff, posi, 3 );posi +=3;
		System.arraycopy( capk.CheckSum, 0, buff, posi, 20 );posi +=20;

		fd.write(buff,posi);
		fd.close();
		return(0);		
	}
	
	/**
	 * Returns the slot object itself rather than a copy, so the caller sees later changes to that
	 * slot; returns null for an index out of range or an empty slot.
	 */
	EMV_CAPK EMVGetCAPK( int Index ) {
		if( Index<0||Index>= MAX_KEY_NUM ) return null;
		if( CAPKList[Index].ModulLen==0 )	return null;
		
		return CAPKList[Index];
	}
	
	/**
	 * Finds the slot with the given index and RID (-16 if there is none) and zeroes its file
	 * record. CAPKList[i] is not changed here; the zeroed record takes effect when InitCAPKList
	 * next reads the file.
	 */
	static int EMVDelCAPK( byte KeyID, byte[] RID ){
		int	i;

		for( i=0; i<MAX_KEY_NUM; i++ )
		{
			if( CAPKList[i].KeyID==KeyID && MyHelper.memcmp( CAPKList[i].RID, RID, 5 )==0 )
				break;
		}
		
		if( i == MAX_KEY_NUM )	return( -16 );


		FileService fd = new FileService();
		fd.open( Environment.getExternalStorageDirectory().getPath()+"/BwemvCAPK.dat", "rw" );
		fd.seek( i* SIZE_EMV_CAPK );
		
		byte buf[] = new byte[SIZE_EMV_CAPK];
		Arrays.fill( buf, (byte) 0);
		fd.write(buf, SIZE_EMV_CAPK );
		fd.close();
		return(0);
	}
	
	
	/**
	 * Checks the loaded keys against the first three bytes of pSpTime. For the first expired key
	 * it writes that key's RID into RID, which needs at least five bytes, and returns -12; it
	 * returns -1 when no key is expired. No key is checked when the unsigned first time byte is 80
	 * or more.
	 */
	int	EMVCheckCAPK( byte[] RID ){
		int	i,iTemp;
		
		byte[]		buff= new byte[8];
		MyHelper.memcpy( buff, TermPara.pSpTime, 6 );

		for( i=0; i<MAX_KEY_NUM; i++ )
		{
			if( CAPKList[i].ModulLen != 0 ) {
				iTemp=buff[0];
				if ( iTemp< 0 ){
					iTemp += 256;
				}
				if ( iTemp < 80 )
				{
					iTemp = CAPKList[i].ExpDate[0];
					if ( iTemp < 0 )
					{
						iTemp += 256;
					}
					// expired key: report its RID
					if ( iTemp >= 80 || MyHelper.memcmp(buff, CAPKList[i].ExpDate,3) > 0 )
					{
						MyHelper.memcpy( RID, CAPKList[i].RID, 5 );
						return( -12 );
					}
				}
			}
		}
		return(-1);
	}
	
	/**
	 * Returns 1 when the RID, the key index and the three-byte certificate serial all match one of
	 * the first gl_kRevocListNum entries; returns 0 otherwise, or when either array is null.
	 */
	static	int  emvCheckIssRevocList( byte[] pRid, byte ucIndex, byte[] pCertSn )
	{
		int i;
		
		if( pCertSn==null || pRid==null )	return( 0 );
		
		Log.e(null,"gl_kRevocListNum="+gl_kRevocListNum);
		for( i=0; i<gl_kRevocListNum; i++ ) {
			Log.e(null,"gl_kRevocList[i].ucIndex="+gl_kRevocList[i].ucIndex);
			if( ucIndex==gl_kRevocList[i].ucIndex
					&& MyHelper.memcmp( pRid, gl_kRevocList[i].ucRid, 5 )==0
					&& MyHelper.memcmp( pCertSn, gl_kRevocList[i].ucCertSn, 3 )==0 )
			{
				return 1;
			}
		}	
		return( 0 );
	}

	
	
	
	/**
	 * Allocates gl_kRevocList on first use, then zeroes every entry and the count; the same entry
	 * objects are reused on later calls.
	 */
	static void vInitRevocList( ) {
		int i;
		
		gl_kRevocListNum =0;
		if( gl_kRevocList == null ) {
			gl_kRevocList = new EMV_REVOCLIST[ MAX_REVOCLIST_NUM ];
		}
		for( i=0; i < MAX_REVOCLIST_NUM; i++ ) {
			if( gl_kRevocList[i] ==null ) {
				gl_kRevocList[i] = new EMV_REVOCLIST( );
			}
			Arrays.fill(gl_kRevocList[i].ucCertSn, (byte)0);
			Arrays.fill(gl_kRevocList[i].ucRid, (byte)0);
			gl_kRevocList[i].ucIndex = 0;
		}
	}
	

	/**
	 * Parses a nine-byte entry from buf, laid out as RID(5), key index(1), serial(3). When opCode
	 * is 1 it deletes that entry from the application list; otherwise it adds the entry or updates
	 * its serial. Always returns 0, whatever the add or delete returned.
	 */
	static	int UpdateIPKRevoke( byte[] buf,int opCode)
	{
		int i;
		
		EMV_REVOCLIST	 msgStruct = new EMV_REVOCLIST();
		Arrays.fill(msgStruct.ucCertSn, (byte)0);
		Arrays.fill(msgStruct.ucRid, (byte)0);
		msgStruct.ucIndex = 0;
		i = 0;

		System.arraycopy(buf,i,msgStruct.ucRid,0,5);i +=5;
		
		msgStruct.ucIndex =buf[i] ;
		i +=1;
		
		
		System.arraycopy(buf,i,msgStruct.ucCertSn ,0 ,3);
		i +=3;
		
		if(opCode == 1){
			AppDelRevocList(msgStruct.ucIndex, msgStruct.ucRid);
		} else {
			AppAddRevocList(msgStruct);
		}
		return 0;
	}
	
	/**
	 * Copies the first 36 built-in keys into CAPKList and the key file through EMVAddCAPK and
	 * ignores each result, so a key with a bad checksum (-15) or no free slot (-18) is skipped
	 * without notice. Needs CapKeyInitial and InitCAPKList to have run first.
	 */
	static void LoadAllKeys()
	{
		int KEY_NUM=36;
		int i;
		for(i=0; i<KEY_NUM; i++) {
			EMVAddCAPK(AllEmvKey[i].key);
		}
	}

	static int nAppGetRevocListNum( )
	{
		return gl_AppRevocListNum;
	}
	


	/**
	 * Allocates gl_AppRevocList on first use, then zeroes all MAX_APP_REVOCLIST_NUM entries and
	 * the count.
	 */
	static void vInitAppRevocList( ) {
		int i;
		
		gl_AppRevocListNum =0;
		if( gl_AppRevocList == null ) {
			gl_AppRevocList = new EMV_REVOCLIST[ MAX_APP_REVOCLIST_NUM ];
		}
		for( i=0; i < MAX_APP_REVOCLIST_NUM; i++ ) {
			if( gl_AppRevocList[i] ==null ) {
				gl_AppRevocList[i] = new EMV_REVOCLIST( );
			}
			Arrays.fill(gl_AppRevocList[i].ucCertSn, (byte)0);
			Arrays.fill(gl_AppRevocList[i].ucRid, (byte)0);
			gl_AppRevocList[i].ucIndex = 0;
		}
	}
	
	
	/**
	 * Returns entry nNo of the packed application list, or null when nNo is at or beyond the
	 * count.
	 */
	static EMV_REVOCLIST nAppGetRevocList( int nNo )
	{
		if ( nNo >= gl_AppRevocListNum || gl_AppRevocListNum == 0 )
			return null;
		
		return gl_AppRevocList[nNo];
	}
	
	
	/**
	 * Updates the serial of an existing entry with the same index and RID, or else appends at
	 * index gl_AppRevocListNum. Returns -18 when all 120 entries are in use and -9 for a null
	 * argument.
	 */
	static int AppAddRevocList( EMV_REVOCLIST pRevocList )
	{
		int	i;
		
		if ( pRevocList == null )	return( -9 );
		
		for( i=0; gl_AppRevocListNum != 0 && i<gl_AppRevocListNum; i++ )
		{
			if( pRevocList.ucIndex==gl_AppRevocList[i].ucIndex
					&& MyHelper.memcmp( pRevocList.ucRid, gl_AppRevocList[i].ucRid, 5 )==0 )
			{
				// existing entry: only the certificate serial number is updated
				MyHelper.memcpy( gl_AppRevocList[i].ucCertSn, pRevocList.ucCertSn, 3 );
				return( 0 );
			}
		}
		
		// The loop leaves i equal to the count when nothing matched, so i is the append position.
		if( i == gl_AppRevocListNum && i == MAX_APP_REVOCLIST_NUM )
			return( -18 );
		
		Arrays.fill(gl_AppRevocList[i].ucCertSn, (byte)0);
		Arrays.fill(gl_AppRevocList[i].ucRid, (byte)0);
	
		System.arraycopy(pRevocList.ucCertSn,0, gl_AppRevocList[i].ucCertSn,0, 3);
		System.arraycopy(pRevocList.ucRid,0,gl_AppRevocList[i].ucRid,0,5);
		gl_AppRevocList[i].ucIndex = pRevocList.ucIndex;
		gl_AppRevocListNum ++;
		
		return( 0 );	
	}
	
	
	/**
	 * Removes the entry with the given index and RID by shifting every later entry down one place;
	 * the last used slot keeps its old contents but falls outside the count. Returns 0, or -9 when
	 * nothing matches or the RID is null.
	 */
	static int AppDelRevocList( byte ucIndex, byte[] pucRID )
	{
		int i, j;
		
		if ( pucRID == null )	return( -9 );
		
		for( i=0; i<gl_AppRevocListNum; i++ )
		{
			if( ucIndex==gl_AppRevocList[i].ucIndex  && MyHelper.memcmp( pucRID,  gl_AppRevocList[i].ucRid, 5 )==0)
			{
				Arrays.fill(gl_AppRevocList[i].ucCertSn, (byte)0);
				Arrays.fill(gl_AppRevocList[i].ucRid, (byte)0);
				gl_AppRevocList[i].ucIndex = 0;
				for ( j = i; j < gl_AppRevocListNum - 1; j++ )
				{
					Arrays.fill(gl_AppRevocList[j].ucCertSn, (byte)0);
					Arrays.fill(gl_AppRevocList[j].ucRid, (byte)0);
					gl_AppRevocList[j].ucIndex = 0;
					System.arraycopy(gl_AppRevocList[j+1].ucCertSn,0, gl_AppRevocList[j].ucCertSn,0, 3);
					System.arraycopy(gl_AppRevocList[j+1].ucRid,0,gl_AppRevocList[j].ucRid,0,5);
					gl_AppRevocList[j].ucIndex = gl_AppRevocList[j+1].ucIndex;
				}
				
				gl_AppRevocListNum --;
				
				return( 0 );
			}
		}
		
		return( -9 );	
	}
	

	
	/**
	 * Zeroes every entry of the working list; gl_kRevocListNum is not changed here.
	 */
	static void EMVDelAllRevocList()
	{
		int i;
		for( i=0; i<MAX_REVOCLIST_NUM; i++ )
		{
			Arrays.fill(gl_kRevocList[i].ucCertSn, (byte)0);
			Arrays.fill(gl_kRevocList[i].ucRid, (byte)0);
			gl_kRevocList[i].ucIndex = 0;
		}
		return;
	}

	
	/**
	 * Updates the serial of a matching entry in the working list, or else appends one at
	 * gl_kRevocListNum and raises the count.
	 */
	static int EMVAddRevocList( EMV_REVOCLIST pRevocList )
	{
		int	i;

		for( i =0; i < gl_kRevocListNum; i++ )
		{
			if( pRevocList.ucIndex == gl_kRevocList[i].ucIndex
					&& MyHelper.memcmp( pRevocList.ucRid , gl_kRevocList[i].ucRid, 5 )==0 )
			{
				MyHelper.memcpy( gl_kRevocList[i].ucCertSn, pRevocList.ucCertSn, 3 );
				return( 0 );
			}
		}
		
		if( gl_kRevocListNum > 0 && i == gl_kRevocListNum && i == MAX_REVOCLIST_NUM )
			return( -18 );

		MyHelper.memcpy( gl_kRevocList[i].ucCertSn, pRevocList.ucCertSn, 3 );
		MyHelper.memcpy( gl_kRevocList[i].ucRid, pRevocList.ucRid, 5 );
		gl_kRevocList[i].ucIndex = pRevocList.ucIndex ;
		gl_kRevocListNum++;
		
		return( 0 );
	}
	
	
	/**
	 * Deletes a working-list entry by shifting the later entries down; returns -9 when it is not
	 * found.
	 */
	static int EMVDelRevocList( byte ucIndex, byte[] pucRID )
	{
		int i, j;
		
		for( i =0; i < gl_kRevocListNum; i++ )
		{
			if( ucIndex ==gl_kRevocList[i].ucIndex
					&& MyHelper.memcmp( pucRID, gl_kRevocList[i].ucRid, 5 )==0 )
				break;
		}
		
		if( i == gl_kRevocListNum )
			return( -9 );
		
		for ( j = i; j < gl_kRevocListNum - 1; j++ )
		{
			Arrays.fill(gl_kRevocList[j].ucCertSn, (byte)0);
			Arrays.fill(gl_kRevocList[j].ucRid, (byte)0);
			gl_kRevocList[j].ucIndex = 0;
			System.arraycopy(gl_kRevocList[j+1].ucCertSn,0, gl_kRevocList[j].ucCertSn,0, 3);
			System.arraycopy(gl_kRevocList[j+1].ucRid,0,gl_kRevocList[j].ucRid,0,5);
			gl_kRevocList[j].ucIndex = gl_kRevocList[j+1].ucIndex;
		}
		gl_kRevocListNum--;

		return( 0 );
	}
	
	
	
	/**
	 * Runs dynamic data authentication with the card. It builds the internal authenticate data
	 * from the card's DDOL, or from the selected application's default DDOL when the card has
	 * none, and sends it through PosIcc when mode is 1 and through PosPicc otherwise. It then
	 * recovers the signed dynamic data with the card key, checks its hash, and on success stores
	 * the card's dynamic number in IC_DYNUM. Returns 0, a negative DOL or command result, -4 for a
	 * malformed response, or -9.
	 */
	static	int	DDAAuth(int mode ){
		SRsa myRsa = new SRsa();
		byte[]	ucData = new byte[256];
		byte[]	RecoverStr = new byte[512];
		byte  	HashBuf[]= new byte[30];
		byte  	ucSha1[]= new byte[30];
		byte 	temp[]= new byte[1024];
		
		byte[]	sw= new byte[2];
		int 	ret,len, dataLen;
		// the DDOL must contain the unpredictable number (9F37)
		if( k_EmvData[DDOL].DataLen != 0 ) {
			if( Tlv_Fci.SearchTLV( 1, (short) 0x9f37, k_EmvData[DDOL].Data, k_EmvData[DDOL].DataLen ) == null )
				return -9;
			dataLen = Tlv_Fci.ProcDOL( 0, mode, k_EmvData[DDOL].Data, k_EmvData[DDOL].DataLen, ucData );
		} else {
			// The default DDOL is stored with a length prefix: dDOL[0] holds the byte count and
			// the DOL itself follows from dDOL[1].
			if( AppList.k_AppList[AppList.k_SelAppNo].dDOL[0]==0 )	return( -9 );
			System.arraycopy(AppList.k_AppList[AppList.k_SelAppNo].dDOL,1,temp,0,AppList.k_AppList[AppList.k_SelAppNo].dDOL[0]);
			if( Tlv_Fci.SearchTLV( 1, (short) 0x9f37,temp, AppList.k_AppList[AppList.k_SelAppNo].dDOL[0] )==null )	return -9;
			System.arraycopy(AppList.k_AppList[AppList.k_SelAppNo].dDOL,1,temp,0,AppList.k_AppList[AppList.k_SelAppNo].dDOL[0]);
			dataLen = Tlv_Fci.ProcDOL( 0, mode, temp,
					AppList.k_AppList[AppList.k_SelAppNo].dDOL[0], ucData );
		}
		if( dataLen < 0 )	return dataLen;
		
		{
			if( mode==1 )
				ret=PosIcc.IccInteralAuth( ucData, dataLen, RecoverStr, sw);
			else
				ret=PosPicc.PiccInteralAuth( ucData, dataLen, RecoverStr,sw );
			
			if( ret<0 )
				return( ret);


			// The response must be well-formed TLV that starts with template 80, whose value is
			// the signed data, or template 77, whose signed data is read back from SD_APPDATA
			// after AnalyseTLV.
			if( Tlv_Fci.CheckTLV( RecoverStr, ret )!= 0 ) return -4;
			if( RecoverStr[0]!=(byte)0x80 &&  RecoverStr[0]!=(byte)0x77 )	return -4;
			
			if (RecoverStr[0]==(byte)0x80 )
			{
				byte []datap;
				datap=Tlv_Fci.SearchTLV( 0, (short) 0x0080, RecoverStr, ret );
				if(datap==null)  return -4;
				
				
				len=datap.length;
				
				
				MyHelper.memcpy(k_EmvData[SD_APPDATA].Data, datap, len);
				k_EmvData[SD_APPDATA].DataLen = len;
			} else {
				Tlv_Fci.AnalyseTLV(RecoverStr,ret, 0);
				len =k_EmvData[SD_APPDATA].DataLen;
			}
			
			// Empty signed data, or a single zero byte, counts as missing.
			if( (len==0) || ((len==1)&&(k_EmvData[SD_APPDATA].Data[0]==0)) )
				return( -4);
			

			if(len != IcPKModulLen) return -9;	

			myRsa.RSARecover(IcPKModul,IcPKModulLen,k_EmvData[ICPK_EXP].Data,k_EmvData[ICPK_EXP].DataLen,k_EmvData[SD_APPDATA].Data,RecoverStr);
			
			
			if( RecoverStr[0] != 0x6a || RecoverStr[1] != 0x05 || RecoverStr[len-1] != (byte)0xbc) {
				return -9;
			}
			// Example: with a 128-byte key the hash sits at 107..126. Writing 4 DDOL data bytes
			// from 107 makes len 111, so the hash input is bytes 1..110.
			len -=21;
			System.arraycopy(RecoverStr, len, HashBuf, 0,20); 
			System.arraycopy(ucData,0,RecoverStr,len, dataLen);
			len +=dataLen;
			

			byte[] tmpBuf = new byte[1024];
			Arrays.fill(tmpBuf, (byte)0);
			System.arraycopy( RecoverStr,1,tmpBuf,0,len-1);
			myRsa.Hash(tmpBuf,len-1, ucSha1);
			
				
			
			if(MyHelper.memcmp(ucSha1,HashBuf,20)!=0){
				return -9;
			}

			// Byte 4 is the dynamic number length, allowed from 0 to 8; the number itself starts
			// at byte 5.
			if( RecoverStr[4] < 0 || RecoverStr[4] > 8 )	{
				return -9;
			}
			k_EmvData[IC_DYNUM].DataLen = RecoverStr[4];
			System.arraycopy(RecoverStr,5,k_EmvData[IC_DYNUM].Data,0,RecoverStr[4]);
			
		
			
			return( 0 );
		}
	}
	
	/**
	 * Verifies the signed static application data in SS_APPDATA with the issuer key from
	 * RecoverIPK. The block must have format 0x03, and its hash covers recovered bytes 1..len-22
	 * plus the static data to be authenticated and, with a tag list of 82, the AIP. On success the
	 * two-byte data authentication code from bytes 3..4 goes into DAUTH_CODE; failures return
	 * RecoverIPK's -1 or -9.
	 */
	static	int	SDAAuth(){
		SRsa myRsa = new SRsa();
		byte RecoverStr[] = new byte[1536];
		byte	ucSha1[] = new byte[30];
		byte	HashBuf[] = new byte[30];
		byte 	temp[]= new byte[1024];
		int len=0;
		if(k_EmvData[SS_APPDATA].DataLen==0)
			return(-9);

		int iRet=0;
		iRet = RecoverIPK();
		if(iRet!=0)
			return(iRet);

		if(IBakPK[IPKeyID].ModulLen!=k_EmvData[SS_APPDATA].DataLen)
			return(-9);


			len = IBakPK[IPKeyID].ModulLen;
			
			myRsa.RSARecover(IBakPK[IPKeyID].Modul,len,IBakPK[IPKeyID].Exp,IBakPK[IPKeyID].ExpLen,k_EmvData[SS_APPDATA].Data,RecoverStr);


			if(RecoverStr[0]!=0x6a||RecoverStr[1]!=0x03||RecoverStr[len-1]!=(byte)0xbc)
				return(-9);

			len = len-21;
			System.arraycopy(RecoverStr,len, ucSha1,0,20);

			System.arraycopy(TermPara.k_IcAuthData,0,RecoverStr,len, TermPara.k_IcAuthDataLen);
			len += TermPara.k_IcAuthDataLen;
			
			if( k_EmvData[SDA_TAGLIST].DataLen != 0 )
			{
				if( k_EmvData[SDA_TAGLIST].Data[0] != (byte)0x82 ) return -9;
				System.arraycopy(k_EmvData[AIP].Data,0,RecoverStr,len, 2);
				len +=2;
			}


			System.arraycopy(RecoverStr,1,temp,0,len-1);
			myRsa.Hash(temp,len-1, HashBuf);

			if(MyHelper.memcmp(HashBuf,ucSha1,20)!=0) return -9;

			k_EmvData[DAUTH_CODE].DataLen = 2;
			System.arraycopy(RecoverStr,3,k_EmvData[DAUTH_CODE].Data,0,2); 
		
			return(0);
	}

	
	/**
	 * Verifies a combined signature. The block recovered from SD_APPDATA must have format 0x05,
	 * and its cryptogram information byte must equal CID; a different value is written into CID
	 * and -30 is returned. The method then stores the dynamic number, the 8-byte AC and the
	 * 20-byte hash (kept in TC), checks the block hash with the unpredictable number appended, and
	 * finally checks that the hash of CDAData equals the stored 20 bytes.
	 */
	static	int CDAAuth(byte[] CDAData, int CDADataLen)
	{
		SRsa myRsa = new SRsa();
		
		byte[]	ucData = new byte[512];
		byte	ucSha1[] = new byte[30];
		byte	HashBuf[] = new byte[30];
		byte 	temp[]= new byte[1024];
		int len = k_EmvData[SD_APPDATA].DataLen;
		int i;

		if( k_EmvData[SD_APPDATA].DataLen != IcPKModulLen ) return( -9 );
		myRsa.RSARecover(IcPKModul,IcPKModulLen,k_EmvData[ICPK_EXP].Data,k_EmvData[ICPK_EXP].DataLen,k_EmvData[SD_APPDATA].Data,ucData);

		if( ucData[0] != 0x6a || ucData[1] != 0x05 || ucData[IcPKModulLen-1] != (byte)0xbc )
			return( -9 );
		if( ucData[4] < 0 || ucData[4] > 8 )
			return( -9 );
		// Layout after a dynamic number of length L (from byte 4): CID at 5+L, AC at 6+L..13+L,
		// and the transaction data hash at 14+L..33+L. Example: L=8 gives CID at 13, the AC at
		// 14..21 and the hash at 22..41.
		i= ucData[4] + 5;
		if( ucData[i] != k_EmvData[CID].Data[0] )
		{
			k_EmvData[CID].Data[0] = ucData[i];
			return( -30 );
		}
		
		k_EmvData[IC_DYNUM].DataLen = ucData[4];
		System.arraycopy(ucData,5,k_EmvData[IC_DYNUM].Data,0,ucData[4]);

		System.arraycopy(ucData,i+1,k_EmvData[AC].Data,0,8);
		k_EmvData[AC].DataLen = 8;	
		System.arraycopy(ucData,i+9,k_EmvData[TC].Data,0,20);
		k_EmvData[TC].DataLen = 20;

		// With the block hash at len..len+19, the 4-byte unpredictable number is written at len,
		// so the hash input is bytes 1..len+3, which is len+3 bytes.
		len =IcPKModulLen - 21;
		System.arraycopy(ucData, len, HashBuf , 0, 20);
		
		System.arraycopy(k_EmvData[UNPRE_NUM].Data,0,ucData,len,4);  
		
		System.arraycopy(ucData,1, temp, 0, len+3);
		myRsa.Hash(temp,len+3, ucSha1);
		if(MyHelper.memcmp(HashBuf,ucSha1,20)!=0) return( -9 );	
		myRsa.Hash(CDAData,CDADataLen, ucSha1);
		if(MyHelper.memcmp(ucSha1,k_EmvData[TC].Data,20)!=0) return( -9 );	
		return( 0 );
	}	
	

	
	/**
	 * Parses a CA key message laid out as RID(5), index, hash and algorithm indicators, a one-byte
	 * modulus length, the modulus (248), a one-byte exponent length, the exponent (3) and the
	 * checksum (20); that is 283 bytes, with one-byte lengths where the file records use four. A
	 * bad checksum returns -70021 or -70020 depending on TermPara.TermInfo.bActionRequired;
	 * otherwise the key is deleted when opCode is 1 or added, and any add error is passed back.
	 */
	static int UpdateCAPK(byte[] buf,int opCode )
	{
		int i, ret;
		EMV_CAPK capk = new EMV_CAPK();
		EMV_CAPK	msgCAPK = new EMV_CAPK();

		i = 0;
		System.arraycopy(buf,i, msgCAPK.RID,0,5);i +=5;
		
		
		msgCAPK.KeyID =buf[i] ;
		i +=1;
		msgCAPK.HashInd =buf[i] ;
		i +=1;
		msgCAPK.ArithInd =buf[i] ;
		i +=1;
		msgCAPK.ModulLen =buf[i] ;
		if(msgCAPK.ModulLen<0)msgCAPK.ModulLen +=256;
		i +=1;
		
		System.arraycopy(buf,i,msgCAPK.Modul,0,248);
		i +=248;
		
		
		msgCAPK.ExponentLen =buf[i] ;
		if(msgCAPK.ExponentLen<0)msgCAPK.ExponentLen +=256;
		i +=1;
		
	    
	    System.arraycopy(buf,i,msgCAPK.Exponent,0,3);
	    i +=3;
	    
	    System.arraycopy(buf,i, msgCAPK.CheckSum,0, 20);
	    i +=20;
	    
		
		ret = VerifyCAPK(msgCAPK);
		if( ret!= 0 )
		{
			if(TermPara.TermInfo.bActionRequired == 0){
				return	( -70021 );				
			} else {
				return	( -70020 );
			}
		}
		System.arraycopy(msgCAPK.RID, 0, capk.RID, 0, 5);
		capk.KeyID =msgCAPK.KeyID;
		capk.HashInd=msgCAPK.HashInd;
		capk.ArithInd=msgCAPK.ArithInd;
		capk.ModulLen=msgCAPK.ModulLen;
		System.arraycopy(msgCAPK.Modul, 0, capk.Modul, 0, 248); 
		
		capk.ExponentLen = msgCAPK.ExponentLen;
		System.arraycopy(msgCAPK.Exponent,0, capk.Exponent, 0, 3);
		System.arraycopy(msgCAPK.ExpDate,0, capk.ExpDate,  0, 3);
		System.arraycopy(msgCAPK.CheckSum,0, capk.CheckSum, 0, 20);	
		
		// The parsed message has no expiry field, so every key stored through here gets this fixed
		// ExpDate.
		capk.ExpDate[0] = 0x49;
		capk.ExpDate[1] = 0x12;
		capk.ExpDate[2] = 0x31;
		if(opCode==1) {
			// The delete result is ignored, so the method returns 0 even when no such key exists.
			EMVDelCAPK(capk.KeyID,capk.RID);
		} else {
			ret = EMVAddCAPK(capk);
			if( ret != 0 ) return ret;
			
		}
		return( 0 );	
	}
	
	/**
	 * Performs the same hash check as CheckSumMatches over the RID, index, modulus and exponent,
	 * but also logs the hashed bytes and returns 0 or -1.
	 */
	static int VerifyCAPK( EMV_CAPK capk )
	{
		SRsa	 myRsa = new SRsa();
		byte ucSha1[] = new byte[25];
		byte[]	checkData = new byte[300];
		MyHelper.memset(checkData, (byte)0, 300);
		int afterLen = 0;
		MyHelper.memcpy( checkData, capk.RID, 5 );
		checkData[5] = capk.KeyID; 
		afterLen = 6;
		MyHelper.memcpy( checkData,afterLen, capk.Modul,0, capk.ModulLen );
		afterLen += capk.ModulLen; 
		MyHelper.memcpy( checkData,afterLen,  capk.Exponent,0,capk.ExponentLen );
		afterLen += capk.ExponentLen; 
		
		String ds=BCDHelper.bcdToString(checkData, 0,afterLen*2);
		Log.e(null, "hash src:"+ds);
		
		myRsa.Hash(checkData, afterLen, ucSha1);

		if(MyHelper.memcmp(capk.CheckSum, ucSha1, 20)!=0) return -1;
		return 0;
	}
	
	/**
	 * An issuer key recovered by RecoverIPK, stored with the exponent and the certificate it came
	 * from; InitCAPKList clears the length fields.
	 */
	static class ISSUER_PKEY {
		int ModulLen;

		byte[] RID = new byte[5];

		byte Modul[] = new byte[248];

		int KeyID;

		byte Exp[] = new byte[3];

		int ExpLen;

		int IpkCertLen;

		byte IpkCert[] = new byte[248];
	};

	/**
	 * A built-in key entry of AllEmvKey; LoadAllKeys reads only its key field.
	 */
	static class EmvKey {
		EMV_CAPK	key = new EMV_CAPK();
		byte        KeyID;
		
	}
}
