/*
 * Drives one BLE device over GATT as a process-wide singleton. connectDevice opens the link, the
 * callback discovers services and picks the write characteristic, and from then on a timer resends
 * the latest command from setCommand whenever it differs from the last one written. State changes
 * reach the caller's Handler as CONNECTED or DISCONNECTED messages. A disconnect posts a
 * main-thread runnable that tears down and reconnects every 8000 ms until isConnected turns true.
 * isConnected, the command pair and the GATT handle are shared by the GATT callback thread, the
 * Timer thread and the main looper without locking.
 */
package cn.garlania.android.utils.deviceUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.garlania.android.msg.ControlMsg;
import cn.garlania.android.tools.Logger;
import cn.garlania.android.utils.ByteUtil;
import cn.garlania.android.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KCZDevice {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built object.
     */
    private volatile static KCZDevice instance;
    private String TAG = "KCZDevice";
    /**
     * Matched with contains against the characteristic UUID strings of the service whose UUID
     * equals SERVICE_UUID.
     */
    private String UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    private String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    /**
     * Message codes sent with sendEmptyMessage to the caller's Handler; they do not overlap
     * KCZHeadBand's codes 3 to 7.
     */
    public final static int CONNECTED = 0;
    public final static int DISCONNECTED = 1;
    public final static int CONNECTEING = 2;
    /**
     * Milliseconds used as both the timer's first delay and its period, and as the pause
     * disConnecte takes after sending the stop command.
     */
    public final static int SEND_INTERVAL = 150;

    /**
     * Weak references keep the singleton from holding the Context or Handler alive; initData
     * dereferences the Context without a null check.
     */
    private WeakReference<Context> contextReference;
    private WeakReference<Handler> handlerReference;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothDevice mBluetoothDevice;

    private boolean isConnected = false;

    private Handler reConnecteHandler;
    private Runnable mReconnectRunnable;

    /**
     * command is the latest requested bytes; oldCommand is the last array whose write was
     * accepted, and the timer compares the two by content.
     */
    private byte[] command,oldCommand;

    private Timer timer;
    private TimerTask timerTask;


    private KCZDevice(Context context, Handler handler) {
        this.contextReference = new WeakReference<>(context);
        this.handlerReference = new WeakReference<>(handler);
    }

    /**
     * The Context is only taken on the first call; every later call keeps the first Context and
     * replaces just the Handler, so the newest caller gets the state messages.
     */
    public static KCZDevice getInstance(Context context, Handler handler) {
        Log.e("KCZDevice","getInstance");
        if (instance == null) {
            synchronized (KCZDevice.class) {
                if (instance == null) {
                    instance = new KCZDevice(context, handler);
                }
            }
        }
        instance.handlerReference = new WeakReference<>(handler);
        return instance;
    }

    /**
     * If there is no Bluetooth service or adapter it shows a toast and returns without starting
     * the reconnect handler or the send timer. enable() only requests power-on; the connect that
     * follows does not wait for it.
     */
    private void initData() {
        Context context = contextReference.get();
        final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            Toast.makeText(context, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        startHandler();
        startTimer();
    }

    /**
     * Always tears down first: disConnecte resets command to close-all and cancels the old timer
     * and runnable, then initData builds fresh ones. autoConnect is false, so this is a direct
     * connection attempt. The device is kept for reconnectDevice.
     */
    public void connectDevice(BluetoothDevice bluetoothDevice) {
        disConnecte();
        initData();
        mBluetoothDevice = bluetoothDevice;
        mBluetoothGatt = bluetoothDevice.connectGatt(contextReference.get(), false, mGattCallback);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //连接成功后查询服务
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
                LogUtils.d("玩具连接成功查询蓝牙服务");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                //断开连接后, 重连
                if (handlerReference.get() != null) {
                    handlerReference.get().sendEmptyMessage(DISCONNECTED);
                }
                // Starts the retry loop in startHandler; isConnected was cleared just above so the
                // runnable goes on to reconnect.
                reConnecteHandler.post(mReconnectRunnable);
                LogUtils.d("玩具断开连接准备重连");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            //得到服务后通知handler
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A null service list makes the loop in getCharacteristics throw, which is handled
                // there like a disconnect.
                getCharacteristics(getSupportedGattServices());
                // 查找出错时已按断开处理并开始重连
                if (writeCharacteristic == null) return;
                if (handlerReference.get() != null) {
                    handlerReference.get().sendEmptyMessage(CONNECTED);
                }
                // Set only after a write characteristic exists, so the timer starts sending from
                // here and the next run of the reconnect runnable stops the loop.
                isConnected = true;
                LogUtils.d("服务获取成功");
            } else {
                LogUtils.d("服务获取失败");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            //从硬件发过来的数据
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    // Each byte becomes two hex digits and a space, e.g. {0x0A, 0xFF} gives "0A FF
                    // ".
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    LogUtils.d("获取硬件发过来的数据" + stringBuilder.toString());
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //数据发送成功的回调
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                LogUtils.d("指令发送成功222：" + Arrays.toString(data));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getValue() != null) {

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

    };

    /**
     * Service UUIDs must match SERVICE_UUID exactly, characteristic UUIDs only need to contain
     * UUID; if several match, the last one wins. Any exception is treated as a lost link:
     * DISCONNECTED is sent, the reconnect runnable is posted and the write characteristic is
     * cleared.
     */
    protected void getCharacteristics(List<BluetoothGattService> gattServices) {
        try {
            for (BluetoothGattService service : gattServices) {
                if (SERVICE_UUID.equals(service.getUuid().toString())) {
                    Logger.e("获取service uuid");
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                        if (gattCharacteristic.getUuid().toString().contains(UUID)) {
                            writeCharacteristic = gattCharacteristic;
                            Logger.e("获取特征成功");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("获取服务失败重新连接:" + e);

            isConnected = false;
            if (handlerReference != null && handlerReference.get() != null) {
                handlerReference.get().sendEmptyMessage(DISCONNECTED);
            }
            reConnecteHandler.post(mReconnectRunnable);
            LogUtils.d("玩具断开连接准备重连");
            writeCharacteristic = null;
        }
    }

    private List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }

        return mBluetoothGatt.getServices();
    }

    /**
     * Does nothing but log while the characteristic or GATT handle is missing.
     */
    private void sendCommand(byte[] cmd) {
        try {
            Logger.e("sendCommand");
            if (writeCharacteristic == null || mBluetoothGatt == null) {
                Logger.e("sendCommand gatt is null");
            } else {
                Logger.e("sendCommand  - " + ByteUtil.toHex(cmd));
                writeCharacteristic.setValue(cmd);
                if (mBluetoothGatt.writeCharacteristic(writeCharacteristic)) {
                    // oldCommand moves only when the write is queued, so a rejected write is
                    // retried on the next timer tick because command still differs.
                    oldCommand = cmd;
                    Logger.e(TAG, "指令发送成功" + cmd);
                } else {
                    Logger.e(TAG, "指令发送失败" + cmd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each run while disconnected calls reconnectDevice, which goes through connectDevice and
     * therefore replaces both reConnecteHandler and mReconnectRunnable; the postDelayed that
     * follows reads the fields again, so it schedules the new runnable 8000 ms later and the loop
     * carries on.
     */
    private void startHandler() {
        cancleHandler();
        reConnecteHandler = new Handler(Looper.getMainLooper());
        mReconnectRunnable = new Runnable() {

            @Override
            public void run() {
                if (!isConnected) {
                    reconnectDevice();
                    reConnecteHandler.postDelayed(mReconnectRunnable, 8000);
                    LogUtils.d("玩具重连超时计时开始8000毫秒");
                } else {
                    reConnecteHandler.removeCallbacks(mReconnectRunnable);
                }

            }
        };
    }

    /**
     * Removes any pending run before dropping the references, so an old runnable cannot fire after
     * a new one is created.
     */
    private void cancleHandler() {
        if (reConnecteHandler != null) {
            reConnecteHandler.removeCallbacks(mReconnectRunnable);
            reConnecteHandler = null;
        }
        if (mReconnectRunnable != null) {
            mReconnectRunnable = null;
        }
    }

    /**
     * Runs on the Timer thread every SEND_INTERVAL ms. Example: oldCommand is A and setCommand(B)
     * is called; the next tick writes B once, later ticks see equal contents and skip until
     * another change.
     */
    private void startTimer() {
        cancleTimer();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (isConnected) {
                    if (!Arrays.equals(oldCommand, command)) {
                        Logger.e("Task run");
                        // The close-all command is written twice, 100 ms apart, while any other
                        // command is written once.
                        if (Arrays.equals(command, ControlMsg.getCloseAllMsg())) {
                            sendCommand(command);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendCommand(command);
                        } else {
                            sendCommand(command);
                        }
                    }
                }
            }
        };
        timer.schedule(timerTask, SEND_INTERVAL, SEND_INTERVAL);
    }

    /**
     * Cancels both the task and the timer thread so no further ticks run after disconnect.
     */
    private void cancleTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Removes the pending retry before connectDevice rebuilds the handler and runnable.
     */
    private void reconnectDevice() {
        reConnecteHandler.removeCallbacks(mReconnectRunnable);
        closeBluetoothGatt();
        connectDevice(mBluetoothDevice);
        LogUtils.e("断开连接");
    }

    /**
     * disconnect then close releases the GATT client; nulling the field makes sendCommand skip
     * until a new connection exists.
     */
    private void closeBluetoothGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Keeps the caller's array itself; after a send oldCommand is that same object, so the timer
     * only sees a change when a different array with different contents is passed.
     */
    public void setCommand(byte[] command) {
        this.command = command;
    }

    public void disConnecte() {
        LogUtils.e("isConnected" + isConnected);
        // 断开时指令换成全停，计时器和重连后都不会再发断开前的指令
        command = ControlMsg.getCloseAllMsg();
        // Writes the stop command directly, then blocks the calling thread for SEND_INTERVAL ms
        // before the link is closed.
        if (isConnected) {
            sendCommand(ControlMsg.getCloseAllMsg());
            try {
                Thread.sleep(SEND_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cancleHandler();
        cancleTimer();
        closeBluetoothGatt();
        // Cleared last so that the check above still sees the state from before the teardown.
        isConnected = false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }
}
