/*
 * Connects to a bonded headband through TGBrain and forwards its readings to an ICallBack. The
 * constructor sets up Bluetooth and immediately tries to connect, TGBrain reports back through the
 * ITGBain methods, and connectState maps its states onto this class's codes. On disconnect, unless
 * disConnected has run, a main-thread runnable closes TGBrain and retries every 8000 ms until a
 * CONNECTED_RECEIVING state sets isConnected. Raw samples and attention go to the callback; the
 * other readings are only logged or ignored.
 */
package cn.garlania.android.utils.deviceUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.garlania.android.sdk.ITGBain;
import cn.garlania.android.sdk.TGBrain;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.utils.LogUtils;

import java.util.Set;

public class KCZHeadBand implements ITGBain {
    private String TAG = "KCZHeadBand";

    private TGBrain tgBrain;
    /**
     * Compared case-insensitively with the names of bonded devices; no discovery is done.
     */
    private String TOY_NAME = "Sichiray";
    private BluetoothDevice bluetoothDevice;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter bluetoothAdapter;


    private ICallBack callback;
    /**
     * Set once by disConnected and never cleared, so after that a disconnect no longer starts a
     * retry.
     */
    private boolean isDestroy = false;

    /**
     * Codes passed to ICallBack.connectedState.
     */
    public final static int CONNECTED = 3;
    public final static int DISCONNECTED = 4;
    public final static int CONNECTEING = 5;
    public final static int ATTENTION = 6;
    public final static int RAW_DATE = 7;

    private boolean isConnected = false;
    /**
     * True while a retry loop is running, so a DISCONNECTED report during it does not post a
     * second loop; only CONNECTED_RECEIVING clears it.
     */
    private boolean isConnecting = false;

    private Context context;

    private Handler reConnecteHandler;
    private Runnable mReconnectRunnable;

    /**
     * Connecting starts inside the constructor, so TGBrain may call connectState, and thus the
     * callback, from here on.
     */
    public KCZHeadBand(Context context, ICallBack callBack) {
        this.context = context;
        this.callback = callBack;
        initBluetooth();

        connetctDevice();
    }

    /**
     * With no adapter the toast is shown and the handler and runnable stay null; connetctDevice
     * then returns early and no state is ever reported.
     */
    private void initBluetooth() {
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = mBluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
        } else {
            if (mBluetoothManager != null) {
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            }
            reConnecteHandler = new Handler(Looper.getMainLooper());
            mReconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isConnected) {
                        isConnecting = true;
                        // The old TGBrain is closed before connetctDevice creates a new one.
                        closeConnected();
                        connetctDevice();
                        reConnecteHandler.postDelayed(mReconnectRunnable, 8000);
                        LogUtils.d("玩具重连超时计时开始8000毫秒");
                    } else{
                        reConnecteHandler.removeCallbacks(mReconnectRunnable);
                        LogUtils.d("头箍连接成功");
                    }
                }
            };
        }

    }

    /**
     * Builds a new TGBrain on every call and tries each bonded device whose name matches TOY_NAME,
     * skipping those while TGBrain reports state 1 or 2.
     */
    private void connetctDevice() {
        if (bluetoothAdapter == null) {
            return;
        }
        tgBrain = new TGBrain(bluetoothAdapter, KCZHeadBand.this);
        Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : device) {
            LogUtils.e("头箍name" + bluetoothDevice.getName());
            LogUtils.e("头箍address" + bluetoothDevice.getAddress());
            if (TOY_NAME.equalsIgnoreCase(bluetoothDevice.getName())) {
                // 1 和 2 表示正在连接或已连接，避免重复连接
                if (tgBrain.getState() != 1 && tgBrain.getState() != 2) {
                    this.bluetoothDevice = bluetoothDevice;
                    tgBrain.connetDevice(bluetoothDevice);
                }
            }
        }
    }

    @Override
    public void connectState(int state) {
        // CONNECTED is reported to the callback but only CONNECTED_RECEIVING sets isConnected, so
        // a running retry loop keeps going until data is being received.
        if (state == TGBrain.CONNECTING) {
            callback.connectedState(CONNECTEING);
        } else if (state == TGBrain.CONNECTED) {
            callback.connectedState(CONNECTED);

        } else if (state == TGBrain.CONNECTED_RECEIVING) {
            callback.connectedState(CONNECTED);
            isConnected = true;
            isConnecting = false;

        } else if (state == TGBrain.LOWBATTERY) {
            LogUtils.e("低电量");
        } else if (state == TGBrain.DISCONNECTED) {
            isConnected = false;
            callback.connectedState(DISCONNECTED);

            // No retry after disConnected, and none while a loop is already running.
            if (!isDestroy) {
                if (!isConnecting) {
                    reConnecteHandler.post(mReconnectRunnable);
                    LogUtils.d("头箍断开准备重连");
                }
            }
        }
    }

    @Override
    public void signalQuality(int poorSignalLevel) {
        LogUtils.e("信号质量" + poorSignalLevel);
    }

    @Override
    public void rawData(int rawData) {
        callback.callBack(rawData);
    }

    @Override
    public void attention(int attention) {
        LogUtils.e("专注度" + attention);
        callback.attention(attention);
    }

    @Override
    public void meditation(int meditation) {
    }

    @Override
    public void difficulty(double difficulty) {

    }

    @Override
    public void familiarity(double familiarity) {

    }

    @Override
    public void wave(TGPowerBean wave) {

    }

    @Override
    public void blink(int blinkStrength) {
    }

    @Override
    public void area(int num) {

    }

    /**
     * Exceptions from close are caught and printed so teardown still finishes; the field is nulled
     * only when close returns normally.
     */
    private void closeConnected() {
        try {
            if (tgBrain != null) {
                tgBrain.close();
                tgBrain = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final teardown: marks the instance destroyed, stops any pending retry, closes TGBrain and
     * cancels discovery.
     */
    public void disConnected() {
        isDestroy = true;
        if (reConnecteHandler != null) {
            reConnecteHandler.removeCallbacks(mReconnectRunnable);
        }
        closeConnected();

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        LogUtils.e("Activity销毁头箍断开连接");

    }

    /**
     * Implemented by the user of KCZHeadBand; calls arrive on whatever thread TGBrain reports
     * from.
     */
    public interface ICallBack {
        void callBack(int rawData);

        void attention(int attention);

        void connectedState(int connectedState);
    }
}
