/*
 * Application subclass that, at startup, stores itself in a static field, builds the SQLite tables
 * from a raw XML resource on first run, measures the screen for ViewManager, and sets up the image
 * loader and speech synthesizer. After that it plays raw-resource music through one shared
 * MediaPlayer, speaks text, and hands out the database. The order in onCreate matters: the
 * instance is stored before initDB, which reads it, and resources are fetched before ViewManager
 * receives them.
 */
package cn.garlania.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.garlania.android.R;
import cn.garlania.android.sharedpref.SharedPref;
import cn.garlania.android.tools.Logger;
import cn.garlania.android.utils.ViewManager;
import cn.garlania.android.utils.db.DbConfigXmlConverter;
import cn.garlania.android.utils.db.SQLite;
import cn.garlania.android.utils.ttsUtils.TTSListener;
import cn.garlania.android.utils.ttsUtils.TTSUtils;
import cn.garlania.android.wedget.flashview.ImageLoaderTools;

import com.iflytek.cloud.SpeechSynthesizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 基本应用
 */

public class BaseApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {
    /**
     * Set in onCreate. initDB and getDataProvider read it, so database access needs onCreate to
     * have run.
     */
    public static BaseApplication mApplicationContext = null;
    public SharedPref mSharedPref = null;// 本地存储操作
    private static SQLite sqlite;// 数据库操作类
    // 设备唯一标识
    private String deviceId;
    // 设备ip
    private String deviceIP;
    // 屏幕宽度
    public int screenWidth = 0;
    // 屏幕高度
    public int screenHeight = 0;

    public static Resources res;

    /**
     * Holds at most one player at a time: startMusic replaces it, and stopMusic releases and
     * clears it.
     */
    public static MediaPlayer mPlayer;
    //air图片加速类
    public static ImageLoaderTools imageLoaderTools;
    //ttsUtils类应用初始化对象
    public SpeechSynthesizer ttsSpeaker;
    //语音合成監听器
    private TTSListener ttsListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because initDB opens resources through this field and getDataProvider
        // builds the helper with it.
        mApplicationContext = this;

        // 数据库初始化
        initDB();

        res = getResources();

        WindowManager wm = (WindowManager) mApplicationContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the default display's pixel size, for example 1080 by 1920, which
        // become screenWidth and screenHeight.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        setScreenHeight(outMetrics.heightPixels);
        setScreenWidth(outMetrics.widthPixels);
        ViewManager.initScreen(getScreenWidth(), getScreenHeight(), res);
        ViewManager.loadResource();

        //air图片加载优化类初始化
        imageLoaderTools = ImageLoaderTools.getInstance(getApplicationContext());

