package cn.garlania.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import cn.garlania.android.activity.BleScanActivity;
import cn.garlania.android.activity.KCZBrainControlActivity;
import cn.garlania.android.activity.KCZHandControlActivity;
import cn.garlania.android.activity.MainTabActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.jni.CoBrainLib;
import cn.garlania.android.msg.ControlMsg;
import cn.garlania.android.utils.CoBrainUtil;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;
import cn.garlania.android.utils.deviceUtils.KCZDevice;

/**
 * Toy and headband jobs through their screens, with Robolectric's Bluetooth shadows standing for
 * the devices and the native CoBrainLib (built from src/main/jni by the Maven build) scoring.
 */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    private static final String TOY_CH = "0000fff6-0000-1000-8000-00805f9b34fb";
    private static final String BAND_CH = "0000fff4-0000-1000-8000-00805f9b34fb";
    private static final byte[] ADVANCE = {1, 1, 1, 70, 0}, RIGHT = {1, 1, 4, 70, 0}, CLOSE = {0, 0, 0, 0, 0};
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        System.setProperty("garlania.baseUrl", "http://127.0.0.1:1/"); // the upload broadcast stays on this machine
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        setStatic(KCZBrainControlActivity.class, "mBluetoothDevice", null);
        // the singletons keep the context of their first caller, which may be an earlier test's screen
        setStatic(KCZDevice.class, "instance", null);
        setStatic(KCZBleHeadBandTest.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        KCZDevice.getInstance(app, null).disConnecte();
        KCZBleHeadBandTest.getInstance(app, null).disConnecte();
    }

    @Test
    public void scanListsToysOncePerAddressAndOpensHandControl() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tv_bluetooth).performClick();
        BleScanActivity scan = start(BleScanActivity.class, shadowOf(main).getNextStartedActivity()).get();
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice toy = device("AA:BB:CC:DD:EE:01", "CG-A01260", TOY_CH);
        cb.onLeScan(device("AA:BB:CC:DD:EE:09", "Phone", TOY_CH), -60, new byte[0]);
        cb.onLeScan(toy, -50, new byte[0]);
        cb.onLeScan(toy, -40, new byte[0]);
        idle();
        ListView list = scan.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CG-A01260", ((TextView) row.findViewById(R.id.item_ble_name)).getText().toString());
        assertEquals(R.mipmap.bluetooth_robot, shadowOf(((ImageView) row.findViewById(R.id.item_ble_img)).getDrawable()).getCreatedFromResId());

        scan.refresh(scan.findViewById(R.id.searchimage));
        idle();
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(toy, -50, new byte[0]);
        idle();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("CG-A01260", pref(Actions.TOY_NAME));
        assertEquals("AA:BB:CC:DD:EE:01", pref(Actions.TOY_ADDRESS));
        assertEquals(KCZHandControlActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void handControlWritesJoystickAndSkillCommandsToTheToy() throws Exception {
        BluetoothDevice toy = device("AA:BB:CC:DD:EE:02", "CG-A02260", TOY_CH);
        KCZHandControlActivity hand = openHand(toy).get();
        assertEquals("玩具连接成功", ((TextView) hand.findViewById(R.id.connectestate)).getText().toString());
        BluetoothGatt gatt = lastGatt(toy);

        View stick = hand.findViewById(R.id.direction);
        touch(hand, stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 10f);
        assertArrayEquals(ADVANCE, written(gatt));
        touch(hand, stick, MotionEvent.ACTION_UP, stick.getWidth() / 2f, stick.getHeight() / 10f);
        assertArrayEquals(CLOSE, written(gatt));
        // a parent taking the gesture over cancels it: the stick lets go as on a release
        touch(hand, stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 10f);
        assertArrayEquals(ADVANCE, written(gatt));
        touch(hand, stick, MotionEvent.ACTION_CANCEL, stick.getWidth() / 2f, stick.getHeight() / 10f);
        assertArrayEquals(CLOSE, written(gatt));

        View fly = hand.findViewById(R.id.skill_six);
        touch(hand, fly, MotionEvent.ACTION_DOWN, 5, 5);
        assertArrayEquals(ControlMsg.getSendOpen(), written(gatt));
        touch(hand, fly, MotionEvent.ACTION_UP, 5, 5);
        assertArrayEquals(ControlMsg.getSendClose(), written(gatt));
    }

    @Test
    public void toyReconnectSendsNoStaleCommandAndIconFollowsTheLink() throws Exception {
        BluetoothDevice toy = device("AA:BB:CC:DD:EE:03", "CG-A02260", TOY_CH);
        ActivityController<KCZHandControlActivity> c = openHand(toy);
        KCZHandControlActivity hand = c.get();
        View stick = hand.findViewById(R.id.direction);
        touch(hand, stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 10f);
        BluetoothGatt first = lastGatt(toy);
        assertArrayEquals(ADVANCE, written(first));

        c.pause().resume(); // the screen comes back (e.g. from brain mode): the toy is reconnected
        assertArrayEquals(CLOSE, shadowOf(first).getLatestWrittenBytes());
        connect(toy);
        assertNull(written(lastGatt(toy)));

        ImageView icon = hand.findViewById(R.id.byHand);
        assertEquals(R.mipmap.bluetooth_pressed, shadowOf(icon.getBackground()).getCreatedFromResId());
        shadowOf(toy).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("玩具正在连接", ((TextView) hand.findViewById(R.id.connectestate)).getText().toString());
        assertEquals(R.mipmap.bluetooth_normal, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertNull(icon.getDrawable());
    }

    @Test
    public void brainControlScoresHeadbandPacketsAndDrivesTheToy() throws Exception {
        BluetoothDevice toy = device("AA:BB:CC:DD:EE:04", "CG-A00060", TOY_CH);
        KCZHandControlActivity hand = openHand(toy).get();
        // the main screen's headband button opens the headband scan and leaves the toy connected
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        main.get().findViewById(R.id.tv_brain).performClick();
        assertEquals(2, shadowOf(main.get()).getNextStartedActivity().getIntExtra("type", 0));
        main.pause().stop();
        assertTrue(KCZDevice.getInstance(app, null).isConnected());
        hand.findViewById(R.id.byBrain).performClick();
        BleScanActivity scan = start(BleScanActivity.class, shadowOf(hand).getNextStartedActivity()).get();
        BluetoothDevice band = device("AA:BB:CC:DD:EE:05", "CG-HB01", BAND_CH);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(toy, -50, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -50, new byte[0]);
        idle();
        ListView list = scan.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("AA:BB:CC:DD:EE:05", pref(Actions.BRAIN_ADDRESS));
        KCZBrainControlActivity brain = start(KCZBrainControlActivity.class, shadowOf(scan).getNextStartedActivity()).get();
        connect(band);
        assertEquals(R.mipmap.brain_pressed, shadowOf(((ImageView) brain.findViewById(R.id.byBrain)).getDrawable()).getCreatedFromResId());
        // notifications are switched on at the headband too: its client configuration descriptor is written
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(lastGatt(band)).getLatestWrittenBytes());

        // 2 s of a 40 uV 20 Hz (beta) rhythm on a 1000 uV electrode offset: 100 packets, 2 scores
        feed(band, 20, 40, 1000, 100);
        ShadowCanvas scale = draw(brain.findViewById(R.id.sv_kedu));
        int att = Integer.parseInt(scale.getDrawnTextEvent(scale.getTextHistoryCount() - 1).text);
        assertTrue("attention " + att, att > 80 && att <= 100);
        ShadowCanvas chart = draw(((ViewGroup) brain.findViewById(R.id.cv_boxing)).getChildAt(0));
        assertEquals(2, chart.getCirclePaintHistoryCount());
        assertArrayEquals(RIGHT, written(lastGatt(toy))); // aircraft at 81..100
        // the finish button shrinks while pressed and is back to full size once released
        View finish = brain.findViewById(R.id.civ_finish);
        touch(brain, finish, MotionEvent.ACTION_DOWN, 5, 5);
        touch(brain, finish, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(1f, finish.getScaleX(), 0f);
        assertTrue(brain.isFinishing());
    }

    @Test
    public void brainScreenReachedFromHandBackUsesTheSavedHeadband() throws Exception {
        BluetoothDevice band = device("AA:BB:CC:DD:EE:06", "CG-HB02", BAND_CH);
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, "CG-HB02");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, "AA:BB:CC:DD:EE:06");
        KCZHandControlActivity hand = openHand(device("AA:BB:CC:DD:EE:07", "CG-A02260", TOY_CH)).get();
        hand.findViewById(R.id.back).performClick();
        start(KCZBrainControlActivity.class, shadowOf(hand).getNextStartedActivity());
        assertEquals(1, shadowOf(band).getBluetoothGatts().size());
    }

    @Test
    public void headbandWithoutItsCharacteristicIsRetriedNotTakenAsConnected() throws Exception {
        BluetoothDevice band = device("AA:BB:CC:DD:EE:08", "CG-HB03", TOY_CH); // fff6, not the headband's fff4
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, "CG-HB03");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, "AA:BB:CC:DD:EE:08");
        KCZHandControlActivity hand = openHand(device("AA:BB:CC:DD:EE:07", "CG-A02260", TOY_CH)).get();
        hand.findViewById(R.id.back).performClick();
        KCZBrainControlActivity brain = start(KCZBrainControlActivity.class, shadowOf(hand).getNextStartedActivity()).get();
        connect(band);
        assertEquals(R.mipmap.brain_normal, shadowOf(((ImageView) brain.findViewById(R.id.byBrain)).getDrawable()).getCreatedFromResId());
        assertEquals(2, shadowOf(band).getBluetoothGatts().size());
    }

    @Test
    public void attentionScoreRules() {
        CoBrainLib lib = new CoBrainLib();
        assertEquals(0f, lib.coStateAttentionValue(new float[250]), 0f);
        float[] offset = new float[250];
        java.util.Arrays.fill(offset, 5000f);
        assertEquals(0f, lib.coStateAttentionValue(offset), 0f);
        float beta = lib.coStateAttentionValue(sine(20, 30)), alpha = lib.coStateAttentionValue(sine(10, 30));
        float theta = lib.coStateAttentionValue(sine(6, 30));
        assertTrue(beta > 0.5f && alpha < 0.5f && theta < 0.5f);
        Random r = new Random(5);
        for (int n = 0; n < 50; n++) {
            float[] w = new float[250];
            for (int i = 0; i < w.length; i++) w[i] = (float) (r.nextGaussian() * Math.pow(10, n % 6));
            float v = lib.coStateAttentionValue(w);
            assertTrue("score " + v, v >= 0 && v <= 1);
        }
    }

    @Test
    public void lowestSampleStaysNegativeThroughTheFilter() {
        for (int i = 0; i < 2500; i++) CoBrainUtil.getRowData((byte) 0, (byte) 0, (byte) 0); // 10 s at 0 uV
        assertTrue(CoBrainUtil.getRowData((byte) 0x80, (byte) 0, (byte) 0) < 0); // 0x800000 = -8388608 counts
    }

    @Test
    public void attentionTableEdges() {
        assertArrayEquals(CLOSE, ControlMsg.getMsgWithAttention("0", 0));
        assertArrayEquals(CLOSE, ControlMsg.getMsgWithAttention("1", 0));
        assertArrayEquals(CLOSE, ControlMsg.getMsgWithAttention("2", 0));
        assertArrayEquals(ADVANCE, ControlMsg.getMsgWithAttention("0", 1));
        assertArrayEquals(RIGHT, ControlMsg.getMsgWithAttention("0", 100));
        assertArrayEquals(CLOSE, ControlMsg.getMsgWithAttention("0", 101));
        assertArrayEquals(ControlMsg.getSkill3Open(70), ControlMsg.getMsgWithAttention("1", 10));
        assertArrayEquals(ControlMsg.getSkill2Open(70), ControlMsg.getMsgWithAttention("1", 11));
        assertArrayEquals(ControlMsg.getSkill4Open(70), ControlMsg.getMsgWithAttention("1", 101));
        assertArrayEquals(ControlMsg.getBackOpen(70), ControlMsg.getMsgWithAttention(null, 1));
        assertArrayEquals(ControlMsg.getRightAdvanceOpen(70), ControlMsg.getMsgWithAttention("", 70));
        assertArrayEquals(ADVANCE, ControlMsg.getMsgWithAttention("2", 71));
    }

    // ---- helpers ----

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    /** As the toy scan does on a tap: the device goes in, the hand screen opens and connects. */
    private ActivityController<KCZHandControlActivity> openHand(BluetoothDevice toy) {
        KCZHandControlActivity.startKczHandControlActivity(app, toy);
        ActivityController<KCZHandControlActivity> c = start(KCZHandControlActivity.class, shadowOf(app).getNextStartedActivity());
        connect(toy);
        return c;
    }

    private BluetoothDevice device(String address, String name, String ch) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(ch),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        svc.addCharacteristic(c);
        shadowOf(d).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(svc));
        return d;
    }

    private void connect(BluetoothDevice d) {
        shadowOf(d).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private static BluetoothGatt lastGatt(BluetoothDevice d) {
        List<BluetoothGatt> gatts = shadowOf(d).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** What the toy got after the 150 ms send timer has had time to run. */
    private static byte[] written(BluetoothGatt gatt) throws InterruptedException {
        Thread.sleep(400);
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** A finger on the screen at (x, y) inside view v; the joystick reports on its next draw. */
    private static void touch(Activity a, View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        draw(v);
    }

    private static ShadowCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    /** Headband notifications: a sine of hz / uv on an offset, 5 samples of 24 bits per packet. */
    private static void feed(BluetoothDevice band, double hz, double uv, double offset, int packets) {
        BluetoothGatt g = lastGatt(band);
        BluetoothGattCharacteristic ch = g.getServices().get(0).getCharacteristics().get(0);
        for (int p = 0, n = 0; p < packets; p++) {
            byte[] b = new byte[20];
            b[0] = 0x55;
            b[1] = (byte) 0xAA;
            for (int i = 0; i < 5; i++, n++) {
                int counts = (int) Math.round((offset + uv * Math.sin(2 * Math.PI * hz * n / 250)) / 0.035762791128491296);
                b[2 + 3 * i] = (byte) (counts >> 16);
                b[3 + 3 * i] = (byte) (counts >> 8);
                b[4 + 3 * i] = (byte) counts;
            }
            ch.setValue(b);
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, ch);
        }
        idle();
    }

    private static float[] sine(double hz, double uv) {
        float[] w = new float[250];
        for (int i = 0; i < w.length; i++) w[i] = (float) (uv * Math.sin(2 * Math.PI * hz * i / 250));
        return w;
    }

    private static String pref(String key) {
        return BaseApplication.getInstance().mSharedPref.getSharePrefString(key, "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
