package cn.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cn.garlania.android.activity.GameActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.UserBean;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.LoadResource;
import cn.garlania.android.wedget.GameView;

/**
 * The running game (GameActivity): the start screen, the fight intro and the run driven by the
 * ThinkGear headset's serial stream, fed through the RFCOMM socket shadow. The test plays the
 * display: it creates the surface and lets the render thread draw one frame at a time on a
 * recording canvas (legacy graphics), and reads the texts each frame draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RunningGameTest {

    private static final String HEADSET = "00:11:22:33:44:55";
    private ActivityController<GameActivity> controller;
    private final Frames frames = new Frames();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void runsOnTheHeadsetsAttention() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(HEADSET);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, HEADSET);
        GameView view = open();
        // the surface goes and comes back (e.g. the screen was in the background): one render thread
        Thread first = view.myThread;
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(frames);
            callback.surfaceCreated(frames);
        }
        for (int i = 0; i < 20 && first.isAlive(); i++) {
            frames.step(1);
        }
        assertFalse(first.isAlive());
        assertMusic(R.raw.beforerunning);
        OutputStream headset = connect(device);

        start();
        assertMusic(R.raw.running);
        int w4 = LoadResource.SCREEN_WIDTH / 4;
        assertEquals(w4, UserBean.getX());
        int readings = 0;
        for (int att = 60; UserBean.getXin_count() == 0 && att < 100; att += 10, readings++) {
            headset.write(reading(att));
            awaitText(String.valueOf(att));
            assertTrue(UserBean.getX() > w4);
            frames.step(12);
        }
        // caught player 2: a heart, both skill animations, then back to the start
        assertTrue(readings <= 5);
        assertTrue(UserBean.getIskill());
        awaitText("x1");
        for (int i = 0; i < 80 && UserBean.getIskill(); i++) {
            frames.step(1);
        }
        assertFalse(UserBean.getIskill());
        assertEquals(w4, UserBean.getX());
        // the metre plate counts 50 for each background width run
        frames.step(LoadResource.map.getWidth() / 20 + 1);
        int metres = UserBean.getDistance() / LoadResource.map.getWidth() * 50;
        assertTrue(metres >= 50 && frames.texts.contains(String.valueOf(metres)));

        MediaPlayer music = BaseApplication.mPlayer;
        controller.get().onBackPressed();
        assertNull(BaseApplication.mPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        view.myThread.join(5000);
        assertFalse(view.myThread.isAlive());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void callbackSetsSpeedAndTarget() throws Exception {
        UserBean.setXin_count(3); // a former game's hearts
        BaseApplication.getInstance().startMusic(R.raw.running, true); // and its music, still held
        MediaPlayer former = BaseApplication.mPlayer;
        GameView view = open();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(former).getState());
        assertEquals(0, UserBean.getXin_count());
        start();
        int w = LoadResource.SCREEN_WIDTH;
        // speed bands: the background runs 10, 15 or 20 px a frame
        int[][] bands = {{10, 10}, {25, 15}, {80, 20}};
        for (int[] band : bands) {
            view.Callback(band[0]);
            int before = UserBean.getDistance();
            frames.step(2);
            assertEquals(before + 2 * band[1], UserBean.getDistance());
        }
        // below 50 the player falls back to the start; rising readings step W/10, falling ones W/20
        frames.step(20);
        view.Callback(30);
        frames.step(20);
        assertEquals(w / 4, UserBean.getX());
        view.Callback(60);
        frames.step(20);
        assertEquals(w / 4 + w / 10, UserBean.getX(), 3);
        int x = UserBean.getX();
        view.Callback(55);
        frames.step(20);
        assertEquals(x + w / 20, UserBean.getX(), 3);
        view.Callback(50);
        x = UserBean.getX();
        frames.step(20);
        assertEquals(x, UserBean.getX(), 3);
        // catching up: one heart, and none more while the skill animation plays
        for (int i = 0; i < 10 && !UserBean.getIskill(); i++) {
            view.Callback(99);
            frames.step(12);
        }
        assertEquals(1, UserBean.getXin_count());
        view.Callback(99);
        assertTrue(UserBean.getIskill());
        assertEquals(1, UserBean.getXin_count());
        controller.get().onBackPressed();
        controller.destroy();
    }

    private GameView open() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GameView view = GameActivity.mainView;
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(frames);
        }
        return view;
    }

    /**
     * The screen's timer connects the headset after 1 s, then every 8 s while not connected. After a
     * slow start two queued reconnects can close the first link; the shadow hands out one socket
     * per device, so a failed link (state 4) gets a fresh one for the next try.
     */
    private OutputStream connect(BluetoothDevice device) throws Exception {
        GameActivity game = controller.get();
        for (int i = 0; i < 2500 && !frames.texts.contains("头箍连接成功"); i++) {
            if (game.tgBrain != null && game.tgBrain.getState() == 4) {
                ShadowBluetoothDevice.reset();
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            frames.step(1);
        }
        assertTrue(frames.texts.contains("头箍连接成功"));
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
    }

    /** Start, the fight intro, and after 4 s the run. */
    private void start() throws Exception {
        assertEquals(2, GameActivity.mainLayout.getChildCount());
        ((ViewGroup) GameActivity.mainLayout.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View left = ((ViewGroup) GameActivity.mainLayout.getChildAt(1)).getChildAt(0); // the fight intro's left half
        assertEquals(R.mipmap.fight_bg, shadowOf(left.getBackground()).getCreatedFromResId());
        frames.step(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, GameActivity.mainLayout.getChildCount());
        frames.step(1);
    }

    private static void assertMusic(int raw) {
        ShadowMediaPlayer player = shadowOf(BaseApplication.mPlayer);
        assertEquals(raw, player.getSourceResId());
        assertTrue(BaseApplication.mPlayer.isLooping() && BaseApplication.mPlayer.isPlaying());
    }

    /** Draws frames until one shows the text. */
    private void awaitText(String text) throws Exception {
        for (int i = 0; i < 500 && !frames.texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            frames.step(1);
        }
        assertTrue(text + " not in " + frames.texts, frames.texts.contains(text));
    }

    /** One ThinkGear packet (AA AA length payload checksum): good signal, attention, a raw sample. */
    private static byte[] reading(int attention) {
        int[] payload = {0x02, 0, 0x04, attention, 0x80, 2, 0x01, 0x00};
        byte[] p = new byte[payload.length + 4];
        p[0] = p[1] = (byte) 0xAA;
        p[2] = (byte) payload.length;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            p[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        p[p.length - 1] = (byte) ~sum;
        return p;
    }

    /** The surface: each frame waits for the test, like a display's refresh; keeps the last frame's texts. */
    private static class Frames extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Semaphore go = new Semaphore(0), done = new Semaphore(0);
        volatile List<String> texts = new ArrayList<>();

        @Override
        public Canvas lockCanvas() {
            try {
                go.acquire();
            } catch (InterruptedException e) {
                return null;
            }
            return new Canvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            ShadowLegacyCanvas shadow = Shadow.extract(canvas);
            List<String> drawn = new ArrayList<>();
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                drawn.add(shadow.getDrawnTextEvent(i).text);
            }
            texts = drawn;
            done.release();
        }

        void step(int n) throws InterruptedException {
            go.release(n);
            assertTrue(done.tryAcquire(n, 5, TimeUnit.SECONDS));
        }
    }
}
