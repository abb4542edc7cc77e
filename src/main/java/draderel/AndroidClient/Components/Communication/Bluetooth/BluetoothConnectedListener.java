/*
 * Callback interface that receives the BluetoothSocket and remote BluetoothDevice of a connection,
 * marked as an EventListener.
 */
package draderel.AndroidClient.Components.Communication.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.EventListener;

public interface BluetoothConnectedListener extends EventListener {
	void onConnected(BluetoothSocket socket, BluetoothDevice device);
}
