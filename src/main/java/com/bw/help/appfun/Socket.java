package com.bw.help.appfun;

import com.bw.emvcore.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * The TCP client the EMV core's messages (Msg) go through: one connection at a time. Failures
 * come back as the Msg.SOCKET_ERR_* codes, all above Msg.SOCKET_ERR_BASE.
 */
public class Socket {

	private static final int CONNECT_TIMEOUT = 10000;

	private java.net.Socket socket;

	/** Connects to ip:port; 1 when connected, else SOCKET_ERR_TCPCONNECT. */
	public int netConnect(String ip, String port) {
		netClose();
		try {
			java.net.Socket s = new java.net.Socket();
			s.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), CONNECT_TIMEOUT);
			socket = s;
			return 1;
		} catch (IOException | NumberFormatException e) {
			return Msg.SOCKET_ERR_TCPCONNECT;
		}
	}

	/** Sends the first len bytes of data; the count sent, or SOCKET_ERR_TCPNETSOCKET_ERR. */
	public int netSend(byte[] data, int len) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data, 0, len);
			out.flush();
			return len;
		} catch (IOException | NullPointerException e) {
			return Msg.SOCKET_ERR_TCPNETSOCKET_ERR;
		}
	}

	/**
	 * Reads up to len bytes into buf, waiting at most timeout ms: the count read,
	 * SOCKET_ERR_RECVTIMEOUT when nothing came in time, SOCKET_ERR_TCPNETSOCKET_ERR when the
	 * connection is gone.
	 */
	public int netRecv(byte[] buf, int len, int timeout) {
		try {
			socket.setSoTimeout(timeout);
			InputStream in = socket.getInputStream();
			int n = in.read(buf, 0, len);
			return n < 0 ? Msg.SOCKET_ERR_TCPNETSOCKET_ERR : n;
		} catch (SocketTimeoutException e) {
			return Msg.SOCKET_ERR_RECVTIMEOUT;
		} catch (IOException | NullPointerException e) {
			return Msg.SOCKET_ERR_TCPNETSOCKET_ERR;
		}
	}

	public void netClose() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			socket = null;
		}
	}
}
