/*
 * Drives a toy from headband readings: the base activity reports headband connection, raw samples
 * and attention values, and each attention value is mapped to an entry of the inherited command
 * array and queued through sendingCommand. Raw samples feed the wave view, and the two status
 * lines follow headband and toy connection. While the stop button is held, stopAllAction makes
 * sendingCommand drop every command. A one-shot timer queues stopCommand after opening, and
 * closeConnected cancels it when the activity is destroyed.
 */
package cn.garlania.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.swing.kuban.brain.DeviceForBrainBaseActivity;
import cn.garlania.android.utils.db.RulerDBUtils;
import cn.garlania.android.wedget.MyWave4Control2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ToyByBrainActivity extends DeviceForBrainBaseActivity implements View.OnClickListener, View.OnTouchListener {


	private ImageView new_player;
	private ImageView model;
	private ImageView light;
	private ImageView voice;
	private ImageView svoice;
	private ImageView byBrain;
	private ImageView byHand;
	private ImageView change_model;
	private ImageView stop;
	private TextView connectestate;
	private TextView connectestate2;
	private MyWave4Control2 wave_data;
	/**
	 * 注意力
	 */
	private TextView attention_string;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * 信号强度
	 */
	private int signalQualaStrange = 0;
	/**
	 * 是否停止了所有的操作
	 */
	private boolean stopAllAction = false;

	private String TAG = "ToyByBrainActivity";
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toy_by_brain);
		initView();
		//发送停止的命令，以防一开始不停止
		timer = new Timer();
		// The task body is posted with runOnUiThread because Timer runs tasks on its own
		// background thread. It still goes through sendingCommand, so if stop is held at that
		// moment this command is dropped too.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendingCommand(stopCommand);
					}
				});
			}
		};
		// Runs once, 5 s after opening, unless closeConnected cancels the timer first.
		timer.schedule(timerTask, 5000);
		// 获取记住用户操作数据
		list = RulerDBUtils.search();
	}

	/**
	 * Only stop gets a touch listener, because it must react to both press and release. The other
	 * buttons take clicks. byBrain and byHand get no listener; only the connection callbacks
	 * change their backgrounds.
	 */
	private void initView() {
		new_player = (ImageView) findViewById(R.id.new_player);
		model = (ImageView) findViewById(R.id.model);
		light = (ImageView) findViewById(R.id.light);
		voice = (ImageView) findViewById(R.id.voice);
		svoice = (ImageView) findViewById(R.id.svoice);
		new_player.setOnClickListener(this);
		model.setOnClickListener(this);
		light.setOnClickListener(this);
		voice.setOnClickListener(this);
		svoice.setOnClickListener(this);
		byBrain = (ImageView) findViewById(R.id.byBrain);
		byHand = (ImageView) findViewById(R.id.byHand);
		change_model = (ImageView) findViewById(R.id.change_model);
		stop = (ImageView) findViewById(R.id.stop);
		wave_data = (MyWave4Control2) findViewById(R.id.wave_data);
		change_model.setOnClickListener(this);
		stop.setOnTouchListener(this);
		attention_string = (TextView) findViewById(R.id.attention_string);
		connectestate = (TextView) findViewById(R.id.connectestate);
		connectestate2 = (TextView) findViewById(R.id.connectestate2);
	}

	/**
	 * Hands stopCommand to remoeAllCommand before finishing, the same step the change_model button
	 * and the stop button take.
	 */
	public void back(View v) {
		remoeAllCommand(stopCommand);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The cast holds because initView registers this listener only on ImageViews. model is
		// registered but has no case, so clicking it falls through to default and does nothing.
		ImageView image = (ImageView)v;
		switch (v.getId()) {
			case R.id.new_player:
				image.setImageResource(R.mipmap.new_plyerlight);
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
			case R.id.change_model:
				// Switches to manual control. stopCommand goes to remoeAllCommand first, then
				// ToyByHandActivity starts and this screen finishes.
				remoeAllCommand(stopCommand);
				startActivity(new Intent(this, ToyByHandActivity.class));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
					case R.id.stop://停止所有指令
						// Between press and release, stopAllAction is true, so every
						// attention-driven command and the delayed stop task are dropped in
						// sendingCommand.
						remoeAllCommand(stopCommand);
						stopAllAction = true;
						break;
					default:
						break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
					case R.id.stop:
						stopAllAction = false;
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}

		return false;
	}

	@Override
	public void getConnectStateDevice(String state) {
		// Only the exact string "1", ignoring case, counts as connected. Any other value pauses
		// the wave view and shows the reconnecting text.
		if (state.equalsIgnoreCase("1")) {
			byBrain.setBackgroundResource(R.mipmap.brain_light);
			wave_data.start();
			connectestate.setText("头箍连接成功");
		} else {
			wave_data.pause();
			byBrain.setBackgroundResource(R.mipmap.brain_dark);
			connectestate.setText("头箍断开，正在重连");
		}

	}


	@Override
	public void getSignalQualaity(int signalQuala) {
	}

	@Override
	public void getAttention(final int attention) {
		// Every attention reading both updates the label and queues one command, so commands
		// arrive at the rate readings do.
		attention_string.setText(String.valueOf(attention));
		sendingCommand(getCommandWithAttention(attention));
	}

	private TimerTask timerTask;

	@Override
	public void getMeditation(int meditation) {
	}

	@Override
	public void getBlink(int blink) {
	}

	@Override
	public void getArea(int area) {
	}

	@Override
	public void getRawData(int rawData) {
		// Each raw sample is handed straight to the wave view. Whether it is drawn depends on the
		// start and pause calls made in getConnectStateDevice.
		wave_data.setData(rawData);
	}

	@Override
	public void getCommand(byte[] command) {
	}

	@Override
	public void toyConnectstate(String state) {
		//连接玩具
		if (state.equalsIgnoreCase("连接成功")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byHand.setBackgroundResource(R.mipmap.hand_light);
					connectestate2.setText("玩具连接成功");
				}
			});
		} else if (state.equalsIgnoreCase("断开连接")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byHand.setBackgroundResource(R.mipmap.hand_dark);
					connectestate2.setText("玩具断开，正在重连");
				}
			});
		}
	}

	@Override
	public void destroyActivyty() {
		finish();
	}

	/**
	 * 往设备发送指令
	 */
	public void sendingCommand(String data) {
		if (!stopAllAction) {
			addCommand((data));
		}
	}

	/**
	 * 根据注意力返回指令
	 */
	private String getCommandWithAttention(int attention) {
		// Ranges are inclusive, and the index pattern 2, 0, 6, 4 repeats over 0–50 and 51–100. For
		// example, 45 falls in 41–50 and gives command[4], while 55 falls in 51–60 and gives
		// command[2]. Values below 0 or above 100 give command[14], so command must hold at least
		// 15 entries.
		if (attention >= 0 && attention <= 20) {
			return command[2];
		} else if (attention >= 21 && attention <= 30) {
			return command[0];
		} else if (attention >= 31 && attention <= 40) {
			return command[6];
		} else if (attention >= 41 && attention <= 50) {
			return command[4];
		} else if (attention >= 51 && attention <= 60) {
			return command[2];
		} else if (attention >= 61 && attention <= 70) {
			return command[0];
		} else if (attention >= 71 && attention <= 80) {
			return command[6];
		} else if (attention >= 81 && attention <= 100) {
			return command[4];
		}
		return command[14];
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy(). This stops speech through BaseApplication and
		// cancels the pending timer task.
		closeConnected();
		super.onDestroy();
	}

	private void closeConnected() {
		BaseApplication.getInstance().stopSpeaking();
		// Cancelling both the timer and its task keeps the delayed stop command from firing after
		// the activity is gone.
		try {
			if (timer != null) {
				timer.cancel();
			}
			if (timerTask != null) {
				timerTask.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
