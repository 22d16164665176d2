/*
 * Hosts a full-screen game view and relays readings from a headset device to a registered
 * DataInterface. onCreate sets the window flags, records the screen size in static fields and in
 * LoadResource, then adds a GameView filling mainLayout. The device callbacks turn connection
 * state, signal quality and attention into DataInterface calls, so regist must have been called
 * before the first of them arrives. Back stops the music and the game thread before leaving.
 */
package cn.garlania.android.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.callback.DataInterface;
import cn.garlania.android.swing.game.DeviceForGameBaseActivity;
import cn.garlania.android.utils.LoadResource;
import cn.garlania.android.wedget.GameView;

public class GameActivity extends DeviceForGameBaseActivity {
	/**
	 * Static so other classes can reach the layout, the view and the screen size; they hold the
	 * values from the latest onCreate.
	 */
	public static FrameLayout mainLayout = null;
	public static FrameLayout.LayoutParams mainLP = null;
	public static int windowHeight;
	public static int windowWidth;
	public static GameView mainView = null;
	public DataInterface dataInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features and flags are set before super.onCreate and setContentView;
		// requestWindowFeature throws if called after content has been added.
		super.onCreate(savedInstanceState);

		// 获取屏幕属性
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Pixel size of the default display when the activity is created.
		windowHeight = metric.heightPixels;
		windowWidth = metric.widthPixels;

		LoadResource.initScreen(windowWidth, windowHeight);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_game);
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		mainView = new GameView(this, 0);
		mainLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(mainView, mainLP);
	}

	public void regist(DataInterface dataInterface) {
		this.dataInterface = dataInterface;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		BaseApplication.getInstance().stopMusic();
		// Clears the game's run flag and interrupts its thread before the activity finishes;
		// interrupt() also wakes the thread if it is blocked in sleep or wait.
		mainView.isStart = false;
		mainView.myThread.interrupt();
		super.onBackPressed();
	}

	@Override
	public void getConnectStateDevice(String data) {
		System.out.println("ssssss" + data);
		// Case-insensitive match on the success text; any other state is forwarded as "正在连接设备"
		// followed by Callback(0).
		if (data.equalsIgnoreCase("头箍连接成功")) {
			dataInterface.connecteState(data);
		} else {
			dataInterface.connecteState("正在连接设备");
			dataInterface.Callback(0);
		}

	}

	@Override
	public void getSignalQualaity(int data) {

		// Only values above 50 are reported, as Callback(1): 51 triggers it, while 50 and below
		// send nothing.
		if (data > 50) {
			dataInterface.Callback(1);
		}

	}

	@Override
	public void getAttention(int data) {
		System.out.println("getAttention==" + data);
		// The attention value goes through the same Callback method as the 0 and 1 status codes
		// above.
		dataInterface.Callback(data);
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
	}

}
