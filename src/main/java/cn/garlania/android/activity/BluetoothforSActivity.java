/*
 * Lets the user pick a Bluetooth device for the toy, brain-control or drone role given by the
 * "type" intent extra. Bonded devices are held in list and shown in listView, and devices found by
 * discovery are held in nearList and shown in listnear. A BlueToothBroadcast receiver built with
 * this activity is registered in onCreate and removed in onDestroy. Discovery restarts, always
 * clearing nearList first, when the window gains focus, on refresh, or after a bond is dropped;
 * refreshDevice adds newly found devices, and bandingDevice moves a device from nearList to list
 * once it is bonded.
 */
package cn.garlania.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.BlueAdapter;
import cn.garlania.android.adapter.BlueNearAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.braodcast.BlueToothBroadcast;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.T;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * NewApi lint is silenced for the whole class, so API-level checks such as the KITKAT guard before
 * setPin and createBond must be kept by hand.
 */
@SuppressLint("NewApi")
public class BluetoothforSActivity extends BaseActivity implements BlueToothBroadcast.BlueDeviceScreen {




    /**
     * Bonded devices; refreshBluetooth only clears and refills this list before calling
     * notifyDataSetChanged, without handing it to the adapter again, so it must be changed in
     * place and never reassigned.
     */
    private List<BlueDeviceBean> list = new ArrayList<BlueDeviceBean>();
    private BlueAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    private ListView listView, listnear;
    private TextView title, currenttitle, currentmachine;
    /**
     * Picks the titles, which lists are visible and what a tap on a found device does; it is
     * compared against BluetoothActivity.toy, machine and parrot.
     */
    private int type = BluetoothActivity.toy;
    private BlueToothBroadcast broadcast;
    private String TAG = "BluetoothActivity";
    /**
     * Dialog choices for switchType; their order must match its case 0 (MINIDroneHandActivity) and
     * case 1 (ToyByHandActivity).
     */
    private String[] s = {"无人机", "玩具"};
    private BlueNearAdapter nearAdapter;
    /**
     * Devices found by discovery, shown through nearAdapter; emptied at the start of every
     * searchBluetooth.
     */
    private List<BlueDeviceBean> nearList = new ArrayList<>();
    /**
     * Scratch flag for the duplicate check in refreshDevice; the non-empty branch's loop always
     * sets it at least once before it is read.
     */
    private boolean isnew = true;
    private ImageView searchimage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetoothfortougu);
        broadcast = new BlueToothBroadcast(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Priority only matters for ordered broadcasts, where receivers with a higher value run
        // first.
        filter.setPriority(1000);
        registerReceiver(broadcast, filter);
        // init() must run before initBluetooth, because refreshBluetooth notifies the adapter that
        // init() creates, and before the type branches below, which use its views.
        init();
        initBluetooth();
        initListener();
        // Read after init(), so the type check inside init() always sees the default toy.
        type = getIntent().getIntExtra("type", BluetoothActivity.toy);
        // A type other than toy, machine or parrot leaves the titles and list visibility as the
        // layout sets them.
        if (type == BluetoothActivity.toy) {
            title.setText("玩具连接");
            currenttitle.setText("已连接玩具设备");
            currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "无"));
            listView.setVisibility(View.GONE);
            listnear.setVisibility(View.VISIBLE);

        } else if (type == BluetoothActivity.machine) {
            title.setText("脑控连接");
            currenttitle.setText("已连接脑控设备");
            currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "无"));
            listView.setVisibility(View.VISIBLE);
            // A tap on a nearby device starts pairing it.
            listnear.setVisibility(View.VISIBLE);
        } else if (type == BluetoothActivity.parrot) {
            title.setText("无人机连接");
            currenttitle.setText("已连接无人机设备");
            currentmachine.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.PARROT_NAME, "无"));
            listView.setVisibility(View.GONE);
            listnear.setVisibility(View.VISIBLE);
        }

    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        listnear.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes nearList directly because nearAdapter was built on that same
                // list.
                BlueDeviceBean bean = nearList.get(position);
                if (type == BluetoothActivity.toy) {
                    BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_NAME, bean.getName());
                    // The toy choice is saved without bonding. A tap in type parrot does nothing.
                    BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_ADDRESS, bean.getMacAddres());
                    currentmachine.setText(bean.getName());
                    Intent intent = new Intent(BluetoothforSActivity.this, ToyByHandActivity.class);
                    startActivity(intent);
                    finish();
                    T.ss("玩具添加成功！");
                } else if (type == BluetoothActivity.machine) {
                    // Only unbonded devices start bonding; taps on bonding or bonded ones are
                    // ignored, and createBond's return value is not checked.
                    if (bean.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A fixed PIN is set before bonding; below KITKAT a tap in the machine
                            // role does nothing.
                            bean.getDevice().setPin("0000".getBytes());
                            bean.getDevice().createBond();
                        }
                    }
                }
            }
        });

    }


    private void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 若手机蓝牙没有打开，则打开蓝牙
        if (!bluetoothAdapter.isEnabled()) {
            // The enable request runs asynchronously and its answer arrives in onActivityResult,
            // which rebuilds the bonded list.
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        }
        // While the adapter is not on, getBondedDevices returns an empty set, so this first fill
        // can be skipped and is then done in onActivityResult.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            // 遍历所有的已配对蓝牙设备
            refreshBluetooth();
        }
    }

    /**
     * Rebuilds list from the adapter's bonded set, which discards any rows bandingDevice added or
     * removed. Each bean records name, address and bond state as they are at this moment.
     */
    private void refreshBluetooth() {
        list.clear();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        Iterator<BluetoothDevice> it = devices.iterator();
        while (it.hasNext()) {
            BluetoothDevice device = it.next();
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
        listView = (ListView) findViewById(R.id.listView);
        adapter = new BlueAdapter(this, list);
        listView.setAdapter(adapter);
        listnear = (ListView) findViewById(R.id.listnear);
        nearAdapter = new BlueNearAdapter(this, nearList);
        listnear.setAdapter(nearAdapter);
        searchimage = (ImageView) findViewById(R.id.searchimage);
        if (type == BluetoothActivity.toy) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and result, including a refused enable request, in which case
        // the bonded set is still empty.
        refreshBluetooth();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "unregisterReceiver");
        // Pairs with registerReceiver in onCreate; a receiver left registered would keep this
        // activity alive.
        unregisterReceiver(broadcast);

        // Discovery belongs to the adapter, not the screen, so it would keep running after this
        // activity closes unless cancelled.
        bluetoothAdapter.cancelDiscovery();
        super.onDestroy();
    }

    /**
     * 绑定设备
     *
     * @param device
     */
    public void bandingDevice(BluetoothDevice device) {
        // Branches on the device's current bond state. Example: a tap starts createBond; BONDING
        // updates the state of the matching nearList row, BONDED then removes that row, appends
        // the device to list and saves it under the BRAIN preferences, and NONE removes it from
        // list and restarts discovery.
        if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            for (int i = 0; i < nearList.size(); i++) {
                BlueDeviceBean beanNear = nearList.get(i);
                if (beanNear.getMacAddres().equalsIgnoreCase(device.getAddress())) {
                    beanNear.setState(device.getBondState());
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
            // Restarting discovery lets the unbonded device be found again and show up in
            // nearList.
            searchBluetooth();
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            for (int i = 0; i < nearList.size(); i++) {
                BlueDeviceBean beanNear = nearList.get(i);
                if (beanNear.getMacAddres().equalsIgnoreCase(device.getAddress())) {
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
            // Saved whatever type is, so the BRAIN preferences change even on the toy or drone
            // screen.
            BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, bean.getName());
            BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, bean.getMacAddres());
            currentmachine.setText(bean.getName());
            T.ss("头箍添加成功！");
        }
    }

    /**
     * Shows a chooser built from s; each choice stores Actions.toy_type as 0 or 1, opens the
     * matching hand screen and closes this one.
     */
    private void switchType() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("请选择类型");
        dialog.setItems(s, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        BaseApplication.getInstance().mSharedPref.putSharePrefInteger(Actions.toy_type, 0);
                        Intent intent = new Intent(BluetoothforSActivity.this, MINIDroneHandActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    case 1:
                        BaseApplication.getInstance().mSharedPref.putSharePrefInteger(Actions.toy_type, 1);
                        Intent intent1 = new Intent(BluetoothforSActivity.this, ToyByHandActivity.class);
                        startActivity(intent1);
                        finish();
                        break;

                    default:
                        break;
                }

            }
        }).create();
        dialog.show();
    }

    public void refreshDevice(BluetoothDevice device) {
        // The empty case is handled on its own because the loop below would not run at all and
        // would leave isnew unset.
        if (nearList.size() == 0) {
            BlueDeviceBean bean = new BlueDeviceBean();
            bean.setDevice(device);
            bean.setMacAddres(device.getAddress());
            bean.setName(device.getName());
            bean.setState(device.getBondState());
            nearList.add(bean);
            refreshlist();
        } else {
            // MAC addresses are compared case-insensitively; a match sets isnew false and stops.
            // Example: with A and B stored, finding B sets isnew true at A, then false at B.
            for (int i = 0; i < nearList.size(); i++) {
                if (nearList.get(i).getMacAddres().equalsIgnoreCase(device.getAddress())) {
                    isnew = false;
                    break;
                } else {
                    isnew = true;
                }
            }
            if (isnew) {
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

    /**
     * runOnUiThread runs the redraw at once when already on the UI thread and otherwise queues it,
     * so callers on any thread can use this.
     */
    private void refreshlist() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                nearAdapter.refeshData(nearList);
                nearAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The View parameter lets this be used as a click handler; the view itself is ignored.
     */
    public void finish(View v) {
        finish();
    }

    /**
     * Manual rescan, with the same effect as the window regaining focus.
     */
    public void refresh(View v) {
        searchBluetooth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window gains focus the found list is cleared and a new discovery starts.
        if (hasFocus) {
            searchBluetooth();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void searchBluetooth() {

        try {
            // Ten full turns, 0 to 3600 degrees, over 8000 ms, pivoting on the image centre. The
            // pivot comes from the current size, which is zero before layout, so it is correct
            // once the window has focus.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 3600, searchimage.getWidth() / 2, searchimage.getHeight() / 2);
            rotateAnimation.setDuration(8000);
            rotateAnimation.setFillAfter(true);
            searchimage.setAnimation(rotateAnimation);
            searchimage.startAnimation(rotateAnimation);
            // Clearing before discovery keeps devices from an earlier scan out of the list; any
            // exception here, including one from startDiscovery, is only printed.
            nearList.clear();
            refreshlist();
            bluetoothAdapter.startDiscovery();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Opens CannelPairActivity on top of this screen without finishing it.
     */
    public void gotoCannelPair(BlueDeviceBean bean) {
        Intent intent = new Intent(this, CannelPairActivity.class);
        startActivity(intent);
    }

}
