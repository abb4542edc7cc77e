/*
 * Keeps the terminal's table of supported EMV applications and the per-transaction list of
 * candidate applications read from a card. Terminal entries live in the 32 slots of k_TermAppList,
 * and each slot is mirrored as a 642-byte record at offset slot*642 in BwemvAppList.dat on
 * external storage. bytearraytoappcla and appclatobytearray convert between that record and an
 * EMV_APPLIST, and the add, get, update and delete paths go through them. InitTermSuptAppList has
 * to fill k_TermAppList before the other terminal-list methods read its slots. For card selection,
 * CheckForSelAID checks an FCI's layout, SearchCodeIndex sets PreferNameFlag, and AddAppToList
 * appends a candidate whose display name GetAppNameFromList later returns.
 */
package com.bw.emvcore;

import android.os.Environment;
import android.util.Log;

import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * All state is static and shared by every caller, so the terminal table and candidate list are
 * process-wide.
 */
public class AppList {
    public static final byte PART_MATCH = 0;
    public static final byte FULL_MATCH =  1;

    /**
     * MAX_APP_ITEMS caps the candidate list, and AddAppToList stops adding at 16. MAX_APP_NUM is
     * both the number of terminal slots and the number of records in the file.
     */
    public static final int MAX_APP_ITEMS = 16;
    public static final int MAX_APP_NUM = 32;
    /**
     * Byte size of one stored record: 33 name + 17 AID + 8 single bytes + 8 for two 4-byte limits
     * + 24 for four 6-byte arrays + 512 for two DOLs + 3 version + 10 risk data + 4 single bytes +
     * 4 + three flag-and-amount pairs of 5 + 4 = 642.
     */
    public static final int LENAPPCLA = 642;

    /**
     * Number of filled candidates in k_AppList and k_AppLabelList. AddAppToList writes at this
     * index and then increments it.
     */
    public static int k_AppNum;

    public static EMV_APPLIST[] k_AppList = null;
    /**
     * In-memory copy of the file's records, indexed by slot. A slot whose AidLen is 0 counts as
     * free.
     */
    public static EMV_APPLIST[] k_TermAppList = null;
    public static int k_SelAppNo = 0;
    /**
     * Set by SearchCodeIndex and read by AddAppToList to decide whether tag 9F12 replaces tag 50
     * as the display name.
     */
    public static int PreferNameFlag = 0;
    /**
     * Parallel to k_AppList by index. It holds the raw label and preferred name for each
     * candidate.
     */
    public static APPLABEL_LIST[] k_AppLabelList = null;

    /**
     * Needs an exact match, with equal length and equal bytes, among the first k_AppNum
     * candidates. Returns 1 if found and 0 otherwise, including when the list is empty.
     */
    static int emvIsAidInCandList(byte []pAid, int cLen)
    {
        for(int i = 0; i < k_AppNum; i ++)
        {
            if( k_AppList[i].AidLen == cLen )
                if(MyHelper.memcmp( k_AppList[i].AID, pAid, cLen )==0)
                {
                    return 1;
                }
        }
        return 0;
    }

    /**
     * Parses one record in the fixed field order that appclatobytearray writes, so the two must
     * change together. A null array gives null. Any non-null array shorter than 642 bytes throws
     * while reading, and the result is always a new object with its own arrays.
     */
    static EMV_APPLIST bytearraytoappcla(byte[] data){
        EMV_APPLIST emvapp;
        int startindex = 0,i = 0;
        long l = 0;
        emvapp = null;
        if(data != null) {
            emvapp = new EMV_APPLIST();
            System.arraycopy(data,startindex , emvapp.AppName, 0, emvapp.AppName.length);
            startindex += emvapp.AppName.length;

            System.arraycopy(data, startindex, emvapp.AID, 0, emvapp.AID.length);
            startindex += emvapp.AID.length;

            emvapp.AidLen = data[startindex++];
            emvapp.SelFlag = data[startindex++];
            emvapp.Priority = data[startindex++];
            emvapp.TargetPer = data[startindex++];
            emvapp.MaxTargetPer = data[startindex++];
            emvapp.FloorLimitCheck = data[startindex++];
            emvapp.RandTransSel = data[startindex++];
            emvapp.VelocityCheck = data[startindex++];

            // Each 4-byte amount is unsigned big-endian. A negative byte is shifted into 0..255
            // before shifting left. For example, bytes 00 00 27 10 give 0x2710 = 10000, and a byte
            // 0xFF, which reads as -1, is taken as 255.
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.FloorLimit = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.FloorLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.FloorLimit += l ;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.FloorLimit += l ;

            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.Threshold = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.Threshold += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.Threshold += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.Threshold += l;
            // Array fields are copied at their full fixed size, spare byte included, so the record
            // layout never depends on the stored lengths.
            System.arraycopy(data, startindex, emvapp.TACDenial, 0, emvapp.TACDenial.length);
            startindex += emvapp.TACDenial.length;

            System.arraycopy(data, startindex, emvapp.TACOnline, 0, emvapp.TACOnline.length);
            startindex += emvapp.TACOnline.length;

            System.arraycopy(data, startindex, emvapp.TACDefault, 0, emvapp.TACDefault.length);
            startindex += emvapp.TACDefault.length;

            System.arraycopy(data, startindex, emvapp.AcquierId, 0, emvapp.AcquierId.length);
            startindex += emvapp.AcquierId.length;

            System.arraycopy(data, startindex, emvapp.dDOL, 0, emvapp.dDOL.length);
            startindex += emvapp.dDOL.length;

            System.arraycopy(data, startindex, emvapp.tDOL, 0, emvapp.tDOL.length);
            startindex += emvapp.tDOL.length;

            System.arraycopy(data, startindex, emvapp.Version, 0, emvapp.Version.length);
            startindex += emvapp.Version.length;

            System.arraycopy(data, startindex, emvapp.RiskManData, 0, emvapp.RiskManData.length);
            startindex += emvapp.RiskManData.length;

            // Four single bytes follow here, then the first 4-byte amount.
            emvapp.OnlinePinSpt = data[startindex++];

            emvapp.ucECTSIFlg = data[startindex++];
            emvapp.ucECTSIVal = data[startindex++];
            emvapp.ucECTTLFlg = data[startindex++];
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.ulECTTLVal = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.ulECTTLVal += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.ulECTTLVal += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.ulECTTLVal += l;

            // Each of the next three amounts comes right after its own one-byte presence flag.
            emvapp.IfContactlessTransMoneyLimitExist = data[startindex++];
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.ContactlessTransMoneyLimit = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.ContactlessTransMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.ContactlessTransMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.ContactlessTransMoneyLimit += l;


            emvapp.IfTermDoCvmMoneyLimitExist = data[startindex++];
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.TermDoCvmMoneyLimit = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.TermDoCvmMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.TermDoCvmMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.TermDoCvmMoneyLimit += l;

            emvapp.IfContactlessOfflineTransMoneyLimitExist = data[startindex++];
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.ContactlessOfflineTransMoneyLimit = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.ContactlessOfflineTransMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.ContactlessOfflineTransMoneyLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.ContactlessOfflineTransMoneyLimit += l;

            // The final amount has no flag. Its fourth byte is byte 642, the last byte of the
            // record.
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<24;
            emvapp.TermLeastTransLimit = l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<16;
            emvapp.TermLeastTransLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = (long)i<<8;
            emvapp.TermLeastTransLimit += l;
            i = data[startindex++];
            if(i<0)
                i=256+i;
            l = i;
            emvapp.TermLeastTransLimit += l;

        }
        return emvapp;
    }

