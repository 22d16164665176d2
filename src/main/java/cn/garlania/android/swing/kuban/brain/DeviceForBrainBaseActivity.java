/*
 * Connects to a headband over classic Bluetooth and passes its readings to subclasses. onCreate
 * reads the saved MAC address and name, asks the user to turn Bluetooth on if it is off, then
 * searches the bonded devices for the saved address and hands the match to a TGBrain that reports
 * back to this activity. Connection states arrive in connectState. A disconnect starts
 * reConnectDevice, which rebuilds the TGBrain and runs again every 8 s until a connected state
 * clears neardReconnecte. Signal quality, attention, meditation, blink, area and raw values go
 * straight to the abstract get* hooks, while wave, familiarity and difficulty are ignored.
 */
package cn.garlania.android.swing.kuban.brain;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.sdk.ITGBain;
import cn.garlania.android.sdk.TGBrain;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.swing.kuban.hand.ToyForKuBanBaseActivity;
import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.utils.LogUtils;

import java.util.Set;

public abstract class DeviceForBrainBaseActivity extends ToyForKuBanBaseActivity
        implements ITGBain {

    public BluetoothAdapter bluetoothAdapter;
    public TGBrain tgBrain;

    private BluetoothDevice bluetoothDevice;
    /**
     * Overwritten in onCreate by the saved address, which is read with an empty default.
     */
    private String BRAIN_MACADDRESS = "Sichiray";
    private String BRAIN_NAME = "Sichiray";
    private String TAG = "DeviceForBrainBaseActivity";

    /**
     * True while the headband is not connected. Only the connected state sets it false, and a
     * disconnect sets it back to true. reConnectDevice retries only while it is true.
     */
    private boolean neardReconnecte = true;
    /**
     * Marks a reconnect chain in progress so that repeated disconnect callbacks do not start a
     * second chain. Only the connected state clears it.
     */
    private boolean isconnecting = false;
    private Handler handler = new Handler();
    /**
     * Set by closeDevice so that a disconnect reported during teardown does not schedule a
     * reconnect.
     */
    private boolean isdestroy = false;



    /**
     * Posted by the disconnect branch of connectState and posted again by reConnectDevice itself,
     * which forms the 8 s retry loop. closeDevice removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            reConnectDevice();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BRAIN_MACADDRESS = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_ADDRESS, "");
        BRAIN_NAME = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");

        LogUtils.e("头箍名字" + BRAIN_NAME);
        LogUtils.e("头箍Macaddress" + BRAIN_MACADDRESS);

        // init must run first, because connetctDevice reads bluetoothAdapter, which init assigns.
        init();
        connetctDevice();
    }

    private void init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUtil.openBlueTooth(DeviceForBrainBaseActivity.this);
        // When Bluetooth is still off, the system enable dialog is shown. Its result arrives in
        // onActivityResult, which starts a reconnect.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        }
    }

    private void connetctDevice() {
        // A new TGBrain is built on every call, so each reconnect starts from a fresh instance
        // after disconnectDevice has closed the old one.
        tgBrain = new TGBrain(bluetoothAdapter, this);
        Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : device) {
            // Only bonded devices are searched, and the address is compared without regard to
            // case. The connect is skipped when getState reports 1 or 2.
            if (bluetoothDevice.getAddress().equalsIgnoreCase(BRAIN_MACADDRESS)) {
                if (tgBrain.getState() != 1
                        && tgBrain.getState() != 2) {
                    this.bluetoothDevice = bluetoothDevice;
                    tgBrain.connetDevice(bluetoothDevice);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and any result, including a declined enable request.
        // reConnectDevice then retries only if the headband is not yet connected.
        reConnectDevice();
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 脑波重连装置
    private void reConnectDevice() {
        if (neardReconnecte) {
            LogUtils.e("头箍断开正在重连");
            // 一条重连链：已排队的重试换成这一次的，之后的状态 8 不再另起一条
            isconnecting = true;
            handler.removeCallbacks(runnable);
            // Closing before reconnecting releases the old TGBrain, and connetctDevice then
            // replaces the field.
            disconnectDevice();
            connetctDevice();
            // If no connected state arrives within 8000 ms, the runnable calls this method again.
            // The connected state does not remove this post, but the next run only logs because
            // neardReconnecte is then false.
            handler.postDelayed(runnable, 8000);
            LogUtils.e("头箍重连超时计时开始8000毫秒");
        } else {
            LogUtils.e("头箍连接成功");
        }
    }

    private void disconnectDevice() {
        try {
            if (tgBrain != null) {
                tgBrain.close();
                // Nulling the field lets both closeDevice and reConnectDevice call this without
                // closing the same instance twice.
                tgBrain = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs from onDestroy. A repeated call skips the close, because disconnectDevice ignores
     * a null TGBrain.
     */
    public void closeDevice() {
        try {
            isdestroy = true;
            disconnectDevice();
            LogUtils.e("Activity销毁头箍断开连接");
            // The queued retry is removed after isdestroy is set, so a pending run cannot
            // reconnect once teardown has begun.
            handler.removeCallbacks(runnable);
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            LogUtils.e("断开失败" + e);
        }
    }

    @Override
    protected void onDestroy() {
        closeDevice();
        super.onDestroy();
    }

    @Override
    public void connectState(int connectState) {
        // States are reported upward as the string "1" for connected and "0" for connecting, low
        // battery or disconnected.
        if (connectState == TGBrain.CONNECTING) {
            getConnectStateDevice("0");
        } else if (connectState == TGBrain.CONNECTED) {
            neardReconnecte = false;
            isconnecting = false;
            getConnectStateDevice("1");
        } else if (connectState == TGBrain.CONNECTED_RECEIVING) {
            // 状态 2 不处理
        } else if (connectState == TGBrain.LOWBATTERY) {
            getConnectStateDevice("0");
        } else if (connectState == TGBrain.DISCONNECTED) {
            getConnectStateDevice("0");
            neardReconnecte = true;
            // Skipped when a reconnect chain is already running or the activity is being
            // destroyed. Otherwise the first retry runs at once through handler.post rather than
            // after a delay.
            if (!isconnecting && !isdestroy) {
                LogUtils.e("头箍断开准备重连");
                isconnecting = true;
                handler.post(runnable);
            }
        }
    }

    @Override
    public void signalQuality(int sigQua) {
        getSignalQualaity(sigQua);
    }

    @Override
    public void attention(int att) {
        getAttention(att);
    }

    @Override
    public void meditation(int medit) {
        getMeditation(medit);
    }

    @Override
    public void wave(TGPowerBean b) {

    }

    @Override
    public void familiarity(double f) {

    }

    @Override
    public void difficulty(double d) {

    }

    @Override
    public void blink(int bli) {
        getBlink(bli);
    }

    @Override
    public void area(int grade) {
        getArea(grade);
    }

    @Override
    public void rawData(int rawdata) {
        getRawData(rawdata);
    }

    /**
     * Subclasses implement these hooks and receive the values unchanged from the callbacks above.
     */
    public abstract void getConnectStateDevice(String connectSatte);

    public abstract void getSignalQualaity(int sigQua);

    public abstract void getAttention(int att);

    public abstract void getMeditation(int medit);

    public abstract void getBlink(int bli);

    public abstract void getArea(int grade);

    public abstract void getRawData(int rawdata);

}
