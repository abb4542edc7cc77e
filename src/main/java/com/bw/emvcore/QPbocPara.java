/*
 * Holds the terminal's contactless transaction limits and support flags. Every field is static, so
 * all instances read and write the same values through the getters and setters. InitQpbocPara
 * recomputes the four amount limits from AppList.k_TermAppList, taking for each the largest value
 * among configured applications. The Exist flags and support switches change only through their
 * setters.
 */
package com.bw.emvcore;

import android.util.Log;

public class QPbocPara {

    /**
     * Public, static and mutable, so any caller can change these four bytes in place for all
     * users.
     */
    public static byte[] TerminalTransAttr={(byte)0x74,0x00,0x00,(byte)0x80};
    private static boolean TermSptStauCheck=false;
    private static boolean TerSptExtQPboc=false;
    private static boolean IfContactlessTransMoneyLimitExist=true;
    private static long ContactlessTransMoneyLimit=20000;
    private static boolean IfTermDoCvmMoneyLimitExist=true;
    private static long TermDoCvmMoneyLimit=5000;
    private static boolean IfContactlessOfflineTransMoneyLimitExist=true;
    private static long ContactlessOfflineTransMoneyLimit=5000;
    private static long TermLeastTransLimit=10000;



    /**
     * Skips entries whose AidLen is 0. Each limit counts only when its Exist flag is 1, except
     * TermLeastTransLimit, which counts for every configured entry. Example: two entries with
     * limits 10000 and 30000 and both flags at 1 leave ContactlessTransMoneyLimit at 30000. If no
     * entry is configured, the fields keep their earlier values; if entries exist but none sets a
     * given flag, that limit becomes 0.
     */
    public void InitQpbocPara()
    {
        int i;
        long iContactlessTransMoneyLimit = 0;
        long iTermDoCvmMoneyLimit = 0;
        long iContactlessOfflineTransMoneyLimit = 0;
        long iTermLeastTransLimit = 0;
        for(i=0;i<AppList.MAX_APP_NUM;++i)
        {
            if (AppList.k_TermAppList[i].AidLen==0)
                continue;

            if(AppList.k_TermAppList[i].IfContactlessOfflineTransMoneyLimitExist==1)
            {
                if(iContactlessOfflineTransMoneyLimit<AppList.k_TermAppList[i].ContactlessOfflineTransMoneyLimit)
                    iContactlessOfflineTransMoneyLimit=AppList.k_TermAppList[i].ContactlessOfflineTransMoneyLimit;
            }

            if(AppList.k_TermAppList[i].IfContactlessTransMoneyLimitExist==1)
            {
                if(iContactlessTransMoneyLimit<AppList.k_TermAppList[i].ContactlessTransMoneyLimit)
                    iContactlessTransMoneyLimit=AppList.k_TermAppList[i].ContactlessTransMoneyLimit;
            }

            if(AppList.k_TermAppList[i].IfTermDoCvmMoneyLimitExist==1)
            {
                if(iTermDoCvmMoneyLimit<AppList.k_TermAppList[i].TermDoCvmMoneyLimit)
                    iTermDoCvmMoneyLimit=AppList.k_TermAppList[i].TermDoCvmMoneyLimit;
            }

            if(iTermLeastTransLimit<AppList.k_TermAppList[i].TermLeastTransLimit)
                iTermLeastTransLimit=AppList.k_TermAppList[i].TermLeastTransLimit;

            // The fields are rewritten after each configured entry, so they end up holding the
            // maximum over all of them.
            ContactlessTransMoneyLimit=iContactlessTransMoneyLimit;
            TermDoCvmMoneyLimit=iTermDoCvmMoneyLimit;
            ContactlessOfflineTransMoneyLimit=iContactlessOfflineTransMoneyLimit;
            TermLeastTransLimit=iTermLeastTransLimit;

        }
        return;
    }

    public long getTermLeastTransLimit()
    {
        return TermLeastTransLimit;
    }
    /**
     * Returns the value just stored.
     */
    public long setTermLeastTransLimit(long limit)
    {
        TermLeastTransLimit=limit;
        return limit;
    }

    public void setIfContactlessOfflineTransMoneyLimitExist(boolean bStatus)
    {
        IfContactlessOfflineTransMoneyLimitExist = bStatus;
        return;
    }

    public boolean getIfContactlessOfflineTransMoneyLimitExist()
    {
        return IfContactlessOfflineTransMoneyLimitExist;
    }

    public void setContactlessOfflineTransMoneyLimit(long limit)
    {
        ContactlessOfflineTransMoneyLimit=limit;
        return;
    }

    public long getContactlessOfflineTransMoneyLimit()
    {
        return ContactlessOfflineTransMoneyLimit;
    }

    public void setTermDoCvmMoneyLimit(long limit)
    {
        TermDoCvmMoneyLimit=limit;
        return;
    }

    public long getTermDoCvmMoneyLimit()
    {
        return TermDoCvmMoneyLimit;
    }

    public void setIfTermDoCvmMoneyLimitExist(boolean bStatus)
    {
        IfTermDoCvmMoneyLimitExist=bStatus;
        return;
    }

    public boolean getIfTermDoCvmMoneyLimitExist()
    {
        return IfTermDoCvmMoneyLimitExist;
    }

    public void setIfContactlessTransMoneyLimitExist(boolean bStatus)
    {
        IfContactlessTransMoneyLimitExist=bStatus;
        return;
    }

    public boolean getIfContactlessTransMoneyLimitExist()
    {
        return IfContactlessTransMoneyLimitExist;
    }

    /**
     * Logs the new value at error level with a null tag.
     */
    public void setContactlessTransMoneyLimit(long limit)
    {
        ContactlessTransMoneyLimit=limit;
        Log.e(null,""+ContactlessTransMoneyLimit);
        return;
    }

    /**
     * Also logs the value at error level on every read.
     */
    public long getContactlessTransMoneyLimit()
    {
        Log.e(null,""+ContactlessTransMoneyLimit);
        return ContactlessTransMoneyLimit;
    }

    public void setTermSupportExtQPboc(boolean bStatus)
    {
        TerSptExtQPboc=bStatus;
        return;
    }

    public boolean getTermSupportExtQPboc()
    {
        return TerSptExtQPboc;
    }

    public boolean getTermSupportStatusCheck()
    {
        return TermSptStauCheck;
    }

    public void setTermSupportStatusCheck(boolean bStatus)
    {
        TermSptStauCheck=bStatus;
        return;
    }

}
