package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import draderel.AndroidClient.R;

/**
 * 蓝牙设备选择：列出已配对的设备，扫描可发现新设备。
 * Each entry reads "name\naddress", so its last 17 characters are the address. Picking one returns
 * RESULT_OK with EXTRA_DEVICE_ADDRESS (the address) and "bonded_devices": the picked entry followed
 * by the other paired devices' entries, separated by commas. Leaving without a pick returns
 * RESULT_CANCELED.
 */
public class DeviceListAct extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	private static final String EXTRA_BONDED_DEVICES = "bonded_devices";
	private static final int ADDRESS_LENGTH = 17;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter != null ? mBtAdapter.getBondedDevices() : null;
		if (pairedDevices != null && pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				mPairedDevicesArrayAdapter.add(getEntry(device));
			}
		} else {
			mPairedDevicesArrayAdapter.add(getText(R.string.none_paired).toString());
		}
		if (mBtAdapter == null) {
			scanButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	/**
	 * 扫描新设备
	 */
	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	/**
	 * Commas would split the entry in "bonded_devices", so a name's commas become spaces.
	 */
	private static String getEntry(BluetoothDevice device) {
		String name = device.getName() != null ? device.getName().replace(',', ' ') : "";
		return name + "\n" + device.getAddress();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = (String) parent.getItemAtPosition(position);
			// "none paired" and "none found" are no devices
			if (info.length() < ADDRESS_LENGTH || info.indexOf('\n') < 0) {
				return;
			}
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}
			String address = info.substring(info.length() - ADDRESS_LENGTH);

			StringBuilder bonded = new StringBuilder(info);
			for (int i = 0; i < mPairedDevicesArrayAdapter.getCount(); i++) {
				String entry = mPairedDevicesArrayAdapter.getItem(i);
				if (entry.indexOf('\n') >= 0 && !entry.equals(info)) {
					bonded.append(",").append(entry);
				}
			}

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			intent.putExtra(EXTRA_BONDED_DEVICES, bonded.toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Adds each device found that is not paired yet, and ends the scan's title when it is done.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String entry = getEntry(device);
					if (mNewDevicesArrayAdapter.getPosition(entry) < 0) {
						mNewDevicesArrayAdapter.add(entry);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getText(R.string.none_found).toString());
				}
			}
		}
	};
}
