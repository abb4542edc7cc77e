/*
 * Phone version of the hardware factory. Card swipes go through an NEMagReader whose delegate is
 * the given context, and receipts are printed over Bluetooth to the printer address saved in the
 * BTAddress table. updataDate stores the address chosen in DeviceListAct, and TransferPrint
 * connects to it, waits up to 20 seconds and reports progress to the handler. The adapter, device
 * and service are static, so destroyPrint's reset affects every user of them.
 */
package draderel.AndroidClient.HardwareFactory;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.newland.nemag.INEMagReader;
import com.newland.nemag.NEMagReader;
import com.newland.nemag.NEMagReaderDelegate;

import hdx.msr.PrintOnBluetooth;
import hdx.msr.PrintOnPos;

import draderel.AndroidClient.CommonModule.DeviceListAct;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.DatabaseHelper;

public class MobileFactory extends HardwareFactory {
	public static BluetoothAdapter mBluetoothAdapter = null;
	public static BluetoothDevice device;
	public static BluetoothService mService = null;
	private static INEMagReader reader = null;
	private Handler handler;
	private Context context;
	private boolean isNotPrint = true;
	private PrintOnBluetooth printOnBluetooth;

	public static HardwareFactory getInstance() {
		if (hardwareFactory == null) {
			synchronized (lockObj) {
				if (hardwareFactory == null) {
					hardwareFactory = new MobileFactory();
				}
			}
		}
		return hardwareFactory;
	}

	private MobileFactory() {
		super();
	}

	@Override
	public void TransferRfidCard() {

	}

	@Override
	public void TransferMagneticStripe() {
		if (reader != null)
			reader.startSwipeCard();
	}

	@Override
	public void initReadCard(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		// The context must implement NEMagReaderDelegate, otherwise the cast throws
		// ClassCastException.
		reader = new NEMagReader((NEMagReaderDelegate) context,
				this.context);

		if (reader != null) {
			reader.startSwipeCard();
		}
	}

	public static void startSwipeCard() {
		if (reader != null) {
			reader.startSwipeCard();
		}
	}

	@Override
	public void destroyReadcard() {
		handler = null;
		context = null;
		// A swipe still in progress is stopped before the reader is removed.
		if (reader != null && reader.isWaitingSwipe()) {
			reader.stopSwipeCard();
		}
		if (reader != null) {
			reader.removeReader();
			reader = null;
		}
	}

	@Override
	public void TransferPrint(String[] data) {
		// Blocks the calling thread for up to 40 polls of 500 ms while connecting, plus 5 seconds
		// after printing. Handler messages: 11 before printing, 12 after printing or on timeout,
		// 15 and 1 on timeout, 13 when no address is saved.
		String savedAddress = MobileUtils.getInstance().getSavedPrinterAddress(context);
		// 先链接蓝牙，看上次有没有连接，如果没有连接则提醒客户连接
		if(savedAddress != null){
			// mService is set only when the adapter exists and is enabled. If it stays null, the
			// loop below waits the full 20 seconds and then sends the timeout messages.
			connetBluetooth();
			// A connect is started only when the service exists and is not already in state 3, the
			// state the loop below treats as connected.
			if (mService != null
					&& mService.getState() != 3
					&& mBluetoothAdapter != null) {
				device = mBluetoothAdapter.getRemoteDevice(savedAddress);
				mService.connect(device);
			}

            int count = 0;// 记录最大等待次数
            while (count < 40) {//20秒内链接成功
                try {
                    // 如果连接成功，就会发送打印数据
                    if (mService != null && mService.getState() == 3) {
                        handler.sendEmptyMessage(11);
                        printOnBluetooth.print(mService, data);
                        handler.sendEmptyMessage(12);
                        Thread.sleep(5000);

                        isNotPrint = false;
                        return;
                    } else {
                        Thread.sleep(500);
                        count++;// 没连接上，每0.5秒查询一次，共20秒钟
                        if (count == 40) {
                            if ((mService == null || mService.getState() != 3)
                                    && handler != null
                                    ) {
                                handler.sendEmptyMessage(12);
                                handler.sendEmptyMessage(15);
                                if (mService != null)
                                    mService.stop();
                                handler.sendEmptyMessage(1);// 等待时间过长，界面解锁.
                                return;
                            }
                        }

                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep does not advance count, so the wait can last longer
                    // than 20 seconds.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }
		}else{
			handler.sendEmptyMessage(13);
		}

	}

	/**
	 * When Bluetooth is off, this asks the user to enable it with request code 2 and leaves
	 * mService unchanged. A context that is not an Activity fails the cast and ends in the failure
	 * toast.
	 */
	private void connetBluetooth() {
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				Toast.makeText(context, "蓝牙不可用", Toast.LENGTH_LONG)
						.show();

			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					((Activity) context).startActivityForResult(
							enableIntent, 2);
				} else {
					mService = BluetoothService.getInstance();
				}
			}
		} catch (Exception e) {
			Toast.makeText(context, "连接蓝牙失败", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	// 打印
	@Override
	public void initPrint(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		// isaddress holds the saved printer address, or null when none is stored.
		isaddress = MobileUtils.getInstance().getSavedPrinterAddress(context);
		printOnBluetooth = new PrintOnBluetooth(handler);

	}

	@Override
	public void destroyPrint() {
		// Stopping and clearing the static service means the next TransferPrint must obtain it
		// again through connetBluetooth.
		if (mService != null)
			mService.stop();
		mService = null;
		if (device != null)
			device = null;
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter = null;
		}
	}

	/*
	 * 保存选中的蓝牙地址：已存有地址时UPDATE修改address，否则INSERT插入address
	 */
	public static void updataDate(Intent data, Context context) {
		// data must carry DeviceListAct.EXTRA_DEVICE_ADDRESS; a missing extras bundle or address
		// makes this method throw.
		String address = data.getExtras().getString(
				DeviceListAct.EXTRA_DEVICE_ADDRESS);
		// Falls back to the default adapter when connetBluetooth has not set mBluetoothAdapter.
		if (mBluetoothAdapter == null)
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null)
			MobileFactory.device = mBluetoothAdapter.getRemoteDevice(address);
		// Single quotes are doubled so the address stays inside the quoted SQL literal; a'b
		// becomes a''b.
		String escapedAddress = address.replace("'", "''");
		String savedAddress = MobileUtils.getInstance().getSavedPrinterAddress(context);
		// The update has no WHERE clause, so it rewrites every row; an insert happens only when no
		// address is saved yet.
		if (savedAddress != null) {
			String sql = String.format(
					"update BTAddress set Address= '%s' ", escapedAddress);
			DatabaseHelper.getInstanece(context).execSQL(sql);

		} else {
			DatabaseHelper.getInstanece(context)
					.execSQL(String.format(
							"insert into BTAddress(Address) values('%s')",
							escapedAddress));

		}
	}

	@Override
	public String[] getMessageArray(String[] par, String[] res) {
		// Builds a fresh PrintOnPos with the current handler only to fill the template.
		PrintOnPos pt = new PrintOnPos(handler);
		return pt.getPrintStringArray(par, res);
	}
}
