package com.bw.dev;

import com.bw.spdev.MagCard;

/**
 * The magnetic stripe reader of the EMV core: a swiped card's tracks are read once from the
 * reader and kept until MagClose, so the PAN and every track can be asked for in any order.
 */
public class PosMag {

	private static MagCard mag = MagCard.getInstance();
	private static byte[][] tracks = null;

	/** Reads the waiting swipe, if any, into the kept tracks. */
	private static void ReadCard()
	{
		if(mag.CheckDev() != 0){
			return;
		}
		byte[][] t = new byte[4][];
		// track 2 last: reading it uses the swipe up
		int[] order = {1, 3, 2};
		for(int i = 0; i < order.length; i++){
			byte[] buf = new byte[128];
			int len = mag.GetSingleStripInfo(order[i], buf);
			if(len > 0){
				t[order[i]] = new byte[len];
				System.arraycopy(buf, 0, t[order[i]], 0, len);
			}
		}
		tracks = t;
	}

	private static byte[] GetTrack(int no)
	{
		ReadCard();
		return tracks == null ? null : tracks[no];
	}

	public static byte[] GetMag1Data()
	{
		return GetTrack(1);
	}

	public static byte[] GetMag2Data()
	{
		return GetTrack(2);
	}

	public static byte[] GetMag3Data()
	{
		return GetTrack(3);
	}

	/** The card number: the digits of track 2 before its separator ('=' or 'D'). */
	public static byte[] GetPanData()
	{
		byte[] t2 = GetTrack(2);
		if(t2 == null){
			return null;
		}
		int i = 0;
		while(i < t2.length && t2[i] >= '0' && t2[i] <= '9'){
			i++;
		}
		byte[] pan = new byte[i];
		System.arraycopy(t2, 0, pan, 0, i);
		return pan;
	}

	/** Forgets the kept card. */
	public static void MagClose()
	{
		tracks = null;
	}
}
