/*
 * Finds and flies a Parrot minidrone through the ARSDK. On creation it binds the SDK discovery
 * service and listens for device-list broadcasts. When a device whose name matches
 * Tools.getParrotName() appears, it stops discovery, builds and starts a device controller and
 * reports connecting. Controller callbacks move the shared connecteState between disconnected,
 * connecting and connected, pass it to subclasses and, on a stop, schedule a reconnect runnable.
 * Subclasses steer through sendingCommand, which acts only while connected, and disConnected lands
 * and releases the drone on destroy.
 */
package cn.garlania.android.swing.minidrone.brain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.garlania.android.activity.BaseActivity;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.Tools;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.parrot.arsdk.ARSDK;
import com.parrot.arsdk.arcommands.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DEVICE_STATE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_ERROR_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary;
import com.parrot.arsdk.arcontroller.ARControllerCodec;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARControllerException;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARDeviceControllerListener;
import com.parrot.arsdk.arcontroller.ARDeviceControllerStreamListener;
import com.parrot.arsdk.arcontroller.ARFeatureARDrone3;
import com.parrot.arsdk.arcontroller.ARFrame;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceBLEService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryException;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiverDelegate;
import com.parrot.arsdk.arsal.ARSALPrint;
import com.parrot.arsdk.arsal.ARSAL_PRINT_LEVEL_ENUM;

import java.util.List;

public abstract class MiniDroneBaseActivity extends BaseActivity implements ARDeviceControllerListener, ARDeviceControllerStreamListener, DataApi.DataListener {
    static {
        // Runs once when the class loads, before any instance exists, so the native SDK libraries
        // are present before discovery or controller objects are created.
        ARSDK.loadSDKLibs();
        // Set the SDK debug level
        ARSALPrint.setMinimumLogLevel(ARSAL_PRINT_LEVEL_ENUM.ARSAL_PRINT_VERBOSE);
    }

    /**
     * Values passed to connecteState(int); the field below starts at disconnected and is changed
     * only by the discovery delegate and onStateChanged.
     */
    public static final int connected = 0;
    public static final int disconnected = 1;
    public static final int connecting = 2;
    private ARDeviceController deviceController = null;
    private ARDiscoveryService mArdiscoveryService;
    /**
     * Set only by disConnected; it stops a late service binding from starting discovery and a
     * stopped controller from scheduling reconnects.
     */
    private boolean isDestroy = false;
    private int connecteState = disconnected;
    private String TAG = "MiniDroneBaseActivity";

