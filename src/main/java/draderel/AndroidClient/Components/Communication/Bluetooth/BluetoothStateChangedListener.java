/*
 * Callback interface that receives an int state code plus an untyped data object.
 */
package draderel.AndroidClient.Components.Communication.Bluetooth;

public interface BluetoothStateChangedListener {

	public void onStateChanged(int state, Object data);

}