    /**
     * Inverse of bytearraytoappcla. It always returns a 642-byte array, or null for a null input.
     * Each long keeps only its low 32 bits, so 10000 is written as 00 00 27 10.
     */
    static byte[] appclatobytearray(EMV_APPLIST emvapp){
        byte[] Data;
        long l = 0;
        int startindex = 0;
        Data = null;
        if(emvapp != null) {
            Data = new byte[LENAPPCLA];
            System.arraycopy(emvapp.AppName, 0, Data, startindex, emvapp.AppName.length);
            startindex += emvapp.AppName.length;

            System.arraycopy(emvapp.AID, 0, Data, startindex, emvapp.AID.length);
            startindex += emvapp.AID.length;

            Data[startindex++] = emvapp.AidLen;
            Data[startindex++] = emvapp.SelFlag;
            Data[startindex++] = emvapp.Priority;
            Data[startindex++] = emvapp.TargetPer;
            Data[startindex++] = emvapp.MaxTargetPer;
            Data[startindex++] = emvapp.FloorLimitCheck;
            Data[startindex++] = emvapp.RandTransSel;
            Data[startindex++] = emvapp.VelocityCheck;

            // Each shift moves one byte into the low position and the mask keeps only that byte,
            // giving most-significant byte first.
            l = emvapp.FloorLimit;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            l = emvapp.Threshold;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            System.arraycopy(emvapp.TACDenial, 0, Data, startindex, emvapp.TACDenial.length);
            startindex += emvapp.TACDenial.length;

            System.arraycopy(emvapp.TACOnline, 0, Data, startindex, emvapp.TACOnline.length);
            startindex += emvapp.TACOnline.length;

            System.arraycopy(emvapp.TACDefault, 0, Data, startindex, emvapp.TACDefault.length);
            startindex += emvapp.TACDefault.length;

            System.arraycopy(emvapp.AcquierId, 0, Data, startindex, emvapp.AcquierId.length);
            startindex += emvapp.AcquierId.length;

            System.arraycopy(emvapp.dDOL, 0, Data, startindex, emvapp.dDOL.length);
            startindex += emvapp.dDOL.length;

            System.arraycopy(emvapp.tDOL, 0, Data, startindex, emvapp.tDOL.length);
            startindex += emvapp.tDOL.length;

            System.arraycopy(emvapp.Version, 0, Data, startindex, emvapp.Version.length);
            startindex += emvapp.Version.length;

            System.arraycopy(emvapp.RiskManData, 0, Data, startindex, emvapp.RiskManData.length);
            startindex += emvapp.RiskManData.length;

            Data[startindex++] = emvapp.OnlinePinSpt;

            Data[startindex++] = emvapp.ucECTSIFlg ;
            Data[startindex++] = emvapp.ucECTSIVal ;
            Data[startindex++] = emvapp.ucECTTLFlg ;

            l = emvapp.ulECTTLVal;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            Data[startindex++] = emvapp.IfContactlessTransMoneyLimitExist;

            l = emvapp.ContactlessTransMoneyLimit;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            Data[startindex++] = emvapp.IfTermDoCvmMoneyLimitExist;

            l = emvapp.TermDoCvmMoneyLimit;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            Data[startindex++] = emvapp.IfContactlessOfflineTransMoneyLimitExist;

            l = emvapp.ContactlessOfflineTransMoneyLimit;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);

            l = emvapp.TermLeastTransLimit;
            Data[startindex++] = (byte) ((l >> 24) & 0xFF);
            Data[startindex++] = (byte) ((l >> 16) & 0xFF);
            Data[startindex++] = (byte) ((l >> 8) & 0xFF);
            Data[startindex++] = (byte) ((l >> 0) & 0xFF);
        }
        return  Data;
    }

    /**
     * Loads the terminal table from the file. When the file is empty it creates 32 empty records
     * instead, so the table and the file start in step.
     */
    static void InitTermSuptAppList()
    {
        byte[]  data = new byte[LENAPPCLA];
        FileService fd = new FileService();

        // The array is allocated only once. A later call reuses it and overwrites the slots it
        // reads.
        if(k_TermAppList==null)
            k_TermAppList = new EMV_APPLIST[MAX_APP_NUM];
        // Opened read-write at the same path that EMVAddApp and EMVDelApp later seek into.
        fd.open(Environment.getExternalStorageDirectory().getPath() +
                "/BwemvAppList.dat", "rw");
        long size = fd.size();
        if( size >  0)
        {
            int index = 0;
            // Integer division drops a trailing partial record. A 1300-byte file gives 2 records,
            // and its last 16 bytes are ignored.
            long cnt = size/LENAPPCLA;
            for( int i = 0; i < cnt; i++ )
            {
                Arrays.fill(data, (byte) 0);
                // Record i is read from offset i*642, so slot numbers match the file offsets used
                // for writes.
                fd.seek(i*LENAPPCLA);
                data = fd.read(LENAPPCLA);
                // index and i advance together, so record i always lands in slot i.
                k_TermAppList[index++] = bytearraytoappcla(data);
            }
            fd.close();
        }
        else
        {
            // An empty file gets 32 zero records, 32*642 = 20544 bytes, and every slot gets an
            // entry with AidLen 0, which marks it free.
            Arrays.fill(data, (byte) 0);
            for(int i = 0; i < MAX_APP_NUM; i ++)
            {
                k_TermAppList[i] = bytearraytoappcla(data);
                fd.seek(i*data.length);
                fd.write(data,data.length);
            }
            fd.close();
            // Runs only on the branch that created the file, after the file is closed.
            LoadAllApp();
        }
    }

    /**
     * Stores App in the slot that already holds its AID, or else in the first free slot. It then
     * rewrites that one record in the file. Returns 0 on success and -20 when every slot is taken
     * and none matches.
     */
    static int EMVAddApp(EMV_APPLIST App)
    {
        int ModFlag;
        // The byte compare covers the full 17-byte AID array rather than only AidLen bytes, so the
        // padding after the AID must match as well.
        for( ModFlag=0; ModFlag < MAX_APP_NUM; ModFlag++ )
        {
            if( App.AidLen == k_TermAppList[ModFlag].AidLen )
            {
                if(MyHelper.memcmp( App.AID, k_TermAppList[ModFlag].AID, App.AID.length )==0)
                    break;
            }
        }

        // Second pass, reached only when no slot matched: the first slot with AidLen 0 is reused.
        // If none is free it returns -20 before touching memory or the file.
        if( ModFlag == MAX_APP_NUM )
        {
            for( ModFlag=0; ModFlag < MAX_APP_NUM; ModFlag++ )
                if( k_TermAppList[ModFlag].AidLen == 0 ) break;
            if( ModFlag == MAX_APP_NUM ) return( -20 );
        }

        // Fields are copied into the existing slot object instead of storing App itself. Later
        // changes to App, such as SaveAppInfo reusing one object, therefore do not reach the
        // table.
        System.arraycopy( App.AppName, 0, k_TermAppList[ModFlag].AppName, 0, App.AppName.length);
        System.arraycopy( App.AID, 0, k_TermAppList[ModFlag].AID, 0, App.AID.length);
        k_TermAppList[ModFlag].AidLen = App.AidLen;
        k_TermAppList[ModFlag].SelFlag = App.SelFlag;
        k_TermAppList[ModFlag].Priority = App.Priority;
        k_TermAppList[ModFlag].TargetPer = App.TargetPer;
        k_TermAppList[ModFlag].MaxTargetPer = App.MaxTargetPer;
        k_TermAppList[ModFlag].FloorLimitCheck = App.FloorLimitCheck;
        k_TermAppList[ModFlag].RandTransSel = App.RandTransSel;
        k_TermAppList[ModFlag].VelocityCheck = App.VelocityCheck;
        k_TermAppList[ModFlag].FloorLimit = App.FloorLimit;
        k_TermAppList[ModFlag].Threshold = App.Threshold;
        System.arraycopy( App.TACDenial, 0, k_TermAppList[ModFlag].TACDenial, 0, App.TACDenial.length);
        System.arraycopy( App.TACOnline, 0, k_TermAppList[ModFlag].TACOnline, 0, App.TACOnline.length);
        System.arraycopy( App.TACDefault, 0, k_TermAppList[ModFlag].TACDefault, 0, App.TACDefault.length);
        System.arraycopy( App.AcquierId, 0, k_TermAppList[ModFlag].AcquierId, 0, App.AcquierId.length);
        System.arraycopy( App.dDOL, 0, k_TermAppList[ModFlag].dDOL, 0, App.dDOL.length);
        System.arraycopy( App.tDOL, 0, k_TermAppList[ModFlag].tDOL, 0, App.tDOL.length);
        System.arraycopy( App.Version, 0, k_TermAppList[ModFlag].Version, 0, App.Version.length);
        System.arraycopy( App.RiskManData, 0, k_TermAppList[ModFlag].RiskManData, 0, App.RiskManData.length);
        k_TermAppList[ModFlag].OnlinePinSpt = App.OnlinePinSpt;

        k_TermAppList[ModFlag].ucECTSIFlg = App.ucECTSIFlg  ;
        k_TermAppList[ModFlag].ucECTSIVal = App.ucECTSIVal ;
        k_TermAppList[ModFlag].ucECTTLFlg = App.ucECTTLFlg  ;
        k_TermAppList[ModFlag].ulECTTLVal = App.ulECTTLVal ;
        k_TermAppList[ModFlag].IfContactlessTransMoneyLimitExist = App.IfContactlessTransMoneyLimitExist;
        k_TermAppList[ModFlag].ContactlessTransMoneyLimit = App.ContactlessTransMoneyLimit;
        k_TermAppList[ModFlag].IfTermDoCvmMoneyLimitExist = App.IfTermDoCvmMoneyLimitExist;
        k_TermAppList[ModFlag].TermDoCvmMoneyLimit = App.TermDoCvmMoneyLimit;
        k_TermAppList[ModFlag].IfContactlessOfflineTransMoneyLimitExist = App.IfContactlessOfflineTransMoneyLimitExist;
        k_TermAppList[ModFlag].ContactlessOfflineTransMoneyLimit = App.ContactlessOfflineTransMoneyLimit;
        k_TermAppList[ModFlag].TermLeastTransLimit = App.TermLeastTransLimit;


        // Only the changed slot is rewritten, at offset ModFlag*642. Slot 3, for example, starts
        // at byte 1926.
        FileService fd = new FileService();
        fd.open(Environment.getExternalStorageDirectory().getPath() +
                "/BwemvAppList.dat", "rw");
        fd.seek(ModFlag*LENAPPCLA);
        byte[]  data = appclatobytearray(k_TermAppList[ModFlag]);
        fd.write(data, LENAPPCLA);
        fd.close();
        return( 0 );
    }

    /**
     * Returns a copy made by serializing and reparsing the slot, so the caller cannot change the
     * table through it. Gives null for an index outside 0..31 or for an empty slot.
     */
    static EMV_APPLIST EMVGetApp(int Index)
    {
        EMV_APPLIST tmpApp = null;
        byte[]  data = null;

        if( Index < 0 || Index >= MAX_APP_NUM ) return( tmpApp );
        if( k_TermAppList[Index].AidLen == 0 ) return( tmpApp );
        data = appclatobytearray(k_TermAppList[Index]);
        tmpApp = bytearraytoappcla(data);
        return( tmpApp );
    }

    /**
     * Needs an exact AID match of equal length. Returns -16 when no slot matches, and 0 after
     * clearing the slot.
     */
    int EMVDelApp(byte []AID, int  AidLen)
    {
        byte []data;
        int iRet = 0;
        int Index;
        for( Index = 0; Index < MAX_APP_NUM; Index++ )
        {
            if( AidLen == k_TermAppList[Index].AidLen )
                if(MyHelper.memcmp( AID, k_TermAppList[Index].AID, AidLen )==0)
                    break;
        }
        if( Index == MAX_APP_NUM ){ iRet = -16; return iRet;}

        data = new byte[LENAPPCLA];
        Arrays.fill(data, (byte) 0);
        // A zero record replaces the slot object. Its AidLen of 0 lets EMVAddApp's second pass
        // reuse the slot.
        k_TermAppList[Index] = bytearraytoappcla(data);
        FileService fd = new FileService();
        fd.open(Environment.getExternalStorageDirectory().getPath() +
                "/BwemvAppList.dat", "rw");
        // Zeroes the same 642 bytes in the file, so the slot stays empty after the next
        // InitTermSuptAppList.
        fd.seek(Index*LENAPPCLA);
        fd.write(data, LENAPPCLA);
        fd.close();
        return( iRet );
    }

    /**
     * Appends one candidate from the FCI bytes in buff, using tags 50, 9F12 and 87. The entries at
     * index k_AppNum in both k_AppList and k_AppLabelList must already exist. Once 16 candidates
     * are held, further calls return without any change.
     */
    static void  AddAppToList( byte []buff, int iDatalen )
    {
        int LabelLen=0,PreferNameLen=0;
        byte []AppLabel, PreferName;
        if( k_AppNum == MAX_APP_ITEMS ) return;
        AppLabel = Tlv_Fci.SearchTLV(0, (short) 0x50, buff, iDatalen);
        PreferName = Tlv_Fci.SearchTLV(0, (short) 0x9F12, buff, iDatalen);

        // A missing label is stored with length 0 and a zero first byte, which GetAppNameFromList
        // treats as having no label.
        if(AppLabel==null)
        {
            k_AppLabelList[k_AppNum].AppLabelLen = LabelLen;
            k_AppLabelList[k_AppNum].AppLabel[0] = 0;
        }
        else
        {
            Log.e(null,"AddAppToList.5");
            LabelLen = AppLabel.length;
            Log.e(null,"AddAppToList.5.1");
            // A label over 16 bytes would not fit the 17-byte array with its terminator. Its
            // length is set to 0, so it is stored as empty rather than cut short. The terminator
            // index stays within 0..16.
            if(AppLabel.length > 16) {
                Log.e(null,"AddAppToList.5.2");
                LabelLen = 0;
            }
            k_AppLabelList[k_AppNum].AppLabel[LabelLen] = 0;
            k_AppLabelList[k_AppNum].AppLabelLen =LabelLen;
            System.arraycopy( AppLabel, 0, k_AppLabelList[k_AppNum].AppLabel, 0,  LabelLen );
        }

        // Same rule for tag 9F12: absent or longer than 16 bytes gives an empty preferred name.
        if(PreferName == null){
            k_AppLabelList[k_AppNum].PreferAppName[0] = 0;
            k_AppLabelList[k_AppNum].PreferAppNameLen = 0;
        } else {
            PreferNameLen = PreferName.length;
            if(PreferName.length > 16){
                PreferNameLen=0;
            }
            k_AppLabelList[k_AppNum].PreferAppName[PreferNameLen] = 0;
            System.arraycopy(PreferName, 0, k_AppLabelList[k_AppNum].PreferAppName,0, PreferNameLen);
            k_AppLabelList[k_AppNum].PreferAppNameLen = PreferNameLen;
        }

        // A display name is built only when AppName is still empty, meaning its first byte is 0. A
        // name already there is kept.
        if(k_AppList[k_AppNum].AppName[0] == 0)
        {
            // The preferred name replaces the label only when tag 9F12 is present and
            // SearchCodeIndex found its code table supported. LabelLen switches with it so the
            // copy length matches.
            if (PreferName!= null && PreferNameFlag != 0) {
                Log.e(null,"AddAppToList.8");
                AppLabel = PreferName;
                LabelLen = PreferNameLen;
            }
            if (AppLabel != null) {
                Log.e(null,"AddAppToList.10");
                k_AppList[k_AppNum].AppName[LabelLen] = 0;
                // Zero bytes inside the name become spaces, so the terminator written at LabelLen
                // is the first zero. This changes the array returned by SearchTLV in place.
                for (int i = 0; i < LabelLen; i++) {
                    if (AppLabel[i] == 0) AppLabel[i] = ' ';
                }
                System.arraycopy(AppLabel, 0, k_AppList[k_AppNum].AppName, 0, LabelLen);
            } else {
                Log.e(null,"AddAppToList.9");
                // Fallback when there is neither label nor preferred name: the AID as hex digits,
                // two per byte. AidLen 7 gives 14 characters with the terminator at index 14, and
                // AidLen 16 gives 32, still within the 33-byte AppName.
                String str = BCDHelper.bcdToString(k_AppList[k_AppNum].AID, 0, k_AppList[k_AppNum].AidLen*2);
                System.arraycopy( str.getBytes(),0, k_AppList[k_AppNum].AppName, 0, str.length());
                k_AppList[k_AppNum].AppName[k_AppList[k_AppNum].AidLen * 2] = 0;
            }
        }
        // application priority indicator
        byte[] tptr = Tlv_Fci.SearchTLV(0, (short)0x87, buff, iDatalen);
        // Without tag 87 the priority is 0. Only the first value byte is kept.
        if (tptr == null)
            k_AppList[k_AppNum].Priority = 0x00;
        else
            k_AppList[k_AppNum].Priority = tptr[0];

        // The count rises only after both entries are filled, so a throw earlier in the method
        // leaves it unchanged.
        k_AppNum++;
    }

    /**
     * Picks the label first, then the preferred name, then the AID in hex, checking only each
     * first byte. This order ignores PreferNameFlag. Returns null for an index outside
     * 0..k_AppNum-1. ISO-8859-1 maps each byte to one character, so the string length equals the
     * stored byte count.
     */
    static String GetAppNameFromList(int idx) throws UnsupportedEncodingException {

        if(idx >= 0 && idx < k_AppNum){
            if(k_AppLabelList[idx].AppLabel[0] != 0){
                return new String(k_AppLabelList[idx].AppLabel,0,
                        k_AppLabelList[idx].AppLabelLen,"ISO-8859-1");
            }
            if(k_AppLabelList[idx].PreferAppName[0] !=0){
                return new String(k_AppLabelList[idx].PreferAppName,0,
                        k_AppLabelList[idx].PreferAppNameLen,"ISO-8859-1");
            }
            return BCDHelper.bcdToString(k_AppList[idx].AID,0,k_AppList[idx].AidLen*2) ;
        } else
            return null;
    }


    /**
     * Builds an entry from hex strings and numbers by writing a 642-byte record in the stored
     * layout and parsing it back, so the result matches a record loaded from the file. Every
     * string must be non-null and have an even number of hex digits that decode to no more than
     * its field size. An empty string leaves its field zero.
     */
    private static EMV_APPLIST generateApp(String AppName, String AID, int  AidLen, int SelFlag, int Priority,
                                             int TargetPer, int MaxTargetPer, int FloorLimitCheck, int RandTransSel, int VelocityCheck,
                                             long FloorLimit, long Threshold, String TACDenial, String TACOnline, String TACDefault, String AcquierId,
                                             String dDOL, String tDOL, String Version, String RiskManData,
                                             int OnlinePinSpt, int ucECTSIFlg, int ucECTSIVal, int ucECTTLFlg, long ulECTTLVal, int IfContactlessTransMoneyLimitExist,
                                             long ContactlessTransMoneyLimit, int IfTermDoCvmMoneyLimitExist, long TermDoCvmMoneyLimit, int IfContactlessOfflineTransMoneyLimitExist,
                                             long ContactlessOfflineTransMoneyLimit, long TermLeastTransLimit)
    {

        byte []data;
        int Index=0;

        data = new byte[LENAPPCLA];
        Arrays.fill(data, (byte) 0);

        EMV_APPLIST tmpApp = new EMV_APPLIST();
        if(AppName.length()!=0)
        {
            byte []temp = BCDHelper.StrToBCD(AppName);
            // Copies length/2 bytes, so "A1B2C3" fills 3 bytes and leaves the rest of the field
            // zero.
            System.arraycopy( temp, 0, data, Index, AppName.length()/2);
        }
        // The offset advances by the full field size whatever the string length, keeping the later
        // fields at their fixed positions.
        Index=Index+tmpApp.AppName.length;
        if(AID.length()!=0)
        {
            byte []temp = BCDHelper.StrToBCD(AID);
            System.arraycopy( temp, 0, data, Index, AID.length()/2);
        }
        Index =Index+tmpApp.AID.length;
        // Casting to byte keeps only the low 8 bits. A value of 300, which is 0x12C, is stored as
        // 0x2C = 44.
        data[Index++] = (byte) AidLen;
        data[Index++] = (byte) SelFlag;
        data[Index++] = (byte) Priority;
        data[Index++] = (byte) TargetPer;
        data[Index++] = (byte) MaxTargetPer;
        data[Index++] = (byte) FloorLimitCheck;
        data[Index++] = (byte) RandTransSel;
        data[Index++] = (byte) VelocityCheck;

        // Big-endian 4-byte encoding, the same as appclatobytearray, so bytearraytoappcla reads it
        // back unchanged for values below 2^32.
        long iFloorLimit = FloorLimit;
        data[Index++] = (byte) ((iFloorLimit >> 24) & 0xFF);
        data[Index++] = (byte) ((iFloorLimit >> 16) & 0xFF);
        data[Index++] = (byte) ((iFloorLimit >> 8) & 0xFF);
        data[Index++] = (byte) ((iFloorLimit >> 0) & 0xFF);

        long iThreshold = Threshold;
        data[Index++] = (byte) ((iThreshold >> 24) & 0xFF);
        data[Index++] = (byte) ((iThreshold >> 16) & 0xFF);
        data[Index++] = (byte) ((iThreshold >> 8) & 0xFF);
        data[Index++] = (byte) ((iThreshold >> 0) & 0xFF);

        if(TACDenial.length()!=0){
            byte []temp = BCDHelper.StrToBCD(TACDenial);
            System.arraycopy( temp, 0, data, Index, TACDenial.length()/2);
        }
        Index=Index+tmpApp.TACDenial.length;

        if(TACOnline.length()!=0){
            byte []temp = BCDHelper.StrToBCD(TACOnline);
            System.arraycopy( temp, 0, data, Index, TACOnline.length()/2);
        }
        Index=Index+tmpApp.TACOnline.length;

        if(TACDefault.length()!=0){
            byte []temp = BCDHelper.StrToBCD(TACDefault);
            System.arraycopy( temp, 0, data, Index, TACDefault.length()/2);
        }
        Index=Index+tmpApp.TACDefault.length;

        if(AcquierId.length()!=0){
            byte []temp = BCDHelper.StrToBCD(AcquierId);
            System.arraycopy( temp, 0, data, Index, AcquierId.length()/2);
        }
        Index=Index+tmpApp.AcquierId.length;

        if(dDOL.length()!=0){
            byte []temp = BCDHelper.StrToBCD(dDOL);
            System.arraycopy( temp, 0, data, Index, dDOL.length()/2);
        }
        Index=Index+tmpApp.dDOL.length;

        if(tDOL.length()!=0){
            byte []temp = BCDHelper.StrToBCD(tDOL);
            System.arraycopy( temp, 0, data, Index, tDOL.length()/2);
        }
        Index=Index+tmpApp.tDOL.length;

        if(Version.length()!=0){
            byte []temp = BCDHelper.StrToBCD(Version);
            System.arraycopy( temp, 0, data, Index, Version.length()/2);
        }
        Index=Index+tmpApp.Version.length;

        if(RiskManData.length()!=0){
            byte []temp = BCDHelper.StrToBCD(RiskManData);
            System.arraycopy( temp, 0, data, Index, RiskManData.length()/2);
        }
        Index=Index+tmpApp.RiskManData.length;
        // OnlinePinSpt and the three EC bytes come before the 4-byte EC value, matching the parse
        // order.
        data[Index++] = (byte) OnlinePinSpt;
        data[Index++] = (byte) ucECTSIFlg;
        data[Index++] = (byte) ucECTSIVal;

        data[Index++] = (byte) ucECTTLFlg;
        long iulECTTLVal =  ulECTTLVal ;
        data[Index++] = (byte) ((iulECTTLVal >> 24) & 0xFF);
        data[Index++] = (byte) ((iulECTTLVal >> 16) & 0xFF);
        data[Index++] = (byte) ((iulECTTLVal >> 8) & 0xFF);
        data[Index++] = (byte) ((iulECTTLVal >> 0) & 0xFF);

        data[Index++] = (byte) IfContactlessTransMoneyLimitExist;
        data[Index++] = (byte) ((ContactlessTransMoneyLimit >> 24) & 0xFF);
        data[Index++] = (byte) ((ContactlessTransMoneyLimit >> 16) & 0xFF);
        data[Index++] = (byte) ((ContactlessTransMoneyLimit >> 8) & 0xFF);
        data[Index++] = (byte) ((ContactlessTransMoneyLimit >> 0) & 0xFF);

        data[Index++] = (byte) IfTermDoCvmMoneyLimitExist;
        data[Index++] = (byte) ((TermDoCvmMoneyLimit >> 24) & 0xFF);
        data[Index++] = (byte) ((TermDoCvmMoneyLimit >> 16) & 0xFF);
        data[Index++] = (byte) ((TermDoCvmMoneyLimit >> 8) & 0xFF);
        data[Index++] = (byte) ((TermDoCvmMoneyLimit >> 0) & 0xFF);

        data[Index++] = (byte) IfContactlessOfflineTransMoneyLimitExist;
        data[Index++] = (byte) ((ContactlessOfflineTransMoneyLimit >> 24) & 0xFF);
        data[Index++] = (byte) ((ContactlessOfflineTransMoneyLimit >> 16) & 0xFF);
        data[Index++] = (byte) ((ContactlessOfflineTransMoneyLimit >> 8) & 0xFF);
        data[Index++] = (byte) ((ContactlessOfflineTransMoneyLimit >> 0) & 0xFF);

        // The last amount has no flag byte, matching the end of the record layout.
        data[Index++] = (byte) ((TermLeastTransLimit >> 24) & 0xFF);
        data[Index++] = (byte) ((TermLeastTransLimit >> 16) & 0xFF);
        data[Index++] = (byte) ((TermLeastTransLimit >> 8) & 0xFF);
        data[Index++] = (byte) ((TermLeastTransLimit >> 0) & 0xFF);

        tmpApp = bytearraytoappcla(data);
        return tmpApp;
    }

    static void LoadAllApp() {

    }


    /**
     * Checks the layout of a selection response (FCI). Returns 0 when it is acceptable and -9
     * otherwise. It needs tag 6F with a value of at most 0xFC bytes, tag 84 of 5..16 bytes, and
     * tag A5. The walk below treats every length as a single byte.
     */
    static int CheckForSelAID(byte []FCI, int FCIlen)
    {
        int Ret;

        int TempLen;
        byte []tPtr,arraytmp;
        Ret = -9;

        tPtr = Tlv_Fci.SearchTLV(0, (short)0x6F, FCI, FCIlen);
        if( tPtr == null || tPtr.length > 0xFC ) return( Ret );
        // TempLen is a byte offset into FCI: 2 for the 6F tag and length, plus the DF name value
        // and its 2 header bytes, plus 2 for the A5 header. A 7-byte DF name gives 2 + 9 + 2 = 13,
        // the first tag inside A5.
        TempLen=2;

        tPtr = Tlv_Fci.SearchTLV(0, (short)0x84, FCI, FCIlen);
        if( tPtr == null || tPtr.length < 5 || tPtr.length > 16 ) return( Ret );
        TempLen +=(tPtr.length+2);
        tPtr = Tlv_Fci.SearchTLV(0, (short)0xA5, FCI, FCIlen);
        if( tPtr == null )  return( Ret );
        TempLen +=2;

        byte PriFlag=0,PreFlag=0;
        // Bounds the walk by both the declared length and the real array size, so FCI[TempLen]
        // stays in range.
        int FciEnd = Math.min(FCIlen, FCI.length);
        // Each known tag advances TempLen by its value length plus 2 for a one-byte tag or 3 for a
        // two-byte tag. The first unknown tag ends the walk with a result of 0.
        while( TempLen < FciEnd )
        {
            if( FCI[TempLen] == 0x50 )
            {
                // SearchTLV is given the whole FCI, not the current offset, so the step uses the
                // length of the first occurrence of the tag.
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x50, FCI, FCIlen);
                if( tPtr != null ) TempLen +=(tPtr.length+2);
            }
            else if( FCI[TempLen] == (byte)0x87 )
            {
                // Tag 87 may appear only once and must have exactly one value byte. A second 87 or
                // a different length gives -9.
                if( PriFlag == 0 )
                {
                    tPtr = Tlv_Fci.SearchTLV(0, (short)0x87, FCI, FCIlen);
                    if( tPtr == null || tPtr.length != 1 ) return( Ret );

                    TempLen +=(tPtr.length+2);
                    PriFlag = 1;
                }
                else
                    return( Ret );
            }
            else if( TempLen + 1 < FciEnd && FCI[TempLen] == (byte)0x9F && FCI[TempLen+1] == 0x38 )
            {
                // Tag 9F38 may appear only once, and a repeat gives -9. Unlike 87, it has no
                // length rule here.
                if( PreFlag == 0 )
                {
                    tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F38, FCI, FCIlen);
                    if( tPtr != null ) TempLen +=(tPtr.length+3);
                    PreFlag = 1;
                }
                else
                    return( Ret );
            }
            else if( TempLen + 1 < FciEnd && FCI[TempLen] == 0x5F && FCI[TempLen+1] == 0x2D )
            {
                // Tags 5F2D, 9F11 and 9F12 may repeat. Each is simply stepped over.
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x5F2D, FCI, FCIlen);
                if( tPtr != null ) TempLen +=(tPtr.length+3);
            }
            else if( TempLen + 1 < FciEnd && FCI[TempLen] == (byte)0x9F && FCI[TempLen+1] == 0x11 )
            {
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F11, FCI, FCIlen);
                if( tPtr != null ) TempLen +=(tPtr.length+3);
            }
            else if( TempLen + 1 < FciEnd && FCI[TempLen] == (byte)0x9F && FCI[TempLen+1] == 0x12 )
            {
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F12, FCI, FCIlen);
                if( tPtr != null )  TempLen +=(tPtr.length+3);
            }
            else if( TempLen + 1 < FciEnd && FCI[TempLen] == (byte)0xBF && FCI[TempLen+1] == 0x0C )
            {
                // For BF0C, TempLen skips only its 3 header bytes and steps into the template. If
                // 9F4D is inside, it is stepped over as well.
                tPtr = Tlv_Fci.SearchTLV(0, (short)0xBF0C, FCI, FCIlen);
                if( tPtr != null )
                {
                    TempLen +=3;
                    tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F4D, FCI, FCIlen);
                    if( tPtr != null )
                    {
                        TempLen +=(tPtr.length+3);
                        // When 9F4D ends the data, the walk stops and the FCI passes.
                        if( TempLen >= FciEnd ) break;

                        // Copies the bytes after the first 9F4D, so the next search can only find
                        // a later occurrence.
                        arraytmp = new byte[FciEnd-TempLen];
                        Arrays.fill(arraytmp, (byte) 0);
                        System.arraycopy(FCI,TempLen, arraytmp,0 , FciEnd-TempLen );

                        // a second log entry after the first one is an error
                        tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F4D,arraytmp, FciEnd-TempLen);
                        if( tPtr != null ) return( Ret );
                    }
                }
            }
            else break;
        }

        return( 0 );
    }

    /**
     * Finds the first terminal slot whose AID is a prefix of the card's AID and copies it into the
     * TAID element. A 5-byte terminal AID matches a 7-byte card AID with the same first 5 bytes.
     * Slots with a longer AID than the card's are skipped.
     */
    static void SaveTAID(byte []IcAid, int AidLen){
        int  Index;

        for(Index=0; Index < MAX_APP_NUM; Index++)
        {
            if( k_TermAppList[Index].AidLen == 0 ||
                    AidLen < k_TermAppList[Index].AidLen ) continue;

            int i;
            for(i=0; i < k_TermAppList[Index].AidLen; i++)
                if( IcAid[i] != k_TermAppList[Index].AID[i] ) break;
            if( i == k_TermAppList[Index].AidLen )
                break;
        }

        // With no match, the TAID element keeps its previous contents.
        if( Index != MAX_APP_NUM )
        {
            // Length and bytes come from the terminal entry, not the card, so only the matched
            // prefix is stored.
            Elements.k_EmvData[Elements.TAID].DataLen = k_TermAppList[Index].AidLen;
            MyHelper.memcpy(Elements.k_EmvData[Elements.TAID].Data, k_TermAppList[Index].AID, k_TermAppList[Index].AidLen );
        }
    }

    /**
     * Sets PreferNameFlag from the card's code table in tag 9F11 and the terminal's capability
     * bits.
     */
    static void SearchCodeIndex(byte []buff, int len){
        byte ExtCharSet;
        byte[] tPtr;

        // Cleared first so a value left from an earlier card cannot carry over when 9F11 is
        // missing or above 0x0a.
        PreferNameFlag = 0;

        tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F11, buff, len);
        if( tPtr == null ) return;
        if( tPtr[0] > 0x0a ) return;
        ExtCharSet = tPtr[0];

        // Tables 1..8 test bit (value-1) of ExCapability[4], and tables 9 and 10 test bits 0 and 1
        // of ExCapability[3]. Value 3 tests mask 0x04 in byte 4, and value 10 tests mask 0x02 in
        // byte 3.
        if( ExtCharSet < 0x09 )
        {
            if( ((1<<(ExtCharSet-1)) & (TermPara.k_TermParam.ExCapability[4]&0xFF)) != 0 )
                PreferNameFlag = 1;
        }
        else
        {
            if( ((1<<(ExtCharSet-9)) & (TermPara.k_TermParam.ExCapability[3]&0x03)) != 0 )
                PreferNameFlag = 1;
        }
    }

    /**
     * Reuses the caller's App for a fixed list of AIDs, changing only AID, AidLen and Version each
     * time. All other fields are written identically for every AID. UpdateApp persists only AIDs
     * already in the table.
     */
    static void SaveAppInfo(EMV_APPLIST App) {
        byte[] ptr ;

        ptr = BCDHelper.StrToBCD("A0000003330101");
        Arrays.fill(App.AID, (byte) 0);
        // Copies exactly 7 bytes. AidLen comes from the decoded byte count.
        MyHelper.memcpy(App.AID, ptr, 7);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0030");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A0000000031010");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte) ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A0000000999090");
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte) ptr.length;
        ptr = BCDHelper.StrToBCD("0009");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        // This AID appears in two blocks in a row. When it is in the table, the second write, with
        // version 0200, overwrites the first.
        ptr = BCDHelper.StrToBCD("A00000999901");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0099");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A00000999901");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0200");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A0000000651010");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0200");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A0000000041010");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0002");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000003101003");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000003101004");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000003101005");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000003101006");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000003101007");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        // 32 hex digits decode to 16 bytes, the longest AID that fits in the 17-byte array.
        ptr = BCDHelper.StrToBCD("A0000000031010010203040506070809");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0096");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        // A 10-digit string gives a 5-byte AID with AidLen 5.
        ptr = BCDHelper.StrToBCD("A122334455");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("1234");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000025010501");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0001");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A0000001523010");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0001");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);

        ptr = BCDHelper.StrToBCD("A000000333010102");
        Arrays.fill(App.AID, (byte) 0);
        MyHelper.memcpy(App.AID, ptr, ptr.length);
        App.AidLen = (byte)ptr.length;
        ptr = BCDHelper.StrToBCD("0030");
        MyHelper.memcpy(App.Version,ptr, 2);
        UpdateApp(App);
    }

    /**
     * Writes App only when some slot already has the same AidLen and the same first AidLen bytes.
     * AIDs not in the table are ignored. On a match, EMVAddApp does its own slot search and then
     * rewrites the record in memory and in the file.
     */
    static void UpdateApp(EMV_APPLIST App){
        int i;

        for(i=0;i< MAX_APP_NUM;i++)
        {
            if( App.AidLen == k_TermAppList[i].AidLen &&
                    MyHelper.memcmp( App.AID, k_TermAppList[i].AID, App.AidLen ) == 0 )
                break;
        }
        if(i < MAX_APP_NUM)
            AppList.EMVAddApp(App);
    }


    /**
     * One application entry in the field order of the 642-byte record. Changing any array size or
     * adding a field changes LENAPPCLA and both converters together.
     */
    public static class EMV_APPLIST {

        /**
         * 33 bytes, enough for a 16-byte AID written as 32 hex characters plus a terminator.
         */
        public byte[] AppName = new byte[16 + 1 + 16];
        /**
         * Holds up to 16 AID bytes plus one spare. AidLen gives how many are in use.
         */
        public byte[] AID = new byte[16 + 1];
        public byte AidLen;
        public byte SelFlag;
        public byte Priority;
        public byte TargetPer;
        public byte MaxTargetPer;
        public byte FloorLimitCheck;
        public byte RandTransSel;
        public byte VelocityCheck;
        /**
         * Kept as a long but stored as 4 bytes, so the usable range is 0..4294967295.
         */
        public long FloorLimit;
        public long Threshold;
        public byte[] TACDenial = new byte[5 + 1];
        public byte[] TACOnline = new byte[5 + 1];
        public byte[] TACDefault = new byte[5 + 1];
        public byte[] AcquierId = new byte[5 + 1];
        /**
         * Both DOL arrays are 256 bytes and are stored whole, with no length field of their own.
         */
        public byte[] dDOL = new byte[127 + 127 + 1 + 1];
        public byte[] tDOL = new byte[127 + 127 + 1 + 1];
        public byte[] Version = new byte[2 + 1];
        public byte[] RiskManData = new byte[8 + 1 + 1];
        public byte OnlinePinSpt;
        public byte ucECTSIFlg;
        public byte ucECTSIVal;
        public byte ucECTTLFlg;
        public long ulECTTLVal;
        public byte IfContactlessTransMoneyLimitExist;
        public long ContactlessTransMoneyLimit;
        public byte IfTermDoCvmMoneyLimitExist;
        public long TermDoCvmMoneyLimit;
        public byte IfContactlessOfflineTransMoneyLimitExist;
        public long ContactlessOfflineTransMoneyLimit;
        public long TermLeastTransLimit;

    }
    /**
     * Label and preferred name for one candidate. Each array is 17 bytes, 16 data bytes plus a
     * terminator, and the two lengths count data bytes only.
     */
    public static class APPLABEL_LIST{
        public  byte[] PreferAppName = new byte[17];
        public  byte[] AppLabel = new byte[17];
        public  int AppLabelLen;
        public  int PreferAppNameLen;
    }
}
