package draderel.AndroidClient.HardwareFactory;

/**
 * ESC/POS commands of the receipt printers, each as the bytes to send.
 */
public class PrinterCommand {

	private static final byte ESC = 0x1B;

	/**
	 * ESC @: initializes the printer, which drops the formatting set before (font, alignment, line
	 * spacing) without clearing what is already printed.
	 */
	public static byte[] getCmdEsc_() {
		return new byte[] { ESC, 0x40 };
	}

	/**
	 * ESC d n: prints the buffered line and feeds n lines; n is kept to 0..255.
	 */
	public static byte[] getCmdEscDN(int n) {
		return new byte[] { ESC, 0x64, (byte) Math.max(0, Math.min(255, n)) };
	}
}
