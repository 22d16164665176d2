/*
 * Receives Bluetooth broadcasts and forwards them to the BlueDeviceScreen passed to the
 * constructor. Discovered devices that are not yet bonded go to refreshDevice, and every
 * bond-state change goes to bandingDevice. Pairing requests are answered here and then aborted.
 * Any other action only writes the opening log line.
 */
package cn.garlania.android.braodcast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.utils.T;

/**
 * Serves the screen it is built for (BluetoothActivity, BluetoothforSActivity). Pairing requests
 * are answered here with a fixed PIN.
 */
@SuppressLint("NewApi")
public class BlueToothBroadcast extends BroadcastReceiver
{

	private String	TAG	= "BlueToothBroadcast";

	/**
	 * 注册本广播的设备列表页面
	 */
	public interface BlueDeviceScreen
	{
		void refreshDevice(BluetoothDevice device);

		void bandingDevice(BluetoothDevice device);

		void gotoCannelPair(BlueDeviceBean bean);
	}

	/**
	 * Must be non-null, because onReceive calls it without a check.
	 */
	private BlueDeviceScreen	screen;

	public BlueToothBroadcast(BlueDeviceScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "正在搜索......");
		BluetoothDevice device;
		// getAction() must be non-null here, or the comparison throws.
		if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_FOUND))
		{ // 发现设备
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			Log.d(TAG, "发现设备......" + device.getName());
			Log.d(TAG, "发现设备......" + device.getAddress());

			// Devices that are already bonded are skipped, so during discovery the screen only
			// receives new candidates.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				screen.refreshDevice(device);
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
		{ // 状态改变的广播
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// All three bond states notify the screen, so it sees each step from bonding to bonded
			// or back to none; the cases differ only in their log message.
			switch (device.getBondState())
			{
				case BluetoothDevice.BOND_BONDED:
					Log.d(TAG, "完成配对");
					screen.bandingDevice(device);
					break;
				case BluetoothDevice.BOND_BONDING:
					screen.bandingDevice(device);
					Log.d(TAG, "正在配对......");
					break;
				case BluetoothDevice.BOND_NONE:
					screen.bandingDevice(device);
					Log.d(TAG, "取消配对");
				default:
					break;
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST))
		{ // 配对请求的广播
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			try
			{
				device.setPin("0000".getBytes());
			} catch (Exception e)
			{
				e.printStackTrace();
				T.ss("配对失败，请重试！");
			}
			// Runs even when setPin failed, and stops this ordered broadcast from reaching
			// lower-priority receivers.
			abortBroadcast();// 终止配对请求广播
		}
	}
}
