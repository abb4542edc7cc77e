package com.bw.emvcore;

import com.bw.utils.helper.MyHelper;
import java.util.Arrays;

/**
 * Holds EMV core routines; the method here reorders the static application list and its label list
 * in place.
 */
public class EmvCore
{
	// Swaps the application list entry at the given index with the entry that follows it,
	// including their label records.
	private static void ExchAppList(int id)
	{
		// Precondition: id must be at least 0, and id+1 must be a valid index in both k_AppList
		// and k_AppLabelList. For example, id = 2 exchanges slots 2 and 3, so slot 3 must exist.
		// Otherwise the first access to index id+1 throws ArrayIndexOutOfBoundsException. The
		// scratch record is built from a zeroed buffer so that its array fields already exist and
		// can receive the copies below.
		byte[] buffer = new byte[642];

		Arrays.fill(buffer, (byte)0);
		
		AppList.EMV_APPLIST trpcAppAid = AppList.bytearraytoappcla(buffer);
		
		// Step one of three: save entry id into the scratch record before anything is overwritten.
		// If steps one and two are swapped, entry id is lost and both slots end up holding entry
		// id+1. Arrays are copied element by element, so each slot keeps its own array objects.
		// Each copy length comes from the source array, so every destination array must be at
		// least that long.
		System.arraycopy(AppList.k_AppList[id].AppName, 0, trpcAppAid.AppName, 0, AppList.k_AppList[id].AppName.length);
		trpcAppAid.AidLen              										=AppList.k_AppList[id].AidLen              										;
		System.arraycopy(AppList.k_AppList[id].AID, 0, trpcAppAid.AID, 0, AppList.k_AppList[id].AID.length);
		trpcAppAid.SelFlag             										=AppList.k_AppList[id].SelFlag             										;
		trpcAppAid.Priority            										=AppList.k_AppList[id].Priority            										;
		trpcAppAid.TargetPer           										=AppList.k_AppList[id].TargetPer           										;
		trpcAppAid.MaxTargetPer        										=AppList.k_AppList[id].MaxTargetPer        										;
		trpcAppAid.FloorLimitCheck     										=AppList.k_AppList[id].FloorLimitCheck     										;
		trpcAppAid.RandTransSel        										=AppList.k_AppList[id].RandTransSel        										;
		trpcAppAid.VelocityCheck       										=AppList.k_AppList[id].VelocityCheck       										;
		trpcAppAid.FloorLimit         										=AppList.k_AppList[id].FloorLimit         											;
		trpcAppAid.Threshold          										=AppList.k_AppList[id].Threshold           										;
		System.arraycopy(AppList.k_AppList[id].TACDenial, 0, trpcAppAid.TACDenial, 0, AppList.k_AppList[id].TACDenial.length);
		System.arraycopy(AppList.k_AppList[id].TACOnline, 0, trpcAppAid.TACOnline, 0, AppList.k_AppList[id].TACOnline.length);
		System.arraycopy(AppList.k_AppList[id].TACDefault, 0, trpcAppAid.TACDefault, 0, AppList.k_AppList[id].TACDefault.length);
		System.arraycopy(AppList.k_AppList[id].dDOL, 0, trpcAppAid.dDOL, 0, AppList.k_AppList[id].dDOL.length);
		System.arraycopy(AppList.k_AppList[id].tDOL, 0, trpcAppAid.tDOL, 0, AppList.k_AppList[id].tDOL.length);
		System.arraycopy(AppList.k_AppList[id].Version, 0, trpcAppAid.Version, 0, AppList.k_AppList[id].Version.length);
		System.arraycopy(AppList.k_AppList[id].RiskManData, 0, trpcAppAid.RiskManData, 0, AppList.k_AppList[id].RiskManData.length);
		trpcAppAid.OnlinePinSpt        										=AppList.k_AppList[id].OnlinePinSpt        										;
		trpcAppAid.ucECTSIFlg          										=AppList.k_AppList[id].ucECTSIFlg          										;
		trpcAppAid.ucECTSIVal          										=AppList.k_AppList[id].ucECTSIVal          										;
		trpcAppAid.ucECTTLFlg          										=AppList.k_AppList[id].ucECTTLFlg          										;
		trpcAppAid.ulECTTLVal          										=AppList.k_AppList[id].ulECTTLVal          										;
		trpcAppAid.IfContactlessTransMoneyLimitExist           	 			=AppList.k_AppList[id].IfContactlessTransMoneyLimitExist           	 			;
		trpcAppAid.ContactlessTransMoneyLimit										=AppList.k_AppList[id].ContactlessTransMoneyLimit										;
		trpcAppAid.IfTermDoCvmMoneyLimitExist													=AppList.k_AppList[id].IfTermDoCvmMoneyLimitExist													;
		trpcAppAid.TermDoCvmMoneyLimit         														=AppList.k_AppList[id].TermDoCvmMoneyLimit         														;
		trpcAppAid.IfContactlessOfflineTransMoneyLimitExist                        						=AppList.k_AppList[id].IfContactlessOfflineTransMoneyLimitExist                        						;
		trpcAppAid.ContactlessOfflineTransMoneyLimit                              							=AppList.k_AppList[id].ContactlessOfflineTransMoneyLimit                              							;
		trpcAppAid.TermLeastTransLimit                         										=AppList.k_AppList[id].TermLeastTransLimit                         										;


		// Step two: entry id is now held in the scratch record, so its slot can take entry id+1.
		// The same field set is copied in all three blocks. A field left out of any block stays
		// with its slot instead of moving with the entry, and the two slots then mix data from
		// different applications.
		System.arraycopy(AppList.k_AppList[id+1].AppName, 0, AppList.k_AppList[id].AppName, 0, AppList.k_AppList[id+1].AppName.length);
		AppList.k_AppList[id].AidLen              										=AppList.k_AppList[id+1].AidLen              										;
		System.arraycopy(AppList.k_AppList[id+1].AID, 0, AppList.k_AppList[id].AID, 0, AppList.k_AppList[id+1].AID.length);

		AppList.k_AppList[id].SelFlag             										=AppList.k_AppList[id+1].SelFlag             										;
		AppList.k_AppList[id].Priority            										=AppList.k_AppList[id+1].Priority            										;
		AppList.k_AppList[id].TargetPer           										=AppList.k_AppList[id+1].TargetPer           										;
		AppList.k_AppList[id].MaxTargetPer        										=AppList.k_AppList[id+1].MaxTargetPer        										;
		AppList.k_AppList[id].FloorLimitCheck     										=AppList.k_AppList[id+1].FloorLimitCheck     										;
		AppList.k_AppList[id].RandTransSel        										=AppList.k_AppList[id+1].RandTransSel        										;
		AppList.k_AppList[id].VelocityCheck       										=AppList.k_AppList[id+1].VelocityCheck       										;
		AppList.k_AppList[id].FloorLimit         										=AppList.k_AppList[id+1].FloorLimit         											;
		AppList.k_AppList[id].Threshold          										=AppList.k_AppList[id+1].Threshold           										;
		System.arraycopy(AppList.k_AppList[id+1].TACDenial, 0, AppList.k_AppList[id].TACDenial, 0, AppList.k_AppList[id+1].TACDenial.length);
		System.arraycopy(AppList.k_AppList[id+1].TACOnline, 0, AppList.k_AppList[id].TACOnline, 0, AppList.k_AppList[id+1].TACOnline.length);
		System.arraycopy(AppList.k_AppList[id+1].TACDefault, 0, AppList.k_AppList[id].TACDefault, 0, AppList.k_AppList[id+1].TACDefault.length);
		System.arraycopy(AppList.k_AppList[id+1].dDOL, 0, AppList.k_AppList[id].dDOL, 0, AppList.k_AppList[id+1].dDOL.length);
		System.arraycopy(AppList.k_AppList[id+1].tDOL, 0, AppList.k_AppList[id].tDOL, 0, AppList.k_AppList[id+1].tDOL.length);
		System.arraycopy(AppList.k_AppList[id+1].Version, 0, AppList.k_AppList[id].Version, 0, AppList.k_AppList[id+1].Version.length);
		System.arraycopy(AppList.k_AppList[id+1].RiskManData, 0, AppList.k_AppList[id].RiskManData, 0, AppList.k_AppList[id+1].RiskManData.length);
		AppList.k_AppList[id].OnlinePinSpt        										=AppList.k_AppList[id+1].OnlinePinSpt        										;
		AppList.k_AppList[id].ucECTSIFlg          										=AppList.k_AppList[id+1].ucECTSIFlg          										;
		AppList.k_AppList[id].ucECTSIVal          										=AppList.k_AppList[id+1].ucECTSIVal          										;
		AppList.k_AppList[id].ucECTTLFlg          										=AppList.k_AppList[id+1].ucECTTLFlg          										;
		AppList.k_AppList[id].ulECTTLVal          										=AppList.k_AppList[id+1].ulECTTLVal          										;
		AppList.k_AppList[id].IfContactlessTransMoneyLimitExist           	 			=AppList.k_AppList[id+1].IfContactlessTransMoneyLimitExist           	 			;
		AppList.k_AppList[id].ContactlessTransMoneyLimit							=AppList.k_AppList[id+1].ContactlessTransMoneyLimit										;
		AppList.k_AppList[id].IfTermDoCvmMoneyLimitExist							=AppList.k_AppList[id+1].IfTermDoCvmMoneyLimitExist													;
		AppList.k_AppList[id].TermDoCvmMoneyLimit         							=AppList.k_AppList[id+1].TermDoCvmMoneyLimit         														;
		AppList.k_AppList[id].IfContactlessOfflineTransMoneyLimitExist              =AppList.k_AppList[id+1].IfContactlessOfflineTransMoneyLimitExist                        						;
		AppList.k_AppList[id].ContactlessOfflineTransMoneyLimit                     =AppList.k_AppList[id+1].ContactlessOfflineTransMoneyLimit                              							;
		AppList.k_AppList[id].TermLeastTransLimit                         			=AppList.k_AppList[id+1].TermLeastTransLimit                         										;




		// Step three: move the saved copy of the original entry id into slot id+1, which completes
		// the exchange.
		System.arraycopy(trpcAppAid.AppName, 0, AppList.k_AppList[id+1].AppName, 0, trpcAppAid.AppName.length);
		AppList.k_AppList[id+1].AidLen              		=trpcAppAid.AidLen              		;
		System.arraycopy(trpcAppAid.AID, 0, AppList.k_AppList[id+1].AID, 0, trpcAppAid.AID.length);

		AppList.k_AppList[id+1].SelFlag             		=trpcAppAid.SelFlag             		;
		AppList.k_AppList[id+1].Priority            		=trpcAppAid.Priority            		;
		AppList.k_AppList[id+1].TargetPer           		=trpcAppAid.TargetPer           		;
		AppList.k_AppList[id+1].MaxTargetPer        		=trpcAppAid.MaxTargetPer        		;
		AppList.k_AppList[id+1].FloorLimitCheck     		=trpcAppAid.FloorLimitCheck     		;
		AppList.k_AppList[id+1].RandTransSel        		=trpcAppAid.RandTransSel        		;
		AppList.k_AppList[id+1].VelocityCheck       		=trpcAppAid.VelocityCheck       		;
		AppList.k_AppList[id+1].FloorLimit         			=trpcAppAid.FloorLimit         				;
		AppList.k_AppList[id+1].Threshold          			=trpcAppAid.Threshold           		;
		System.arraycopy(trpcAppAid.TACDenial, 0, AppList.k_AppList[id+1].TACDenial, 0, trpcAppAid.TACDenial.length);
		System.arraycopy(trpcAppAid.TACOnline, 0, AppList.k_AppList[id+1].TACOnline, 0, trpcAppAid.TACOnline.length);
		System.arraycopy(trpcAppAid.TACDefault, 0, AppList.k_AppList[id+1].TACDefault, 0, trpcAppAid.TACDefault.length);
		System.arraycopy(trpcAppAid.dDOL, 0, AppList.k_AppList[id+1].dDOL, 0, trpcAppAid.dDOL.length);
		System.arraycopy(trpcAppAid.tDOL, 0, AppList.k_AppList[id+1].tDOL, 0, trpcAppAid.tDOL.length);
		System.arraycopy(trpcAppAid.Version, 0, AppList.k_AppList[id+1].Version, 0, trpcAppAid.Version.length);
		System.arraycopy(trpcAppAid.RiskManData, 0, AppList.k_AppList[id+1].RiskManData, 0, trpcAppAid.RiskManData.length);
		AppList.k_AppList[id+1].OnlinePinSpt        		=trpcAppAid.OnlinePinSpt        		;
		AppList.k_AppList[id+1].ucECTSIFlg          		=trpcAppAid.ucECTSIFlg          		;
		AppList.k_AppList[id+1].ucECTSIVal          		=trpcAppAid.ucECTSIVal          		;
		AppList.k_AppList[id+1].ucECTTLFlg          		=trpcAppAid.ucECTTLFlg          		;
		AppList.k_AppList[id+1].ulECTTLVal          		=trpcAppAid.ulECTTLVal          		;
		AppList.k_AppList[id+1].IfContactlessTransMoneyLimitExist           	 			=trpcAppAid.IfContactlessTransMoneyLimitExist           	 			;
		AppList.k_AppList[id+1].ContactlessTransMoneyLimit							=trpcAppAid.ContactlessTransMoneyLimit										;
		AppList.k_AppList[id+1].IfTermDoCvmMoneyLimitExist							=trpcAppAid.IfTermDoCvmMoneyLimitExist													;
		AppList.k_AppList[id+1].TermDoCvmMoneyLimit         							=trpcAppAid.TermDoCvmMoneyLimit         														;
		AppList.k_AppList[id+1].IfContactlessOfflineTransMoneyLimitExist              =trpcAppAid.IfContactlessOfflineTransMoneyLimitExist                        						;
		AppList.k_AppList[id+1].ContactlessOfflineTransMoneyLimit                     =trpcAppAid.ContactlessOfflineTransMoneyLimit                              							;
		AppList.k_AppList[id+1].TermLeastTransLimit                         		=trpcAppAid.TermLeastTransLimit                         		;


		// Swap the matching label records as well
		AppList.APPLABEL_LIST stappLabelList = new AppList.APPLABEL_LIST();
		
		// The label list is indexed in step with the application list, so the same two indices are
		// exchanged here. Otherwise a label would stay behind while its application moves. The
		// same save, overwrite, restore order applies.
		stappLabelList.AppLabelLen =   AppList.k_AppLabelList[id].AppLabelLen			 ;
		MyHelper.memcpy(stappLabelList.AppLabel, AppList.k_AppLabelList[id].AppLabel, stappLabelList.AppLabel.length) ;

		stappLabelList.PreferAppNameLen =   AppList.k_AppLabelList[id].PreferAppNameLen		 ;
		MyHelper.memcpy(stappLabelList.PreferAppName, AppList.k_AppLabelList[id].PreferAppName, stappLabelList.PreferAppName.length) ;

		// Slot id's label data is already in stappLabelList, so it can now be overwritten with
		// slot id+1.
		AppList.k_AppLabelList[id].AppLabelLen =   AppList.k_AppLabelList[id+1].AppLabelLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id].AppLabel, AppList.k_AppLabelList[id+1].AppLabel, AppList.k_AppLabelList[id+1].AppLabel.length) ;

		AppList.k_AppLabelList[id].PreferAppNameLen =   AppList.k_AppLabelList[id+1].PreferAppNameLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id].PreferAppName, AppList.k_AppLabelList[id+1].PreferAppName, AppList.k_AppLabelList[id+1].PreferAppName.length) ;

		// Restore the saved label of the original entry id into slot id+1, which matches where its
		// application record was moved above.
		AppList.k_AppLabelList[id+1].AppLabelLen =   stappLabelList.AppLabelLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id+1].AppLabel, stappLabelList.AppLabel, stappLabelList.AppLabel.length) ;

		AppList.k_AppLabelList[id+1].PreferAppNameLen =   stappLabelList.PreferAppNameLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id+1].PreferAppName, stappLabelList.PreferAppName, stappLabelList.PreferAppName.length) ;


	}


}
