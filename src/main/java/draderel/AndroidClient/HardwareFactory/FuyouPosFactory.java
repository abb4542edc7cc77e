/*
 * Drives the Fuyou terminal's card readers and printer through the static objects in
 * FuyouPosUtils. initReadCard opens the contactless and magnetic readers and starts a
 * FuyouReadCardThread that reports a detected card to the handler. TransferMagneticStripe restarts
 * that thread and records a contactless channel for the next initReadCard to release. initPrint
 * registers the status callback and sets print parameters, after which TransferPrint fills the
 * buffer and prints. handler and context are static and shared by both paths, so the init that ran
 * last decides where messages go.
 */
package draderel.AndroidClient.HardwareFactory;

import android.content.Context;
import android.os.Handler;

import hdx.msr.PrintOnPos;

import draderel.AndroidClient.AndroidClient.MainAct;

public class FuyouPosFactory extends HardwareFactory {

	private static Handler handler;
	/**
	 * Set to 1 by TransferMagneticStripe; while it is 1, the next initReadCard calls Remove on
	 * picclogicch and resets it to 0.
	 */
	private int piccflag=0;
	private byte picclogicch;
	private FuyouReadCardThread cardThread;
	private static Context context;

	public static HardwareFactory getInstance() {
		// The field is shared with the other factories, so if one of them has already filled it,
		// that object is returned instead of a new FuyouPosFactory.
		if (hardwareFactory == null) {
			synchronized (lockObj) {
				if (hardwareFactory == null) {
					hardwareFactory = new FuyouPosFactory();
				}
			}
		}
		return hardwareFactory;
	}

	private FuyouPosFactory() {
		super();
	}

	@Override
	public void TransferRfidCard() {
	}

	@Override
	public void TransferMagneticStripe() {
		piccflag=1;
		picclogicch=FuyouPosUtils.picc.GetCardChanleFunction();
		// The previous thread is stopped first so that only one thread from this factory polls the
		// readers.
		if (cardThread != null) {
			cardThread.stopRunning();
			cardThread.interrupt();
			cardThread = null;
		}
		cardThread = new FuyouReadCardThread(handler);
		cardThread.start();
	}

	@Override
	public void initReadCard(Handler handler, Context context) {
		FuyouPosFactory.handler = handler;
		FuyouPosFactory.context = context;
		if(piccflag==1){
			FuyouPosUtils.picc.Remove((byte) 0x68, picclogicch);
			piccflag=0;
		}
		if (cardThread != null) {
			cardThread.stopRunning();
			cardThread.interrupt();
			cardThread = null;
		}
		cardThread = new FuyouReadCardThread(handler);
		int startPicc = FuyouPosUtils.picc.Open();
		int startMag = FuyouPosUtils.mag.InitDev();
		// When both readers fail to open, mStopRunning is true before start, so run ends at once
		// without sending any message.
		if (startPicc == -1 && startMag == -1) {
			cardThread.mStopRunning = true;
		} else {
			cardThread.mStopRunning = false;
		}
		cardThread.start();

	}

	@Override
	public void destroyReadcard() {
		if (cardThread != null) {
			cardThread.stopRunning();
			cardThread.interrupt();
			cardThread = null;
		}
	}

	@Override
	public void TransferPrint(String[] array) {

		// Needs context from initPrint or initReadCard; each image comes from
		// FuyouPosUtils.readFromRaw with a name held by MainAct.context and is skipped when that
		// returns null.
		FuyouPosUtils.printer.ClearPrintData();
		// 打印商户图标
		byte[] bitmapdata1 = FuyouPosUtils.readFromRaw(context,
				MainAct.context.photoName);
		if (bitmapdata1 != null) {
			FuyouPosUtils.printer.AddBmpData(bitmapdata1, bitmapdata1.length,
					30, 0);
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
		}
		for (int i = 0; i < array.length; i++) {
			// Null entries and the literal text "null" are skipped, so missing values print
			// nothing.
			if (array[i] != null && !array[i].equals("null")) {
				System.out.println(array[i] + "--" + i);
				FuyouPosUtils.printer.AddString(array[i]);
			}
		}
		byte[] bitmapdata = FuyouPosUtils.readFromRaw(context,
				MainAct.context.qrcodeName);
		if (bitmapdata != null) {
			// The QR image is placed at the printer's current Y cursor, below the text just added.
			FuyouPosUtils.printer.AddBmpData(bitmapdata, bitmapdata.length, 40,
					FuyouPosUtils.printer.GetCursorY());

			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
			FuyouPosUtils.printer.AddString(" \n");
		}

		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.AddString(" \n");
		FuyouPosUtils.printer.Print();
		System.out.println("打印完成");

	}

	@Override
	public void InitDev() {
	}

	// 打印
	@Override
	public void initPrint(Handler handler, Context context) {
		FuyouPosFactory.handler = handler;
		FuyouPosFactory.context = context;
		isaddress = "xdds";
		// 打印状态的监听
		FuyouPosUtils.printer.Init(new FuyouDeviceResponseHandlerImpl(handler), context);
		// 清空打印缓存
		FuyouPosUtils.printer.ClearPrintData();
		FuyouPosUtils.printer.SetStep(1000);
		FuyouPosUtils.printer.SetPrinterPara((short) 1200);
		FuyouPosUtils.printer.SetHeatPoint(16);
		FuyouPosUtils.printer.SetFontSize(22);
		FuyouPosUtils.printer.SetProperty(1);
	}

	@Override
	public String[] getMessageArray(String[] par, String[] res) {
		// A new PrintOnPos is built on every call, using whatever handler is currently stored.
		PrintOnPos pt = new PrintOnPos(handler);
		return pt.getPrintStringArray(par, res);
	}

	// destroy
	@Override
	public void destroyPrint() {
		// Only the static references are cleared; a running FuyouReadCardThread keeps its own
		// handler.
		handler = null;
		context = null;
	}

}