    private ARDiscoveryServicesDevicesListUpdatedReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Receiver and service binding are set up before initData, so mHandler and the reconnect
        // runnable exist only once onCreate finishes; the callback that schedules the runnable
        // needs a controller, which is built later by the delegate.
        registerReceivers();
        initDiscoveryService();
        initData();
    }

    private Handler mHandler;

    private void initData() {
        mHandler = new Handler(getMainLooper());
        mReconnectRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the loop once onStateChanged has reported RUNNING.
                if (connecteState == connected)
                    return;
                // While the discovery service is still bound, discovery is restarted and the
                // runnable re-posts itself every 8000 ms until the state becomes connected.
                if (mArdiscoveryService != null) {
                    mArdiscoveryService.start();
                    mHandler.postDelayed(mReconnectRunnable, 8000);
                    LogUtils.e("无人机重连倒计时8000毫秒");
                } else {
                    mHandler.removeCallbacks(mReconnectRunnable);
                    if (connecteState == disconnected) {
                        closeServices();
                        unregisterReceivers();
                    }
                    if (deviceController != null) {
                        deviceController.stop();
                        deviceController.removeListener(MiniDroneBaseActivity.this);
                    }
                    registerReceivers();
                    initDiscoveryService();
                }
            }
        };
    }

    private void registerReceivers() {
        // Each call builds a new receiver and overwrites the field, so unregisterReceivers only
        // removes the one registered most recently.
        receiver = new ARDiscoveryServicesDevicesListUpdatedReceiver(mDiscoveryDelegate);
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastMgr.registerReceiver(receiver, new IntentFilter(ARDiscoveryService.kARDiscoveryServiceNotificationServicesDevicesListUpdated));
    }

    private void initDiscoveryService() {
        // Binding is asynchronous: with no service yet, discovery starts later in
        // onServiceConnected; with one already bound it starts at once.
        if (mArdiscoveryService == null) {
            // if the discovery service doesn't exists, bind to it
            Intent i = new Intent(getApplicationContext(), ARDiscoveryService.class);
            getApplicationContext().bindService(i, mArdiscoveryServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            startDiscovery();
        }
    }

    private ServiceConnection mArdiscoveryServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 页面已销毁时不再搜索，解除绑定
            if (isDestroy) {
                getApplicationContext().unbindService(this);
                return;
            }
            mArdiscoveryService = ((ARDiscoveryService.LocalBinder) service).getService();
            startDiscovery();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mArdiscoveryService = null;
        }
    };

    private void startDiscovery() {
        if (mArdiscoveryService != null) {
            LogUtils.e("正在搜索附近无人机");
            mArdiscoveryService.start();
        }
    }

    private final ARDiscoveryServicesDevicesListUpdatedReceiverDelegate mDiscoveryDelegate = new ARDiscoveryServicesDevicesListUpdatedReceiverDelegate() {
        @Override
        public void onServicesDevicesListUpdated() {
            if (mArdiscoveryService != null) {
                List<ARDiscoveryDeviceService> deviceList = mArdiscoveryService.getDeviceServicesArray();
                ARDiscoveryDevice discoveryDevice;
                for (ARDiscoveryDeviceService deviceService : deviceList) {
                    // Each broadcast rescans the whole list; only entries whose name equals
                    // Tools.getParrotName(), ignoring case, are taken, and every such entry runs
                    // the sequence below.
                    if (Tools.getParrotName().equalsIgnoreCase(deviceService.getName())) {
                        discoveryDevice = createDiscoveryDevice(deviceService);
                        // Discovery is stopped and the receiver removed before the controller
                        // starts, so no further list updates arrive while the drone connects;
                        // closeServices finishes on its own thread.
                        closeServices();
                        unregisterReceivers();
                        // When createDiscoveryDevice returned null, the controller field keeps
                        // whatever value it had before.
                        if (discoveryDevice != null)
                            deviceController = createDeviceController(discoveryDevice);
                        LogUtils.e("deviceController - " + deviceController);
                        if (deviceController != null) {
                            LogUtils.e("deviceController is not null");
                            deviceController.start();
                        }
                        // The state becomes connecting even when no controller could be made; only
                        // a RUNNING callback moves it to connected.
                        connecteState = connecting;
                        connecteState(connecteState);
                        // The network type only decides what is logged; a Bluetooth entry also
                        // logs the drone's hardware address.
                        switch (deviceService.getNetworkType()) {
                            case ARDISCOVERY_NETWORK_TYPE_BLE:
                                ARDiscoveryDeviceBLEService arDiscoveryDeviceBLEService = (ARDiscoveryDeviceBLEService) deviceService.getDevice();
                                String address = arDiscoveryDeviceBLEService.getBluetoothDevice().getAddress();

                                LogUtils.e("无人机Address: " + address);
                                break;
                            case ARDISCOVERY_NETWORK_TYPE_NET:
                                break;
                        }
                        LogUtils.e("无人机Name：" + deviceService.getName());
                    }
                }
            }
        }
    };

    /**
     * Returns null when the SDK rejects the service, and the delegate checks for that before
     * building a controller.
     */
    private ARDiscoveryDevice createDiscoveryDevice(ARDiscoveryDeviceService service) {
        ARDiscoveryDevice device = null;
        try {
            device = new ARDiscoveryDevice(this, service);
        } catch (ARDiscoveryException e) {
            Log.e("", "Exception", e);
        }

        return device;
    }

    private ARDeviceController createDeviceController(@NonNull ARDiscoveryDevice discoveryDevice) {
        ARDeviceController deviceController = null;
        try {
            deviceController = new ARDeviceController(discoveryDevice);
            deviceController.addListener(this);
            // The discovery device is disposed once the controller has been built from it and the
            // state listener added; if the constructor throws, the method returns null and the
            // caller skips start().
            discoveryDevice.dispose();
            deviceController.addStreamListener(this);
        } catch (ARControllerException e) {
            e.printStackTrace();
        }
        return deviceController;
    }

    private void unregisterReceivers() {
        LogUtils.e("注销广播");
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastMgr.unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disConnected();
        super.onDestroy();
    }

    /**
     * 断开无人机连接
     */
    public void disConnected() {
        // stop blocks any later sendingCommand, isDestroy blocks later reconnect scheduling and
        // late bindings, and the pending reconnect is cancelled before anything is torn down.
        stop = true;
        isDestroy = true;
        mHandler.removeCallbacks(mReconnectRunnable);
        // In the connecting and connected states the delegate has already closed discovery and
        // removed the receiver, so that cleanup is repeated only when disconnected.
        if (connecteState == disconnected) {
            closeServices();
            unregisterReceivers();
        }
        if (deviceController != null) {
            LogUtils.e("释放ARDeviceController");
            // The drone is asked to land before the controller is stopped and detached.
            deviceController.getFeatureMiniDrone().sendPilotingLanding();
            deviceController.stop();
            deviceController.removeListener(MiniDroneBaseActivity.this);
            LogUtils.e("activity销毁断开连接");
        }
    }

    public abstract void connecteState(int state);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean missingPermission = false;
        // An empty result or any single denied entry is enough to show the toast and close the
        // screen.
        if (permissions.length == 0) {
            // if request is cancelled, the result arrays are empty.
            missingPermission = true;
        } else {
            // check that all permissions has been granted
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    missingPermission = true;
                }
            }
        }
        if (missingPermission) {
            // display an error message
            Toast.makeText(this, "At least one permission is missing.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void closeServices() {
        if (null != mArdiscoveryService) {
            // Stopping and unbinding run on a new thread, so the field is cleared there and may
            // still read non-null on the main thread briefly after this returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("停止搜索服务");
                    mArdiscoveryService.stop();

                    getApplicationContext().unbindService(mArdiscoveryServiceConnection);
                    mArdiscoveryService = null;
                }
            }).start();
        }
    }

    /**
     * Set only by disConnected; once true, sendingCommand sends nothing more.
     */
    private boolean stop = false;

    @Override
    public void onStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState, ARCONTROLLER_ERROR_ENUM error) {
        // Each branch updates the shared field before notifying the subclass, so connecteState
        // already holds the new value inside connecteState(int).
        switch (newState) {
            case ARCONTROLLER_DEVICE_STATE_RUNNING:
                connecteState = connected;
                connecteState(connecteState);
                LogUtils.e("无人机连接成功");
                break;
            case ARCONTROLLER_DEVICE_STATE_STOPPED:
                connecteState = disconnected;
                connecteState(connecteState);
                // Reconnection starts 1000 ms after a stop unless destruction has begun; a stop
                // caused by disConnected, which sets isDestroy first, schedules nothing.
                if (!isDestroy) {
                    mHandler.postDelayed(mReconnectRunnable, 1000);
                    LogUtils.e("无人机断开正在重连");
                }
                break;
            default:
                break;
        }
    }

    private Runnable mReconnectRunnable;

    @Override
    public void onExtensionStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState, ARDISCOVERY_PRODUCT_ENUM product, String name, ARCONTROLLER_ERROR_ENUM error) {

    }

    @Override
    public void onCommandReceived(ARDeviceController deviceController, ARCONTROLLER_DICTIONARY_KEY_ENUM commandKey, ARControllerDictionary elementDictionary) {
        // if event received is the flying state changed event
        if ((commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED) && (elementDictionary != null)) {
            ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
            if (args != null) {
                Integer flyingStateInt = (Integer) args.get(ARFeatureARDrone3.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE);
                ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.getFromValue(flyingStateInt);
            }
        }
    }

    /**
     * oldTime holds when the last flip was actually sent; it starts at 0, so the first flip always
     * passes the 4000 ms check.
     */
    private long currentTime, oldTime, intervalTime;

    public void sendingCommand(int face) {
        try {
            LogUtils.e("sendingCommand - " + face);
            // 翻滚命令4秒内只执行一次
            switch (face) {
                case 12:
                case 11:
                    // For codes 11 and 12 the gap since the last sent flip is checked first; for
                    // example, a flip sent at t=10000 ms makes a request at 12500 ms fail (2500 <
                    // 4000), while one at 14000 ms passes because 4000 is not below the limit.
                    currentTime = System.currentTimeMillis();
                    intervalTime = currentTime - oldTime;
                    if (intervalTime < 4000) {
                        LogUtils.e("不能连续翻滚" + face);
                        return;
                    }
                    break;
            }
            // Every code, flips included, is dropped unless the controller reports connected and
            // disConnected has not run.
            if (connecteState != connected || stop) return;
            // 只有真正发出的翻滚才开始4秒计时
            if (face == 11 || face == 12) oldTime = currentTime;
            // Codes pair up per axis: 3/-3 and 7/-7 drive pitch, 1/-1 and 5/-5 drive roll, and 2
            // and 4 with -2 and -4 drive yaw. Movement codes set the PCMD flag to 1 with a
            // magnitude of 50, stop codes set it to 0 and zero their axis, yaw codes leave the
            // flag as it is, and any other code changes nothing.
            switch (face) {
                case -3:// 停止前进
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 0);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDPitch((byte) 0);
                    break;
                case -7:// 停止后退
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 0);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDPitch((byte) 0);
                    break;
                case -1:// 停止左移
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 0);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDRoll((byte) 0);
                    break;
                case -5:// 停止右移
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 0);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDRoll((byte) 0);
                    break;
                case 3:// 前进
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 1);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDPitch((byte) 50);
                    break;
                case 7:// 后退
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 1);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDPitch((byte) -50);
                    break;
                case 1:// 左移
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 1);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDRoll((byte) -50);
                    break;
                case 5:// 右移
                    deviceController.getFeatureMiniDrone().setPilotingPCMDFlag((byte) 1);
                    deviceController.getFeatureMiniDrone().setPilotingPCMDRoll((byte) 50);
                    break;
                case 9:// 起飞
                    deviceController.getFeatureMiniDrone().sendPilotingTakeOff();
                    break;
                case 10:// 降落
                    deviceController.getFeatureMiniDrone().sendPilotingLanding();
                    break;
                case 15:// 紧急停止
                    deviceController.getFeatureMiniDrone().sendPilotingEmergency();
                    break;
                case 11:// 向前翻滚
                    deviceController.getFeatureMiniDrone().sendAnimationsFlip(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_FRONT);
                    break;
                case 12:// 向后翻滚
                    deviceController.getFeatureMiniDrone().sendAnimationsFlip(ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_ENUM.ARCOMMANDS_MINIDRONE_ANIMATIONS_FLIP_DIRECTION_BACK);
                    break;
                case 2:// 左转
                    deviceController.getFeatureMiniDrone().setPilotingPCMDYaw((byte) -50);
                    break;
                case 4:// 右转
                    deviceController.getFeatureMiniDrone().setPilotingPCMDYaw((byte) 50);
                    break;
                case -2:
                case -4:// 停止转向
                    deviceController.getFeatureMiniDrone().setPilotingPCMDYaw((byte) 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ARCONTROLLER_ERROR_ENUM configureDecoder(ARDeviceController deviceController, ARControllerCodec codec) {
        return null;
    }

    @Override
    public ARCONTROLLER_ERROR_ENUM onFrameReceived(ARDeviceController deviceController, ARFrame frame) {
        return null;
    }

    @Override
    public void onFrameTimeout(ARDeviceController deviceController) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }
}
