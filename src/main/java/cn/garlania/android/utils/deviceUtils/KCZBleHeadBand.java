/*
 * Manages a single BLE headband link as a process-wide singleton and turns its GATT notifications
 * into raw-wave, signal-quality, attention and meditation callbacks. connectDevice closes any
 * earlier link, builds a fresh main-looper reconnect runnable and opens GATT. The GATT callback
 * then discovers services, picks the characteristic and turns on notifications. Notifications
 * arrive either as self-contained 8-byte packets or as a 36-byte packet split into a 20-byte head
 * and a 16-byte tail, which are joined in bigDataBytes before parseValue checks the checksum.
 * After a disconnect or a failed characteristic search, the runnable reconnects and reschedules
 * itself every 8000 ms until isConnected is true.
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

import cn.garlania.android.callback.IBrainCallBack;
import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.utils.ByteUtil;
import cn.garlania.android.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class KCZBleHeadBand {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile KCZBleHeadBand instance;

    private String TAG = "KCZBleHeadBand";

    private String TOY_NAME = "Garlania";

    private boolean isDestroy = false;

    /**
     * Set true only after services are discovered successfully, and cleared on disconnect; the
     * reconnect runnable reads it to decide whether to try again.
     */
    private boolean isConnected = false;

    private boolean isConnecting = false;

    /**
     * Held weakly; initBluetooth and connectDevice take the context from here on every connection.
     */
    private WeakReference<Context> contextReference;

    private WeakReference<IBrainCallBack> brainCallBackReference;

    /**
     * Current GATT client, replaced by connectDevice and set to null by closeBluetoothGatt.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Chosen by getCharacteristics; it is then read, and notifications are enabled on it.
     */
    private BluetoothGattCharacteristic mCharacteristic;


    /**
     * Rebuilt on the main looper by startHandler and set to null by cancleHandler, so it exists
     * only between those two calls.
     */
    private Handler reConnecteHandler;

    private Runnable mReconnectRunnable;

    /**
     * Matched as a substring of the lower-cased full service UUID, so only this leading part has
     * to match; CHARACTERISTIC_UUID is matched the same way.
     */
    public static final String SERVICE_UUID = "0000ffe0";

    public static final String CHARACTERISTIC_UUID = "0000fff2";

    public static final int CONNECTED = 3;
    public static final int DISCONNECTED = 4;
    public static final int CONNECTEING = 5;
    /**
     * 大数据：信号质量 原始波 专注度 放松度
     */
    public static final int ATTENTION = 6;

    /**
     * 原始数据
     */
    public static final int RAW_DATE = 7;

    /**
     * Every packet parseValue accepts begins with HEAD_DATA twice; the other three header
     * constants are compared only in parseSmallValue.
     */
    public static final byte HEAD_DATA = (byte) 0xAA;
    public static final byte HEAD_2_DATA = (byte) 0x04;
    public static final byte HEAD_3_DATA = (byte) 0x80;
    public static final byte HEAD_4_DATA = (byte) 0x02;

    /**
     * 原始数据包长度
     */
    public static final int SMALL_DATA_LENGTH = 8;
    /**
     * 36 bytes reach parseValue as a 20-byte head notification followed by a 16-byte tail
     * notification (20 + 16 = 36).
     */
    public static final int BIG_DATA_LENGTH = 36;

    /**
     * 大数据数据包数据长度
     */
    public static final int BIG_DATA_LENGTH_BIT = 0x20;

    /**
     * Byte 2 of a packet holds its payload length: 2 header + 1 length + 4 payload + 1 checksum =
     * 8 bytes, and 2 + 1 + 32 + 1 = 36 for the large packet.
     */
    public static final int SMALL_DATA_LENGTH_BIT = 0x04;

    /**
     * 接受更多资料的时候用来缓存数据
     */
    private byte[] bigDataBytes = new byte[BIG_DATA_LENGTH];

    //蓝牙实例
    private BluetoothDevice mBluetoothDevice;

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private KCZBleHeadBand(Context context, IBrainCallBack brainCallBack) {
        contextReference = new WeakReference<>(context);
        brainCallBackReference = new WeakReference<>(brainCallBack);
    }

    /**
     * The context is kept only from the call that creates the instance; every call replaces the
     * callback, so the most recent caller receives the data.
     */
    public static KCZBleHeadBand getInstance(Context context, IBrainCallBack brainCallBack) {
        Log.e("KCZDevice","getInstance");
        if (instance == null) {
            synchronized (KCZDevice.class) {
                if (instance == null) {
                    instance = new KCZBleHeadBand(context, brainCallBack);
                }
            }
        }
        instance.brainCallBackReference = new WeakReference<>(brainCallBack);

        return instance;
    }

    /**
     * If there is no manager or adapter it only shows a toast and returns, without building the
     * reconnect handler. Otherwise it turns the adapter on when needed and then prepares the
     * handler.
     */
    private void initBluetooth() {
        Log.d(TAG, "initBluetooth");
        Context context = contextReference.get();
        //检测蓝牙模块
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            // 蓝牙模块不存在
            Toast.makeText(context, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
        } else {
            // 检测蓝牙是否打开
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // 是否有蓝牙设备
            if (bluetoothAdapter == null) {
                // 没有蓝牙设备
                Toast.makeText(context, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            } else {
                // 蓝牙是否打开
                if (!bluetoothAdapter.isEnabled()) {
                    // enable() returns at once and the adapter turns on asynchronously, so
                    // connectGatt may follow before the radio is ready.
                    bluetoothAdapter.enable();
                }
                startHandler();
            }
        }
    }


    /**
     * 设备连接
     *
     * @param device
     */
    public void connectDevice(BluetoothDevice device) {
        // disConnecte clears the handler and closes the old client, and initBluetooth rebuilds the
        // handler, so this order leaves one GATT client and a valid handler for the callbacks to
        // post to.
        disConnecte();
        initBluetooth();
        // Kept so reconnectDevice can connect to the same device again.
        mBluetoothDevice = device;
        // 蓝牙数据
        mBluetoothGatt = device.connectGatt(contextReference.get(), false, mGattCallback);
    }

    /**
     * 主动提供一个方法来中断玩具连接
     */
    public void disConnecte() {
        LogUtils.e("isConnected" + isConnected);
        cancleHandler();
        closeBluetoothGatt();
        // Cleared so the next reconnect check treats the link as down.
        isConnected = false;
    }

    /**
     * 读取硬件传过来的数据
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connected is not yet treated as ready; isConnected waits until services are found in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
                Log.d(TAG, "头箍连接成功查询蓝牙服务");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // post runs the reconnect runnable as soon as the main looper is free, without
                // delay.
                isConnected = false;
                reConnecteHandler.post(mReconnectRunnable);
                Log.d(TAG, "头箍断开连接准备重连");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The characteristic search runs before isConnected is set, so if the search
                // throws, its catch block clears the flag and posts a reconnect first.
                getCharacteristics(getSupportedGattServices());
                isConnected = true;
                // 先写通知描述符（同一时刻只能有一个 GATT 请求），头箍才会发通知
                BluetoothUtil.writeNotificationDescriptor(mBluetoothGatt, mCharacteristic, true);
                mBluetoothGatt.readCharacteristic(mCharacteristic);

                // setCharacteristicNotification only enables delivery inside this app; the
                // descriptor write above is what makes the headband send notifications.
                mBluetoothGatt.setCharacteristicNotification(mCharacteristic, true);
                Log.d(TAG, "服务获取成功");
            } else {
                Log.d(TAG, "服务获取失败");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "receive msg");
            // The value read here is only logged as hex; for example bytes 0xAA, 0x04 are logged
            // as "AA 04 ".
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    Log.d(TAG, "获取硬件发过来的数据" + stringBuilder.toString());
                }
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                LogUtils.d("指令发送成功：" + Arrays.toString(data));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharacteristicChanged");
            if (characteristic.getValue() != null) {
                Log.e(TAG, "onCharacteristicChanged - getValue ");
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    // A large-packet head has HEAD_DATA twice, a length byte of 0x20 (32) and 0x02
                    // in byte 3; only a 20-byte head is copied, into bigDataBytes[0..19].
                    if (data[0] == HEAD_DATA && data[1] == HEAD_DATA && ByteUtil.makeUint8(data[2]) == BIG_DATA_LENGTH_BIT && data[3] == 0x02) {
                        Log.e(TAG, "包头 - " + data.length);
                        if (data.length == 20) {
                            System.arraycopy(data, 0, bigDataBytes, 0, 20);
                        }
                    } else if (data.length == SMALL_DATA_LENGTH && data[0] == HEAD_DATA && data[1] == HEAD_DATA) {
                        // 8 字节的原始脑波包自成一包
                        parseValue(data);
                    } else {
                        // Anything that is neither a head nor an 8-byte raw packet is taken as a
                        // tail.
                        Log.e(TAG, "包尾 - " + data.length);
                        // The first 16 bytes fill bigDataBytes[20..35]. The buffer keeps the last
                        // head it received, so each tail is joined to the most recent 20-byte head
                        // before parsing.
                        if (data.length >= 16) {
                            System.arraycopy(data, 0, bigDataBytes, 20, 16);
                            parseValue(bigDataBytes);
                        }
                    }
                    // Every notification is logged as hex, including ones that are not parsed.
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    Log.d(TAG, "获取硬件发过来的数据" + stringBuilder.toString());
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }
    };


    /**
     * Returns -1 for a null array or one shorter than 8 bytes and 0 otherwise; the results go out
     * only through the callback.
     */
    private int parseValue(final byte[] bytes) {
        if (bytes == null || bytes.length < SMALL_DATA_LENGTH) {
            return -1;
        }
        Log.d(TAG, "parseValue - " + ByteUtil.toHex(bytes));
        int result = 0;
        if (bytes[0] == HEAD_DATA && bytes[1] == HEAD_DATA) {
            //验证校验和
            boolean isDataRight = calculateSum(bytes);
            if (isDataRight) {
                //解析数据（根据数据包的长度区分大小数据）
                int length = ByteUtil.makeUint8(bytes[2]);
                // Both the length byte and the array length must agree, so a 36-byte buffer is
                // never read as a raw sample.
                if (length == SMALL_DATA_LENGTH_BIT && bytes.length == SMALL_DATA_LENGTH) {
                    //原始脑波
                    byte low = bytes[6];
                    byte high = bytes[5];
                    // Big-endian: bytes[5] is the high byte and bytes[6] the low byte.
                    int value = ((high & 0xFF) << 8) | (low & 0xFF);
                    // Converts to signed 16-bit; for example high 0xFF and low 0xFE give 65534,
                    // which becomes -2.
                    if (value >= 32768) {
                        value -= 65536;
                    }
                    if (null != brainCallBackReference.get()) {
                        brainCallBackReference.get().rawData(value);
                    }
                } else if (length == BIG_DATA_LENGTH_BIT && bytes.length == BIG_DATA_LENGTH) {
                    //信号质量、专注度、放松度
                    int signalQuality = ByteUtil.makeUint8(bytes[4]);
                    // Bytes 4, 32 and 34 are each read as unsigned, giving values from 0 to 255.
                    int attention = ByteUtil.makeUint8(bytes[32]);
                    int meditation = ByteUtil.makeUint8(bytes[34]);
                    // Callbacks fire in the order signal quality, attention, meditation, each from
                    // the same buffer.
                    if (null != brainCallBackReference.get()) {
                        brainCallBackReference.get().signalQuality(signalQuality);
                        LogUtils.e("信号质量" + signalQuality);
                        brainCallBackReference.get().attention(attention);
                        LogUtils.e("专注度" + attention);
                        brainCallBackReference.get().meditation(meditation);
                        LogUtils.e("放松度" + meditation);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 校验和
     */
    private boolean calculateSum(byte[] bytes) {
        // The last byte is the expected checksum. Bytes from index 3 up to the one before it are
        // summed, the sum is inverted and masked to 8 bits, and the two are compared; the header
        // and length byte are left out. Example: payload bytes summing to 0x10 need a last byte of
        // 0xEF.
        int length = bytes.length;
        int sum = ByteUtil.makeUint8(bytes[length - 1]);
        // A byte accumulator wraps modulo 256 on its own, so no masking is needed inside the loop.
        byte value = 0;
        for (int i = 3; i < length - 1; i++) {
            value += bytes[i];
        }
        int checkSum = ~value & 0xff;
        return checkSum == sum;
    }

    /**
     * 解析原始数据
     */
    private void parseSmallValue(byte[] bytes) {
        if (bytes[0] == HEAD_DATA && bytes[1] == HEAD_DATA && bytes[2] == HEAD_2_DATA && bytes[3] == HEAD_3_DATA && bytes[4] == HEAD_4_DATA) {

        }
    }

    /**
     * 获取支持的服务
     */
    private List<BluetoothGattService> getSupportedGattServices() {
        // A null result makes the for-each in getCharacteristics throw, and its catch turns that
        // into a reconnect.
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    /**
     * break leaves only the inner loop, so a later matching service can overwrite mCharacteristic;
     * if nothing matches, the field keeps its previous value.
     */
    protected void getCharacteristics(List<BluetoothGattService> list) {
        try {
            for (BluetoothGattService bluetoothGattService : list) {
                Log.e(TAG, "服务-" + bluetoothGattService.getUuid());
                if (bluetoothGattService.getUuid().toString().toLowerCase().contains(SERVICE_UUID)) {
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics
                            = bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                        Log.d(TAG, "特征-" + bluetoothGattCharacteristic.getUuid());
                        if (bluetoothGattCharacteristic.getUuid().toString().toLowerCase().contains(CHARACTERISTIC_UUID)) {
                            mCharacteristic = bluetoothGattCharacteristic;
                            Log.e(TAG, "获取特征" + "成功" + " - "
                                    + mCharacteristic.getUuid() + "   - "
                                    + bluetoothGattService.getUuid());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("获取服务失败重新连接:" + e);
            // Any exception during the search clears the connected flag and starts the reconnect
            // cycle.
            isConnected = false;
            reConnecteHandler.post(mReconnectRunnable);
            LogUtils.d("玩具断开连接准备重连");
        }
    }

    /**
     * @Description: 重连
     */
    private void reconnectDevice() {
        // connectDevice itself disconnects, rebuilds the handler and runnable, and opens a new
        // client for the stored device.
        reConnecteHandler.removeCallbacks(mReconnectRunnable);
        closeBluetoothGatt();
        connectDevice(mBluetoothDevice);
        LogUtils.e("断开连接");
    }

    /**
     * @Description: 关闭bluetoothGatt
     */
    private void closeBluetoothGatt() {
        // disconnect followed by close releases the client; setting the field to null lets later
        // calls skip this block.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    /**
     * The runnable is built here but not posted; it starts only when a disconnect or a failed
     * search posts it.
     */
    private void startHandler() {
        cancleHandler();
        //创建handler对象
        reConnecteHandler = new Handler(Looper.getMainLooper());
        //实例化定时任务
        mReconnectRunnable = new Runnable() {
            public void run() {
                // Still false between opening GATT and successful service discovery, so a link
                // that takes longer than 8000 ms to reach that point is torn down and retried.
                if (!isConnected) {
                    reconnectDevice();
                    // After reconnectDevice these fields hold the handler and runnable that
                    // connectDevice just created, so the new runnable is the one scheduled.
                    reConnecteHandler.postDelayed(mReconnectRunnable, 8000);
                    LogUtils.d("玩具重连超时计时开始8000毫秒");
                } else {
                    reConnecteHandler.removeCallbacks(mReconnectRunnable);
                }
            }
        };
    }

    /**
     * @Description: 取消handler
     */
    private void cancleHandler() {
        // Clears the pending runnable and both fields; startHandler must run again before anything
        // can be posted.
        if (reConnecteHandler != null) {
            reConnecteHandler.removeCallbacks(mReconnectRunnable);
            reConnecteHandler = null;
        }
        if (mReconnectRunnable != null) {
            mReconnectRunnable = null;
        }
    }


}
