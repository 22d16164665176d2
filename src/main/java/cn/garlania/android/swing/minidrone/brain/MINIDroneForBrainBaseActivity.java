/*
 * Bridges a brain-wave headband to the drone screen. On each resume it connects the headband left
 * in the static field by the launcher method. It turns the headband's connection codes into
 * "0"/"1" strings for subclasses and forwards attention, meditation, blink, area and raw readings
 * to abstract hooks. A disconnect starts a handler-driven reconnect chain that repeats every 8
 * seconds until state 1 arrives; once the activity is marked destroyed, no new chain starts.
 */
package cn.garlania.android.swing.minidrone.brain;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garlania.android.activity.MINIDroneBrainActivity;
import cn.garlania.android.callback.IBrainCallBack;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;

public abstract class MINIDroneForBrainBaseActivity extends MiniDroneBaseActivity implements IBrainCallBack {
    private String TAG = "DeviceForBrainBaseActivity";
    // 只有当服务断开，检测到连接断开的时候才重连，false表示不再重连
    private boolean neardReconnecte = true;
    // 当前重连的状态
    private boolean isconnecting = false;
    /**
     * Built in the field initializer, so the handler uses the looper of the thread that constructs
     * the activity; the retry runnable and its delays all run there.
     */
    private Handler handler = new Handler();
    // 当前的Activity是否已经销毁了，true表示销毁了，不再重连了
    private boolean isdestroy = false;

    /**
     * Static so the launcher can hand the headband over before the activity exists; onResume reads
     * it, and while it is null no connect is requested.
     */
    public static BluetoothDevice mBluetoothDevice = null;
    private KCZBleHeadBandTest mKczBleHeadBand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to this screen requests a
        // connection to the stored device again.
        connetctDevice();
    }

    private void connetctDevice() {
        // Fetched again on each call, so disconnectDevice works on whichever instance this method
        // obtained last.
        mKczBleHeadBand = KCZBleHeadBandTest.getInstance(this, this);
        if (mBluetoothDevice != null)
            mKczBleHeadBand.connectDevice(mBluetoothDevice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called before super, so returning from any started activity restarts the headband chain
        // unless state 1 has already cleared the reconnect flag, in which case it only logs.
        reConnectDevice();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重连设备
     */
    private void reConnectDevice() {
        // Each pass drops and re-requests the link, then schedules itself again 8000 ms later, so
        // retries continue every 8 seconds until connectState(1) clears the flag; the next pass
        // then only logs and schedules nothing.
        if (neardReconnecte) {
            LogUtils.e("头箍断开正在重连");
            // 一条重连链：已排队的重试换成这一次的，之后的状态 8 不再另起一条
            isconnecting = true;
            handler.removeCallbacks(runnable);
            // Disconnecting first means each attempt starts from a closed link.
            disconnectDevice();
            connetctDevice();
            handler.postDelayed(runnable, 8000);
            LogUtils.e("头箍重连超时计时开始8000毫秒");
        } else {
            LogUtils.e("头箍连接成功");
        }
    }

    private void disconnectDevice() {
        mKczBleHeadBand.disConnecte();
    }

    public void closeDevice() {
        try {
            // The flag is set before disconnecting, so a disconnect state this triggers finds
            // isdestroy true and starts no new chain, and removing the runnable stops one already
            // running. The catch also covers a call made before any resume, while the headband
            // instance is still null.
            isdestroy = true;
            disconnectDevice();
            LogUtils.e("Activity销毁头箍断开连接");
            handler.removeCallbacks(runnable);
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
        // States 0, 7, 8 and KCZBleHeadBandTest.DISCONNECTED (4) are reported to subclasses as
        // "0" and state 1 as "1". Any other value is ignored.
        if (connectState == 0) {
            getConnectStateDevice("0");
        } else if (connectState == 1) {
            // State 1 ends the chain: with the flag false the next queued pass only logs, and
            // clearing isconnecting lets a later disconnect start a fresh chain.
            neardReconnecte = false;
            isconnecting = false;
            getConnectStateDevice("1");
        } else if (connectState == 7) {
            getConnectStateDevice("0");
        } else if (connectState == 8 || connectState == KCZBleHeadBandTest.DISCONNECTED) {// 断开后重连，重连中不再重复触发
            getConnectStateDevice("0");
            // The flag is raised even while a chain is running, so that chain keeps retrying
            // instead of stopping.
            neardReconnecte = true;
            if (isconnecting || isdestroy)
                return;
            LogUtils.e("头箍断开准备重连");
            isconnecting = true;
            // Posted rather than called, so the first retry runs on the handler's thread after
            // this callback returns.
            handler.post(runnable);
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

    /**
     * Wave, familiarity and difficulty readings are dropped here; subclasses get no hook for them.
     */
    @Override
    public void wave(TGPowerBean bean) {

    }

    @Override
    public void familiarity(double fami) {

    }

    @Override
    public void difficulty(double diff) {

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
     * 信号质量
     *
     * @param signalQuality
     */
    public abstract void getSignalQualaity(int signalQuality);

    /**
     * 设备连接状态
     *
     * @param stateDevice
     */
    public abstract void getConnectStateDevice(String stateDevice);

    /**
     * 注意力指数
     *
     * @param attention
     */
    public abstract void getAttention(int attention);

    /**
     * 精神放松指数
     *
     * @param meditation
     */
    public abstract void getMeditation(int meditation);

    /**
     * 眨眼强度
     *
     * @param blink 强度
     */
    public abstract void getBlink(int blink);

    /**
     * 信号区域
     *
     * @param pos
     */
    public abstract void getArea(int pos);

    /**
     * 原始数据
     *
     * @param data
     */
    public abstract void getRawData(int data);

    /**
     * @param context              上下文对象
     * @param uavBluetoothName     无人机蓝牙name
     * @param brainBluetoothDevice 脑波仪蓝牙设备
     */
    public static void startMINIDroneForBrainBaseActivity(Context context, String uavBluetoothName, BluetoothDevice brainBluetoothDevice) {
        // The device travels through the static field because the Intent carries no extras; the
        // started activity picks it up in onResume.
        mBluetoothDevice = brainBluetoothDevice;
        Intent intent = new Intent(context, MINIDroneBrainActivity.class);
        context.startActivity(intent);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            reConnectDevice();
        }
    };

}
