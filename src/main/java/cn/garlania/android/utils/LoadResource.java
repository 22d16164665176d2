/*
 * Loads the running game's sound and bitmaps into static fields, scaled to the screen height, and
 * draws each frame: a scrolling background, a distance marker, two animated runners, a heart
 * counter and a skill animation. initScreen must run before any drawing, since it sets the screen
 * size and calls loading, which fills every bitmap the draw methods use. Static counters drive the
 * standing animation, while counters in each instance drive the run and skill animations; the end
 * of a skill is reported through isOver and UserBean's skill flag.
 */
package cn.garlania.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.UserBean;

import java.io.InputStream;
import java.util.HashMap;

public class LoadResource {
    public static SoundPool soundPool;// 声明一个SoundPool
    /**
     * Maps a local key to the id that SoundPool.load returns; only key 1, the pre-run sound, is
     * filled.
     */
    public static HashMap<Integer, Integer> soundMap = new HashMap<>();// 创建一个HashMap对象
    public static int SCREEN_WIDTH;            //手机屏幕宽高
    public static int SCREEN_HEIGHT;

    //跑步背景
    public static Bitmap map = null;


    public static Bitmap[] player1stand;        //动态站立图片
    public static Bitmap[] player2stand;        //动态站立图片
    /**
     * stand_index counts calls to drawStartImage, and stand_old is the frame number, moved on
     * every sixth call.
     */
    public static int stand_index = 0;
    public static int stand_old = 0;

    public static Bitmap[] player1run;            //跑步图片
    public static Bitmap[] player2run;            //跑步图片
    public static Bitmap[] player1kill;            //技能图片
    public static Bitmap[] player2kill;            //技能图片

    public static Bitmap meter = null;                //米的背景

    public static Bitmap xin = null;                //心背景

    /**
     * Set by loading from the background's height, then applied to every other loaded bitmap and
     * to text sizes; it stays 1 when the screen height is 0 or already matches.
     */
    public static float scale = 1;                 //缩放比例

    private Context context;
    /**
     * Skill animation frame counter: drawSkill ends the skill when it reaches 10, and drawplayer
     * uses the same value to reset the player's x position.
     */
    public int index;
    public boolean isOver = false;

    public UserBean bean;

    private int indexCurrent;   //跑步时候的index
    /**
     * Incremented once per drawplayer call; run frames advance when it is a multiple of 6, skill
     * frames when it is a multiple of 5.
     */
    private int count;    //count 是为了速度

    public LoadResource(Context context) {
        this.context = context;
    }

    public static void initScreen(int width, int height) {
        SCREEN_WIDTH = (short) width;
        SCREEN_HEIGHT = (short) height;
        loading();
    }

