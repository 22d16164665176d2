/*
 * Wraps a ThinkGear TGDevice for a Bluetooth headband. The constructor hands the device an Android
 * Handler, and every message the device posts arrives in that handler, which turns message codes
 * into calls on the ITGBain listener. A connection starts through connetDevice. A state message of
 * 2 then makes the handler call start, and message 800 switches on blink, task difficulty,
 * familiarity, respiration and positivity detection. Familiarity and difficulty each keep a
 * baseline field that every new reading replaces, while close and getState pass straight through
 * to the device.
 */
package cn.garlania.android.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.neurosky.thinkgear.TGDevice;
import com.neurosky.thinkgear.TGEegPower;

/**
 * 头带封装类
 */
public class TGBrain {

	private BluetoothAdapter adapter;

	private TGDevice tgDevice;

	private ITGBain iTGBain;

	private double task_diff_cur;
	private double task_diff_baseline;
	private double task_diff_change;
	private boolean task_diff_first;

	private double task_famil_cur;
	private double task_famil_baseline;
	private double task_famil_change;
	private boolean task_famil_first;

	/**
	 * Initial, connecting
	 */
	public static final int CONNECTING = 0;
	/**
	 * Connected
	 */
	public static final int CONNECTED = 1; // 头带已连接
	/**
	 * Connected and Receiving
	 */
	public static final int CONNECTED_RECEIVING = 2; // 头带已连接且正在接收数据
	/**
	 * Connecting Error
	 */
	public static final int CONNECTING_DeviceERR = 4; // 手机蓝牙未打开或不可用
	/**
	 * Pre-device Error
	 */
	public static final int DeviceERR_1 = 5; // 不被任何软硬件支持
	/**
	 * Device Error
	 */
	public static final int DeviceERR_2 = 6; // 未找到设备蓝牙
	/**
	 * Low battery
	 */
	public static final int LOWBATTERY = 7; //  低电量
	/**
	 * Disconnect
	 */
	public static final int DISCONNECTED = 8; // 断开连接

	/**
	 * grade 0
	 */
	public static final int GRADE_0 = 0;
	/**
	 * grade 1
	 */
	public static final int GRADE_1 = 1;
	/**
	 * grade 2
	 */
	public static final int GRADE_2 = 2;
	/**
	 * grade 3
	 */
	public static final int GRADE_3 = 3;

