/*
 * Manages one BLE headband connection. It opens a GATT link to a given device, finds the
 * characteristic whose UUID text contains CHARACTERISTIC_UUID inside a service matching
 * SERVICE_UUID, and enables notifications. Each valid 20-byte notification becomes five row values
 * and a gyro nibble. connectDevice starts the chain, and the shared mGattCallback drives discovery
 * and parsing. Any disconnect or failed lookup posts mReconnectRunnable, which retries every 8
 * seconds on the main looper until isConnected is true. Every 250 row values give one attention
 * score for the weakly held IBrainCallBack, and each connection's raw packets go to a cache file
 * that disConnecte broadcasts for upload.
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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.garlania.android.callback.IBrainCallBack;
import cn.garlania.android.jni.CoBrainLib;
import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.utils.ByteUtil;
import cn.garlania.android.utils.CoBrainUtil;
import cn.garlania.android.utils.DateUtil;
import cn.garlania.android.utils.FileUtils;
import cn.garlania.android.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * @Decription: 头箍对接文件
 */

public class KCZBleHeadBandTest {

    //UUID
    public static final String SERVICE_UUID = "0000fff0";
    public static final String CHARACTERISTIC_UUID = "0000fff4";

    private String TAG = "KCZBleHeadBand";

    private String TOY_NAME = "Garlania";

    /**
     * Set once in getInstance under a lock; volatile so a thread that skips the lock sees a fully
     * built object.
     */
    private static volatile KCZBleHeadBandTest instance;

    //上下文
    private WeakReference<Context> mContextReference;
    //回调接口
    private WeakReference<IBrainCallBack> mBrainCallBackReference;
    /**
     * Kept so the reconnect path can call connectDevice again with the same device after the GATT
     * has been closed.
     */
    private BluetoothDevice mBluetoothDevice;
    private boolean isDestroy = false;
    //是否已连接
    private boolean isConnected = false;
    private boolean isConnecting = false;

    public static final int CONNECTED = 3;
    public static final int DISCONNECTED = 4;
    public static final int CONNECTEING = 5;
    public static final int ATTENTION = 6;
    public static final int RAW_DATE = 7;
    /**
     * Replaced on each connectDevice call and set to null by closeBluetoothGatt; the callbacks
     * below act on this field rather than on their gatt argument.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Recreated by startHandler on every connect and nulled by cancleHandler, so code that calls
     * reconnectDevice must read both fields again afterwards.
     */
    private Handler reConnecteHandler;
    private Runnable mReconnectRunnable;
    /**
     * Looked up anew on each service discovery; while it is null the link is never reported as
     * connected.
     */
    private BluetoothGattCharacteristic mCharacteristic;

    private KCZBleHeadBandTest(Context context, IBrainCallBack cb) {
        mContextReference = new WeakReference<>(context);
        mBrainCallBackReference = new WeakReference<>(cb);
    }

