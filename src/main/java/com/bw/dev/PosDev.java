package com.bw.dev;

import android.content.Context;

import com.bw.emvcore.EmvCore;
import com.bw.spdev.MagCard;
import com.bw.spdev.Ped;
import com.bw.spdev.SysCmd;

/**
 * The POS machine's devices as the EMV core uses them: the system functions (clock, last error,
 * which reader holds a card), the PIN pad, and the card readers together.
 */
public class PosDev {

	/** SysGetCurrentDev codes: a card in the contact reader, a swiped magnetic card. */
	public static final int DEV_ICC = 80;
	public static final int DEV_MAG = 81;
	/** DevDetect's code for a card on the contactless reader (PosPicc.PiccDetect's 'R'). */
	public static final int DEV_PICC = 'R';

	public static SysCmd sys = SysCmd.getInstance();
	public static Ped ped = Ped.getInstance();

	/** The app's own folder, where the card layer keeps the transactions it records. */
	public static String dataDir;

	/** Opens the magnetic reader; the contactless reader opens on its first PiccDetect. */
	public static void DevInit(Context context)
	{
		dataDir = context.getFilesDir().getPath();
		MagCard.getInstance().InitDev();
	}

	/**
	 * Looks for a card on the readers mode enables (EmvCore.SUPPORT_ICC, and SUPPORT_PICC or
	 * SUPPORT_QPBOC for the contactless one); a swiped magnetic card is always reported. Returns
	 * DEV_ICC, DEV_MAG or DEV_PICC, or 0 when no card is there.
	 */
	public static int DevDetect(int mode)
	{
		int dev = sys.SysGetCurrentDev();
		if(dev == DEV_MAG){
			return dev;
		}
		if((mode & EmvCore.SUPPORT_ICC) != 0 && dev == DEV_ICC){
			return dev;
		}
		if((mode & (EmvCore.SUPPORT_PICC | EmvCore.SUPPORT_QPBOC)) != 0 && PosPicc.PiccDetect() == DEV_PICC){
			return DEV_PICC;
		}
		return 0;
	}

	/** Closes the readers. */
	public static void DevRelease()
	{
		PosPicc.PiccClose();
		PosIcc.IccEject();
		PosMag.MagClose();
	}
}
