package hdx.msr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import draderel.AndroidClient.HardwareFactory.FuyouPosUtils;
import draderel.AndroidClient.HardwareFactory.HardwareManager;

/**
 * Reads a card on a POS machine straight into one input box, for dialogs that take a card number.
 * startRead starts the machine's card readers through HardwareManager; every number they report
 * is written into the box and the reader that read it is started again, so another card can be
 * read. destroyRead stops the readers.
 * Messages: 1/2 (magnetic stripe/RFID) and 7/8 (WizarPos stripe/RFID) carry the number in obj, an
 * empty one for a failed read; 5/6 say a Fuyou stripe/contactless card is waiting to be read; 3 is
 * a failed read with the reader id in arg1.
 */
public class ReadCardTools {
	private static EditText cardEdt;

	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
			case 7:
			case 8:
				setCardId((String) msg.obj);
				restart(msg.what);
				break;
			case 3:
				restart(msg.arg1);
				break;
			case 5:
				// 读磁条卡第二磁道; ISO-8859-1 maps each byte to one char, trim() drops the zero padding.
				byte[] trackData = new byte[256];
				if (FuyouPosUtils.mag.GetSingleStripInfo(2, trackData) > 0) {
					try {
						setCardId(new String(trackData, "ISO-8859-1").trim());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				restart(msg.what);
				break;
			case 6:
				// 读非接卡编号: byte 1 of block 5 is the number's length and the number starts at
				// byte 3; past 14 characters the rest comes from block 6, from its byte 1.
				byte[] snbuff = new byte[100];
				int sz = FuyouPosUtils.picc.GetCardSNFunction(snbuff);
				byte[] keybuff = new byte[] { 0, 0, 0, 0, 0, 0 };
				FuyouPosUtils.picc.KeyAuth_M1(0x41, 5, keybuff.length, keybuff, sz, snbuff);
				byte[] dat = new byte[32];
				if (FuyouPosUtils.picc.ReadBlk_M1(5, dat) != -1 && dat[1] >= 0 && dat[1] <= dat.length - 3) {
					byte[] cardNo = new byte[dat[1]];
					for (int i = 0; i < cardNo.length; i++) {
						cardNo[i] = dat[i + 3];
					}
					if (dat[1] > 14) {
						byte[] dat1 = new byte[32];
						if (FuyouPosUtils.picc.ReadBlk_M1(6, dat1) != -1) {
							for (int i = 14; i < cardNo.length; i++) {
								cardNo[i] = dat1[i - 13];
							}
						}
					}
					setCardId(new String(cardNo));
				}
				restart(msg.what);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the readers of this machine; the numbers they read go into editText until destroyRead.
	 */
	public static void startRead(EditText editText, Context context) {
		cardEdt = editText;
		HardwareManager.getInstance().initReadCard(handler, context);
	}

	public static void destroyRead() {
		cardEdt = null;
		HardwareManager.getInstance().destroyReadcard();
	}

	/**
	 * Empty reads are skipped. Track data with '=' after the 19th character keeps only the 19
	 * characters before it.
	 */
	private static void setCardId(String text) {
		if (cardEdt == null || text == null || text.equals("")) {
			return;
		}
		if (text.length() > 19 && text.charAt(19) == '=') {
			text = text.substring(0, 19);
		}
		cardEdt.setText(text);
	}

	/**
	 * Reader ids 0, 1, 5 and 7 are the magnetic stripe reader, 2, 6 and 8 the RFID reader. Nothing
	 * is restarted once destroyRead has run.
	 */
	private static void restart(int id) {
		if (cardEdt == null) {
			return;
		}
		if (id == 0 || id == 1 || id == 5 || id == 7) {
			HardwareManager.getInstance().TransferMagneticStripe();
		} else if (id == 2 || id == 6 || id == 8) {
			HardwareManager.getInstance().TransferRfidCard();
		}
	}
}
