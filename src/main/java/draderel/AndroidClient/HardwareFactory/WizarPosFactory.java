/*
 * Drives a payment terminal's printer, magnetic stripe reader and contactless card reader through
 * native interface classes, and reports card results to a Handler. getInstance builds a single
 * shared instance using double-checked locking on the inherited hardwareFactory and lockObj.
 * initPrint opens the printer, and TransferPrint then wraps its writes between begin and end.
 * initReadCard starts one thread per reader. Each thread blocks on its interface's shared monitor
 * until notified, then posts either a result Message (what 7 or 8) or a failure Message. The
 * handler and context are static, and both init methods overwrite them.
 */
package draderel.AndroidClient.HardwareFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cloudpos.jniinterface.MSRInterface;
import com.cloudpos.jniinterface.PrinterInterface;
import com.cloudpos.jniinterface.RFCardInterface;

import hdx.msr.PrintOnPos;

import java.io.File;
import java.io.UnsupportedEncodingException;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.Utility;

public class WizarPosFactory extends HardwareFactory
{
	private static Handler handler;
	private static Context context;
	private WizarPosFactory()
	{

	}
	public final static int MSR_FLAG = 5;
	public final static int RFCard_FLAG = 6;
	public final static int WizarPosMag = 7;
	public final static int WizarPosRFCard = 8;
	public static HardwareFactory getInstance()
	{
		// The unsynchronized check skips the lock once the instance exists; the second check
		// inside the lock stops two threads from both creating one.
		if (hardwareFactory == null)
		{
			synchronized (lockObj)
			{
				if (hardwareFactory == null)
				{
					hardwareFactory = new WizarPosFactory();
				}
			}
		}
		return hardwareFactory;
	}
	@Override
	public void TransferPrint(String[] messageArray)
	{
		System.out.println("TransferPrint");
		int begin = PrinterInterface.begin();
		System.out.println("begin--->" + begin);
		// A negative begin result skips all writes, but end is still called below.
		if (begin >= 0)
		{
			// The header image path is built from the photo directory, the business account and
			// the photo name held by MainAct.context; a missing or undecodable file is skipped
			// silently.
			String path = Utility.GetPhotoDir() + Mglobal.getBusinessAccount()
					+ "/" + MainAct.context.photoName;
			File photoFile = new File(path);
			if (photoFile.exists())
			{
				Bitmap printBmp = BitmapFactoryInstrumentation.decodeFile(path);
				if (printBmp != null)
				{
					PrinterBitmapUtil.printBitmap(printBmp, 0, 0, true);
				}
			}
			PrinterInterface.write(PrinterCommand.getCmdEsc_(),
					PrinterCommand.getCmdEsc_().length);
			for (int i = 0; i < messageArray.length; i++)
			{
				// Skips null entries, the literal text "null" and entries that are blank after
				// trimming, so no empty lines are printed.
				if (messageArray[i] != null
						&& (!messageArray[i].equals("null"))
						&& messageArray[i].trim().length() > 0)
				{

					try
					{
						System.out.println(messageArray[i].trim());
						// An encoding failure only drops that one line; the loop continues with
						// the next entry.
						byte[] temp = messageArray[i].trim()
								.getBytes("GB2312");
						PrinterInterface.write(temp, temp.length);
						// getCmdEscDN is written with 1 after each text line and with 4 once after
						// the QR image.
						PrinterInterface.write(PrinterCommand.getCmdEscDN(1),
								PrinterCommand.getCmdEscDN(1).length);
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
			// The QR image is printed after all text lines, from the same directory as the header
			// image.
			String path2 = Utility.GetPhotoDir() + Mglobal.getBusinessAccount()
					+ "/" + MainAct.context.qrcodeName;
			File photoFile2 = new File(path2);
			if (photoFile2.exists())
			{
				Bitmap printBmp2 = BitmapFactoryInstrumentation.decodeFile(path2);
				if (printBmp2 != null)
				{
					PrinterBitmapUtil.printBitmap(printBmp2, 0, 0, true);
				}
			}
			PrinterInterface.write(PrinterCommand.getCmdEscDN(4),
					PrinterCommand.getCmdEscDN(4).length);
		}
		int end = PrinterInterface.end();
		System.out.println("end---->" + end);
	}

	@Override
	public void initPrint(Handler handler, Context context)
	{
		WizarPosFactory.handler = handler;
		WizarPosFactory.context = context;
		isaddress = "wizarPos";
		// The open result is only logged; TransferPrint does not check it.
		int open = PrinterInterface.open();
		System.out.println("open---->" + open);
	}

	@Override
	public void destroyPrint()
	{
		int close = PrinterInterface.close();
		System.out.println("close---->" + close);
	}
	private MSRThread msrThread;
	private RFCardThread rfThread;
	@Override
	public void initReadCard(Handler handler, Context context)
	{
		WizarPosFactory.handler = handler;
		WizarPosFactory.context = context;
		// Both readers listen at once, and whichever card is presented first posts its result.
		msrThread = new MSRThread();
		msrThread.start();
		rfThread = new RFCardThread();
		rfThread.start();
	}
	@Override
	public void TransferMagneticStripe()
	{
		if (msrThread != null)
		{
			// Interrupting ends the old thread's wait so it returns without reading the card.
			msrThread.interrupt();
			msrThread = null;
		}
		// A fresh thread is needed because a finished Thread cannot be started again.
		msrThread = new MSRThread();
		msrThread.start();
	}
	@Override
	public void TransferRfidCard()
	{
		if (rfThread != null)
		{
			rfThread.interrupt();
			rfThread = null;
		}
		rfThread = new RFCardThread();
		rfThread.start();
	}

	class MSRThread extends Thread
	{
		@Override
		public void run()
		{
			int open = MSRInterface.open();
			if (open >= 0)
			{
				synchronized (MSRInterface.object)
				{
					try
					{
						MSRInterface.object.wait();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						return;
					}
				}
				// Any other event, such as the user-cancel value set by destroyReadcard, ends the
				// thread without posting a message.
				if (MSRInterface.eventID == MSRInterface.CONTACTLESS_CARD_EVENT_FOUND_CARD)
				{
					int TrackError = MSRInterface.getTrackError(1);
					if (TrackError >= 0)
					{
						int iTrackLen = MSRInterface.getTrackDataLength(1);
						if (iTrackLen >= 0)
						{
							byte[] arryData = new byte[iTrackLen];
							int result1 = MSRInterface.getTrackData(1, arryData,
									arryData.length);
							if (result1 >= 0)
							{
								try
								{
									String mag1 = new String(arryData,
											"ISO-8859-1");
									MSRInterface.close();

									// A successful swipe posts what=WizarPosMag with the track 1
									// text, decoded one byte per character.
									Message msg = new Message();
									msg.what = WizarPosMag;
									msg.obj = mag1;
									handler.sendMessage(msg);
								} catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							} else
							{
								MSRInterface.close();
								// Failures post what=3, arg1=MSR_FLAG, arg2=0 and obj=false, so
								// the receiver can tell which reader failed.
								handler.sendMessage(handler.obtainMessage(
										3,
										MSR_FLAG, 0, false));
							}
						} else
						{
							MSRInterface.close();
							handler.sendMessage(handler.obtainMessage(
									3,
									MSR_FLAG, 0, false));
						}
					} else
					{
						MSRInterface.close();
						handler.sendMessage(handler.obtainMessage(
								3,
								MSR_FLAG, 0, false));
					}
				}
			}
		}
	}

	class RFCardThread extends Thread
	{
		@Override
		public void run()
		{
			int openRet = RFCardInterface.open();
			if (openRet >= 0)
			{
				// The search must begin before waiting, because its completion is what notifies
				// RFCardInterface.object.
				RFCardInterface.searchBegin(
						RFCardInterface.CONTACTLESS_CARD_MODE_AUTO, 1, -1);
				synchronized (RFCardInterface.object)
				{
					try
					{
						RFCardInterface.object.wait();
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
						return;
					}
				}
				byte[] info = null;
				// A nonzero event ends the thread with no message.
				if (RFCardInterface.nEventID == 0)
				{
					// card sector key
					byte[] mfid = { (byte) 0, (byte) 0, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0 };
					int verfiryRet = RFCardInterface.verify(
							1, 0, mfid, mfid.length);
					if (verfiryRet >= 0)
					{
						byte[] data = new byte[32];
						int read = RFCardInterface.read(1,
								1, data, data.length);
						if (read >= 0)
						{
							// first byte holds the card number length, the number starts at offset 2
							int len = Math.max(0, Math.min(data[0], 14 + data.length));
							info = new byte[len];
							// The 2 + i bound limits the first block to at most 30 copied bytes.
							for (int i = 0; i < info.length && 2 + i < data.length; i++)
							{
								info[i] = data[2 + i];
							}

							// longer numbers continue in the next block
							if (data[0] > 14)
							{

								byte[] data2 = new byte[32];
								int read2 = RFCardInterface.read(
										1, 2, data2,
										data2.length);
								if (read2 >= 0)
								{
									// Continuing the example: for a length of 20, info[14..19] is
									// overwritten from data2[0..5].
									for (int i = 0; i < info.length - 14 && i < data2.length; i++)
									{
										info[14 + i] = data2[0 + i];
									}
								}


							}
							// The byte array is decoded with the platform default charset.
							String rfc = new String(info);


							RFCardInterface.searchEnd();
							RFCardInterface.close();

							Message msg = new Message();
							msg.what = WizarPosRFCard;
							msg.obj = rfc;
							handler.sendMessage(msg);

							return;
						} else
						{
							RFCardInterface.searchEnd();
							RFCardInterface.close();
							handler.sendMessage(handler.obtainMessage(
									3,
									RFCard_FLAG, 0, false));
						}
					} else
					{
						RFCardInterface.searchEnd();
						RFCardInterface.close();
						handler.sendMessage(handler.obtainMessage(
								3,
								RFCard_FLAG, 0, false));
					}
				}
			}
		}
	}
	@Override
	public void destroyReadcard()
	{
		// The event ID is set while the lock is still held, so the woken MSR thread sees the
		// cancel value when it resumes. The RF thread is not notified here.
		synchronized (MSRInterface.object)
		{
			MSRInterface.object.notifyAll();
			MSRInterface.eventID = MSRInterface.CONTACTLESS_CARD_EVENT_USER_CANCEL;
		}

		MSRInterface.close();
		RFCardInterface.close();
	}

	@Override
	public String[] getMessageArray(String[] mesStrings, String[] messageArray)
	{
		// Uses the static handler, so this gives a usable PrintOnPos only after one of the init
		// methods has run.
		PrintOnPos printOnPos = new PrintOnPos(handler);
		return printOnPos.getPrintStringArray(mesStrings, messageArray);

	}

}