    //单例
    public static KCZBleHeadBandTest getInstance(Context context, IBrainCallBack cb) {
        Log.e("KCZDevice", "getInstance");
        if (instance == null) {
            synchronized (KCZDevice.class) {
                // The second check inside the lock keeps two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new KCZBleHeadBandTest(context, cb);
                }
            }
        }
        // Runs on every call, so the latest caller's callback gets events while the context stays
        // the one from the first call; the reference is weak, so the caller must keep the callback
        // alive.
        instance.mBrainCallBackReference = new WeakReference<>(cb);
        return instance;
    }

    //初始化蓝牙
    private void initBluetooth() {
        Log.d(TAG, "initBluetooth");
        //初始化蓝牙
        Context mContext = mContextReference.get();
        // Returns before startHandler when there is no Bluetooth manager or adapter, so no
        // reconnect handler is created in that case.
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.
                getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            Toast.makeText(mContext, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, "设备没有蓝牙模块", Toast.LENGTH_SHORT).show();
            return;
        }
        // 打开蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        // Building the handler and runnable here lets the disconnect and lookup-failure paths post
        // mReconnectRunnable for this connection.
        startHandler();

    }

    public void connectDevice(BluetoothDevice mDevice) {
        // Order matters: disConnecte broadcasts and clears the previous session's file, so a new
        // file made before it would be sent off and dropped at once; it also cancels the old
        // reconnect timer before initBluetooth builds a new one.
        disConnecte();
        initBluetooth();
        mBluetoothDevice = mDevice;
        // autoConnect false requests a direct connection attempt; all results arrive in
        // mGattCallback.
        mBluetoothGatt = mDevice.connectGatt(mContextReference.get(), false, mGattCallback);
        // Named by the current time in milliseconds plus .txt; every 20-byte packet with a valid
        // header is appended to it until disConnecte.
        mDataFile = FileUtils.createCacheFile(mContextReference.get(), System.currentTimeMillis() + ".txt");
        mStartTime = DateUtil.getCurrentFormatterDate();
    }

    //连接上传的start时间和结束时间
    private String mStartTime;
    /**
     * Set when disConnecte broadcasts the file, pairing with mStartTime taken in connectDevice.
     */
    private String mStopTime;
    //上传的文件
    private File mDataFile;
    //数据包长度和包头
    public static final int DATA_LENGTH = 20;
    /**
     * A notification is stored and parsed only when byte 0 equals HEAD_DATA, byte 1 equals
     * HEAD_2_DATA and it is exactly DATA_LENGTH bytes long.
     */
    public static final byte HEAD_DATA = 0x55;
    public static final byte HEAD_2_DATA = (byte) 0xaa;
    //行数据缓存长度和每包行数据个数
    public static final int ROW_DATA_LENGTH = 250;
    /**
     * parseValue adds five values per packet, so the 250-slot buffer fills after 50 packets.
     */
    public static final int ROW_LENGTH = 5;

    /**
     * Shared by every link connectDevice opens; it moves from connect to discovery to notification
     * setup and routes disconnects into the reconnect timer.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        //        连接状态改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect only discovery starts; connectState is reported later in
            // onServicesDiscovered, once the characteristic is found.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功后,查找服务
                mBluetoothGatt.discoverServices();
                Log.d(TAG, "头箍连接成功查询蓝牙服务");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 断开连接
                isConnected = false;
                if(mBrainCallBackReference.get()!=null)
                    mBrainCallBackReference.get().connectState(DISCONNECTED);
                // Posting runs a check at once; it reconnects only while isConnected is false and
                // then repeats every 8 seconds.
                reConnecteHandler.post(mReconnectRunnable);
                Log.d(TAG, "头箍断开连接准备重连");
            }
        }

        // 发现新服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // On a missing characteristic getCharacteristics already reports DISCONNECTED and
            // posts the reconnect runnable itself, which is why the null case below just returns.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //获取特征
                getCharacteristics(getSupportedGattServices());
                // 没有头箍的特征时查找已按失败处理并开始重连
                if (mCharacteristic == null) return;
                if(mBrainCallBackReference.get()!=null)
                    mBrainCallBackReference.get().connectState(IBrainCallBack.CONNECTED);
                // isConnected is set here rather than on the GATT connect event, so the reconnect
                // loop keeps retrying until a usable characteristic exists.
                isConnected = true;
                //3.设置通知 -- 读取硬件发过来的数据， 连接蓝牙成功
                // 先写通知描述符（同一时刻只能有一个 GATT 请求），头箍才会发通知
                BluetoothUtil.writeNotificationDescriptor(mBluetoothGatt, mCharacteristic, true);
                mBluetoothGatt.readCharacteristic(mCharacteristic);
                // This only enables local delivery to onCharacteristicChanged; the descriptor
                // write above is what asks the device to send notifications.
                mBluetoothGatt.setCharacteristicNotification(mCharacteristic,
                        true);
                Log.d(TAG, "服务获取成功");
            } else {
                Log.d(TAG, "服务获取失败");
            }
        }

        // 读取到特征上的数据
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            Log.d(TAG, "receive msg");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //数据转换
                byte[] data = characteristic.getValue();
                // A read reply is only logged as space-separated hex, e.g. bytes 0x55 and 0xAA
                // give "55 AA ".
                if (data == null || data.length <= 0) return;
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                Log.d(TAG, "获取硬件发过来的数据" + stringBuilder.toString());

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharacteristicChanged");
            if (characteristic.getValue() != null) {
                Log.e(TAG, "onCharacteristicChanged - getValue ");
                //数据转换
                byte[] data = characteristic.getValue();
                if (data == null || data.length <= 0) return;
                // Packets with another header or length are neither stored nor parsed but still
                // reach the hex log below.
                if (data[0] == HEAD_DATA && data[1] == HEAD_2_DATA) {
                    Log.e(TAG, "包头 - " + data.length);
                    if (data.length == DATA_LENGTH) {
                        // mDataFile is null after disConnecte, so packets arriving after a
                        // disconnect are parsed but not saved.
                        if (mDataFile != null) {
                            FileUtils.writeCacheFile(mDataFile, data);
                            LogUtils.e("数据写入文件");
                        }
                        parseValue(data);
                    }
                }
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                Log.d(TAG, "获取硬件发过来的数据" + stringBuilder.toString());

            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logs the sent bytes only on success; failed writes are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //数据转换
                byte[] data = characteristic.getValue();
                LogUtils.d("指令发送成功：" + Arrays.toString(data));
            }
        }

    };

    /**
     * Holds the row values of up to 50 packets; after each parse rowIndex is the next free slot, a
     * multiple of 5 from 0 to 245.
     */
    private float[] mRowData = new float[ROW_DATA_LENGTH];
    private int rowIndex = 0;
    /**
     * Starts at 0, so gyroChange fires first when the low nibble differs from 0, then on every
     * later change.
     */
    private int mLastGroy = 0;//上一次的陀螺仪低4位

    /**
     * 解析蓝牙数据，拆分行数据和陀螺仪
     */
    private int parseValue(byte[] value) {
        // Returns -1 for null or short input and 0 otherwise, including when the header does not
        // match; the one caller ignores the result.
        if (value == null || value.length < DATA_LENGTH) return -1;
        Log.d(TAG, "parseValue - " + ByteUtil.toHex(value));
        if (value[0] == HEAD_DATA && value[1] == HEAD_2_DATA) {
            //去掉包头，第3到第17个字节为5个行数据，第19个字节为陀螺仪的值
            byte rowData1 = value[2];
            byte rowData2 = value[3];
            byte rowData3 = value[4];
            byte rowData4 = value[5];
            byte rowData5 = value[6];
            byte rowData6 = value[7];
            byte rowData7 = value[8];
            byte rowData8 = value[9];
            byte rowData9 = value[10];
            byte rowData10 = value[11];
            byte rowData11 = value[12];
            byte rowData12 = value[13];
            byte rowData13 = value[14];
            byte rowData14 = value[15];
            byte rowData15 = value[16];
            //高8位，中8为，低8位，每3个一组合成行数据
            float row1 = CoBrainUtil.getRowData(rowData1, rowData2, rowData3);
            float row2 = CoBrainUtil.getRowData(rowData4, rowData5, rowData6);
            float row3 = CoBrainUtil.getRowData(rowData7, rowData8, rowData9);
            float row4 = CoBrainUtil.getRowData(rowData10, rowData11, rowData12);
            float row5 = CoBrainUtil.getRowData(rowData13, rowData14, rowData15);
            float array[] = new float[]{row1, row2, row3, row4, row5};
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<array.length;i++) {
                sb.append(array[i] + "  ");
            }
            Log.e("获取硬件发过来的数据", "rowData 满 = " + sb);
            Log.e("获取硬件发过来的数据", "copy前index = "+rowIndex);
            // Because 250 is a multiple of 5, this copy never runs past the buffer before the
            // reset below.
            System.arraycopy(array, 0, mRowData, rowIndex, ROW_LENGTH);
            rowIndex += ROW_LENGTH;
            // Example: after 49 packets rowIndex is 245; the 50th copy fills slots 245-249,
            // rowIndex becomes 250 and recodeIndex 0, so the full buffer is scored.
            int recodeIndex = ROW_DATA_LENGTH - rowIndex;
            if(recodeIndex <= 0 ){
                StringBuilder sbangle = new StringBuilder();
                for(int i=0;i<mRowData.length;i++) {
                    sbangle.append(mRowData[i]+ "  ");
                }
                Log.e("获取硬件发过来的数据", "250 满 = "+sbangle);
                CoBrainLib coBrainLib = new CoBrainLib();
                // The score is multiplied by 100 and truncated by the int cast, e.g. v = 0.737
                // reports 73.
                float v =coBrainLib.coStateAttentionValue(mRowData);
                if(mBrainCallBackReference.get()!=null)
                    mBrainCallBackReference.get().attention((int)(v*100));
                Log.e("获取硬件发过来的数据", "专注度 v = "+v);
                // Resetting the index and zeroing the buffer starts the next 250-value window with
                // no overlap.
                rowIndex = 0;
                for(int i=0;i<mRowData.length;i++) {
                    mRowData[i] = 0f;
                }

            }
            // Only the low nibble of byte 18 is compared and reported; the high nibble is just
            // logged, and bytes 17 and 19 are not read here.
            byte angle = value[18];
            int height4 = ByteUtil.getHeight4(angle);
            int low4 = ByteUtil.getLow4(angle);
            Log.d(TAG, "parseValue - height4 = " + height4 + "  low4 = " + low4);
            if(mLastGroy!= low4){
                mLastGroy = low4;
                if(mBrainCallBackReference.get()!=null)
                    mBrainCallBackReference.get().gyroChange(mLastGroy);
            }
        }
        return 0;
    }

    /**
     * 验证校验和是否正确
     * 从第4个字节到倒数第2个字节求和取反，取低8位与最后一个字节比较
     */
    private boolean calculateSum(byte[] value) {
        // Example: if bytes 3 and 4 of a 6-byte array are 0x10 and 0x20, the sum is 0x30 and its
        // masked complement 0xCF, so it passes only if the last byte is 0xCF; the byte sum wraps,
        // so 0xF0 plus 0x20 gives 0x10.
        int valueLength = value.length;
        int valueSum = ByteUtil.makeUint8(value[valueLength - 1]);
        byte data = 0;
        for (int i = 3; i < valueLength - 1; i++) {
            data += value[i];
        }
        int dataSum = (~ data) & 0xFF;
        return dataSum == valueSum;
    }

    // 获取所有服务
    private List<BluetoothGattService> getSupportedGattServices() {
        // Returns null once the GATT is closed; the for-each in getCharacteristics then throws and
        // takes the reconnect path.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    protected void getCharacteristics(List<BluetoothGattService> supportedGattServices) {
        try {
            // Cleared first so a characteristic from an earlier link is never reused.
            mCharacteristic = null;
            BluetoothGattService service = null;
            for (BluetoothGattService bluetoothGattService : supportedGattServices) {
                Log.e(TAG, "服务-" + bluetoothGattService.getUuid());
                // Matching is by lower-cased substring, and the break leaves only the inner loop,
                // so a later matching service can replace a characteristic found earlier.
                if (bluetoothGattService.getUuid().toString().toLowerCase()
                        .contains(KCZBleHeadBandTest.SERVICE_UUID)) {
                    service = bluetoothGattService;

                    List<BluetoothGattCharacteristic> chs = service.getCharacteristics();
                    //打印所有的特征
                    for (BluetoothGattCharacteristic ch : chs) {
                        Log.d(TAG, "特征-" + ch.getUuid());
                        if (ch.getUuid().toString().toLowerCase()
                                .contains(KCZBleHeadBandTest.CHARACTERISTIC_UUID)) {
                            //拿到uuid的特征
                            mCharacteristic = ch;
                            Log.e(TAG, "获取特征成功 - " + mCharacteristic.getUuid() + "   - " + bluetoothGattService.getUuid());
                            break;
                        }
                    }
                }


            }
            // 没有头箍的特征时和查找出错一样处理
            if (mCharacteristic == null) throw new IllegalStateException("没有找到头箍特征");
        } catch (Exception e) {
            // Every exception here, including the one thrown for a missing characteristic or a
            // null service list, reports DISCONNECTED and posts the reconnect runnable, like a
            // GATT disconnect.
            LogUtils.e("获取服务失败重新连接:"+e);
            isConnected = false;
            if(mBrainCallBackReference.get()!=null)
                mBrainCallBackReference.get().connectState(IBrainCallBack.DISCONNECTED);
            reConnecteHandler.post(mReconnectRunnable);
            LogUtils.d("玩具断开连接准备重连");
        }

    }

    //断开连接
    public void disConnecte() {
        LogUtils.e("isConnected" + isConnected);
        // Cancelling the timer first keeps a queued reconnect from reopening the link being
        // closed.
        cancleHandler();
        closeBluetoothGatt();
        isConnected = false;
        // Runs only while a session file exists; nulling it afterwards means repeated calls send
        // one broadcast per connection.
        if (mDataFile != null) {
            mStopTime = DateUtil.getCurrentFormatterDate();
            LogUtils.e("发送广播");
            Intent intent = new Intent();
            //上传文件的广播
            intent.setAction("cn.garlania.intent.action.UPLOAD_FILE_ACTION");
            // File is Serializable, so it travels as a serializable extra alongside the start and
            // stop time strings.
            intent.putExtra("file", mDataFile);
            intent.putExtra("start", mStartTime);
            intent.putExtra("stop", mStopTime);
            //发送广播
            mContextReference.get().sendBroadcast(intent);
            mDataFile = null;
        }
    }

    private void reconnectDevice() {
        // connectDevice below closes the link again, broadcasts the last file and builds a fresh
        // handler and runnable, so each retry starts a new session file.
        reConnecteHandler.removeCallbacks(mReconnectRunnable);
        closeBluetoothGatt();
        connectDevice(mBluetoothDevice);
        LogUtils.e("断开连接");
    }

    private void closeBluetoothGatt() {
        // disconnect then close releases the GATT client; nulling the field makes later calls do
        // nothing.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    //开始重连计时
    private void startHandler() {
        // Cancelling first leaves only one runnable chain live; the new handler runs its posts on
        // the main looper.
        cancleHandler();
        reConnecteHandler = new Handler(Looper.getMainLooper());
        mReconnectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isConnected) {
                    //未连接时重连
                    reconnectDevice();
                    // After reconnectDevice the fields point to the handler and runnable that
                    // connectDevice just built, so this schedules the new runnable; if the link is
                    // up 8000 ms later, that run removes itself and the loop ends.
                    reConnecteHandler.postDelayed(mReconnectRunnable, 8 * 1000);
                    LogUtils.d("玩具重连超时计时开始8000毫秒");
                } else {
                    reConnecteHandler.removeCallbacks(mReconnectRunnable);
                }
            }
        };
    }

    //取消重连计时和重连
    private void cancleHandler() {
        // Pending runs are removed before the references are dropped, so a runnable queued earlier
        // cannot fire after cancellation.
        if (reConnecteHandler != null) {
            reConnecteHandler.removeCallbacks(mReconnectRunnable);
            reConnecteHandler = null;
        }
        if (mReconnectRunnable != null) {
            mReconnectRunnable = null;
        }
    }

}
