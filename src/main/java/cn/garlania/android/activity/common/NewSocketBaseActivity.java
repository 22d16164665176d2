/*
 * Acts as a Bluetooth LE GATT client for one device. onCreate turns the adapter on if it is off,
 * then calls connect, which does nothing while mBluetoothDevice is null. mBluetoothDevice is set
 * only by the scan callback after startLeScan. Once connected, the callback discovers services,
 * then getBatteryLevel enables notifications on, and reads, the characteristic found under the
 * HEART_RATE_MEASUREMENT UUID in a service of that same UUID. write sends a string to that same
 * characteristic. Read, change and write results are logged in mGattCallback.
 */
package cn.garlania.android.activity.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NewSocketBaseActivity extends FragmentActivity{

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothDevice mBluetoothDevice;
	//停止扫描
	private static final int STOP_LESCAN = 0;
	/**
	 * Guards startLeScan so that a second call during an open window starts no new scan. Only the
	 * STOP_LESCAN message clears it, not a match found in onLeScan.
	 */
	private boolean isScanning = false;
	
	//HEART_RATE_MEASUREMENT
	public static String HEART_RATE_MEASUREMENT = "0000C004-0000-1000-8000-00805f9b34fb";
	private String TAG = "NewSocketBaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化蓝牙服务
		initBluetooth();
	    
		BleManager();
	}

	/**
	 * 初始化蓝牙服务
	 */
	private void initBluetooth() {
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager != null) {
			// This local shadows the field, so the field stays null until BleManager assigns it.
			// enable() only starts turning the adapter on and returns before the adapter is ready.
			BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				if (!mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
				}
			}
		}
	}

	/**
	 * 获取蓝牙适配器并连接设备
	 */
	private void BleManager(){
		 // Needs the mBluetoothManager set by initBluetooth. connect called here returns false
		 // while no scan has found a device.
		 mBluetoothAdapter = mBluetoothManager.getAdapter();
		 connect();
		 
	}

	@Override
	protected void onDestroy() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		super.onDestroy();
	}
	/**
	 * 开始扫描
	 */
	public void startLeScan() {
		if (mBluetoothAdapter == null) {
			return;
		}

		if (!isScanning) {
			isScanning = true;
			// The scan window is 10 s: STOP_LESCAN then stops the scan and clears isScanning, even
			// if a match has already stopped it.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			//用于停止扫描
			mHandler.sendEmptyMessageDelayed(STOP_LESCAN, 10000);
			
		}
	}

	/**
	 * 停止扫描
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_LESCAN:
				T.ss("停止扫描");
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				isScanning = false;
				Log.i(TAG, "Scan time is up");
				break;
			}
		}

	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			
			Log.i(TAG, "onLeScan() DeviceName------>" + device.getName());
			// The first advertised device whose name contains the string shown becomes
			// mBluetoothDevice and the scan stops. Connecting is left to connect().
			if (device.getName() != null
					&& device.getName().contains("CoolGrowth")) {
				Log.i(TAG, "onLeScan() DeviceAddress------>" + device.getAddress());
				mBluetoothDevice = device;
				stopLeScan();
			}

		}

		/**
		 * 停止搜索
		 */
		private void stopLeScan() {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	};
	/**
	 * 连接成功的发现是 onConnectionStateChange-->STATE_CONNECTED
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			// discoverServices leads to onServicesDiscovered, which sets up the notification and
			// the read.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				//连接到Gatt-Gatt命令( Generic Attributes Generic Access Profile)
				gatt.discoverServices();	
				Log.i(TAG, "Connected to GATT server.");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// When a device is known, every drop reconnects straight away with a new
				// connectGatt; the dropped client is closed first.
				if (mBluetoothDevice!=null) {
					Log.i(TAG, "重新连接");
					gatt.close();
					connect();
				}else {
					Log.i(TAG, "Disconnected from GATT server.");	
				}	
			}
		}

		/**
		 * 发现服务后， 获取到服务对应的Guid. 获取特征值
		 * 
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				android.util.Log.i(TAG, "onServicesDiscovered");
				// getBatteryLevel works through the mBluetoothGatt field rather than the gatt
				// argument. The two are the same client when connect created it.
				getBatteryLevel();
				getCharecotoristic(mBluetoothGatt.getServices());
				
			} else {
				android.util.Log.i(TAG,
						"onServicesDiscovered status------>" + status);
			}
		}
		
		
		/**
		 * 遍历服务及其特征值
		 * @param gattServices
		 */
		private void getCharecotoristic(
				List<BluetoothGattService> gattServices) {

			UUID serviceUuid;
			UUID charaUuid;

			if (gattServices == null) {
				return;
			}

			for (BluetoothGattService gattService : gattServices) {
				serviceUuid = UUID.fromString(gattService.getUuid().toString());

				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();

				ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					charas.add(gattCharacteristic);

					charaUuid = UUID.fromString(gattCharacteristic.getUuid()
							.toString());

					BluetoothGattCharacteristic characteristic = gattService
							.getCharacteristic(charaUuid);
				}

			}

		}
		
		
		/**
		 * 读event--如果读取到数据之后，如果需要对数据做处理那么这里进行
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			

			// The bytes are decoded with the platform default charset, and the result is logged
			// whatever status was reported.
			String result = new String(characteristic.getValue());
			Log.d(TAG, "onCharacteristicRead------>" + result);

			if (HEART_RATE_MEASUREMENT
					.equals(characteristic.getUuid().toString())) {
			}
		}

		/**
		 * 读指令result
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
		
			// Arrives once setCharacteristicNotification has enabled notifications and the device
			// pushes a new value.
			String result = new String(characteristic.getValue());
			Log.d(TAG, "onCharacteristicChanged------>" + result);

			if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()
					.toString())) {

			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			String result = new String(characteristic.getValue());
			Log.d(TAG, "status = " + status);
			Log.d(TAG, "onCharacteristicWrite------>" + result);
		}

	};
	
	/**
	 * 连接设备
	 * 
	 * @return 是否连接成功
	 */
	public boolean connect() {
		// Returns true only when connectGatt gives a client and that client's connect() returns
		// true. The actual link state arrives later in onConnectionStateChange. autoConnect is
		// false, so a direct connection is attempted.
		boolean isConn=false;
		if (mBluetoothDevice==null) {
			Log.i(TAG, "BluetoothDevice is null.");
		}else {	
			mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, mGattCallback);
			if (mBluetoothGatt != null) {
				if(mBluetoothGatt.connect()) {
					Log.d(TAG, "Connect succeed.");
					isConn= true;
				}
				else {
					Log.d(TAG, "Connect fail.");
				}
			}
			else {
				Log.d(TAG, "BluetoothGatt null.");
			}
		}
		return isConn;
	}
	
	public void getBatteryLevel() {
		BluetoothGattCharacteristic btCharacteristic = getCharcteristic(
				HEART_RATE_MEASUREMENT, HEART_RATE_MEASUREMENT);
		if (btCharacteristic != null) {
			// 通知描述符先写（同一时刻只能有一个 GATT 请求）
			setCharacteristicNotification(btCharacteristic, true);
			readCharacteristic(btCharacteristic);
		}	
	}
	
	/**
	 * Returns null, after an error log, when the adapter or the GATT client is missing. getService
	 * itself also gives null when the device has no such service.
	 */
	public BluetoothGattService getService(UUID uuid) {
		BluetoothGattService mService = null;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
		}else {
			mService = mBluetoothGatt.getService(uuid);
		}
		return mService;
	}
	
	/**
	 * Looks up the service first, then the characteristic inside it, and returns null with a log
	 * at whichever step fails. Both strings must be valid UUIDs, or UUID.fromString throws
	 * IllegalArgumentException.
	 */
	private BluetoothGattCharacteristic getCharcteristic(String serviceUUID,
			String characteristicUUID) {
		BluetoothGattCharacteristic mCharcteristic = null;
		BluetoothGattService mService = getService(UUID.fromString(serviceUUID));
		if (mService == null) {
			Log.e(TAG, "Can not find 'BluetoothGattService'");
		}else {
			mCharcteristic = mService.getCharacteristic(UUID.fromString(characteristicUUID));
			if (mCharcteristic == null) {
				Log.e(TAG, "Can not find 'BluetoothGattCharacteristic'");
			}
		}
		return mCharcteristic;
	}
	
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * The returned flag reflects only the local setCharacteristicNotification call. The descriptor
	 * write done through BluetoothUtil is what makes the device start notifying.
	 */
	public boolean setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean isEnable = false;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
		}else {
			isEnable = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);	
			// 写客户端配置描述符，设备才会发通知
			BluetoothUtil.writeNotificationDescriptor(mBluetoothGatt, characteristic, enabled);
		}
		return isEnable;
	}
	
	/**
	 * Stores the string as the characteristic value and requests a write. A missing characteristic
	 * is logged, and nothing is sent.
	 */
	public void write(String data){
		BluetoothGattCharacteristic btCharacteristic = getCharcteristic(
				HEART_RATE_MEASUREMENT, HEART_RATE_MEASUREMENT);
		if (btCharacteristic == null) {
			Log.e(TAG, "Write failed. GattCharacteristic is null.");
		}else {
			btCharacteristic.setValue(data);
			writeCharacteristicWrite(btCharacteristic);
		}
	}

	public void writeCharacteristicWrite(
			BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
		} else {
			Log.e(TAG, "BluetoothAdapter 写入数据");
			// The boolean reports only whether the request was started. The device's result comes
			// later in onCharacteristicWrite.
			boolean isBoolean = mBluetoothGatt.writeCharacteristic(characteristic);
			Log.e(TAG, "BluetoothAdapter_writeCharacteristic = " + isBoolean);
		}
	}

}
