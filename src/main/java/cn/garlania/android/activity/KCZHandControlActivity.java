/*
 * Manual remote-control screen for a Bluetooth toy. onResume obtains the toy device with this
 * activity's handler, connects to the device left in the static field, and picks the toy picture
 * and the visible skill icons from the device name. Direction-pad callbacks and presses on the
 * skill icons become ControlMsg commands sent through mKCZDevice.setCommand: a press sends an open
 * command and a release usually sends close-all. Clicks on back or the brain icon move to the
 * headband screens, and the handler shows the toy's connection state on the hand icon and the
 * status text.
 */
package cn.garlania.android.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.callback.ICallback;
import cn.garlania.android.global.Actions;
import cn.garlania.android.msg.ControlMsg;
import cn.garlania.android.tools.Logger;
import cn.garlania.android.utils.CoToyUtil;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.deviceUtils.KCZDevice;
import cn.garlania.android.wedget.direction.DirectionView;

/**
 * 遥控界面
 */

public class KCZHandControlActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, ICallback {
    private ImageView byHand;
    private ImageView byBrain;
    private TextView connectestate;
    private TextView back;
    private DirectionView direction;
    private KCZDevice mKCZDevice;
    /**
     * Set by startKczHandControlActivity before the activity starts; when it is null, onResume
     * neither connects nor picks a toy picture.
     */
    protected static BluetoothDevice mBluetoothDevice;
    /**
     * Local copy of the light state, flipped on each press of skill seven; it is not read back
     * from the toy, so it starts false on every new instance.
     */
    private boolean lightUp = false;
    private String TAG = "KCZHandControlActivity";
    private ImageView mIvSkillOne;
    private ImageView mIvSkillSeven;
    private ImageView mIvSkillSix;
    private ImageView mIvSkillFive;
    private ImageView mIvSkillFour;
    private ImageView mIvSkillThress;
    private ImageView mIvControlImg;
    private ImageView mIvSkillTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_kcz_hand_control);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Obtained on every resume and passed this activity's handler, so connection messages
        // update this screen's views.
        mKCZDevice = KCZDevice.getInstance(this, handler);

        if (null != mBluetoothDevice) {
            mKCZDevice.connectDevice(mBluetoothDevice);

            String toyName = mBluetoothDevice.getName();
            //根据玩具的名称显示对应的布局
            showToyImg(toyName);
            //显示Skill 图标
            showSkillView(toyName);
        }
        // Runs on every resume after the name-based call, also when no device was passed, so each
        // position its analysis string covers overrides the visibility set from the toy name.
        showSkillView("60");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        connectestate = (TextView) findViewById(R.id.connectestate);
        direction = (DirectionView) findViewById(R.id.direction);
        back = (TextView) findViewById(R.id.back);
        byHand = (ImageView) findViewById(R.id.byHand);
        byBrain = (ImageView) findViewById(R.id.byBrain);


        mIvSkillOne = (ImageView) findViewById(R.id.skill_one);
        mIvSkillTwo = (ImageView) findViewById(R.id.skill_two);
        mIvSkillThress = (ImageView) findViewById(R.id.skill_three);
        mIvSkillFour = (ImageView) findViewById(R.id.skill_four);
        mIvSkillFive = (ImageView) findViewById(R.id.skill_five);
        mIvSkillSix = (ImageView) findViewById(R.id.skill_six);
        mIvSkillSeven = (ImageView) findViewById(R.id.skill_seven);
        mIvControlImg = (ImageView) findViewById(R.id.iv_control_img);

        // Only back and byBrain get click listeners here; the seven skill icons use touch instead,
        // so their press and release can be told apart.
        back.setOnClickListener(this);

        mIvSkillOne.setOnTouchListener(this);
        mIvSkillTwo.setOnTouchListener(this);
        mIvSkillThress.setOnTouchListener(this);
        mIvSkillFour.setOnTouchListener(this);
        mIvSkillFive.setOnTouchListener(this);
        mIvSkillSix.setOnTouchListener(this);
        mIvSkillSeven.setOnTouchListener(this);

        byBrain.setOnClickListener(this);
        direction.setCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // With a saved headband name the user goes straight to brain control, which reconnects
            // from the saved address. Otherwise BluetoothActivity opens with the machine type and
            // the brain-control class name as extras. This screen finishes in both cases.
            case R.id.back:
                String curToyName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");
                if (curToyName.length() != 0) {
                    startActivity(new Intent(this, KCZBrainControlActivity.class));
                } else {
                    startActivity(new Intent(this, BluetoothActivity.class).putExtra(Actions.type, BluetoothActivity.machine).putExtra(Actions.classFormate, "cn.garlania.android.activity.KCZBrainControlActivity"));
                }

                finish();
                break;
            case R.id.change_model:
                //读取头箍名称
                String brainName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");

                // A missing headband name only shows a message; no screen change follows.
                if (brainName.length() == 0) {
                    T.ss("请选择头箍");
                }

                break;
            case R.id.byBrain:
                //跳转到脑波连接界面
                KCZDevice device = KCZDevice.getInstance(this, null);
                if (device.isConnected()) {
                    BleScanActivity.startBleScanActivity(this, Actions.BLE_TYPE_BRAIN);
                } else {
                    T.ss("请先连接玩具");

                }
                break;
            case R.id.send://轻点  升空

                mKCZDevice.setCommand(ControlMsg.getSendOpen());

                break;
            case R.id.stop:
                mKCZDevice.setCommand(ControlMsg.getCloseAllMsg());
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The result is always false, so the event is left to the view's own handling as well.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.skill_four:
                        mKCZDevice.setCommand(ControlMsg.getSkill4Open(ControlMsg.VELOCITY));
                        break;
                    case R.id.skill_one:
                        mKCZDevice.setCommand(ControlMsg.getSkill1Open(ControlMsg.VELOCITY));
                        break;
                    case R.id.skill_three:
                        mKCZDevice.setCommand(ControlMsg.getSkill3Open(ControlMsg.VELOCITY));
                        LogUtils.e("skill_three");
                        break;
                    case R.id.skill_two:
                        mKCZDevice.setCommand(ControlMsg.getSkill2Open(ControlMsg.VELOCITY));
                        break;
                    // Sends nothing on press, but its release still falls into the default branch
                    // below and sends close-all.
                    case R.id.skill_five://预留
                        break;
                    case R.id.skill_six:
                        //轻按升空 等待用户的松指令
                        LogUtils.e("ACTION_DOWN");
                        // Skill six is press-and-hold: the open command goes out on press and its
                        // matching close command on release, not close-all.
                        mKCZDevice.setCommand(ControlMsg.getSendOpen());
                        break;
                    case R.id.skill_seven://灯光开关

                        Logger.e("light click");
                        // The light toggles on press. Releasing skill seven then hits the default
                        // branch and also sends close-all.
                        if (!lightUp) {
                            lightUp = true;
                            mKCZDevice.setCommand(ControlMsg.getLightOpen());

                        } else {
                            lightUp = false;
                            mKCZDevice.setCommand(ControlMsg.getLightClose());
                        }
                        break;
                }


                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.skill_six:
                        //松开降落
                        LogUtils.e("ACTION_UP");
                        mKCZDevice.setCommand(ControlMsg.getSendClose());
                        break;
                    default:
                        // Every other icon's release stops all actions, which ends the motion its
                        // press started.
                        mKCZDevice.setCommand(ControlMsg.getCloseAllMsg());
                        break;
                }

                break;
        }


        return false;
    }

    @Override
    public void callBack(int direction, boolean isUsing) {
        Log.e(TAG, "direction = " + direction);
        // A direction of 0 is ignored outright, even when isUsing is false, so no close-all is
        // sent for it.
        if (direction == 0) {
            return;
        }

        // Releasing the pad sends close-all before the direction is looked at.
        if (!isUsing) {//关闭所有指令
            mKCZDevice.setCommand(ControlMsg.getCloseAllMsg());
            return;
        }
        // Only 1, 3, 5 and 7 map to commands. Any other nonzero direction while in use sends
        // nothing. Example: direction 5 with isUsing true sends getRightOpen at VELOCITY.
        switch (direction) {
            case 1:
                mKCZDevice.setCommand(ControlMsg.getLeftOpen(ControlMsg.VELOCITY));
                break;
            case 3:
                mKCZDevice.setCommand(ControlMsg.getAdvanceOpen(ControlMsg.VELOCITY));
                break;
            case 5:
                mKCZDevice.setCommand(ControlMsg.getRightOpen(ControlMsg.VELOCITY));
                break;
            case 7:
                mKCZDevice.setCommand(ControlMsg.getBackOpen(ControlMsg.VELOCITY));
                break;
        }
    }

    /**
     * CONNECTEING and DISCONNECTED show the same icon and the same status text; only CONNECTED
     * switches to the pressed icon.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {

            switch (m.what) {
                case KCZDevice.CONNECTED:
                    byHand.setBackgroundResource(R.mipmap.bluetooth_pressed);
                    connectestate.setText("玩具连接成功");
                    break;
                case KCZDevice.DISCONNECTED:
                    byHand.setBackgroundResource(R.mipmap.bluetooth_normal);
                    connectestate.setText("玩具正在连接");
                    break;
                case KCZDevice.CONNECTEING:
                    byHand.setBackgroundResource(R.mipmap.bluetooth_normal);
                    connectestate.setText("玩具正在连接");
                    break;
                default:
                    break;

            }
            super.handleMessage(m);
        }

    };


    public static void startKczHandControlActivity(Context context, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, KCZHandControlActivity.class);
        KCZHandControlActivity.mBluetoothDevice = bluetoothDevice;
        context.startActivity(intent);
    }

    /**
     * 根据玩具的类型显示对应的图片
     *
     * @param toyName
     */
    private void showToyImg(String toyName) {
        // The type string comes from the toy name: "0" shows the aircraft picture, "1" the robot,
        // and "2", "3" and every other value the car. A name typed "3" therefore shows
        // control_car.
        String type = CoToyUtil.getToyType(toyName);
        switch (type) {
            case "0":
                mIvControlImg.setImageResource(R.mipmap.control_aircraft);
                break;
            case "1":
                mIvControlImg.setImageResource(R.mipmap.control_robot);
                break;
            case "2":
                mIvControlImg.setImageResource(R.mipmap.control_car);
                break;
            case "3":
                mIvControlImg.setImageResource(R.mipmap.control_car);
                break;
            default:
                mIvControlImg.setImageResource(R.mipmap.control_car);
                break;
        }
    }

    /**
     * 根据玩具蓝牙获取对应的技能显示布局
     *
     * @param name
     */
    private void showSkillView(String name) {
        // Position 0 of the analysis string is skipped, and positions 1 to 7 map in reverse to
        // skills seven down to one. '1' makes an icon visible, and any other character makes it
        // INVISIBLE, which keeps its space in the layout. Example: "01100000" shows seven and six
        // and hides five to one. Characters past position 7 are ignored, a shorter string leaves
        // the remaining icons as they were, and a null or empty string changes nothing.
        String skillAnalysis = CoToyUtil.getSkillAnalysis(name);
        Log.d("showSkillView", skillAnalysis);
        if (!TextUtils.isEmpty(skillAnalysis)) {
            int len = skillAnalysis.length();

            for (int i = 0; i < len; i++) {

                //只有第1到第7位对应技能图标
                char c = skillAnalysis.charAt(i);
                Log.d("showSkillView", "i = " + i + "  c = " + c);
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        if ('1' == c) {
                            mIvSkillSeven.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillSeven.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 2:
                        if ('1' == c) {
                            mIvSkillSix.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillSix.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 3:

                        if ('1' == c) {
                            mIvSkillFive.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillFive.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 4:

                        if ('1' == c) {
                            mIvSkillFour.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillFour.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 5:

                        if ('1' == c) {
                            mIvSkillThress.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillThress.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 6:

                        if ('1' == c) {
                            mIvSkillTwo.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillTwo.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 7:

                        if ('1' == c) {
                            mIvSkillOne.setVisibility(View.VISIBLE);
                        } else {
                            mIvSkillOne.setVisibility(View.INVISIBLE);
                        }
                        break;

                }
            }

        }
    }

}