    //加载声音和图片资源
    public static void loading() {
        // Any failure stops loading at that point, so later arrays may stay null or partly filled
        // while earlier ones are kept.
        try {
            // At most 10 streams play at once on the system stream; the last argument is the
            // sample-rate conversion quality.
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundMap.put(1, soundPool.load(BaseApplication.getInstance(), R.raw.beforerunning, 1));
            //加载游戏背景，按屏幕高度缩放
            Bitmap temp = createBitmapByID(BaseApplication.getInstance().res, R.mipmap.running_bg);
            if (temp != null && !temp.isRecycled()) {
                int bgHeight = temp.getHeight();
                // A background 1080 pixels high on a 1920-pixel screen gives scale 1920/1080 ≈
                // 1.78, and the unscaled original is recycled after scaling.
                if (bgHeight != SCREEN_HEIGHT && SCREEN_HEIGHT != 0) {
                    scale = (float) SCREEN_HEIGHT / bgHeight;
                    map = Graphics.scale(temp, temp.getWidth() * scale, bgHeight * scale);
                    temp.recycle();
                } else {
                    map = temp;
                }
            }
            meter = createBitmapByID(BaseApplication.getInstance().res, R.mipmap.meter_bg, scale);
            xin = createBitmapByID(BaseApplication.getInstance().res, R.mipmap.xin, scale);

            //加载站立动画图片
            String filePng = "image/player1stand/game_run_player1_stand%02d.png";
            // Asset frames are numbered from 01 with two digits, so i runs from 1 to the array
            // length and each frame is stored at i - 1.
            player1stand = new Bitmap[8];
            for (int i = 1; i <= player1stand.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format(filePng, i)));
                player1stand[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

            //第二个人的站立图片
            player2stand = new Bitmap[10];
            for (int i = 1; i <= player2stand.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format("image/player2stand/game_run_player2_stand%02d.png", i)));
                player2stand[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

            //加载第一个人跑步图片
            player1run = new Bitmap[6];
            for (int i = 1; i <= player1run.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format("image/player1run/game_run_player1_%02d.png", i)));
                player1run[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

            //加载第二个人跑步图片
            player2run = new Bitmap[6];
            for (int i = 1; i <= player2run.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format("image/player2run/game_run_player2_%02d.png", i)));
                player2run[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

            //加载技能1
            player1kill = new Bitmap[10];
            for (int i = 1; i <= player1kill.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format("image/player1kill/game_run_player1_skill%02d.png", i)));
                player1kill[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

            //加载技能2
            player2kill = new Bitmap[10];
            for (int i = 1; i <= player2kill.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().res.getAssets().open(String.format("image/player2kill/game_run_player2_skill%02d.png", i)));
                player2kill[i - 1] = Graphics.scale(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawGame(Canvas canvas, UserBean bean, Paint paint) {
        if (canvas == null)
            return;
        this.bean = bean;
        // The distance, heart count and skill flag come from static UserBean members, not from the
        // bean argument.
        int distance = UserBean.getDistance();
        // 绘制游戏
        if (map != null && !map.isRecycled()) {
            // x1 is where the background's repeat seam sits on screen; with a background 1000
            // pixels wide and distance 2300, the offset is 300 and x1 is 700.
            int x1 = (map.getWidth() - distance % map.getWidth());
            if (x1 < SCREEN_WIDTH) {
                // This call and the next draw the background from offset distance % width, so it
                // scrolls and repeats every image width.
                Graphics.drawImage(canvas, map, x1, 0, 0, 0, (distance % map.getWidth()), map.getHeight());
            }
            Graphics.drawImage(canvas, map, 0, 0, (distance % map.getWidth()), 0, map.getWidth(), map.getHeight());
            paint.setColor(Color.BLACK);
            paint.setTextSize(60 * scale);
            // Each full background width counts as 50 meters; distance 2300 over width 1000 gives
            // 2 × 50 = 100.
            int meterCount = (distance / map.getWidth()) * 50;
            // The marker is drawn at the seam only once the distance exceeds the screen width,
            // with its background scaled to an eighth of the screen width.
            if (distance > SCREEN_WIDTH) {
                Bitmap meterBgace = Graphics.scale(meter, SCREEN_WIDTH / 8, SCREEN_WIDTH / 8);
                Rect re = new Rect();
                paint.getTextBounds(String.valueOf(meterCount), 0, String.valueOf(meterCount).length(), re);
                canvas.drawText(String.valueOf(meterCount), x1 - (meterBgace.getWidth() * 3 / 4) + re.width() / 2, SCREEN_HEIGHT * 5 / 8 + meterBgace.getHeight() / 2, paint);
                Graphics.drawImage(canvas, meterBgace, x1 - meterBgace.getWidth(), SCREEN_HEIGHT * 5 / 8, 0, 0, meterBgace.getWidth(), meterBgace.getHeight());
            }
            drawplayer(canvas, bean, paint);
            drawXin(canvas, paint, String.valueOf(UserBean.getXin_count()));
            // Skill frames are drawn after the runners, so they appear on top of them.
            if (UserBean.getIskill()) {
                //绘制技能
                drawSkill(canvas, paint);
            }

        }

    }

    //绘制跑步的两个人
    public void drawplayer(Canvas canvas, UserBean bean, Paint paint) {
        // index is 10 for only one frame, after drawSkill's last increment and before its reset,
        // so the player's x goes back to a quarter of the screen width once at the end of each
        // skill.
        if (index >= 10) {
            UserBean.setX(SCREEN_WIDTH / 4);
        }
        // Both runners share indexCurrent, and each takes it modulo its own array length.
        if (count % 6 == 0) {
            indexCurrent++;
        }
        count++;
        canvas.drawBitmap(player1run[indexCurrent % player1run.length], UserBean.getX(), SCREEN_HEIGHT * 5 / 8, paint);
        canvas.drawBitmap(player2run[indexCurrent % player2run.length], SCREEN_WIDTH * 3 / 4, SCREEN_HEIGHT * 5 / 8, paint);
    }

    public static void drawStartImage(Canvas canvas, Paint paint) {
        // Paced like the run: every sixth call moves to the next standing frame.
        if (stand_index % 6 == 0) {
            stand_old++;
        }
        canvas.drawBitmap(player1stand[stand_old % player1stand.length], SCREEN_WIDTH / 4, SCREEN_HEIGHT * 5 / 8, paint);
        canvas.drawBitmap(player2stand[stand_old % player2stand.length], SCREEN_WIDTH * 3 / 4, SCREEN_HEIGHT * 5 / 8, paint);
        stand_index++;
    }

    public static void drawXin(Canvas canvas, Paint paint, String xinCount) {
        String text = "x" + xinCount;
        // The heart is drawn at (20, 20), and the "x" count text is centred to its right at the
        // heart's height.
        canvas.drawBitmap(xin, 20, 20, paint);
        Rect re = new Rect();
        paint.getTextBounds(text, 0, text.length(), re);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(100 * scale);
        canvas.drawText(text, xin.getWidth() + re.width() + 20, xin.getHeight(), paint);

    }

    //画技能
    public void drawSkill(Canvas canvas, Paint paint) {
        // drawGame calls drawplayer first, which advances count, so index moves every fifth frame
        // and a skill lasts about 50 frames before it ends here.
        if (index == 10) {
            UserBean.setIskill(false);
            index = 0;
            isOver = true;
        } else {
            if (count % 5 == 0) {
                index++;
            }
            canvas.drawBitmap(player1kill[index % player1kill.length], UserBean.getX(), SCREEN_HEIGHT * 5 / 8, paint);
            canvas.drawBitmap(player2kill[index % player2kill.length], SCREEN_WIDTH * 3 / 4, SCREEN_HEIGHT * 5 / 8, paint);
        }
    }

    /**
     * 根据ID，转化为Bitmap
     */
    public static Bitmap createBitmapByID(Resources res, int rawID) {

        // Any exception while opening or decoding returns null; try-with-resources closes the
        // stream in either case.
        try (InputStream in = res.openRawResource(rawID)) {
            return BitmapFactory.decodeStream(in, null, null);
        } catch (Exception e) {
        }
        return null;
    }

    public static Bitmap createBitmapByID(Resources res, int rawID, float scale) {

        try (InputStream in = res.openRawResource(rawID)) {
            Bitmap decodeStream = BitmapFactory.decodeStream(in, null, null);
            Bitmap bitmap = null;
            if (decodeStream != null && !decodeStream.isRecycled()) {
                // A scale of 1 or below 0 returns the decoded bitmap unchanged.
                if (scale <= 0 || scale == 1) {
                    bitmap = decodeStream;
                } else {
                    int wdith = (int) (decodeStream.getWidth() * scale);
                    int height = (int) (decodeStream.getHeight() * scale);
                    bitmap = Graphics.scale(decodeStream, wdith, height);
                    // The source is recycled only when Graphics.scale returned a different bitmap,
                    // so the bitmap that is returned is not recycled here.
                    if (!decodeStream.isRecycled()&&!decodeStream.equals(bitmap)) {
                        decodeStream.recycle();
                    }
                }
            }
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }
}
