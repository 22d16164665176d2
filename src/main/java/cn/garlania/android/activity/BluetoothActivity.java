/*
 * Runs a Bluetooth picker screen in one of three modes chosen by an intent extra: toy, brain
 * headband or drone. Two lists are kept side by side: `list` holds bonded devices shown in
 * `listView`, and `nearList` holds devices found by discovery shown in `listnear`. A registered
 * `BlueToothBroadcast` feeds discovery and bond events into `refreshDevice` and `bandingDevice`,
 * which update those lists. A search runs for at most ten seconds before `handler` cancels it.
 * Picking a row saves the device name and address in shared preferences and, in some modes, opens
 * the next screen.
 */
package cn.garlania.android.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.android.R;
import cn.garlania.android.adapter.BlueAdapter;
import cn.garlania.android.adapter.BlueNearAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.braodcast.BlueToothBroadcast;
import cn.garlania.android.global.Actions;
import cn.garlania.android.swing.minidrone.brain.MINIDroneForBrainBaseActivity;
import cn.garlania.android.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class BluetoothActivity extends BaseActivity implements View.OnClickListener, BlueToothBroadcast.BlueDeviceScreen {
	private TextView title;
	private TextView currenttitle,currentmachine;
	private RelativeLayout gotoparrot;
	private ListView listView;
	private ListView listnear;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Bonded devices behind `adapter`; `refreshBluetooth` rebuilds it from the system's bonded
	 * set.
	 */
	private List<BlueDeviceBean> list = new ArrayList<BlueDeviceBean>();
	/**
	 * Devices found by the current discovery, behind `nearAdapter`; each new search clears it.
	 */
	private List<BlueDeviceBean> nearList = new ArrayList<BlueDeviceBean>();
	private BlueAdapter adapter;
	private BlueNearAdapter nearAdapter;
	/**
	 * One of `toy`, `machine` or `parrot`; the click listeners read it at click time, so setting
	 * it after they are attached still works.
	 */
	private int type;
	public static final int toy = 0x0001;
	public static final int machine = 0x00002;
	public static final int parrot = 0x00003;
	private String TAG = "BluetoothActivity";
	/**
	 * Replaced in `onCreate` by the intent extra, so it is null when the caller passes none.
	 */
	private String classFormate = "cn.garlania.android.activity.ToyByBrainActivity";
	private BlueToothBroadcast broadcast;
	private Animation rotateAnimation;
	private ImageView searchimage;
	private boolean isSearching = false;
	/**
	 * Any message ends a search. It cancels discovery, tries once more if the first cancel
	 * returned false, clears `isSearching` and stops the spinner. The message comes either from
	 * the ten-second delay or at once when a running search is toggled off.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			boolean b = bluetoothAdapter.cancelDiscovery();
			if(!b){
				b = bluetoothAdapter.cancelDiscovery();
			}
			isSearching = false;
			rotateAnimation.cancel();
			Log.e(TAG, "cancelDiscovery="+b);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		broadcast = new BlueToothBroadcast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// A high priority places this receiver ahead of lower-priority receivers for ordered
		// broadcasts.
		filter.setPriority(1000);
		registerReceiver(broadcast, filter);
		// `init` must run before `initBluetooth`, because `refreshBluetooth` calls
		// `adapter.notifyDataSetChanged()` and `adapter` is created in `init`.
		init();
		initBluetooth();
		initListener();
		type = getIntent().getIntExtra(Actions.type, toy);
		classFormate = getIntent().getStringExtra(Actions.classFormate);
		// Each mode sets the titles, shows the saved device name (or the fallback text) and picks
		// the visible list. Toy mode shows the near list plus the row that switches to drone mode;
		// brain mode shows only the bonded list; drone mode shows only the near list.
		if(type == toy){
			title.setText("玩具连接");
			currenttitle.setText("已连接玩具设备");
			currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME,"无"));
			gotoparrot.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listnear.setVisibility(View.VISIBLE);
		}else if(type == machine){
			title.setText("脑控连接");
			currenttitle.setText("已连接脑控设备");
			currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME,"无"));
			gotoparrot.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listnear.setVisibility(View.GONE);
		}else if(type == parrot){
			title.setText("无人机连接");
			currenttitle.setText("已连接无人机设备");
			currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.PARROT_NAME,"无"));
			gotoparrot.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			listnear.setVisibility(View.VISIBLE);
		}
		// `isSearching` starts false, so this call starts a search rather than stopping one.
		searchBluetooth();
	}

	private void initListener() {
		gotoparrot.setOnClickListener(this);
		// A tap on a bonded row saves it as the brain device. If a target class name was passed,
		// it also hands the device to the drone brain screen through its static field, starts that
		// class by reflection and closes this screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, list.get(position).getName());
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS,list.get(position).getMacAddres());
					currentmachine.setText(list.get(position).getName());
					if(classFormate != null && classFormate.length() != 0) {
						// The drone's brain screen connects the headband saved under BRAIN_ADDRESS.
						MINIDroneForBrainBaseActivity.mBluetoothDevice = bluetoothAdapter.getRemoteDevice(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_ADDRESS, ""));
						startActivity(new Intent(BluetoothActivity.this, Class.forName(classFormate)));
						finish();
					}
					T.ss("头箍添加成功！");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		listnear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BlueDeviceBean bean = nearList.get(position);
				if (type == toy) {
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_NAME,bean.getName());
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_ADDRESS,bean.getMacAddres());
					currentmachine.setText(bean.getName());
					Intent intent = new Intent(BluetoothActivity.this,ToyByHandActivity.class);
					startActivity(intent);
					finish();
					T.ss("玩具添加成功！");
				} else if (type == machine) {
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME,bean.getName());
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS,bean.getMacAddres());
					// In brain mode an unbonded device gets PIN 0000 and a bond request; `setPin`
					// and `createBond` need API 19, hence the version check. The outcome arrives
					// later as a bond-state broadcast handled by `bandingDevice`.
					if(bean.getDevice().getBondState() == BluetoothDevice.BOND_NONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						bean.getDevice().setPin("0000".getBytes());
						bean.getDevice().createBond();
					}
				}else if(type == parrot){
					// In drone mode the selection is saved and the hand-control drone screen
					// replaces this one.
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PARROT_NAME,bean.getName());
					BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PARROT_ADDRESS,bean.getMacAddres());
					Intent intent = new Intent(BluetoothActivity.this,MINIDroneHandActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth hardware.
		if (bluetoothAdapter == null) {
			Toast.makeText(BluetoothActivity.this, "设备没有蓝牙模块",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 0; `onActivityResult` rebuilds the bonded list whatever the user
				// answered.
				startActivityForResult(enableBtIntent, 0);
			}
			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			if (devices.size() > 0) {
				refreshBluetooth();
			}
		}
	}

	/**
	 * Discards the current rows and rebuilds one bean per bonded device, copying address, name and
	 * bond state.
	 */
	private void refreshBluetooth() {
		list.clear();
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : devices) {
			BlueDeviceBean bean = new BlueDeviceBean();
			bean.setDevice(device);
			bean.setMacAddres(device.getAddress());
			bean.setName(device.getName());
			bean.setState(device.getBondState());
			list.add(bean);
		}
		adapter.notifyDataSetChanged();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		currenttitle = (TextView) findViewById(R.id.currenttitle);
		currentmachine = (TextView) findViewById(R.id.currentmachine);
		gotoparrot = (RelativeLayout) findViewById(R.id.gotoparrot);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new BlueAdapter(this, list);
		listView.setAdapter(adapter);
		listnear = (ListView) findViewById(R.id.listnear);
		nearAdapter = new BlueNearAdapter(this, nearList);
		listnear.setAdapter(nearAdapter);
		searchimage = (ImageView) findViewById(R.id.searchimage);
		// 7200 degrees over 12000 ms is 20 turns at 600 degrees per second. Searches end after 10
		// s, so `handler` cancels the spin before it completes.
		rotateAnimation = new RotateAnimation(0, 720*10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(12000);// 设置动画的执行时间
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);// 设置保持动画最后的状态
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		refreshBluetooth();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "unregisterReceiver");
		// Pairs with the `registerReceiver` call in `onCreate`.
		unregisterReceiver(broadcast);
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}

	/**
	 * Applies a bond-state change. BONDING updates the state on matching near rows. NONE drops the
	 * device from the bonded list and calls `searchBluetooth`. BONDED moves the device from the
	 * near list to the bonded list and saves it as the current brain device.
	 */
	public void bandingDevice(BluetoothDevice device) {
		if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
			for (int i = 0; i < nearList.size(); i++) {
				BlueDeviceBean bean = nearList.get(i);
				if (bean.getMacAddres().equalsIgnoreCase(
						device.getAddress())) {
					bean.setState(device.getBondState());
				}
			}
			nearAdapter.refeshData(nearList);
			nearAdapter.notifyDataSetChanged();
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMacAddres().equalsIgnoreCase(device.getAddress())) {
					list.remove(i);
				}
			}
			adapter.refreshData(list);
			adapter.notifyDataSetChanged();
			// `searchBluetooth` toggles, so if a search is already running this call stops it
			// instead of starting a new one.
			searchBluetooth();
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			for (int i = 0; i < nearList.size(); i++) {
				BlueDeviceBean bean = nearList.get(i);
				if (bean.getMacAddres().equalsIgnoreCase(
						device.getAddress())) {
					nearList.remove(i);
				}
			}
			nearAdapter.refeshData(nearList);
			nearAdapter.notifyDataSetChanged();
			BlueDeviceBean bean = new BlueDeviceBean();
			bean.setDevice(device);
			bean.setMacAddres(device.getAddress());
			bean.setName(device.getName());
			bean.setState(device.getBondState());
			list.add(bean);
			adapter.refreshData(list);
			adapter.notifyDataSetChanged();
			BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME,bean.getName());
			BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS,bean.getMacAddres());
			currentmachine.setText(bean.getName());
			T.ss("头箍添加成功！");
		}
	}
	/**
	 * Shared across calls. The loop below either sets it false on a match and breaks, or sets it
	 * true for each non-matching entry, so after the loop it is true only when no address matched.
	 */
	private boolean isnew = true;
	/**
	 * Adds a discovered device unless its address is already listed, comparing without regard to
	 * case. For example, if `nearList` holds "AA:BB" and "aa:bb" is reported, `isnew` becomes
	 * false and nothing is added.
	 */
	public void refreshDevice(BluetoothDevice device) {
		if(nearList.size() == 0){
			BlueDeviceBean bean = new BlueDeviceBean();
			bean.setDevice(device);
			bean.setMacAddres(device.getAddress());
			bean.setName(device.getName());
			bean.setState(device.getBondState());
			nearList.add(bean);
			refreshlist();
		}else{
			for(int i = 0;i < nearList.size();i++){
				if(nearList.get(i).getMacAddres().equalsIgnoreCase(device.getAddress())){
					isnew = false;
					break;
				}else{
					isnew = true;
				}
			}
			if(isnew){
				BlueDeviceBean bean = new BlueDeviceBean();
				bean.setDevice(device);
				bean.setMacAddres(device.getAddress());
				bean.setName(device.getName());
				bean.setState(device.getBondState());
				nearList.add(bean);
				refreshlist();
			}
		}

	}

	private void refreshlist() {
		// Posts the adapter update to the UI thread, so callers on any thread refresh the list
		// only there.
		runOnUiThread(new Runnable() {
			public void run() {
				nearAdapter.refeshData(nearList);
				nearAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The View parameter gives these two methods the signature of a click callback.
	 */
	public void finish(View v) {
		this.finish();
	}

	public void refresh(View v) {
		searchBluetooth();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Toggles scanning. A running search is ended at once through `handler`. Otherwise the spinner
	 * starts, the near list is emptied, discovery begins and a ten-second timeout is queued.
	 */
	public void searchBluetooth() {
		try{
			if(isSearching){
				isSearching = false;
				handler.sendEmptyMessage(0);
			}else{
				isSearching = true;
				searchimage.setAnimation(rotateAnimation);
				searchimage.startAnimation(rotateAnimation);
				nearList.clear();
				refreshlist();
				Log.e(TAG, "startDiscovery="+Actions.type+bluetoothAdapter.startDiscovery());
				// A timeout left from an earlier search must not end this one.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 10000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the pairing-cancel screen with no extras.
	 */
	public void gotoCannelPair(BlueDeviceBean bean){
		Intent intent = new Intent(this,CannelPairActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.gotoparrot:
				// Relaunches this screen in drone mode and closes the current one.
				Intent intent = new Intent(BluetoothActivity.this,BluetoothActivity.class).putExtra(Actions.type, BluetoothActivity.parrot);
				startActivity(intent);
				finish();
				break;
		}
	}
}
