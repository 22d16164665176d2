/*
 * Hand-control screen for the drone. A DirectionView reports joystick directions through
 * ICallback. Each report first cancels the previous direction by sending its negative, then sends
 * the new one. Touch-down on the extra buttons sends fixed commands, and drone connection codes
 * pass through a Handler that updates the status text and icon. Back disconnects and moves on to
 * the brain screen, either directly with the saved headband or through the Bluetooth screen.
 * Coarse location permission is checked when the screen is created.
 */
package cn.garlania.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.callback.ICallback;
import cn.garlania.android.global.Actions;
import cn.garlania.android.swing.minidrone.brain.MINIDroneForBrainBaseActivity;
import cn.garlania.android.swing.minidrone.brain.MiniDroneBaseActivity;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.Tools;
import cn.garlania.android.wedget.direction.DirectionView;

import java.util.HashSet;
import java.util.Set;

//手控蜜蜂 默认手控小蜜蜂
public class MINIDroneHandActivity extends MiniDroneBaseActivity implements View.OnClickListener,View.OnTouchListener, ICallback{
    private DirectionView direction;
    /**
     * The last direction sent, kept so the next callBack can send its negative. It starts at 0, so
     * the first callBack sends command 0 before the new direction.
     */
    private int oldDirection;
    private TextView connectestate,back;
    private ImageView more_one,more_two,more_three,more_four,more_five,byHand;
    private final static int connecteStateRefresh=0;
    /**
     * Same codes and views as the brain screen's handler, but the text goes to this screen's
     * single connectestate label.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHamdler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case connecteStateRefresh:
                    int code=(int) msg.obj;
                    switch (code) {
                        case 0:
                            connectestate.setText("无人机连接成功");
                            byHand.setBackgroundResource(R.mipmap.hand_light);
                            break;
                        case 1:
                            byHand.setBackgroundResource(R.mipmap.hand_dark);
                            connectestate.setText("正在重连");
                            break;
                        case 2:
                            byHand.setBackgroundResource(R.mipmap.hand_dark);
                            connectestate.setText("正在连接无人机");
                            break;
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_handcontrol);
        // Runs before initView; if it calls finish(), the views are still looked up in the rest of
        // onCreate.
        requestPersimmition();
        initView();

    }

    /**
     * Request code passed to requestPermissions for the location request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    //检查权限
    private void requestPersimmition() {
        // Only coarse location is checked; the loop and set allow more entries to be added here.
        String[] persimmions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        Set<String> permissionsToRequest = new HashSet<>();
        for (String permission : persimmions) {
            //检查权限
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                //检查是否需要显示对话框说明为什么需要该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // When Android says a rationale should be shown, the user was asked before;
                    // this screen shows a toast and closes rather than asking again.
                    Toast.makeText(this, "请允许获取权限: " + permission, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    permissionsToRequest.add(permission);
                }
            }
        }
        // Nothing is requested when every listed permission is already granted.
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        }
    }


    private void initView() {
        connectestate=(TextView) findViewById(R.id.connectestate);
        direction=(DirectionView) findViewById(R.id.direction);
        back=(TextView) findViewById(R.id.back);
        byHand=(ImageView) findViewById(R.id.byHand);
        more_one=(ImageView) findViewById(R.id.more_one);
        more_two=(ImageView) findViewById(R.id.more_two);
        more_three=(ImageView) findViewById(R.id.more_three);
        more_four=(ImageView) findViewById(R.id.more_four);
        more_five=(ImageView) findViewById(R.id.more_five);
        back.setOnClickListener(this);
        more_one.setOnTouchListener(this);
        more_two.setOnTouchListener(this);
        more_three.setOnTouchListener(this);
        more_four.setOnTouchListener(this);
        more_five.setOnTouchListener(this);
        // Hooks the joystick to callBack, which is where movement commands come from.
        direction.setCallback(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_model:
                startActivity(new Intent(this, MINIDroneBrainActivity.class));
                finish();
                break;
            case R.id.stop:
                sendingCommand(10);
                break;
            case R.id.back:
                // Drops the drone link before leaving, whichever branch follows.
                disConnected();
                // An empty saved headband name means no headband is known. In that case the
                // Bluetooth screen opens with type machine and the brain activity's class name, so it
                // can continue there.
                if(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "").length()!=0){
                    // The headband is the one saved under BRAIN_ADDRESS.
                    MINIDroneForBrainBaseActivity.startMINIDroneForBrainBaseActivity(this, Tools.getParrotName(),
                            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_ADDRESS, "")));
                }else{
                    startActivity(new Intent(this, BluetoothActivity.class).putExtra(Actions.type, BluetoothActivity.machine).putExtra(Actions.classFormate, "cn.garlania.android.activity.MINIDroneBrainActivity"));
                }
                // Both branches end here, so this screen never stays under the next one.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch-down sends 9 for more_one, 11 for more_three and 10 for more_two. more_four and
        // more_five share the listener but match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.more_one:
                        sendingCommand(9);
                        break;
                    case R.id.more_three:
                        sendingCommand(11);
                        break;
                    case R.id.more_two:
                        sendingCommand(10);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {

                }

        }
        return false;
    }

    @Override
    public void connecteState(int code) {
        mHamdler.sendMessage(mHamdler.obtainMessage(connecteStateRefresh, code));
    }
    //手控速度方向
    @Override
    public void callBack(int direction, boolean isUsing) {
        LogUtils.e("direction - "+direction);
        // Example: with oldDirection 3 and a new direction 5, this sends -3 and then 5, and 5 is
        // stored for the next call.
        sendingCommand(oldDirection*-1);
        sendingCommand(direction);
        oldDirection=direction;
    }
    /**
     * 启动手控蜜蜂
     *
     * @param context
     */
    public static void startMIMIDroneHandActivity(Context context) {
        // A plain intent with no extras, started from the given context.
        Intent intent = new Intent(context, MINIDroneHandActivity.class);
        context.startActivity(intent);
    }
}
