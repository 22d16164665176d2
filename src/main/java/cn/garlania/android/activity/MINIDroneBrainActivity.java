/*
 * Flies the drone from headband readings. The base activity delivers headband connection state,
 * attention values and raw samples through the overridden callbacks. Attention values become drone
 * commands, and raw samples feed a live wave view. Headband updates reach the views through
 * runOnUiThread, while drone connection codes go through a Handler. Every callback writes to views
 * that initView looks up, so the view fields stay null until onCreate has finished.
 */
package cn.garlania.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.swing.minidrone.brain.MINIDroneForBrainBaseActivity;
import cn.garlania.android.wedget.MyWave4Control2;

//脑控蜜蜂
public class MINIDroneBrainActivity extends MINIDroneForBrainBaseActivity implements View.OnClickListener,View.OnTouchListener{
    /**
     * byBrain and byHand get no listeners; their backgrounds only show the headband and drone link
     * states. stop uses a touch listener rather than a click listener.
     */
    private ImageView new_player,model,light,voice,svoice,byBrain,byHand,change_model,stop;
    private MyWave4Control2 wave_data;
    private TextView attention_string,connectestate,connectestate2;
    /**
     * The message "what" value that connecteState posts and mHamdler switches on.
     */
    private final static int connecteStateRefresh=0;
    private int signalQualaStrange=0;
    private boolean highQualaty=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minidrone_by_brain);
        initView();

    }

    /**
     * Six views get this activity as click listener. stop gets the touch listener instead, so its
     * command goes out on finger-down rather than on release.
     */
    private void initView() {
        new_player=(ImageView) findViewById(R.id.new_player);
        model=(ImageView) findViewById(R.id.model);
        light=(ImageView) findViewById(R.id.light);
        voice=(ImageView) findViewById(R.id.voice);
        svoice=(ImageView) findViewById(R.id.svoice);
        new_player.setOnClickListener(this);
        model.setOnClickListener(this);
        light.setOnClickListener(this);
        voice.setOnClickListener(this);
        svoice.setOnClickListener(this);
        byBrain=(ImageView) findViewById(R.id.byBrain);
        byHand=(ImageView) findViewById(R.id.byHand);
        change_model=(ImageView) findViewById(R.id.change_model);
        stop=(ImageView) findViewById(R.id.stop);
        wave_data=(MyWave4Control2) findViewById(R.id.wave_data);
        change_model.setOnClickListener(this);
        stop.setOnTouchListener(this);
        attention_string=(TextView) findViewById(R.id.attention_string);
        connectestate=(TextView) findViewById(R.id.connectestate);
        connectestate2=(TextView) findViewById(R.id.connectestate2);
    }

    /**
     * 返回
     * @param view
     */
    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        // The cast holds because every view given this click listener in initView is an ImageView.
        ImageView image =(ImageView) v;
        switch (v.getId()) {
            case R.id.change_model:
                // finish() removes this screen, so Back from the hand screen does not return to
                // it.
                startActivity(new Intent(this, MINIDroneHandActivity.class));
                finish();
                break;
            case R.id.new_player:
                image.setImageResource(R.mipmap.new_plyerlight);
                break;
            case R.id.model:
                break;
            case R.id.light:
                image.setImageResource(R.mipmap.light);
                break;
            case R.id.voice:
                image.setImageResource(R.mipmap.voice_light);
                break;
            case R.id.svoice:
                image.setImageResource(R.mipmap.svoice_light);
                break;

        }

    }

    /**
     * Command 10 is sent the moment stop is pressed. ACTION_UP is matched but sends nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.stop:
                        sendingCommand(10);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {

                }

        }
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }

    @Override
    public void getConnectStateDevice(final String state) {
        // Only the string "1" counts as connected. Any other value pauses the wave and shows the
        // reconnecting text. Called from the headband's GATT callback, so the views change on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state.equalsIgnoreCase("1")){
                    byBrain.setBackgroundResource(R.mipmap.brain_light);
                    wave_data.start();
                    connectestate.setText("头箍连接成功");
                }else {
                    wave_data.pause();
                    byBrain.setBackgroundResource(R.mipmap.brain_dark);
                    connectestate.setText("头箍断开，正在重连");
                }
            }
        });
    }

    @Override
    public void getSignalQualaity(int data) {
        // Signal quality is only printed to standard output and changes nothing on screen.
        System.out.print("data==="+data);
    }

    @Override
    public void getAttention(final int data) {
        // Called from the headband's GATT callback: shown and sent on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attention_string.setText(String.valueOf(data));
                // Values above 0 send command 9, then at most one band command. For example, 70
                // sends 9 then 2, 85 sends 9 then 11, and 15 or 101 send 9 alone. 0 or below sends
                // nothing.
                if(data>0) {
                    sendingCommand(9);
                    if(data>=20 && data<=60){
                        sendingCommand(4);
                    }else if(data>=61 && data<=79){
                        sendingCommand(2);
                    }else if(data>=80 && data<=89){
                        sendingCommand(11);
                    }else if(data>=90 && data<=100){
                        sendingCommand(12);
                    }
                }
            }
        });
    }

    @Override
    public void getMeditation(int data) {

    }

    @Override
    public void getBlink(int data) {
    }

    @Override
    public void getArea(int data) {

    }

    @Override
    public void getRawData(int data) {
        // Each raw sample goes straight to the wave view, which the start and pause calls in
        // getConnectStateDevice switch on and off.
        wave_data.setData(data);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views. Codes 0, 1 and 2 mean connected,
     * reconnecting and connecting; any other code leaves the views as they are.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHamdler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case connecteStateRefresh:
                    // obj is the Integer boxed by obtainMessage in connecteState, unboxed here.
                    int code=(int) msg.obj;
                    switch (code) {
                        case 0:
                            connectestate2.setText("无人机连接成功");
                            byHand.setBackgroundResource(R.mipmap.hand_light);
                            break;
                        case 1:
                            byHand.setBackgroundResource(R.mipmap.hand_dark);
                            connectestate2.setText("正在重连");
                            break;
                        case 2:
                            byHand.setBackgroundResource(R.mipmap.hand_dark);
                            connectestate2.setText("正在连接无人机");
                            break;
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void connecteState(int code) {
        // Hands the code to mHamdler so the view changes run on the Handler's thread instead of
        // the caller's.
        mHamdler.sendMessage(mHamdler.obtainMessage(connecteStateRefresh, code));
    }

    @Override
    public void gyroChange(int data) {

    }

    @Override
    protected void onDestroy() {
        // Stops speech held by the application object before the wave thread is stopped.
        BaseApplication.getInstance().stopSpeaking();
        // The wave's drawing thread runs from its construction until stopped.
        wave_data.WaveStop();
        super.onDestroy();
    }

}
