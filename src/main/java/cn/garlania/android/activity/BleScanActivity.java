/*
 * Scans for Bluetooth LE devices and lists those whose names fit the mode given by the "type"
 * extra, either toys or brain headsets. The scan callback filters by name, skips addresses already
 * listed, and signals a Handler to refresh the adapter. Tapping an entry stops the scan, stores
 * the device's name and address in shared preferences, and opens the matching control screen
 * before finishing. A refresh clears the list, spins the search icon and restarts the scan 2
 * seconds later through the same Handler. In toy mode, onResume also shows the toy that KCZDevice
 * reports as already connected.
 */
package cn.garlania.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.android.R;
import cn.garlania.android.adapter.BleAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.CoBrainUtil;
import cn.garlania.android.utils.CoToyUtil;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.Tools;
import cn.garlania.android.utils.deviceUtils.KCZDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描蓝牙酷车
 * 
 *
 */
public class BleScanActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "BleScanActivity";
    private TextView title, currenttoy;
    private ListView listView;
    /**
     * Static, so it is shared by every instance. initData sets it from the intent extra, and both
     * the scan callback and the item click read it.
     */
    public static int mType;
    private BleAdapter adapter;
    private ImageView searchimage;
    private Animation rotateAnimation;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private LinearLayout mLlConnected;
    private ImageView mIvConnectedImg;
    private TextView mTvConnectedName;

    /**
     * The same list instance backs the adapter. The scan callback appends to it, and
     * searchBluetooth clears it.
     */
    private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
    /**
     * what 0 restarts the scan and is sent 2 s after a refresh. what 1 tells the adapter the list
     * changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initBluetooth();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initView must run first so the adapter exists before scan results arrive. initData must run
     * before initBluetooth so the callback filters by the right mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        initView();
        initData();
        initBluetooth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only toy mode shows a connected device. The toy type string picks the icon: "0" is a
        // drone, "1" a robot, and every other value a car.
        if (mType == Actions.BLE_TYPE_TOY) {
            KCZDevice instance = KCZDevice.getInstance(this, null);
            if (instance.isConnected()) {
                String name = instance.getmBluetoothDevice().getName();
                mTvConnectedName.setText(name);
                String toyType = CoToyUtil.getToyType(name);
                switch (toyType) {
                    case "0":
                        mIvConnectedImg.setImageResource(R.mipmap.bluetooth_uav);
                        break;
                    case "1":
                        mIvConnectedImg.setImageResource(R.mipmap.bluetooth_robot);
                        break;
                    case "2":
                        mIvConnectedImg.setImageResource(R.mipmap.bluetooth__car);
                        break;
                    case "3":
                        mIvConnectedImg.setImageResource(R.mipmap.bluetooth__car);
                        break;
                    default:
                        mIvConnectedImg.setImageResource(R.mipmap.bluetooth__car);
                        break;
                }
                mLlConnected.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopLeScan();
        // Drops any pending delayed restart so initBluetooth does not run after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * No view ids are handled, so every click falls through to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        currenttoy = (TextView) findViewById(R.id.currenttoy);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new BleAdapter(this, list);
        listView.setAdapter(adapter);
        searchimage = (ImageView) findViewById(R.id.searchimage);
        mLlConnected = (LinearLayout) findViewById(R.id.ll_connected);
        mTvConnectedName = (TextView) findViewById(R.id.tv_connected_name);
        mIvConnectedImg = (ImageView) findViewById(R.id.im_connected_img);
        mLlConnected.setVisibility(View.INVISIBLE);
        // Rotates 7200 degrees, which is 20 turns, about the icon's centre over 12000 ms. At a
        // constant speed that is one turn every 600 ms. setFillAfter keeps the end angle.
        rotateAnimation = new RotateAnimation(0f, 7200f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(12000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows.
                BluetoothDevice bluetoothDevice = list.get(position);
                switch (mType) {
                    case Actions.BLE_TYPE_TOY:
                        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_NAME, bluetoothDevice.getName());
                        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_ADDRESS, bluetoothDevice.getAddress());
                        stopLeScan();
                        // When CoToyUtil.isParrotToy accepts the name, the name is handed to Tools
                        // and the MINI drone screen opens. Every other toy goes to the KCZ
                        // hand-control screen with the chosen device.
                        if (CoToyUtil.isParrotToy(bluetoothDevice.getName())) {
                            Tools.setParrotName(bluetoothDevice.getName());
                            MINIDroneHandActivity.startMIMIDroneHandActivity(BleScanActivity.this);
                        } else {
                            KCZHandControlActivity.startKczHandControlActivity(BleScanActivity.this, bluetoothDevice);
                        }
                        finish();
                        break;
                    // Brain mode stores the name and address under the BRAIN keys, and the stored
                    // BRAIN_NAME is what MindWaveEEG later matches bonded devices against.
                    case Actions.BLE_TYPE_BRAIN:
                        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, bluetoothDevice.getName());
                        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, bluetoothDevice.getAddress());
                        stopLeScan();
                        KCZBrainControlActivity.startKCZBrainControlActivity(BleScanActivity.this, bluetoothDevice);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Stops any running scan first so the callback is not registered twice. A disabled adapter is
     * switched on directly, without asking the user, before the LE scan starts. With no adapter,
     * only a toast is shown.
     */
    private void initBluetooth() {
        stopLeScan();
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
        } else {
            // Ensures Bluetooth is enabled on the device
            if (mBluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = mBluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                }
            }
            // 开启扫描，在蓝牙打开的状态下，搜索设备
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    public void refresh(View v) {
        searchBluetooth();
    }

    /**
     * Clears the list and refreshes the view at once, starts the spinner, and queues what 0 so
     * initBluetooth restarts the scan after 2000 ms. Exceptions are printed and ignored.
     */
    public void searchBluetooth() {
        try {
            handler.sendEmptyMessageDelayed(0, 2000);
            searchimage.setAnimation(rotateAnimation);
            searchimage.startAnimation(rotateAnimation);
            list.clear();
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 蓝牙扫描回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() == null) {
                return;
            }
            Log.d("onLeScan", "发现蓝牙  name = " + device.getName() + "  adds = " + device.getAddress());
            boolean isName = false;
            switch (mType) {
                case Actions.BLE_TYPE_TOY:
                    isName = CoToyUtil.isToyBleName(device.getName());
                    break;
                case Actions.BLE_TYPE_BRAIN:
                    isName = CoBrainUtil.isBrainBleName(device.getName());
                    break;
            }
            if (isName) {
                LogUtils.e("发现设备Name：" + device.getName());
                LogUtils.e("发现设备Address：" + device.getAddress());
                boolean addFlag = true;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAddress().equalsIgnoreCase(device.getAddress())) {
                        addFlag = false;
                    }
                }
                if (addFlag) {
                    list.add(device);
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    public void back(View view) {
        finish();
    }

    /**
     * The null check covers calls made before initBluetooth has obtained an adapter, including the
     * one at the start of initBluetooth. It also cancels classic discovery.
     */
    private void stopLeScan() {
        Log.e(TAG, "停止搜索");
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private void initData() {
        // Defaults to toy mode when the extra is missing.
        mType = getIntent().getIntExtra("type", Actions.BLE_TYPE_TOY);
    }

    /**
     * Starts the scan screen with the mode stored under the "type" extra that initData reads.
     */
    public static void startBleScanActivity(Context context, int type) {
        Intent intent = new Intent(context, BleScanActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
