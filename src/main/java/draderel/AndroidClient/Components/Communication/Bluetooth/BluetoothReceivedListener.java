/*
 * Callback interface that receives a byte array together with an int length.
 */
package draderel.AndroidClient.Components.Communication.Bluetooth;

public interface BluetoothReceivedListener {

    void onReceivedData(byte[] readBuf, int length);

}
