/*
 * Base activity that keeps a headband connection alive for a game screen and forwards its readings
 * to subclasses. onCreate reads the saved headband address, asks for Bluetooth if it is off, and
 * starts a timer. After one second and then every eight seconds, the timer posts a reconnect to
 * the main-thread handler while no connection is marked. A reconnect closes any previous TGBrain,
 * builds a new one and connects to the bonded device whose address matches the saved one.
 * connectState turns state codes into text for getConnectStateDevice and sets the flag the timer
 * checks.
 */
package cn.garlania.android.swing.game;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garlania.android.activity.BaseActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.sdk.ITGBain;
import cn.garlania.android.sdk.TGBrain;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.utils.BluetoothUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可以在此Activity中获取头带，包括各项参数的数据
 */
public abstract class DeviceForGameBaseActivity extends BaseActivity implements ITGBain {

	public BluetoothAdapter bluetoothAdapter;

	public TGBrain tgBrain;

	/**
	 * Overwritten in onCreate by the saved address before any connection attempt reads it.
	 */
	private String deviceAddress = "Brainband";
	
	/**
	 * Written on the main thread and read on the timer thread; it becomes true after CONNECTED or
	 * CONNECTED_RECEIVING, false after any error or disconnect, and CONNECTING leaves it
	 * unchanged.
	 */
	private boolean currentConnecting=false;
	
	private Timer timer;
	private TimerTask timerTask;
	
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			reConnectDevice();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceAddress = BaseApplication.getInstance().mSharedPref
				.getSharePrefString(Actions.BRAIN_ADDRESS, "");
		init();
		
		
		timer=new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so the reconnect is posted to the
				// main-thread handler instead of being called here.
				if(!currentConnecting){
					System.out.println("ssssss");
					handler.post(runnable);
				}else{
					handler.removeCallbacks(runnable);
				}
			}
		};
		// First check after 1000 ms, then every 8000 ms until onDestroy cancels the timer.
		timer.schedule(timerTask, 1000, 8000);
	}

	/**
	 * 初始化蓝牙
	 */
	private void init() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothUtil.openBlueTooth(this);
		// Request user to enable Bluetooth
		if (!this.bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 0);
		}
	}
	
	/**
	 * 连接指定的蓝牙设备
	 */
	@SuppressWarnings("deprecation")
	private void connetctDevice() {
		// Each attempt creates a new TGBrain, and with it a new TGDevice and handler, so the
		// previous one has to be closed first by disconnectDevice.
		tgBrain = new TGBrain(bluetoothAdapter, this);
		Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bluetoothDevice : device) {
			// Compares addresses case-insensitively against bonded devices only, so an unpaired
			// headband is never connected.
			if (!(bluetoothDevice.getAddress()).equalsIgnoreCase(deviceAddress)) {
			} else {
				
				if (tgBrain.getState()!= tgBrain.CONNECTED
						&& tgBrain.getState() != tgBrain.CONNECTED_RECEIVING) {
					tgBrain.connetDevice(bluetoothDevice);
				}
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs for any result of the Bluetooth enable request, so a reconnect is tried even if the
        // user declined.
        reConnectDevice();
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    private void reConnectDevice() {
        disconnectDevice();
        connetctDevice();
    }
    
    // 释放原来的对象
    private void disconnectDevice() {
        // If close throws, tgBrain stays set and the exception is only printed.
        if (tgBrain != null) {
            try {
                tgBrain.close();
                tgBrain = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	protected void onDestroy() {
		disconnectDevice();
		
		// Drops a reconnect that is already posted so it cannot run after destruction.
		handler.removeCallbacks(runnable);
	      
	    if(timer!=null){
	    	timer.cancel();
	    }
	    
	    if(timerTask!=null){
	    	timerTask.cancel();
	    }
	      
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}
	
	@Override
	public void connectState(int connectState) {
		// Codes not listed in this chain leave both the status text and the flag unchanged.
		if (connectState == tgBrain.CONNECTING) {// 0
			getConnectStateDevice("正在连接头箍");
		} else if (connectState == tgBrain.CONNECTED) {// 1
			currentConnecting=true;
			getConnectStateDevice("头箍连接成功");
		} else if (connectState == tgBrain.CONNECTED_RECEIVING) {// 2
			getConnectStateDevice("正在接收数据");
			currentConnecting=true;
		} else if (connectState == tgBrain.CONNECTING_DeviceERR) {// 4
			getConnectStateDevice("手机蓝牙未打开或不可用");
			currentConnecting=false;
		} else if (connectState == tgBrain.DeviceERR_1) {// 5
			getConnectStateDevice("不被任何软硬件支持");
			currentConnecting=false;
		} else if (connectState == tgBrain.DeviceERR_2) {// 6
			getConnectStateDevice("未找到设备蓝牙");
			currentConnecting=false;
		} else if (connectState == tgBrain.LOWBATTERY) {// 7
			getConnectStateDevice("低电量");
			currentConnecting=false;
		} else if (connectState == tgBrain.DISCONNECTED) {// 8
			getConnectStateDevice("断开连接");
			currentConnecting=false;
		}

	}
	/**
	 * Receives the status text chosen in connectState.
	 */
	public abstract void getConnectStateDevice(String connectState);

	@Override
	public void meditation(int medit) {

	}
	public abstract void getMeditation(int medit);

	@Override
	public void wave(TGPowerBean bean) {

	}

	@Override
	public void familiarity(double fami) {

	}

	@Override
	public void difficulty(double diff) {

	}

	@Override
	public void blink(int bli) {

	}
	public abstract void getBlink(int bli);

	@Override
	public void area(int grade) {

	}
	public abstract void getArea(int grade);
	

	@Override
	public void rawData(int rawdata) {

	}
	public abstract void getRawData(int rawdata);

	/**
	 * 信号强度
	 * 
	 * @param sigQua
	 */
	@Override
	public void signalQuality(int sigQua) {
		// Passes the value to the subclass unchanged.
		getSignalQualaity(sigQua);
	}
	public abstract void getSignalQualaity(int sigQua);

	/**
	 * 注意力（传出头带的注意力值）
	 * 
	 * @param att
	 */
	@Override
	public void attention(int att) {
		getAttention(att);
	}
	public abstract void getAttention(int data);

}
