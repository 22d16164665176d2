/*
 * Screen that steers a toy from a brain-signal headband's attention readings. onResume obtains the
 * toy device with this activity's handler and the headband with mBarinCallBack, then connects the
 * headband from the static device field or, failing that, from the saved address. Each attention
 * value is posted to the UI thread, drawn on the chart and scale, and turned into a toy command
 * from mToyType and the value. sendCommand is the single path to the toy and drops everything
 * while isStop is set. The handler only mirrors the toy's connection state on the hand icon, and
 * onDestroy disconnects the headband and clears pending handler messages.
 */
package cn.garlania.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.callback.IBrainCallBack;
import cn.garlania.android.global.Actions;
import cn.garlania.android.msg.ControlMsg;
import cn.garlania.android.sdk.TGPowerBean;
import cn.garlania.android.utils.CoToyUtil;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;
import cn.garlania.android.utils.deviceUtils.KCZDevice;
import cn.garlania.android.wedget.ChartView;
import cn.garlania.android.wedget.ClickImageView;
import cn.garlania.android.wedget.ScaleView;

public class KCZBrainControlActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "KCZBrainControlActivity";
    private KCZBleHeadBandTest mKczBleHeadBand;
    private ImageView mByHand;
    private ImageView mByBrain;
    private ChartView mCvBoxing;
    private ScaleView mSvKedu;
    private int mBrainImg;
    private String mToyType;
    /**
     * Static so startKCZBrainControlActivity can hand the device over before the activity exists;
     * it outlives each instance, and onResume only falls back to the saved address while it is
     * still null.
     */
    private static BluetoothDevice mBluetoothDevice;
    private KCZDevice mKCZDevice;

    /**
     * Gate read by sendCommand: while true every command is dropped, including the ones built from
     * attention readings.
     */
    private boolean isStop = false;
    /**
     * Only connectState and attention act on their input; every other callback method here has an
     * empty body.
     */
    private IBrainCallBack mBarinCallBack = new IBrainCallBack() {

        @Override
        public void connectState(int connectState) {
            // The image id is chosen here and applied inside runOnUiThread, so the ImageView is
            // changed on the UI thread whichever thread delivers the state.
            if (IBrainCallBack.CONNECTED == connectState) {
                mBrainImg = R.mipmap.brain_pressed;
            } else {
                mBrainImg = R.mipmap.brain_normal;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mByBrain.setImageResource(mBrainImg);
                }
            });
        }

        @Override
        public void signalQuality(int sigQua) {

        }

        @Override
        public void rawData(int rawdata) {

        }

        // att is final so the Runnable below can capture it.
        @Override
        public void attention(final int att) {
            Log.d(TAG, "专注度 - " + att);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Chart, scale and command all run in the same UI-thread runnable, so commands
                    // go out in the order the readings arrive.
                    mCvBoxing.updateChart(att);
                    mSvKedu.update(att);
                    //发送指令
                    sendCommandWithAttention(att);
                }
            });
        }

        @Override
        public void meditation(int medit) {

        }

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
        public void blink(int blink) {

        }

        @Override
        public void area(int grade) {

        }

        @Override
        public void gyroChange(int gyro) {
            if ("1".equals(mToyType)) {

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_kcz_brain_control);
        initView();
    }

    @Override
    protected void onResume() {
        mKCZDevice = KCZDevice.getInstance(this, handler);
        mKczBleHeadBand = KCZBleHeadBandTest.getInstance(this, mBarinCallBack);
        // 从遥控界面返回进入时没有传入头箍，用保存的头箍地址
        String brainAddress = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_ADDRESS, "");
        if (null == mBluetoothDevice && brainAddress.length() != 0) {
            mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(brainAddress);
        }
        if (null != mBluetoothDevice) {

            mKczBleHeadBand.connectDevice(mBluetoothDevice);
        }

        // mToyType is only set while the toy is connected; otherwise it keeps its previous value,
        // null on a fresh instance, and that is what getMsgWithAttention receives.
        if (mKCZDevice.isConnected()) {

            mToyType = CoToyUtil.getToyType(mKCZDevice.getmBluetoothDevice().getName());

        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks and messages with a null token clears every pending message, so no
        // state update reaches the views after destruction.
        mKczBleHeadBand.disConnecte();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mByBrain = (ImageView) findViewById(R.id.byBrain);
        mByHand = (ImageView) findViewById(R.id.byHand);

        ClickImageView civFinish = (ClickImageView) findViewById(R.id.civ_finish);
        mCvBoxing = (ChartView) findViewById(R.id.cv_boxing);
        mSvKedu = (ScaleView) findViewById(R.id.sv_kedu);

        civFinish.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                LogUtils.e("civFinish click");
                finish();
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Order matters on the first press: the close-all command is sent while isStop is
            // still false, since sendCommand would drop it once the flag is set. A second press
            // only clears the flag and sends nothing; the next attention reading resumes control.
            case R.id.stop:
                if (isStop) {
                    isStop = false;
                } else {
                    sendCommand(ControlMsg.getCloseAllMsg());
                    isStop = true;
                }

                break;
        }
    }


    //根据专注度 发送指令
    private void sendCommandWithAttention(int atten) {
        sendCommand(ControlMsg.getMsgWithAttention(mToyType, atten));
    }

    /**
     * Single exit for commands to the toy; mKCZDevice must have been set by onResume first.
     */
    public void sendCommand(byte[] command) {
        if (!isStop) {
            mKCZDevice.setCommand(command);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, which
     * lets handleMessage change views directly. CONNECTEING and DISCONNECTED both show the normal
     * icon.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("handleMessage=" + msg.what);
            switch (msg.what) {
                case KCZDevice.CONNECTED:
                    mByHand.setBackgroundResource(R.mipmap.bluetooth_pressed);
                    break;
                case KCZDevice.DISCONNECTED:
                    mByHand.setBackgroundResource(R.mipmap.bluetooth_normal);
                    break;
                case KCZDevice.CONNECTEING:
                    mByHand.setBackgroundResource(R.mipmap.bluetooth_normal);
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };


    /**
     * The device travels in a static field, not as an intent extra, so it is in place before the
     * new activity's onResume reads it.
     */
    public static void startKCZBrainControlActivity(Context context, BluetoothDevice mBluetoothDevice) {
        Intent intent = new Intent(context, KCZBrainControlActivity.class);
        KCZBrainControlActivity.mBluetoothDevice = mBluetoothDevice;
        context.startActivity(intent);
    }
}
