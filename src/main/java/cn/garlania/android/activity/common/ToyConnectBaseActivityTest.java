/*
 * Keeps a Bluetooth serial link to a bonded device whose name comes from shared preferences, and
 * passes received text and link states to subclasses through getCommand and getConnectStateToy.
 * onCreate posts startconnect, whose handler schedules the timer task; while disconnected each
 * timer run posts runnable, which starts a MyThread that calls reConnecte under a lock on the
 * activity. reConnecte reports connecting, closes the old link with disConnecte, then
 * initBluetooth opens a socket, starts the reader thread and sends "T0=1" a second later. The
 * volatile flags isConnected and isStart are shared by the main, timer, worker and reader threads.
 * onDestroy stops the timer and closes the link.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.garlania.android.activity.BaseActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class ToyConnectBaseActivityTest extends BaseActivity {
	/**
	 * State codes handed to getConnectStateToy, boxed as Integer in msg.obj of reconnecte
	 * messages.
	 */
	public final static int connecting = 0;
	public final static int connected = 1;
	public final int connecteError = 3;
	public final int phoneError = 4;

	/** Handler 消息类型 */
	private static final int reconnecte = 0;
	private static final int getcommand = 2;
	private static final int getcommandstr = 3;
	private static final int startconnect = 4;
	/**
	 * Replaced in onCreate by the stored preference and compared case-insensitively with bonded
	 * device names in initBluetooth.
	 */
	public String TOY_NAME = "Sichiray";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothSocket tSocket = null;
	private OutputStream outputStream;
	private InputStream inputStream;
	private Timer timer;
	private TimerTask timerTask;
	private MyThread myThread;
	private Thread commandThread;
	private volatile boolean isConnected = false;
	private volatile boolean isStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口全屏
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Local variable shadowing the field; the field is assigned only in initBluetooth.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 0);
		}
		TOY_NAME = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "");
		// Scheduling goes through the handler, so it runs after onCreate returns, by which time
		// timer and timerTask below exist.
		mHandler.sendEmptyMessage(startconnect);
		timer = new Timer();
		// Runs on the Timer thread. While disconnected it posts a reconnect attempt. Once
		// connected it drops a pending attempt and leaves the reader running.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isConnected) {
					mHandler.post(runnable);
					System.out.println("ToyConnectBaseActivityssssss1");
				} else {
					mHandler.removeCallbacks(runnable);
					System.out.println("ToyConnectBaseActivityssssss7");
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first so no new attempt is posted while the link is closed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// With isStart false the reader loop exits at its next check.
		isStart = false;
		disConnecte();
		super.onDestroy();
	}

	/**
	 * Posted to the main thread by the timer task; it only starts a thread, so the blocking
	 * connect never runs on the UI thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			System.out.println("ToyConnectBaseActivityssssss2");
			myThread = new MyThread();
			myThread.start();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case reconnecte:
				System.out.println("ToyConnectBaseActivityssssss3");
				// msg.obj is one of the state codes, autoboxed when the message was built.
				getConnectStateToy((Integer) msg.obj);
				break;
			case getcommandstr:
				try {
					getCommand(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case getcommand:
				try {
					// Sent one second after a connect succeeds; runs on the main thread, including
					// sendCommand's 50 ms sleep.
					sendCommand("T0=1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case startconnect:
				// First run after 1000 ms, then every 10000 ms; startconnect is sent only once,
				// from onCreate.
				timer.schedule(timerTask, 1000, 10000);
				break;
			}
		}

	};

	/**
	 * Runs on a MyThread worker, so connect() blocks that thread only.
	 */
	private void initBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			mHandler.sendMessage(mHandler.obtainMessage(reconnecte, phoneError));
			Toast.makeText(this, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
		} else {
			Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
			// Each bonded device whose name matches is tried in turn.
			for (BluetoothDevice bluetoothDevice : device) {
				if (TOY_NAME.equalsIgnoreCase(bluetoothDevice.getName())) {
					try {
						System.out.println("ToyConnectBaseActivityssssss5");
						tSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
						tSocket.connect();
						outputStream = tSocket.getOutputStream();
						inputStream = tSocket.getInputStream();
						mHandler.sendMessage(mHandler.obtainMessage(reconnecte, connected));
						// Both flags are set before the reader starts, because its loop needs both
						// to be true.
						isConnected = true;
						isStart = true;
						gettoyCommand();
						mHandler.sendEmptyMessageDelayed(getcommand, 1000);
					} catch (Exception e) {
						// isConnected stays false, so the next timer run, up to 10 s later, tries
						// again.
						mHandler.sendMessage(mHandler.obtainMessage(reconnecte, connecteError));
						e.printStackTrace();
					}

				}
			}
		}
	}

	private void gettoyCommand() {
		commandThread = new Thread(new Runnable() {

			public void run() {
				try {
					byte[] buffer = new byte[1024];
					// Reads until either flag turns false. A read error means the link is lost: it
					// clears isConnected, so the loop ends and the next timer run reconnects.
					while (isStart && isConnected) {
						try {
							int bytes = inputStream.read(buffer);
							if (bytes > 0) {
								// Copies only the bytes read; a 12-byte read gives a 12-byte
								// array, decoded as UTF-8.
								byte[] buf_data = new byte[bytes];
								for (int i = 0; i < bytes; i++) {
									buf_data[i] = buffer[i];
								}
								String string = new String(buf_data, "utf-8");
								System.out.println("ToyConnectBaseActivitysssssss" + string);
								// Chunks shorter than 10 characters after trimming are dropped,
								// e.g. "OK\r\n" trims to 2 characters.
								if (string.trim().length() < 10) {
									continue;
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(getcommandstr, string));
								}
							}
						} catch (Exception e) {
							isConnected = false;
							mHandler.sendMessage(mHandler.obtainMessage(reconnecte, connecteError));
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		commandThread.start();
	}

	/**
	 * Reports connecting before closing the old link so the subclass sees the state change before
	 * the blocking connect.
	 */
	public void reConnecte() {
		Message msg = new Message();
		msg.what = reconnecte;
		msg.obj = connecting;
		mHandler.sendMessage(msg);
		disConnecte();
		initBluetooth();
	}

	/**
	 * Nulls each resource after closing it so a later call skips it; it does not touch
	 * isConnected.
	 */
	public void disConnecte() {
		try {
			System.out.println("ToyConnectBaseActivityssssss4");
			if (bluetoothAdapter != null) {
				bluetoothAdapter.cancelDiscovery();
				bluetoothAdapter = null;
			}
			if (tSocket != null) {
				tSocket.close();
				tSocket = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (myThread != null) {
				myThread.interrupt();
				myThread = null;
			}
			if (commandThread != null) {
				commandThread.interrupt();
				commandThread = null;
			}
		} catch (Exception e) {
			System.out.println("销毁出错；" + e);
		}
	}

	/**
	 * Returns true only when the write completed; false when disconnected or when the write
	 * throws, in which case the failure state is reported directly on the calling thread.
	 */
	public boolean sendCommand(String command) {
		boolean sent = false;
		if (isConnected) {
			System.err.println("aaaaaaaaaa==" + command);
			try {
				Thread.sleep(50);
				outputStream.write(command.trim().getBytes("utf-8"));
				sent = true;
			} catch (Exception e) {
				isConnected = false;
				getConnectStateToy(connecteError);
				e.printStackTrace();
			}

		}
		return sent;
	}

	/**
	 * Called on the main thread with each decoded chunk of at least 10 trimmed characters.
	 */
	public abstract void getCommand(String data);

	/**
	 * Usually called on the main thread via the handler; after a failed write in sendCommand it
	 * runs on that caller's thread.
	 */
	public abstract void getConnectStateToy(int states);

	class MyThread extends Thread {
		@Override
		public void run() {
			// One attempt at a time: a later one waits for the earlier and is dropped if it connected.
			synchronized (ToyConnectBaseActivityTest.this) {
				if (!isConnected) {
					reConnecte();
				}
			}
			super.run();
		}
	}
}
