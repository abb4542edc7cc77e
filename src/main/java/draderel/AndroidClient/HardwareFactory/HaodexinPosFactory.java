/*
 * Drives the Haodexin terminal. The magnetic and RFID readers report to the handler passed to
 * initReadCard, and printing writes to the serial port that initPrint obtains from PrintOnPos.
 * TransferPrint prints an optional logo bitmap and then the text lines, so initPrint must run
 * before it. handler and context are shared by both paths, and either destroy method clears them.
 */
package draderel.AndroidClient.HardwareFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import android_serialport_api.SerialPort;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import hdx.msr.MagneticStripeReader;
import hdx.msr.PrintOnPos;
import hdx.msr.RfidCardReader;

import java.io.IOException;
import java.io.OutputStream;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 好得心Pos
 */
public class HaodexinPosFactory extends HardwareFactory {
	private MagneticStripeReader msr;
	private RfidCardReader rsr;
	private OutputStream mOutputStream;
	private SerialPort mSerialPort;
	private PrintOnPos printOnPos;
	private Handler handler;
	private Context context;

	public static HardwareFactory getInstance() {
		// This shares the singleton field with the other factories, so an instance of another type
		// may be returned.
		if (hardwareFactory == null) {
			synchronized (lockObj) {
				if (hardwareFactory == null) {
					hardwareFactory = new HaodexinPosFactory();
				}
			}
		}
		return hardwareFactory;
	}

	private HaodexinPosFactory() {
		super();
	}

	@Override
	public void TransferPrint(String[] dataStr) {
		printOnPos.sleep(200);
		printLogo();

		printOnPos.setDefaultFormat(mOutputStream);

		printOnPos.sendCharacterDemo(mOutputStream,dataStr);
		printOnPos.sleep(500);
	}

	private void printLogo() {
		Bitmap bitmap = null;
		String printPath = Utility.GetPhotoDir()+Mglobal.getBusinessAccount()+"/"+MainAct.context.photoName;
		// The logo prints only when context is set, the "print_path" preference is non-empty and
		// the file decodes. After either destroy method clears context, the logo is therefore left
		// out.
		if (context != null
				&& !context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("print_path", "").equals("")) {
			Bitmap decodeFile = BitmapFactoryInstrumentation.decodeFile(printPath);
			if (decodeFile != null) {
				bitmap = UtilTool.getPrintLogo(decodeFile);
			} else {
				bitmap = null;
			}
		}

		if (context != null
				&& !context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("print_path", "").equals("")
				&& bitmap != null){
			PrintBmp(bitmap, mOutputStream);
		}
	}

	/**
	 * Sends the bitmap in bands of eight pixel rows. Each band is a command carrying the row
	 * width, followed by nNum + imgWidth bytes, one per column, whose bits hold the band's eight
	 * rows.
	 */
	public void PrintBmp(Bitmap bitmap,OutputStream o) {
		byte[] bs1 = new byte[] { 0x0D, 0x0A };
		int[] order2 = { 0x1b, 0x4b, 0x1b, 0x33 };

		try {
			int nNum = 110;// 左边距
			int k = 0;
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			// The height is rounded up to a multiple of 8: for imgHeight 20 this gives 24, so
			// three bands, the last with four empty rows.
			int len = (imgHeight + 7) / 8 * 8;
			for (int short_density = 0; short_density < len / 8; short_density++) {
				byte cmd_data[] = new byte[nNum + imgWidth];
				// The width is split into a low and a high byte: for imgWidth 200 the total is
				// 310, giving o_Xl 54 and o_Xh 1.
				byte o_Xl = (byte) ((imgWidth + nNum) % 256);
				byte o_Xh = (byte) ((imgWidth + nNum) / 256);
				// 每次打印图片行宽度
				order2[2] = o_Xl;
				order2[3] = o_Xh;

				for (int i = 0; i < cmd_data.length; i++) {
					cmd_data[i] = 0;
				}
				for (int k3 = 0; k3 < 8; k3++) {
					for (int i = nNum; i < imgWidth + nNum; i++) {
						k = short_density * 8 + k3;
						if (k < imgHeight) {
							int color = bitmap.getPixel(i - nNum, k);
							int r = Color.red(color);
							int g = Color.green(color);
							int b = Color.blue(color);
							// A pixel is marked when any one channel is at most 150, so only light
							// pixels stay blank.
							if ((r >= 0 && r <= 150) || (g >= 0 && g <= 150)
									|| (b >= 0 && b <= 150)) {
								// k % 8 equals k3, so row 0 of a band sets the top bit (128) and
								// row 7 sets bit 1; the first nNum bytes stay zero as the left
								// margin.
								cmd_data[i] += 128 >> k % 8;
							}
						}
					}
				}
				sendCommand(order2);
				o.write(cmd_data);
				o.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each value with OutputStream.write(int), which keeps only the low 8 bits, then waits
	 * 100 ms; any error is printed and otherwise ignored.
	 */
	private void sendCommand(int... command) {
		int i = 0;
		try {
			while (i < command.length) {
				mOutputStream.write(command[i]);
				i++;
			}

			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void TransferRfidCard() {
		// Closing before reopening re-arms the reader for the next card.
		rsr.closeRFID();
		rsr.openRFID();
	}

	@Override
	public void TransferMagneticStripe() {
		msr.destroyMagnetic();
		msr.initMagnetic();
	}

	@Override
	public void initReadCard(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		msr = new MagneticStripeReader(this.handler);
		rsr = new RfidCardReader(this.handler);
		msr.initMagnetic();
		rsr.openRFID();
	}

	// 打印
	@Override
	public void initPrint(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		isaddress="haodexin";
		printOnPos = new PrintOnPos(handler);
		mSerialPort = printOnPos.getSerialPort();
		mOutputStream = mSerialPort.getOutputStream();
	}

	@Override
	public String[] getMessageArray(String[] templet, String[] param) {
		return printOnPos.getPrintStringArray(templet, param);
	}

	// destroy
	@Override
	public void destroyPrint() {
		handler = null;
		context = null;
	}

	// destroy
	@Override
	public void destroyReadcard() {
		// rsr is closed only when msr exists, since initReadCard creates both together.
		if (msr != null) {
			try {
				msr.destroyMagnetic();
				rsr.closeRFID();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		handler = null;
		context = null;
	}

}
