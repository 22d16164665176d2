/*
 * Manual toy control: wheel directions, four hold-to-run buttons, a light toggle and the send and
 * stop buttons each become a command string queued with addCommand. An index n picks command[n -
 * 1]. A stop request instead picks stopLight for index 13 and stopCommand for anything else. The
 * back button returns to brain mode, going through Bluetooth pairing first when no headband name
 * is stored.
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
import cn.garlania.android.callback.ICallback;
import cn.garlania.android.global.Actions;
import cn.garlania.android.swing.kuban.hand.ToyForKuBanBaseActivity;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.T;
import cn.garlania.android.wedget.direction.DirectionView;

public class ToyByHandActivity extends ToyForKuBanBaseActivity implements View.OnClickListener, View.OnTouchListener, ICallback {

	/**
	 * 是否点亮状态点亮状态
	 */
	private boolean lightUp = false;
	private ImageView byHand;
	private ImageView more_one;
	private ImageView more_two;
	private ImageView more_three;
	private ImageView more_four;
	private ImageView more_five;
	private TextView connectestate;
	private DirectionView direction;
	private TextView back;
	private ImageView change_model;
	private ImageView send;
	private ImageView stop;
	private String TAG = "ToyByHandActivity";
	/**
	 * Only sendingCommand writes this field. It holds the last string that method queued.
	 */
	private String commandString;//最终发送的指令

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_child);
		initView();
	}

	private void initView() {
		connectestate = (TextView) findViewById(R.id.connectestate);
		direction = (DirectionView) findViewById(R.id.direction);
		back = (TextView) findViewById(R.id.back);
		byHand = (ImageView) findViewById(R.id.byHand);
		change_model = (ImageView) findViewById(R.id.change_model);
		more_one = (ImageView) findViewById(R.id.more_one);
		more_two = (ImageView) findViewById(R.id.more_two);
		more_three = (ImageView) findViewById(R.id.more_three);
		more_four = (ImageView) findViewById(R.id.more_four);
		more_five = (ImageView) findViewById(R.id.more_five);
		send = (ImageView) findViewById(R.id.send);
		stop = (ImageView) findViewById(R.id.stop);
		back.setOnClickListener(this);
		change_model.setOnClickListener(this);
		// The four more buttons use touch so that press starts an action and release stops it.
		// more_five, send and stop only need clicks.
		more_one.setOnTouchListener(this);
		more_two.setOnTouchListener(this);
		more_three.setOnTouchListener(this);
		more_four.setOnTouchListener(this);
		more_five.setOnClickListener(this);
		send.setOnClickListener(this);
		stop.setOnClickListener(this);
		direction.setCallback(this);
	}

	@Override
	public void toyConnectstate(String state) {
		// 点亮蓝牙玩具图标
		if (state.equalsIgnoreCase("连接成功")) {
			// readCommand runs on the calling thread. Only the icon and text updates are posted to
			// the UI thread.
			readCommand();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byHand.setBackgroundResource(R.mipmap.hand_light);
					connectestate.setText("玩具连接成功");
				}
			});
		} else if (state.equalsIgnoreCase("断开连接")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byHand.setBackgroundResource(R.mipmap.hand_dark);
					connectestate.setText("玩具断开，正在重连");
				}
			});
		}
	}

	@Override
	public void getCommand(byte[] command) {
	}

	@Override
	public void destroyActivyty() {
		LogUtils.d("断开指令发送成功销毁activity");
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				//根据本地存储数据决定跳转到哪里
				String brainName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");
				// A stored headband name skips Bluetooth pairing. Without one, pairing opens with
				// type machine and the class to return to.
				if (brainName.length() != 0) {
					startActivity(new Intent(this, ToyByBrainActivity.class));
				} else {
					startActivity(new Intent(this, BluetoothActivity.class).putExtra(Actions.type, BluetoothActivity.machine).putExtra(Actions.classFormate, "cn.garlania.android.activity.ToyByBrainActivity"));
				}
				finish();
				break;
			case R.id.change_model:
				// Reacts only when no headband name is stored. With a name present, this button
				// does nothing here.
				brainName = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "");
				if (brainName.length() == 0) {
					T.ss("请选择头箍");
				}
				break;
			case R.id.more_five:
				// lightUp alternates on each click. The first click queues command[12] and sets it
				// true, and the next click queues stopLight and clears it.
				if (!lightUp) {
					lightUp = true;
					sendingCommand(13, false);
				} else {
					lightUp = false;
					sendingCommand(13, true);
				}
				break;
			case R.id.send:
				// Index 14 selects command[13].
				sendingCommand(14, false);
				break;
			case R.id.stop://停止命令发送
				// With isStop true, any index other than 13 yields stopCommand, so the 15 only
				// avoids the light branch.
				sendingCommand(15, true);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://表示按压
				switch (v.getId()) {
					case R.id.more_one:
						// On press, indexes 9–12 select command[8]–command[11]. The matching
						// release below sends stopCommand.
						sendingCommand(9, false);
						break;
					case R.id.more_two:
						sendingCommand(10, false);
						break;
					case R.id.more_three:
						sendingCommand(11, false);
						break;
					case R.id.more_four:
						sendingCommand(12, false);
						break;
					default:
						break;
				}
				break;
			case MotionEvent.ACTION_UP://抬起
				switch (v.getId()) {
					case R.id.more_one:
						sendingCommand(9, true);
						break;
					case R.id.more_two:
						sendingCommand(10, true);
						break;
					case R.id.more_three:
						sendingCommand(11, true);
						break;
					case R.id.more_four:
						sendingCommand(12, true);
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
	public void callBack(int direction, boolean isUsing) {
		if (direction == 0) {//在轮盘内部
			return;
		}
		// Wheel input is ignored until the command array has entries, so no index is taken from an
		// empty array.
		if (command == null || command.length == 0) {
			return;
		}
		if (!isUsing) {//抬起
			// Release sends no direction command. It passes stopCommand to remoeAllCommand, the
			// same call the brain screen uses to halt.
			remoeAllCommand(stopCommand);
		} else {//按压
			// Direction d selects command[d - 1]; for example, direction 3 queues command[2] with
			// surrounding whitespace trimmed.
			addCommand(command[direction - 1].trim());
		}
	}

	/**
	 * 发送指令
	 */
	public void sendingCommand(int direction, boolean isStop) {
		// Nothing is queued while command is null or empty, even for the stop branches that don't
		// read the array.
		if (command == null || command.length == 0) {
			return;
		}
		if (isStop) {
			if (direction == 13) {//关灯
				commandString = stopLight;
			} else {
				commandString = stopCommand;
			}
		} else {
			// For example, sendingCommand(9, false) queues command[8], trimmed.
			commandString = command[direction - 1].trim();
		}
		addCommand(commandString);
	}
}
