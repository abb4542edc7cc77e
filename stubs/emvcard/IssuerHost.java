/*
 * Stand-in for the card issuer's authorisation host that the EMV core's online messages reach
 * (com.bw.emvcore.Msg over TCP: a 2-byte length, the message type, then fields of a 2-byte
 * number, a 2-byte length and the value). It knows the test card it issued: its PAN, the key of
 * its cryptograms and its account's balance. An authorisation request is approved ("00", with an
 * authorisation code and the issuer authentication data ARPC + response code) when its ARQC is
 * the card's and the balance covers the amount, which is then taken from the balance; otherwise
 * it is declined: "14" unknown card, "05" wrong cryptogram, "51" not enough funds, "12" for
 * messages other than authorisation requests.
 */
package emvcard;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IssuerHost {

	/** Msg's message types and field numbers that the host reads and writes. */
	private static final int AUTH_REQUEST = 0x0, FINANCIAL_REQUEST = 0x1, AUTH_RESPONSE = 0x2;
	private static final int F_APP_CRYPT = 0, F_AIP = 8, F_PAN = 11, F_ATC = 16, F_AUTH_CODE = 150, F_RESP_CODE = 151,
			F_ISSUER_AUTH_DATA = 82;
	/** The fields holding EmvCard.AC_DATA's objects, in that order. */
	private static final int[] F_AC_DATA = { 145, 147, 107, 155, 111, 158, 119, 161 };

	private final ServerSocket server;
	private final byte[] pan;
	private final byte[] acKey;
	private long balance;
	private int authCodes;

	/** Starts the host for the card's issuer on a free loopback port. */
	public static IssuerHost start(EmvCard card) throws IOException {
		return new IssuerHost(card);
	}

	private IssuerHost(EmvCard card) throws IOException {
		pan = card.data(0x5A);
		acKey = card.acKey();
		balance = card.accountBalance();
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "issuer host");
		thread.setDaemon(true);
		thread.start();
	}

	/** The address to set as the terminal's server (EmvSetServerIp). */
	public String address() {
		return server.getInetAddress().getHostAddress();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The card account's balance, in cents. */
	public synchronized long balance() {
		return balance;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] message = new byte[in.readUnsignedShort()];
					in.readFully(message);
					OutputStream out = s.getOutputStream();
					out.write(answer(message));
					out.flush();
				} finally {
					s.close();
				}
			} catch (IOException e) {
				// a closed server ends the loop; a broken connection just ends that request
			}
		}
	}

	/** The response message (with its length) to a request message (without its length). */
	private synchronized byte[] answer(byte[] message) {
		Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();
		for (int i = 1; i + 4 <= message.length;) {
			int no = ((message[i] & 0xFF) << 8) | (message[i + 1] & 0xFF);
			int len = ((message[i + 2] & 0xFF) << 8) | (message[i + 3] & 0xFF);
			i += 4;
			fields.put(no, Arrays.copyOfRange(message, i, Math.min(i + len, message.length)));
			i += len;
		}
		String code;
		byte[] issuerAuthData = null;
		if (message[0] != AUTH_REQUEST && message[0] != FINANCIAL_REQUEST) {
			code = "12";
		} else if (!Arrays.equals(pan, fields.get(F_PAN))) {
			code = "14";
		} else {
			byte[] arqc = fields.get(F_APP_CRYPT);
			if (arqc == null || !Arrays.equals(arqc, EmvCard.mac(acKey, acData(fields)))) {
				code = "05";
			} else if (EmvCard.bcd(field(fields, 145, 6)) > balance) {
				code = "51";
			} else {
				code = "00";
				balance -= EmvCard.bcd(field(fields, 145, 6));
			}
			if (arqc != null && !code.equals("05")) {
				byte[] arc = code.getBytes(StandardCharsets.US_ASCII);
				issuerAuthData = concat(EmvCard.arpc(acKey, arqc, arc), arc);
			}
		}
		String authCode = code.equals("00") ? String.format("%06d", ++authCodes) : "000000";

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(AUTH_RESPONSE);
		writeField(body, F_AUTH_CODE, authCode.getBytes(StandardCharsets.US_ASCII));
		writeField(body, F_RESP_CODE, code.getBytes(StandardCharsets.US_ASCII));
		if (issuerAuthData != null) {
			writeField(body, F_ISSUER_AUTH_DATA, issuerAuthData);
		}
		byte[] b = body.toByteArray();
		return concat(new byte[] { (byte) (b.length >> 8), (byte) b.length }, b);
	}

	/** The data the card's ARQC was made over, from the request's fields. */
	private static byte[] acData(Map<Integer, byte[]> fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < F_AC_DATA.length; i++) {
			byte[] v = field(fields, F_AC_DATA[i], EmvCard.AC_DATA[i][1]);
			out.write(v, 0, v.length);
		}
		byte[] aip = field(fields, F_AIP, 2), atc = field(fields, F_ATC, 2);
		out.write(aip, 0, 2);
		out.write(atc, 0, 2);
		return out.toByteArray();
	}

	/** A field's value of the given length (zeros when the request lacks it). */
	private static byte[] field(Map<Integer, byte[]> fields, int no, int len) {
		byte[] v = fields.get(no);
		return v != null && v.length == len ? v : new byte[len];
	}

	private static void writeField(ByteArrayOutputStream out, int no, byte[] value) {
		out.write(no >> 8);
		out.write(no);
		out.write(value.length >> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
