/*
 * A SurfaceView running a side-scrolling game whose speeds and player position are driven by the
 * integer passed to Callback, with a connection-state text drawn on top. A render thread started
 * in surfaceCreated locks the canvas in a loop and calls doStage three times per frame: the
 * current stage, then the value overlay, then the state text. The stage goes from INIT to START
 * when the start button is tapped, and to RUNNING when delViewHandler receives message 1 four
 * seconds later. Overlay layouts are added to and removed from GameActivity.mainLayout only
 * through the two Handlers. Callback and the render thread share X, userBean and the speed fields.
 */
package cn.garlania.android.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garlania.android.R;
import cn.garlania.android.activity.GameActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.UserBean;
import cn.garlania.android.callback.DataInterface;
import cn.garlania.android.utils.Graphics;
import cn.garlania.android.utils.LoadResource;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, DataInterface {

	private LoadResource loadResource;
	private SurfaceHolder holder;
	public volatile boolean isStart = true;
	private Canvas canvas;
	private Paint paint;
	/**
	 * INIT, START and RUNNING are values of currentStage; FPS and CONNECTE_STATE are overlays
	 * drawn on every frame.
	 */
	public static final int INIT = 0, START = 1, RUNNING = 2, FPS = 3, CONNECTE_STATE = 4;
	private int currentStage;
	/**
	 * Volatile so that an older render thread sees it has been replaced and leaves its loop.
	 */
	public volatile MyThread myThread;
	private boolean isRunning = false;
	/**
	 * speed_bg is added to distance on each RUNNING frame; speed_people is handed to userBean.
	 */
	public int speed_bg = 10, speed_people = 6;
	private String state = "";

	//关卡
	public GameView(Context context, int stage) {
		super(context);
		this.context = context;
		ini();
	}

	public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		ini();
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ini();
	}

	private Context context;

	private void ini() {
		// The pre-run music loops until the start button swaps it for the running music.
		BaseApplication.getInstance().startMusic(R.raw.beforerunning, true);
		loadResource = new LoadResource(context);

		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);

		// INIT builds views and posts them through setViewHandler without touching the canvas, so
		// it can run here in the constructor. The context is cast to GameActivity next, so it must
		// be one.
		doStage(INIT);
		((GameActivity) context).regist(this);
		userBean = new UserBean();
		userBean.setIskill(false);
		userBean.setXin_count(0);
		userBean.setSpeed(6);
		// A quarter of the screen width is the start x and also the lowest x that RUNNING and
		// player1X allow.
		userBean.setX(LoadResource.SCREEN_WIDTH / 4);
		// Rightmost x the player may reach: with a 1080 px screen and a 120 px run frame this is
		// 810 - 120 = 690, so the sprite's right edge stops at three quarters of the screen.
		minDistance = LoadResource.SCREEN_WIDTH * 3 / 4 - loadResource.player1run[0].getWidth();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new render thread is started each time the surface is created. It loops while isStart
		// is true and it is still the current thread.
		isStart = true;
		myThread = new MyThread(holder);
		myThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 表面没了，绘制线程停下；重新创建时再起一条
		isStart = false;

	}

	/**
	 * Target x the player walks toward; player1X sets it and every RUNNING frame reads it.
	 */
	private int X;

	public void doStage(int stage) {
		switch (stage) {
			case INIT:
				// The start overlay is built only while startView is null.
				if (startView == null) {
					startView = new RelativeLayout(context);
					startView.setBackgroundResource(R.mipmap.run_game_bg);
					Button button = new Button(context);
					button.setBackgroundResource(R.mipmap.start_button);
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.bottomMargin = 40;
					startView.addView(button, params);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// From here the render thread draws the map and the start image until
							// message 1 switches to RUNNING.
							currentStage = START;
							startFighttinganim();
							BaseApplication.getInstance().stopMusic();
							BaseApplication.getInstance().startMusic(R.raw.running, true);
						}
					});
					setViewHandler.sendMessage(setViewHandler.obtainMessage(0,
							startView));

				}
				break;
			case START:
				// The drawing cases use the canvas field that MyThread.run locks just before
				// calling doStage.
				canvas.drawBitmap(Graphics.scale(LoadResource.map,
								LoadResource.SCREEN_WIDTH, LoadResource.SCREEN_HEIGHT), 0, 0,
						paint);
				LoadResource.drawStartImage(canvas, paint);
				break;
			case RUNNING:
				if (startView != null) {
					delViewHandler.sendMessage(delViewHandler.obtainMessage(0,
							startView));
					startView = null;

				}
				userBean.setIndex(userBean.getIndex() + 1);
				// The player moves 3 px per frame toward X. Moving left, it snaps to the
				// quarter-width limit when 5 px back would cross it: with the limit at 270, x =
				// 273 becomes 270, while x = 280 becomes 277.
				int c = X - userBean.getX();
				if (c > 0) {
					userBean.setX(userBean.getX() + 3);
				} else if (c < 0) {
					if (userBean.getX() - 5 < LoadResource.SCREEN_WIDTH / 4) {
						userBean.setX(LoadResource.SCREEN_WIDTH / 4);
					} else {
						userBean.setX(userBean.getX() - 3);
					}
				}
				loadResource.drawGame(canvas, userBean, paint);
				break;

			case FPS:
				paint.setTextSize(100 * LoadResource.scale);
				paint.setColor(Color.WHITE);
				canvas.drawText(attention + "", 100, LoadResource.SCREEN_HEIGHT - 50, paint);
				break;

			case CONNECTE_STATE:
				if (attention == 1) {
					// This text replaces the state string until connecteState sets a new one.
					state = "信号质量差";
				}
				Rect rect = new Rect();
				paint.setTextSize(50 * LoadResource.scale);
				paint.setColor(Color.RED);
				// The paint is shared, so this centre alignment also applies to the value overlay
				// on later frames.
				paint.setTextAlign(Paint.Align.CENTER);
				paint.getTextBounds(state, 0, state.length(), rect);
				canvas.drawText(state, (LoadResource.SCREEN_WIDTH / 2), (rect.height() + 20), paint);
				break;
		}

	}

	private String fps = "";


	public class MyThread extends Thread {
		private SurfaceHolder holder;

		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			// The loop ends once surfaceDestroyed clears isStart or surfaceCreated installs a
			// newer thread; there is no sleep between frames.
			while (isStart && myThread == this) {
				synchronized (holder) {
					try {
						// If lockCanvas returns null, the canvas calls below throw, the exception
						// is printed by the catch, and finally skips posting.
						canvas = holder.lockCanvas();
						if (isRunning) {
							// distance grows only after delViewHandler has set isRunning: at
							// speed_bg 15, 60 frames add 900.
							distance += speed_bg;
							userBean.setDistance(distance);
						}
						doStage(currentStage);
						doStage(FPS);
						doStage(CONNECTE_STATE);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
			super.run();
		}
	}

	private RelativeLayout startView;


	/**
	 * Static, so every GameView shares this threshold: values above it push the player right,
	 * values below reset it to the start.
	 */
	public static int zhuanzhu = 50;
	/**
	 * Hit count handed to userBean as xin_count; it grows only while the player sits at
	 * minDistance and loadResource.index is 0.
	 */
	private int count;


	/**
	 * 刷新界面
	 */
	public Handler setViewHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The handler was created on the thread that built this view, so the layout is added
			// there, not on the render thread; msg.obj must be a RelativeLayout.
			RelativeLayout layout = (RelativeLayout) msg.obj;
			if (layout != null) {
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				GameActivity.mainLayout.addView(layout, params);
			}
		}

		;
	};

	public Handler delViewHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Posted 4000 ms after startFighttinganim. It fades and removes the two images, posts
			// the overlay removal to itself as message 0, then starts distance counting and the
			// RUNNING stage.
			if (msg.what == 1) { // 战斗开始的动画结束后
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(1000);
				image_left.setAnimation(alpha);
				image_right.setAnimation(alpha);
				startView.removeView(image_left);
				startView.removeView(image_right);
				if (startView != null) {
					delViewHandler.sendMessage(delViewHandler.obtainMessage(0,
							startView));
					startView = null;
				}
				isRunning = true;
				currentStage = RUNNING;
			} else {
				RelativeLayout layout = (RelativeLayout) msg.obj;
				if (layout != null) {
					GameActivity.mainLayout.removeView(layout);
				}
			}
		}

		;
	};

	private ImageView image_left, image_right;

	/**
	 * 开始战斗动画
	 */
	protected void startFighttinganim() {
		// The start-button overlay is removed before the fight overlay replaces it.
		if (startView != null) {
			delViewHandler.sendMessage(delViewHandler.obtainMessage(0,
					startView));
			startView = null;
		}
		startView = new RelativeLayout(context);

		image_left = new ImageView(context);
		image_left.setBackgroundResource(R.mipmap.fight_bg);
		android.widget.RelativeLayout.LayoutParams image_left_re = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		image_left_re.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		image_left_re.addRule(RelativeLayout.CENTER_VERTICAL);
		int width = LoadResource.createBitmapByID(BaseApplication.res, R.mipmap.fight_bg,
				LoadResource.scale).getWidth();
		// Left-aligned, so with a 1080 px screen and a 400 px image it slides from -200 to 340 and
		// ends centred at 540; fillAfter keeps it there.
		TranslateAnimation left_Translate = new TranslateAnimation(-(width / 2), LoadResource.SCREEN_WIDTH / 2
				- (width / 2), 0, 0);
		left_Translate.setFillAfter(true);
		left_Translate.setDuration(1000);
		image_left.setAnimation(left_Translate);
		left_Translate.start();
		startView.addView(image_left, image_left_re);

		image_right = new ImageView(context);
		image_right.setBackgroundResource(R.mipmap.fight_text);
		android.widget.RelativeLayout.LayoutParams image_right_re = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		image_right_re.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		image_right_re.addRule(RelativeLayout.CENTER_VERTICAL);
		int width1 = LoadResource.createBitmapByID(BaseApplication.res, R.mipmap.fight_text,
				LoadResource.scale).getWidth();
		// Mirror of the left slide for a right-aligned image: with 1080 px and 300 px it goes from
		// 150 to -390, also ending centred.
		TranslateAnimation right_Translate = new TranslateAnimation(
				(width1 / 2), -(LoadResource.SCREEN_WIDTH / 2) + (width1 / 2), 0, 0);
		right_Translate.setFillAfter(true);
		right_Translate.setDuration(1000);
		image_right.setAnimation(right_Translate);
		right_Translate.start();
		startView.addView(image_right, image_right_re);
		setViewHandler.sendMessage(setViewHandler.obtainMessage(0, startView));
		// The 4000 ms delay covers the 1 s slide plus the time the overlay stays before RUNNING.
		delViewHandler.sendEmptyMessageDelayed(1, 4000);
	}

	private UserBean userBean;
	private int distance = 0;
	/**
	 * Field initialisers run before the constructor body, so LoadResource.SCREEN_WIDTH must
	 * already be set; at 1080 px the steps are 54 and 108.
	 */
	private int cellX1 = LoadResource.SCREEN_WIDTH / 20, cellX2 = LoadResource.SCREEN_WIDTH / 10;
	private int attention;
	private int data_old, minDistance;

	@Override
	public void Callback(int data) {
		attention = data;
		// After the game is over, the target and the player both return to the start once, and the
		// flag is cleared.
		if (loadResource.isOver){
			X = LoadResource.SCREEN_WIDTH / 4;
			// player1X starts from the player's x, so the player goes back to the start too
			userBean.setX(X);
			loadResource.isOver = false;
		}
		int d = data;
		// Integer halves pick the background speed: d = 10 gives 5 and speed 10, d = 24 gives 12
		// and speed 15, d = 40 gives 20 and speed 20.
		if (d / 2 < 10) {
			speed_bg = 10;
		} else if (d / 2 > 10 && d / 2 < 15) {
			speed_bg = 15;
		} else {
			speed_bg = 20;
		}

		// d = 40 gives 2 and speed 1, d = 100 gives 5 and speed 6, d = 200 gives 10 and speed 10.
		if (d / 20 < 3) {
			speed_people = 1;
		} else if (d / 20 < 6 && d / 20 > 3) {
			speed_people = 6;
		} else {
			speed_people = d / 20;
		}
		player1X(d);
		userBean.setSpeed(speed_people);
	}

	public void player1X(int d) {
		// With a 1080 px screen, x = 270 and data_old = 60, d = 70 (rising) moves X to 378, a
		// later falling d = 55 adds 54, and d = 40 goes back to 270; d equal to zhuanzhu leaves X
		// unchanged.
		X = userBean.getX();
		if (d > zhuanzhu && data_old > d) {
			X += cellX1;
		} else if (d > zhuanzhu && data_old <= d) {
			X += cellX2;
		} else if (d < zhuanzhu) {
			X -= cellX1;
		}
		if (X < LoadResource.SCREEN_WIDTH / 4 || d < zhuanzhu) {
			X = LoadResource.SCREEN_WIDTH / 4;
		}
		// At the right limit X is clamped and iskill set, and the hit count goes up on every call
		// here while loadResource.index is 0.
		if (X >= minDistance) {
			X = minDistance;

			userBean.setIskill(true);
			if (loadResource.index == 0){
				userBean.setXin_count(++count);
			}
		} else {
			userBean.setIskill(false);
		}
		// Stored last so the next call compares against it; it starts at 0, so the first value
		// above zhuanzhu counts as rising.
		data_old = d;
	}

	@Override
	public void connecteState(String state) {
		// The render thread draws this string on every frame through CONNECTE_STATE.
		this.state = state;
	}
}