        InitTTS();

    }


    /**
     * Returns the instance stored by onCreate. If called before that, it constructs a plain
     * instance and stores it instead.
     */
    public static BaseApplication getInstance() {
        if (mApplicationContext == null) {
            mApplicationContext = new BaseApplication();
        }
        return mApplicationContext;
    }

    /**
     * 开始播放音乐
     *
     * @param resId  音乐资源id
     * @param isLoop 是否循环
     */
    public void startMusic(final int resId, final boolean isLoop) {

        // mPlayer is static and shared, so stopMusic and pouseMusic act only on the track started
        // most recently; a track still held is stopped and released first.
        stopMusic();
        mPlayer = MediaPlayer.create(getApplicationContext(), resId);
        mPlayer.setLooping(isLoop);
        mPlayer.start();
    }

    /**
     * 停止播放音乐
     */
    public void stopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Clearing the field makes pouseMusic and repeated stopMusic calls skip the released
            // player.
            mPlayer = null;
        }
    }

    /**
     * 音乐暂停
     */
    public void pouseMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }


    /**
     * 初始化数据库
     */
    private void initDB() {
        mSharedPref = SharedPref.getInstance(
                "sharedpref", this);
        boolean isDbCreate = false;
        // The flag is read through toString and parseBoolean, so only a stored true (or the text
        // true in any case) counts as created. A missing key or false rebuilds the tables.
        if (mSharedPref.mSharedPreferences.getAll() != null && mSharedPref.mSharedPreferences.getAll().containsKey("isDBinit")) {
            Object obj = mSharedPref.mSharedPreferences.getAll().get("isDBinit");
            if (obj != null){
                isDbCreate = Boolean.parseBoolean(obj.toString());
            }
        }

        if (!isDbCreate) {
            ArrayList<InputStream> inputStreamList = new ArrayList<>();
            inputStreamList.add(mApplicationContext.getResources().openRawResource(R.raw.table));
            initDBTables(getDatabase(), inputStreamList);
        }
    }

    /**
     * 创建数据库表
     *
     * @param db   数据库对象
     * @param list 数据库表xml文件列表
     */
    private void initDBTables(SQLiteDatabase db, ArrayList<InputStream> list) {
        // Each XML stream yields scripts that are split on semicolons and run by insertTable, one
        // transaction per script. A failure skips that stream's remaining scripts. The saved flag
        // is the last script's result, or true if none ran, so a failure leaves isDBinit false and
        // the tables are built again on the next launch.
        if (list != null) {
            boolean result = true;
            for (InputStream input : list) {
                List<String> dbScripts = DbConfigXmlConverter.convertDbConfigXml(input);
                if (dbScripts != null) {
                    for (String sqlInit : dbScripts) {
                        if (sqlInit != null) {
                            String[] sql = sqlInit.split(";");
                            result = insertTable(db, sql);
                            if (!result) {
                                break;
                            }
                        }
                    }
                }
                try {
                    // Reached even after a failure, since the break only leaves the inner loop.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor editor = mSharedPref.mSharedPreferences
                    .edit();
            editor.putBoolean("isDBinit", result);
            editor.apply();
        }
    }

    /**
     * 插入表
     *
     * @param db  数据库对象
     * @param sql 插入表Sql语句
     */
    private boolean insertTable(SQLiteDatabase db, String[] sql) {
        // Runs every non-blank statement in one transaction. Example: "CREATE TABLE a(x); " splits
        // into "CREATE TABLE a(x)" and " ", and the blank one is skipped. If any statement throws,
        // setTransactionSuccessful is not reached, so endTransaction rolls all of them back and
        // false is returned.
        boolean result = true;
        try {
            db.beginTransaction();
            for (String s : sql) {
                if (s.trim().length() > 0) {
                    db.execSQL(s);
                }
            }
            db.setTransactionSuccessful();
            System.out.println("创建表成功");
        } catch (Exception ex) {
            System.out.println("创建表异常" + ex);
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public static SQLiteDatabase getDatabase() {

        return getDataProvider().getWritableDatabase();
    }

    /**
     * Builds the helper with version 1 on the first call using mApplicationContext, so it must not
     * run before onCreate has set that field.
     */
    public static SQLite getDataProvider() {
        if (sqlite == null) {
            sqlite = new SQLite(BaseApplication.mApplicationContext,
                    1);
        }
        return sqlite;
    }


    /**
     * 语音合成类初始配置
     */
    private void InitTTS() {
        TTSUtils tts = new TTSUtils(this);
        ttsSpeaker = tts.getTtsSpeaker();
        ttsListener = tts.getTtsListener();

    }

    /**
     * Uses the listener from InitTTS for every utterance, so InitTTS must have run first.
     */
    public void speaking(String speakStr) {
        ttsSpeaker.startSpeaking(speakStr, ttsListener);

    }

    public void stopSpeaking() {
        // Stops only while speaking, so calling it when idle does nothing.
        if (ttsSpeaker.isSpeaking()) {
            ttsSpeaker.stopSpeaking();
        }
    }



    //插入页面上下文对象
    private Context mainHomeContext = null;

    public void setmainHomeContext(Context mainHomeContext) {
        this.mainHomeContext = mainHomeContext;
    }

    public Context getMainHomeContext() {
        return this.mainHomeContext;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs, then ends the whole process by its own pid rather than just the failing thread.
        Logger.d("Test", "system crush!!!");
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. Installing MultiDex here lets classes in secondary dex files load
        // from onCreate on.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }
}