	/**
	 * Created as a field so it exists before the constructor passes it to TGDevice; a Handler
	 * built without a Looper argument binds to the creating thread's Looper, so every listener
	 * call below runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256: // state change
				// State 0 reports nothing, 1 and 2 map to CONNECTING and CONNECTED, and every
				// other state, including unknown ones, is reported as DISCONNECTED.
				switch (msg.arg1) {
				case 0:
					break;
				case 1:
				    iTGBain.connectState(CONNECTING);
					break;
				case 2:
				    iTGBain.connectState(CONNECTED);
					// Data flow from the headband begins only after this start call, so without it
					// the connection would stay silent.
					tgDevice.start();
					break;
				case 3:
				    iTGBain.connectState(DISCONNECTED);
					break;
				case 4:
				    iTGBain.connectState(DISCONNECTED);
					break;
				case 5:
				    iTGBain.connectState(DISCONNECTED);
					break;
				case 6:
				    iTGBain.connectState(DISCONNECTED);
					break;
				default:
				    iTGBain.connectState(DISCONNECTED);
					break;
				}
				break;
			case 2: // signal quality
				iTGBain.signalQuality(msg.arg1);
				break;
			case 128: // raw data
				// Scales the sample and truncates toward zero: an arg1 of 2000 gives 2000 ×
				// 0.000439453125 / 2000 × 1000000 = 439.45, reported as 439.
				iTGBain.rawData(
						(int) (((msg.arg1 * 0.000439453125) / 2000.0) * 1000000));
				// Every raw sample also re-reports CONNECTED, so the listener hears this state
				// repeatedly while data flows.
				iTGBain.connectState(CONNECTED);
				break;
			case 4: // attention
				iTGBain.attention(msg.arg1);
				break;
			case 5: // meditation
				iTGBain.meditation(msg.arg1);
				break;
			case 131: // EEG power
				// msg.obj must be a TGEegPower here or the cast throws ClassCastException; only
				// eight bands are copied into the bean.
				TGEegPower e = (TGEegPower) msg.obj;
				TGPowerBean bean = new TGPowerBean();
				bean.setΔ(e.delta);
				bean.setΘ(e.theta);
				bean.setHigh_α(e.highAlpha);
				bean.setLow_α(e.lowAlpha);
				bean.setHigh_β(e.highBeta);
				bean.setLow_β(e.lowBeta);
				bean.setLow_γ(e.lowGamma);
				bean.setMid_γ(e.midGamma);
				iTGBain.wave(bean);
				break;
			case 22: // blink
				iTGBain.blink(msg.arg1);
				System.out.println("MSG_BLINK==" + msg.arg1);
				break;
			case 27: // familiarity
				// Unboxing throws NullPointerException if obj is null; the baseline is overwritten
				// with each reading, so the listener receives the current value rather than the
				// percent change.
				task_famil_cur = (Double) msg.obj;
				if (task_famil_first == true) {
					task_famil_first = false;
				} else {
					task_famil_change = calcPercentChange(task_famil_baseline,
							task_famil_cur);
					if (task_famil_change > 500 || task_famil_change < -500) {
					}
				}
				task_famil_baseline = task_famil_cur;
				iTGBain.familiarity(task_famil_baseline);
				break;
			case 14: // fatigue grade
				// Grades 1 to 3 pass through, and any other arg1, including 0 or negatives,
				// becomes GRADE_0.
				switch (msg.arg1) {
				case 1:
				    iTGBain.area(GRADE_1);
					break;
				case 2:
				    iTGBain.area(GRADE_2);
					break;
				case 3:
				    iTGBain.area(GRADE_3);
					break;
				default:
				    iTGBain.area(GRADE_0);
					break;
				}
				break;
			case 28: // difficulty
				task_diff_cur = (Double) msg.obj;
				if (task_diff_first == true) {
					task_diff_first = false;
				} else {
					task_diff_change = calcPercentChange(task_diff_baseline,
							task_diff_cur);
					if (task_diff_change > 500 || task_diff_change < -500) {
					}
				}
				task_diff_baseline = task_diff_cur;
				iTGBain.difficulty(task_diff_baseline);
				break;
			case 800:
			    // Detection features are switched on here, once receiving has started, rather than
			    // at connect time.
			    iTGBain.connectState(CONNECTED_RECEIVING);
				/* Enable the detection features once receiving starts */
				tgDevice.setBlinkDetectionEnabled(true);
				tgDevice.setTaskDifficultyRunContinuous(true);
				tgDevice.setTaskDifficultyEnable(true);
				tgDevice.setTaskFamiliarityEnable(true);
				tgDevice.setTaskFamiliarityRunContinuous((true));
				tgDevice.setRespirationRateEnable(true);
				tgDevice.setPositivityEnable(true);
				break;
			case 900:
				break;
			case 901:
				break;
			case 20: // low battery
			    iTGBain.connectState(LOWBATTERY);
				break;

			default:
				break;
			}
		};

	};

	/**
	 * 头带，连接状态
	 * 
	 * @param adapter
	 *            蓝牙对象
	 * @param iTGBain
	 *            脑电波状态
	 */
	public TGBrain(BluetoothAdapter adapter, ITGBain iTGBain) {
		// Builds the TGDevice at once with the field handler; no connection happens until
		// connetDevice is called.
		super();
		this.adapter = adapter;
		this.iTGBain = iTGBain;
		tgDevice = new TGDevice(adapter, handler);
	}

	/**
	 * 通过记录的地址连接头带
	 */
	public void connetDevice() {
		// Connects without naming a BluetoothDevice, leaving the choice of headband to TGDevice.
		tgDevice.connect(true);
	}

	/**
	 * 通过蓝牙设备连接头带
	 * 
	 * @param device
	 *            蓝牙设备
	 */
	public void connetDevice(BluetoothDevice device) {
		tgDevice.connect(device, true);
	}

	/**
	 * 关闭头带（断开连接）
	 */
	public void close() {
		tgDevice.close();
	}

	/**
	 * 获取头带状态
	 */
	public int getState() {
		return tgDevice.getState();
	}

	// Percent change, rounded to one decimal place
	private double calcPercentChange(double baseline, double current) {
		// Avoid divide-by-zero
		if (baseline == 0) {
			// A zero baseline is replaced by 1, so the change is measured from 1: a current value
			// of 2 gives 100.0.
			baseline = 1;
		}
		double ratio = current - baseline;
		// Multiplying by 1000, adding 0.5, flooring and dividing by 10 rounds the percentage to
		// one decimal: baseline 50 and current 55 give 5 / 50 × 1000 = 100, floor(100.5) = 100,
		// result 10.0.
		ratio = Math.floor(ratio / baseline * 1000 + 0.5) / 10f;
		return ratio;
	}
}
