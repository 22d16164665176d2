/*
 * Finds a toy by BLE scan, connects to it over GATT and writes hex-string commands to it from a
 * rate-limited queue. onCreate loads the saved toy address and starts a scan. The first named
 * device whose address contains that address is connected, its services are discovered, and the
 * characteristic matching UUID in the service at index 3 becomes writeCharacteristic. A Timer
 * polls the queue every 110 ms, starting after 3 s, and sends one command only when the previous
 * write has finished or 100 ms have passed; isCanSend and sendingTime track this. A disconnect
 * schedules a reconnect chain on the main-thread handler, and onPause calls disConnected, which
 * sends stopCommand, waits for its write callback when needed, then cancels the timer, closes GATT
 * and calls destroyActivyty.
 */
package cn.garlania.android.swing.kuban.hand;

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
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import cn.garlania.android.activity.BaseActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class ToyForKuBanBaseActivity extends BaseActivity {

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothManager mBluetoothManager;
    private Handler mHandler;
    private long sendingTime;
    private Runnable mReconnectRunnable;
    /**
     * Set by getCharacteristics after service discovery. Until then sendCommand returns without
     * writing.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Not read in this class. sendCommand turns any such string into bytes with
     * Utils.parseHexStringToBytes.
     */
    public String[] command = {"0x0101036400", "0x0103016400", "0x0101016400", "0x0102026400", "0101046400", "0x0102016400", "0x0101026400",
            "0x0103026400", "0x0104016400", "0x0104026400", "0105016400", "0x0105026400", "0x0107016400", "0x0106016400", "0x0100000000"};

    private String TAG = "ToyForKuBanBaseActivity";
    private String UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    /**
     * Replaced in onCreate by the saved toy address. The scan callback matches on a substring of
     * it and ignores every device while it is empty.
     */
    public String TOY_MACADDRESS = "Sichiray";
    /*——————————————————————————————————控制指令和时间————————————————————————————*/
    private int intervalTimeOfCommand = 110;
    /**
     * Milliseconds after a write starts, after which the timer treats the write as finished even
     * without a callback. Because this is below intervalTimeOfCommand (110 ms), a missing callback
     * never holds up the next tick.
     */
    private int timeOut = 100;

    /*——————————————————————————————小车控制命令插入————————————————————————*/
    private int capacity = 1000;
    /**
     * Bounded to capacity (1000). Queue.add on a full LinkedBlockingDeque throws
     * IllegalStateException, and addCommand does not catch it.
     */
    private Queue<String> queue = new LinkedBlockingDeque<>(capacity);
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Cleared when a write starts. It is set again by the write callback, by a rejected write or
     * by the 100 ms timeout. It is volatile because the Timer thread, the GATT callback thread and
     * other callers all read and write it.
     */
    private volatile boolean isCanSend = true;
    /**
     * Once disConnected sets it, nothing clears it. From then on addCommand ignores new commands,
     * the timer drops queued ones without sending them, and the disconnect and write callbacks
     * tear down instead of reconnecting.
     */
    private volatile boolean ispause = false;
    /**
     * True only after services have been discovered successfully. Both the reconnect runnable and
     * disConnected branch on it.
     */
    private volatile boolean connectedState = false;

    /**
     * Compared byte for byte in onCharacteristicWrite to tell whether the write just completed was
     * the stop command itself.
     */
    public String stopCommand = "0x0100000000";
    public String stopLight = "0x0107000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TOY_MACADDRESS = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_ADDRESS, "");

        startLeConnect();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The command is peeked first and polled only once a send is allowed, so it stays
                // in the queue while a write is outstanding.
                String command = queue.peek();
                // Example: a write that starts at time t with no callback by t+110 gives period
                // 110, which is above 100, so the next tick sends anyway.
                long period = System.currentTimeMillis() - sendingTime;
                if (period > (timeOut)) {
                    isCanSend = true;
                }
                if (command != null && isCanSend) {
                    queue.poll();
                    // While paused, the command is still removed from the queue but not written,
                    // so the queue drains without sending anything.
                    if (!ispause) {
                        sendCommand(command);
                    }
                }
            }
        };
        // 3秒后开始计时，然后110毫秒执行一次
        timer.schedule(timerTask, 3000, intervalTimeOfCommand);

        mHandler = new Handler(getMainLooper());
        // Retries every 8000 ms while connectedState is false. close drops the GATT and the
        // adapter reference, then startLeConnect fetches the adapter again and rescans. Once the
        // link is connected, the runnable stops without posting itself again.
        mReconnectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!connectedState) {
                    close();
                    startLeConnect();
                    mHandler.postDelayed(mReconnectRunnable, 8000);
                    LogUtils.d("玩具重连超时计时开始8000毫秒");
                }
            }
        };
        // 蓝牙刚打开时扫描没能开始，由重连计时再扫
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // Reads mBluetoothAdapter as startLeConnect left it. When the device has no Bluetooth
            // the field is null and no retry is scheduled.
            mHandler.postDelayed(mReconnectRunnable, 1000);
        }
    }

    /*
    * 玩具连接
    * */
    public void startLeConnect() {
        // Also called from the reconnect runnable after close has nulled mBluetoothAdapter, so the
        // adapter is fetched again on every call.
        mBluetoothManager = (BluetoothManager) ToyForKuBanBaseActivity.this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(ToyForKuBanBaseActivity.this, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (mBluetoothManager != null) {
                // This local variable of the same name holds the adapter from the same manager.
                // enable() is requested without a user prompt when Bluetooth is off.
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }
                }

            }
            // Results arrive in mLeScanCallback. The scan runs until a device matches or close
            // stops it.
            mBluetoothAdapter.startLeScan(mLeScanCallback);//start
        }
    }

    /*
    *  device scan callback scanning devices
    *  接口回调获得扫描之后的设备--过滤没条件的设备
    *  将设备筛选出来
    *
    * */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device.getName() != null && !TOY_MACADDRESS.isEmpty()) {
                        // Substring match on the address. Only devices that report a name are
                        // considered, none while no toy address is saved, and the first match
                        // stops the scan so the connect happens once.
                        if (device.getAddress().contains(TOY_MACADDRESS)) {
                            LogUtils.e("当前玩具名字" + device.getName());
                            LogUtils.e("当前玩具macAddress" + device.getAddress());
                            mBluetoothDevice = device;
                            stopLeScan();
                            connectDevice();
                        }
                    }
                }
            };

    //停止蓝牙扫描
    private void stopLeScan() {
        if (mBluetoothAdapter != null && mLeScanCallback != null) {

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //连接设备
    private void connectDevice() {
        if (mBluetoothDevice == null) {
        }
        // autoConnect false makes a direct connection attempt, and the results go to
        // mGattCallback.
        mBluetoothGatt = mBluetoothDevice.connectGatt(ToyForKuBanBaseActivity.this, false, mGattCallback);
    }

    //蓝牙回调
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                /*
                * disconect ok connect ok
                * Connection GATT Callback
                * */
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // This only starts discovery. connectedState is set later, in
                        // onServicesDiscovered, so sending waits until the write characteristic is
                        // known.
                        mBluetoothGatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        toyConnectstate("断开连接");
                        LogUtils.d("玩具断开连接准备重连");
                        // Cleared before the pause check, so disConnected and the runnable both
                        // see the link as down.
                        connectedState = false;
                        // 暂停后断开：停止指令已发不出去，直接结束，不再重连
                        if (ispause) {
                            cancelTimer();
                            close();
                            destroyActivyty();
                            return;
                        }
                        // The first retry comes 1 s after a disconnect, then every 8 s through the
                        // runnable. A retry already waiting is replaced, so one chain runs.
                        mHandler.removeCallbacks(mReconnectRunnable);
                        mHandler.postDelayed(mReconnectRunnable, 1 * 1000);
                    }
                }

                /*
                *searchOK
                * Service callback search mBluetoothGatt get supported features
                * 获取服务回调搜索 mBluetoothGatt得到可用的特性
                * */
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // getCharacteristics runs before connectedState is set, so
                        // writeCharacteristic is ready once sending becomes possible. The read
                        // that follows delivers its data through onCharacteristicRead to
                        // getCommand.
                        getCharacteristics(getSupportedGattServices());
                        toyConnectstate("连接成功");//UI显示连接成功
                        //读取
                        mBluetoothGatt.readCharacteristic(writeCharacteristic);
                        //指示连接Ok
                        connectedState = true;
                    }

                }

                /*
                * READ callback
                * 读特性回调，读到的数据交给 getCommand
                * */
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        byte[] by = characteristic.getValue();
                        getCommand(by);
                        if (by != null && by.length > 0) {
                            final StringBuilder stringBuilder = new StringBuilder(by.length);
                            for (byte byteChar : by) {
                                stringBuilder.append(String.format("%02X ", byteChar));
                            }
                        }

                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                }

                /*
                * Characteristic Notification callback
                * 特性：通知回调
                * */
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    if (characteristic.getValue() != null) {
                    }
                }

                // RSSI回调：
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                }


                /*
                * Writing callback
                * 写回调：写成功后允许发送下一条；暂停时停止指令发出后断开并结束页面
                * */
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Any successful write frees the queue to send the next command.
                        isCanSend = true;
                        byte[] by = characteristic.getValue();
                        if (ispause) {
                            // 暂停前在写的指令先写完：停止指令现在补发，等它的写回调再断开
                            if (!Arrays.equals(by, Utils.parseHexStringToBytes(stopCommand))) {
                                sendCommand(stopCommand);
                                if (!isCanSend || timer == null) {
                                    return;
                                }
                            }
                            LogUtils.d("断开指令发送成功");
                            cancelTimer();
                            close();
                            destroyActivyty();
                        }
                    }
                }
            };

    private List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    //1、获取其特征 getCharacteristics
    protected void getCharacteristics(List<BluetoothGattService> supportedGattServices) {
        // Only the service at index 3 of the discovery order is searched. The last characteristic
        // whose UUID string contains UUID wins, and writeCharacteristic keeps its previous value
        // if none matches.
        BluetoothGattService bluetoothGattService = supportedGattServices.get(3);
        List<BluetoothGattCharacteristic> gattCharacteristics = bluetoothGattService.getCharacteristics();
        for (BluetoothGattCharacteristic child : gattCharacteristics) {
            if (child.getUuid().toString().contains(UUID)) {
                writeCharacteristic = child;
            }
        }
    }

    //2、读取
    public void readCommand() {
        // The result arrives in onCharacteristicRead, which passes it to getCommand.
        mBluetoothGatt.readCharacteristic(writeCharacteristic);
    }

    //添加指令到队列
    public void addCommand(String command) {
        // Commands added after disConnected are dropped instead of queued.
        if (!ispause) {
            queue.add(command);
        }
    }

    //清洗队列并添加指令
    public void remoeAllCommand(String command) {
        // Polls capacity times to empty the queue, then queues the command so it is the next one
        // sent. Unlike addCommand it does not check ispause, but once paused the timer still will
        // not write it.
        for (int i = 0; i < capacity; i++) {
            queue.poll();
        }
        queue.add(command);
    }
    //3、发送指令
    public void sendCommand(String command) {
        try {
            if (writeCharacteristic == null) {
                return;
            }
            if (mBluetoothGatt == null) {
                return;
            }
            // Both are set before the write, so the timer's 100 ms timeout counts from this
            // attempt.
            sendingTime = System.currentTimeMillis();
            isCanSend = false;
            writeCharacteristic.setValue(Utils.parseHexStringToBytes(command));
            boolean b = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            // A rejected write gets no callback, so the flag is restored here instead.
            if (!b) {
                isCanSend = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭连接
    private void close() {
        // The scan is stopped first. mBluetoothAdapter is then nulled, so the next startLeConnect
        // has to fetch it again and stopLeScan does nothing until then.
        stopLeScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt.disconnect();
            mBluetoothGatt = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothAdapter = null;
        }

    }

    private void cancelTimer() {
        if (timer != null) {
            // Both are nulled, so repeated calls do nothing and onCharacteristicWrite can detect
            // teardown by timer being null.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the session: disConnected pauses sending, stops the toy and
        // calls destroyActivyty.
        disConnected();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /*断开连接*/
    public void disConnected() {
        LogUtils.d("执行断开方法......");
        // The pending reconnect is removed first so it cannot reopen the link during teardown.
        mHandler.removeCallbacks(mReconnectRunnable);
        ispause = true;
        // When connected, the stop command goes out directly, bypassing the queue, and teardown
        // waits for its write callback; while a write is in flight, that write's callback sends
        // it. A rejected write (or no write characteristic) gets no callback, so teardown happens
        // now, as it does when not connected.
        if (connectedState) {
            if (isCanSend) {
                sendCommand(stopCommand);
            }
            // The timer != null check keeps a second call to disConnected from tearing down again
            // after cancelTimer has already run.
            if (isCanSend && timer != null) {
                cancelTimer();
                close();
                destroyActivyty();
            }
        } else {
            cancelTimer();
            close();
            destroyActivyty();
        }
    }

    /**
     * Called from the GATT callback thread with display text describing the connection status.
     */
    public abstract void toyConnectstate(String connectState);

    public abstract void getCommand(byte[] by);

    /**
     * Called after the timer is cancelled and GATT is closed, from disConnected or from the GATT
     * callbacks.
     */
    public abstract void destroyActivyty();


}
