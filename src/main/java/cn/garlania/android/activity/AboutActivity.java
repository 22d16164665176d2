/*
 * Shows the app's version name on an about screen, and nests a second screen, MindWaveEEG, that
 * reads an EEG headset over Bluetooth. MindWaveEEG loads the stored headset name, makes sure
 * Bluetooth is on, and connects through TGBrain to a bonded device whose name matches. TGBrain
 * calls back through ITGBain, and each callback fills one text view or the waveform view. A Timer
 * checks the connection every 8 seconds. While the currentConnecting flag is false, it pauses the
 * waveform and posts a reconnect to a main-thread Handler.
 */
package cn.garlania.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.garlania.android.utils.CommanUtils;
import cn.garlania.android.wedget.CommonTitleBar;
import cn.garlania.android.wedget.MyWave4Control2;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Fills the version label with the string CommanUtils.getVersionName returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView version = (TextView) findViewById(R.id.version);
		String vString = CommanUtils.getVersionName(context);
		version.setText(vString);
	}

	/**
	 * Public with a single View parameter so the layout can use it as a click handler.
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * Activity that shows live headset readings, with TGBrain as the data source and this activity
	 * as its listener.
	 */
	public static class MindWaveEEG extends FragmentActivity implements ITGBain {
		public TGBrain tgBrain;
		private MyWave4Control2 wave_data;
		private TextView connectSta;
		private TextView deviceNa;
		private TextView signalQuality;
		private TextView attention;
		private TextView meditation;
		private TextView wave;
		private TextView familiarity;
		private TextView difficulty;
		private TextView blink;
		private TextView zone;
		private CommonTitleBar commonTitleBar;
		public BluetoothAdapter bluetoothAdapter;
		private String deviceName = "Sichiray";
		/**
		 * Set true on CONNECTED and CONNECTED_RECEIVING, and false on the error and disconnect
		 * states. CONNECTING leaves it unchanged. The timer task reads it to decide whether to
		 * reconnect.
		 */
		private boolean currentConnecting = false;
	
		/**
		 * Created while the activity is built on the main thread, so posted runnables run there.
		 * That lets the timer thread trigger reconnectDevice, which touches Bluetooth and views.
		 */
		private Handler handler = new Handler();  
		private Runnable runnable = new Runnable(){    
		    @Override    
		    public void run() {
		        reConnectDevice();
		    }    
		}; 
		private Timer timer;
		private TimerTask timerTask;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mindwave_eeg);
			deviceName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");
			init();
			// The TimerTask runs on the Timer's own thread, so the reconnect is handed to handler
			// rather than run directly.
			timer=new Timer();
			timerTask=new TimerTask() {
				@Override
				public void run() {
					if(!currentConnecting){
						System.out.println("ssssss");
						wave_data.pause();
						handler.post(runnable);
					} else {
						handler.removeCallbacks(runnable);   
					}
				}
			};
			// First check after 1000 ms, then every 8000 ms until onDestroy cancels the timer.
			timer.schedule(timerTask, 1000, 8000);
		}
		/**
		 * Binds the views and the title bar, then asks for Bluetooth to be turned on. The answer
		 * to that request arrives in onActivityResult, which starts the first connection.
		 */
		private void init(){
			commonTitleBar = (CommonTitleBar)findViewById(R.id.commonTitleBar);
			commonTitleBar.getBtn_back().setVisibility(View.VISIBLE);
			commonTitleBar.getTv_name().setText("MindWave");
			commonTitleBar.setCanClickDestory(this,true);
			
			wave_data =(MyWave4Control2) findViewById(R.id.wave_data);
			connectSta = (TextView) findViewById(R.id.connectState);
			deviceNa=(TextView) findViewById(R.id.deviceName);
			signalQuality =(TextView) findViewById(R.id.signalQuality);
			attention = (TextView) findViewById(R.id.attention);
			meditation = (TextView) findViewById(R.id.meditation);
			wave = (TextView) findViewById(R.id.wave);
			familiarity = (TextView) findViewById(R.id.familiarity);
			difficulty = (TextView) findViewById(R.id.difficulty);
			blink =(TextView) findViewById(R.id.blink);
			zone = (TextView) findViewById(R.id.zone);
			deviceNa.setText(deviceName);
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothUtil.openBlueTooth(MindWaveEEG.this);
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 0);
			}
		}
		/**
		 * Builds a fresh TGBrain on every call, then walks the bonded devices and connects to each
		 * one whose name equals deviceName, ignoring case. The state check keeps a second matching
		 * device from being connected once the first is connecting or connected.
		 */
		private void connetctDevice(){
			tgBrain = new TGBrain(bluetoothAdapter, this);
			
			Set<BluetoothDevice>device = bluetoothAdapter.getBondedDevices();
			Iterator<BluetoothDevice> it = device.iterator();
			while (it.hasNext()) {
				BluetoothDevice btd = it.next();
				// connect only when not already connected (1) or connecting (2)
				if (deviceName.equalsIgnoreCase(btd.getName()) && tgBrain.getState() != 1
					&& tgBrain.getState() != 2) {
					tgBrain.connetDevice(btd);
					}
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Reconnects whatever resultCode the enable request returned.
			reConnectDevice();
			super.onActivityResult(requestCode, resultCode, data);
		}
		/**
		 * Closing before connecting ensures the old TGBrain is released before a new one replaces
		 * it.
		 */
		private void reConnectDevice(){
			disconnectDevice();
			connetctDevice();
		}
		/**
		 * A failing close is printed and swallowed. tgBrain is then left non-null, so the next
		 * call tries to close it again.
		 */
		private void disconnectDevice(){
			try {
				if(null != tgBrain){
					tgBrain.close();
					tgBrain = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onDestroy() {
			// The connection is closed first, then the pending reconnect is removed and the timer
			// stopped, so nothing reopens it after destruction.
			disconnectDevice();
			handler.removeCallbacks(runnable);   
			if(null != timer){
				timer.cancel();
			}
			if(null != timerTask){
				timerTask.cancel();
			}
			super.onDestroy();
		}
		@Override
		public void connectState(int connectState) {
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
		}
		@Override
		public void attention(int att) {
			attention.setText(String.valueOf(att));
		}
		@Override
		public void meditation(int medit) {
			meditation.setText(String.valueOf(medit));
		}
		@Override
		public void wave(TGPowerBean bean) {
			// Shows the bean through its toString form.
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
		@Override
		public void blink(int bli) {
			blink.setText(String.valueOf(bli));
		}
		@Override
		public void area(int grade) {
			if(grade==0){
				zone.setText("未就绪");
			}  else if(grade==1){
				zone.setText("初级");
			} else if(grade==2){
				zone.setText("中等");
			} else if(grade==3){
				zone.setText("精英");
			}
		}
		@Override
		public void rawData(int rawdata) {
			System.out.println("rawdata=="+rawdata);
			wave_data.setData(rawdata);
		}
	}
}
