package draderel.AndroidClient.Components.Communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The one Bluetooth connection of the app, to a printer through the serial port profile (SPP).
 * connect works on a thread of its own; getState tells how far it is: 0 none, 2 connecting,
 * 3 connected. A failed attempt or a lost connection goes back to 0.
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static BluetoothService instance;

	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	private BluetoothService() {
	}

	public static synchronized BluetoothService getInstance() {
		if (instance == null) {
			instance = new BluetoothService();
		}
		return instance;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops the current attempt or connection and connects to device.
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mState = STATE_CONNECTING;
		mConnectThread.start();
	}

	/**
	 * Drops the current attempt or connection.
	 */
	public synchronized void stop() {
		cancelThreads();
		mState = STATE_NONE;
	}

	/**
	 * Sends the bytes over the connection; false when there is no connection or sending fails.
	 */
	public boolean write(byte[] out) {
		ConnectedThread connected;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return false;
			}
			connected = mConnectedThread;
		}
		return connected.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
		if (mConnectThread != from) {
			// stopped or replaced while connecting
			closeSocket(socket);
			return;
		}
		mConnectThread = null;
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			Log.e(TAG, "no streams", e);
			closeSocket(socket);
			mState = STATE_NONE;
			return;
		}
		mState = STATE_CONNECTED;
		mConnectedThread.start();
	}

	private synchronized void connectionFailed(ConnectThread from) {
		if (mConnectThread == from) {
			mConnectThread = null;
			mState = STATE_NONE;
		}
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (mConnectedThread == from) {
			mConnectedThread = null;
			mState = STATE_NONE;
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				synchronized (this) {
					socket = s;
				}
				// discovery slows the connection down
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				s.connect();
				connected(this, s);
			} catch (Exception e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				connectionFailed(this);
			}
		}

		synchronized void cancel() {
			if (socket != null) {
				closeSocket(socket);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			this.socket = socket;
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
		}

		/**
		 * Reads what the printer sends (not used) until the connection is closed or lost.
		 */
		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				while (in.read(buffer) != -1) {
				}
			} catch (IOException e) {
				Log.i(TAG, "connection ended: " + e.getMessage());
			}
			connectionLost(this);
		}

		boolean write(byte[] data) {
			try {
				out.write(data);
				out.flush();
				return true;
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				return false;
			}
		}

		void cancel() {
			closeSocket(socket);
		}
	}
}
