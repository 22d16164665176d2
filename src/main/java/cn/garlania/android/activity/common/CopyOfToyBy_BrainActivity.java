/*
 * Reads a brain-wave headset through TGBrain and drives a toy over a Bluetooth RFCOMM socket, both
 * found among bonded devices by their saved names. The toy link is opened on a worker thread by
 * initBluetooth. On a failure, reConnecte retries it after 2 s through toyRunnable. TGBrain
 * reports back through the ITGBain methods: attention values and blink timing become text commands
 * written to outputStream. A timer reconnects the headset every 8 s while currentConnecting, which
 * connectState maintains, is false.
 */
package cn.garlania.android.activity.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.sdk.ITGBain;
import cn.garlania.android.sdk.TGBrain;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.utils.T;
import cn.garlania.android.wedget.CommonTitleBar;
import cn.garlania.android.wedget.MyWave4Control2;

import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CopyOfToyBy_BrainActivity extends FragmentActivity implements ITGBain {
	private String deviceName;
	private String toyName;
	/**
	 * Set only by connectState: true after CONNECTED or CONNECTED_RECEIVING, false after an error,
	 * low battery or disconnect. The timer thread reads it to decide whether to post a headset
	 * reconnect.
	 */
	private boolean currentConnecting = false;
	private CommonTitleBar commonTitleBar;
	public BluetoothAdapter bluetoothAdapter;
	// 串口服务(SPP)UUID
	private static final java.util.UUID MY_UUID = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public BluetoothSocket tSocket = null;
	private OutputStream outputStream;
	public TGBrain tgBrain;
	private TextView toyoftate, toyofName, command, connectSta, signalQuality, attention, meditation, wave,
			blink, familiarity, difficulty, deviceNa, zone;
	private Timer timer;
	private TimerTask timerTask;

	private MyWave4Control2 wave_data;

	/**
	 * Created with the activity on the main thread. Runnables posted here from the timer or from
	 * reConnecte therefore run on the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {	
			reConnectDevice();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toyoftate.setText((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toy_by_brain);

		deviceName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");
		toyName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "");
		init();
		// The first tick comes after 1 s, then one every 8 s. While the headset is not connected,
		// the wave view is paused and reConnectDevice is posted to the main thread. Once it is
		// connected, any pending reconnect is removed instead.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!currentConnecting) {
					System.out.println("ssssss");
					wave_data.pause();
					handler.post(runnable);
				} else {
					handler.removeCallbacks(runnable);
				}
			}
		};
        timer.schedule(timerTask, 1000, 8*1000);  
	}

	private void init() {
		commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
		commonTitleBar.getBtn_back().setVisibility(View.VISIBLE);		
		commonTitleBar.getTv_name().setText("MindWave");
		commonTitleBar.setCanClickDestory(this, true);
		toyoftate = (TextView) findViewById(R.id.toyoftate);
		toyofName = (TextView) findViewById(R.id.toyofName);
		command = (TextView) findViewById(R.id.command);
		wave_data = (MyWave4Control2) findViewById(R.id.wave_data);
		connectSta = (TextView) findViewById(R.id.connectState);
		deviceNa = (TextView) findViewById(R.id.deviceName);
		signalQuality = (TextView) findViewById(R.id.signalQuality);
		attention = (TextView) findViewById(R.id.attention);
		meditation = (TextView) findViewById(R.id.meditation);
		wave = (TextView) findViewById(R.id.wave);
		familiarity = (TextView) findViewById(R.id.familiarity);
		difficulty = (TextView) findViewById(R.id.difficulty);
		blink = (TextView) findViewById(R.id.blink);
		zone = (TextView) findViewById(R.id.zone);
		deviceNa.setText(deviceName);
		toyofName.setText(toyName);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothUtil.openBlueTooth(this);
		// If the user is asked to turn Bluetooth on, onActivityResult reconnects the headset and
		// the toy whatever they choose.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 0);
		}
		// initBluetooth blocks inside connect(), so it runs off the main thread. toyName is
		// already set by onCreate before init is called.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initBluetooth();
			}
		}).start();

	}

	private void initBluetooth() {

		Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bluetoothDevice : device) {
			// Every bonded device whose name matches toyName, ignoring case, is tried in turn. If
			// none matches, nothing connects and no retry is scheduled.
			if (toyName.equalsIgnoreCase(bluetoothDevice.getName())) {
				try {
					// Any exception from creating, connecting or the first write lands in the
					// catch, which closes the socket and schedules a retry through reConnecte.
					tSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
					tSocket.connect();
					outputStream = tSocket.getOutputStream();
					outputStream.write("T0=1".getBytes("utf-8"));
					System.out.println("outputStream" + outputStream.toString());

					mHandler.sendMessage(mHandler.obtainMessage(0, "socket连接成功"));
				} catch (Exception e) {
					reConnecte();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the status, closes the socket, then scans bonded devices again on a new thread after
	 * 2 s, so a failing connect neither blocks the main thread nor recurses without end.
	 */
	public void reConnecte() {
		mHandler.sendMessage(mHandler.obtainMessage(0, "socket连接失败重连"));
		disConnecte();
		// Removing before posting keeps at most one pending retry, even when several failures
		// arrive close together.
		handler.removeCallbacks(toyRunnable);
		handler.postDelayed(toyRunnable, 2000);
	}

	private Runnable toyRunnable = new Runnable() {
		@Override
		public void run() {
			// A connect that fails as the screen closes posts this once more; it stops here.
			if (isDestroyed()) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					initBluetooth();
				}
			}).start();
		}
	};

	/**
	 * Closes the socket before its stream and nulls both fields. A later write to outputStream
	 * then throws and is handled by that caller's catch.
	 */
	public void disConnecte() {
		try {
			if (tSocket != null) {
				tSocket.close();
				tSocket = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			System.out.println("销毁出错；" + e);
		}
	}

	/**
	 * Builds a fresh TGBrain on each call, with this activity receiving its callbacks. It then
	 * asks that client to connect each bonded device whose name matches deviceName, ignoring case,
	 * unless the client's state is 1 or 2.
	 */
	private void connetctDevice() {
		tgBrain = new TGBrain(bluetoothAdapter, this);
		Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bluetoothDevice : device) {
			if (deviceName.equalsIgnoreCase(bluetoothDevice.getName())) {
				if (tgBrain.getState() != 1 && tgBrain.getState() != 2) {
					tgBrain.connetDevice(bluetoothDevice);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		reConnectDevice();
		// The toy scan at start ran while Bluetooth was off; it runs again now.
		handler.post(toyRunnable);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void reConnectDevice() {
		// Closing the old client first leaves tgBrain holding only the newly built one.
		disconnectDevice();
		connetctDevice();
	}

	private void disconnectDevice() {
		try {
			if (tgBrain != null) {
				tgBrain.close();
				tgBrain = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// If no toy stream is open, this write throws into the catch and teardown still
			// continues.
			outputStream.write("A0=0".getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		disconnectDevice();
		// Pending headset and toy retries are removed so none runs after destruction. toyRunnable
		// also checks isDestroyed for a retry posted later by a failing connect.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(toyRunnable);
		if (timer != null) {
			timer.cancel();
		}

		if (timerTask != null) {
			timerTask.cancel();
		}
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		disConnecte();
		super.onDestroy();
	}

	@Override
	public void connectState(int connectState) {

		// Only CONNECTED starts the wave view, and the timer pauses it while the headset is
		// disconnected. States not listed here leave the text and the flag unchanged.
		if (connectState == TGBrain.CONNECTING) {
			connectSta.setText("正在连接设备");
		} else if (connectState == TGBrain.CONNECTED) {
			connectSta.setText("连接成功");
			wave_data.start();
			currentConnecting = true;
		} else if (connectState == TGBrain.CONNECTED_RECEIVING) {
			connectSta.setText("正在接收数据");
			currentConnecting = true;
		} else if (connectState == TGBrain.CONNECTING_DeviceERR) {
			connectSta.setText("手机蓝牙未打开或不可用");
			currentConnecting = false;
		} else if (connectState == TGBrain.DeviceERR_1) {
			connectSta.setText("不被任何软硬件支持");
			currentConnecting = false;
		} else if (connectState == TGBrain.DeviceERR_2) {
			connectSta.setText("未找到设备蓝牙");
			currentConnecting = false;
		} else if (connectState == TGBrain.LOWBATTERY) {
			connectSta.setText("低电量");
			currentConnecting = false;
		} else if (connectState == TGBrain.DISCONNECTED) {
			connectSta.setText("断开连接");
			currentConnecting = false;
		}
	}

	@Override
	public void signalQuality(int sigQua) {
		signalQuality.setText(String.valueOf(sigQua));
		// For a reading above 40, "A0=0" is written to the toy on every report. At 40 or below the
		// value is only shown, and a failed write is only logged.
		if (sigQua > 40) {
			try {
				outputStream.write("A0=0".getBytes("utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void attention(int att) {
		try {
			attention.setText(String.valueOf(att));
			// Attention 5–30 or 90 and up sends "A4=1", 32–45 sends "A2=1" and 47–60 sends "A3=1".
			// Values 0–4, 31, 46 and 61–89 send nothing and keep the previous command label. For
			// example, att 31 fails all three tests. A failed write triggers reConnecte.
			if (att >= 5 && att <= 30 || att >= 90) {

				outputStream.write("A4=1".getBytes("utf-8"));
				command.setText("后退");
			} else if (att >= 32 && att <= 45) {

				outputStream.write("A2=1".getBytes("utf-8"));
				command.setText("左转");
			} else if (att >= 47 && att <= 60) {

				outputStream.write("A3=1".getBytes("utf-8"));
				command.setText("右转");
			}
		} catch (Exception e) {
			T.ss("指令发送失败");
			reConnecte();
			e.printStackTrace();
		}
	}

	@Override
	public void meditation(int medit) {
		meditation.setText(String.valueOf(medit));
	}

	@Override
	public void wave(TGPowerBean bean) {
		wave.setText(String.valueOf(bean));
	}

	@Override
	public void familiarity(double fami) {
		familiarity.setText(String.valueOf(fami));
	}

	@Override
	public void difficulty(double diff) {
		difficulty.setText(String.valueOf(diff));
	}

	/**
	 * Time of the previous blink in milliseconds. oldTime starts at 0, so the first blink's gap
	 * equals the whole clock value and sends nothing.
	 */
	private double oldTime = 0;
	private double currentTime = 0;

	@Override
	public void blink(int bli) {
		try {
			blink.setText(String.valueOf(bli));
			currentTime = System.currentTimeMillis();
			// The gap between successive blinks picks the command. Blinks at 1000 and 1600 ms give
			// a gap of 600 and send "A5=1"; blinks at 1000 and 2200 give 1200 and send "A6=1".
			// Gaps over 750 up to 760, or over 1500, send nothing. oldTime still moves on to this
			// blink unless the write throws first.
			if (currentTime - oldTime > 0 && currentTime - oldTime <= 750) {

				outputStream.write("A5=1".getBytes("utf-8"));
				command.setText("左拳");
			} else if (currentTime - oldTime > 760 && currentTime - oldTime <= 1500) {

				outputStream.write("A6=1".getBytes("utf-8"));
				command.setText("右拳");
			}
			oldTime = currentTime;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void area(int grade) {
		// A grade that matches none of the four constants leaves the zone text unchanged.
		if (grade == TGBrain.GRADE_0) {
			zone.setText("未就绪");
		} else if (grade == TGBrain.GRADE_1) {
			zone.setText("初级");
		} else if (grade == TGBrain.GRADE_2) {
			zone.setText("中等");
		} else if (grade == TGBrain.GRADE_3) {
			zone.setText("精英");
		}
	}

	@Override
	public void rawData(int rawdata) {
		System.out.println("rawdata==" + rawdata);
		wave_data.setData(rawdata);
	}

}
