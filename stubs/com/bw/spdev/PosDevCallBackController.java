/* Stand-in for com.bw.spdev.PosDevCallBackController (Fuyou P8000 POS device SDK): the callback the printer reports a print job's status to. */
package com.bw.spdev;

public abstract class PosDevCallBackController {

	/** Called when a print job ends; val is 0 for success or a negative printer error. */
	public abstract int onPrinterPrint(int val);
}
