/*
 * Robolectric tests that fly the minidrone from the on-screen controls and from headband
 * attention. They read the commands recorded by the drone feature object, which is pulled out of
 * the activity by reflection. Scan results and GATT events are pushed into shadow Bluetooth
 * objects by hand, and each push is followed by draining the main looper. Brain screens are kept
 * in a list so tearDown can destroy them. tearDown also clears the headband singleton, the static
 * device field and the server URL property, so the next test starts from nothing.
 */
package cn.garlania.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeatureMiniDrone;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.garlania.android.activity.BleScanActivity;
import cn.garlania.android.activity.BluetoothActivity;
import cn.garlania.android.activity.MINIDroneBrainActivity;
import cn.garlania.android.activity.MINIDroneHandActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.base.BaseHttpMethod;
import cn.garlania.android.global.Actions;
import cn.garlania.android.swing.minidrone.brain.MINIDroneForBrainBaseActivity;
import cn.garlania.android.swing.minidrone.brain.MiniDroneBaseActivity;
import cn.garlania.android.utils.Tools;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;

/** The Parrot minidrone flown by hand and by the headband, on the ARSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiniDroneJobsTest {
    /**
     * The drone's advertised name; the first test finds it by scanning, and
     * brainScreenFromHandBack saves it with Tools.setParrotName.
     */
    private static final String DRONE = "RS_A1B2C3";
    private static final String BAND_ADDRESS = "AA:BB:CC:DD:EE:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    /**
     * Only brainScreenFromHandBack adds to this list, so only brain screens are paused, stopped
     * and destroyed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The headband's recording upload goes to this machine only.
        System.setProperty(BaseHttpMethod.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
        // The shadow of this adapter holds the active LE scan callback and the bonded device set
        // that the tests drive.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Binding to ARDiscoveryService now returns this service's real binder, so drone discovery
        // inside the activities can run under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ARDiscoveryService.class),
                Robolectric.setupService(ARDiscoveryService.class).onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        // The headband is a static singleton, so it is reached through its private field,
        // disconnected and nulled; without this, the next test would get the old connection.
        Field instance = KCZBleHeadBandTest.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((KCZBleHeadBandTest) instance.get(null)).disConnecte();
            instance.set(null, null);
        }
        MINIDroneForBrainBaseActivity.mBluetoothDevice = null;
        System.clearProperty(BaseHttpMethod.BASE_URL_PROPERTY);
    }

    @Test
    public void handFliesTheDroneChosenInTheScan() throws Exception {
        BluetoothDevice drone = device(DRONE, "AA:BB:CC:DD:EE:10");
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class,
                new Intent(app, BleScanActivity.class).putExtra("type", 1)).setup().get();
        // getSingleLeScanCallback expects exactly one running LE scan; the drone is reported at
        // -50 dBm with an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(drone, -50, new byte[0]);
        idle();
        // The drone is the only device found, so it is row 0.
        shadowOf((ListView) scan.findViewById(R.id.listView)).performItemClick(0);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MINIDroneHandActivity.class.getName(), next.getComponent().getClassName());

        MINIDroneHandActivity hand = Robolectric.buildActivity(MINIDroneHandActivity.class, next).setup().get();
        idle();
        // The discovery service's LE scan finds the drone named PARROT_NAME.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(drone, -50, new byte[0]);
        idle();
        assertEquals("无人机连接成功", text(hand, R.id.connectestate));
        ARFeatureMiniDrone feature = feature(hand);

        // press sends only ACTION_DOWN, so these controls act on touch down; the three presses
        // record takeoff, landing and a front flip, in that order.
        press(hand.findViewById(R.id.more_one));
        press(hand.findViewById(R.id.more_two));
        press(hand.findViewById(R.id.more_three));
        assertEquals(Arrays.asList("takeoff", "landing", "flip FRONT"), feature.getCommands());

        View stick = hand.findViewById(R.id.direction);
        // Half the view width gives the stick centre on both axes, for example 100 on a 200-pixel
        // view; a point 2 pixels from an edge is a full deflection.
        float centre = stick.getWidth() / 2f;
        stickTo(stick, MotionEvent.ACTION_DOWN, centre, 2);     // up
        // Stick pushed to the top edge: the flag byte is 1 and the second value is 50, with the
        // other two at 0.
        assertArrayEquals(new byte[]{1, 50, 0, 0}, feature.getPilotingPCMD());
        stickTo(stick, MotionEvent.ACTION_MOVE, 2, centre);     // left
        // Stick at the left edge: the flag stays 1 and the third value is -50, so left is
        // negative.
        assertArrayEquals(new byte[]{1, 0, -50, 0}, feature.getPilotingPCMD());
        stickTo(stick, MotionEvent.ACTION_UP, 2, centre);
        // Releasing the stick zeroes every byte, flag included.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, feature.getPilotingPCMD());

        // Back first sends a final landing, then shows the reconnecting status. After that, a
        // press records nothing.
        hand.findViewById(R.id.back).performClick();
        idle();
        List<String> sent = feature.getCommands();
        assertEquals("landing", sent.get(sent.size() - 1));
        assertEquals("正在重连", text(hand, R.id.connectestate));
        press(hand.findViewById(R.id.more_one));
        assertEquals(sent, feature.getCommands());
        next = shadowOf(hand).getNextStartedActivity();
        // No drone is bonded and no headband is saved here. Unlike brainScreenFromHandBack, back
        // therefore opens the Bluetooth screen with type 2 and names the brain activity as the
        // next class.
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(Actions.type, 0));
        assertEquals(MINIDroneBrainActivity.class.getName(), next.getStringExtra(Actions.classFormate));
    }

    @Test
    public void headbandFliesTheDroneAndComesBackWhenLost() throws Exception {
        BluetoothDevice band = device("CG-HB01", BAND_ADDRESS);
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The data characteristic is notify and read, and sits in the 0xfff0 service.
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(uuid("fff4"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        // Every new GATT connection, reconnects included, gets the service added so that service
        // discovery finds it.
        shadowOf(band).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(service));
        MINIDroneBrainActivity brain = brainScreenFromHandBack();

        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals("头箍连接成功", text(brain, R.id.connectestate));
        ARFeatureMiniDrone feature = feature(brain);

        // One second of 10 Hz and 20 Hz waves, equal in size: beta / (alpha + theta) near 1.
        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        // The number of GATT connections so far is kept so the reconnect check can see that a new
        // one was opened.
        int connects = gatts.size();
        BluetoothGatt gatt = gatts.get(connects - 1);
        // 50 packets of 5 samples each make 250 samples. With t = index / 250, that is one second
        // sampled at 250 Hz.
        for (int p = 0; p < 50; p++) {
            byte[] packet = new byte[20];
            packet[0] = 0x55;
            packet[1] = (byte) 0xAA;
            for (int s = 0; s < 5; s++) {
                double t = (p * 5 + s) / 250.0;
                // Two sines, each of amplitude 2800 counts, are added. For index 1 (t = 0.004) the
                // sum is about 0.2487 + 0.4818, which gives 2045 counts.
                int counts = (int) (2800 * (Math.sin(2 * Math.PI * 10 * t) + Math.sin(2 * Math.PI * 20 * t)));
                // Each sample is stored as 3 big-endian bytes at offsets 2, 5, 8, 11 and 14; 2045
                // becomes 0x00 0x07 0xFD. The arithmetic shift keeps negative samples' top byte at
                // 0xFF. Bytes 17 to 19 stay 0.
                packet[2 + 3 * s] = (byte) (counts >> 16);
                packet[3 + 3 * s] = (byte) (counts >> 8);
                packet[4 + 3 * s] = (byte) counts;
            }
            data.setValue(packet);
            // The notification is delivered straight to the app's GATT callback, with the packet
            // as the characteristic value.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        }
        idle();
        int attention = Integer.parseInt(text(brain, R.id.attention_string));
        assertTrue("attention " + attention, attention >= 20 && attention <= 60);
        // An attention value in this range yields takeoff and then a yaw of 50, the same as
        // attention 45 in the next test.
        assertEquals(Arrays.asList("takeoff", "yaw 50"), feature.getCommands());

        // Lost: shown, and the headband is connected again.
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // The status text changes at once, before the looper runs; the reconnect itself only
        // happens after idle.
        assertEquals("头箍断开，正在重连", text(brain, R.id.connectestate));
        idle();
        assertTrue(shadowOf(band).getBluetoothGatts().size() > connects);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals("头箍连接成功", text(brain, R.id.connectestate));
    }

    @Test
    public void attentionBandsTurnAndFlipAtMostOncePer4s() throws Exception {
        MINIDroneBrainActivity brain = brainScreenFromHandBack();
        ARFeatureMiniDrone feature = feature(brain);
        // Each call goes straight to the screen's attention handler, with no headband involved.
        for (int attention : new int[]{45, 75, 85, 95, 10, 0})
            brain.attention(attention);
        // 45, 75 and 85 each record takeoff and then yaw 50, yaw -50 or a front flip. The last
        // three values add only two takeoffs, so 95 gives no second flip within 4 s of the first.
        assertEquals(Arrays.asList("takeoff", "yaw 50", "takeoff", "yaw -50", "takeoff", "flip FRONT",
                "takeoff", "takeoff"), feature.getCommands());
        // This waits just past the 4-second window in real time; after it, 95 flips again, this
        // time backward.
        Thread.sleep(4100);
        brain.attention(95);
        List<String> sent = feature.getCommands();
        assertEquals(Arrays.asList("takeoff", "flip BACK"), sent.subList(sent.size() - 2, sent.size()));
    }

    /** Drone saved by the scan and bonded; headband saved; the hand screen's back opens the brain screen. */
    private MINIDroneBrainActivity brainScreenFromHandBack() {
        // The drone is bonded and a headband name and address are saved. With both, the hand
        // screen's back goes directly to the brain screen.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(DRONE, "AA:BB:CC:DD:EE:10")));
        Tools.setParrotName(DRONE);
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, "CG-HB01");
        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, BAND_ADDRESS);
        // The hand screen is built without an intent extra; the drone is found through the bonded
        // set and the saved name.
        MINIDroneHandActivity hand = Robolectric.buildActivity(MINIDroneHandActivity.class).setup().get();
        idle();
        hand.findViewById(R.id.back).performClick();
        Intent next = shadowOf(hand).getNextStartedActivity();
        assertEquals(MINIDroneBrainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MINIDroneBrainActivity> screen = Robolectric.buildActivity(MINIDroneBrainActivity.class, next).setup();
        screens.add(screen);
        MINIDroneBrainActivity brain = screen.get();
        idle();
        // The brain screen shows the drone status in connectestate2, because connectestate shows
        // the headband status.
        assertEquals("无人机连接成功", text(brain, R.id.connectestate2));
        return brain;
    }

    /**
     * The adapter returns a device for the address; its shadow gets the advertised name that the
     * screens match on.
     */
    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Places a 16-bit id in the Bluetooth base UUID. For example, "fff4" becomes
     * 0000fff4-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * The field is declared on MiniDroneBaseActivity, so Field.get fails unless the activity is an
     * instance of that class.
     */
    private static ARFeatureMiniDrone feature(Activity activity) throws Exception {
        Field controller = MiniDroneBaseActivity.class.getDeclaredField("deviceController");
        controller.setAccessible(true);
        return ((ARDeviceController) controller.get(activity)).getFeatureMiniDrone();
    }

    /**
     * Only a down event at (0, 0) is sent, with no matching up event.
     */
    private static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** A touch on the joystick, then a frame drawn (the joystick reports its direction while drawing). */
    private static void stickTo(View stick, int action, float x, float y) {
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // The bitmap matches the view's laid-out size; a zero width or height would make
        // createBitmap throw.
        stick.draw(new Canvas(Bitmap.createBitmap(stick.getWidth(), stick.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the main-looper tasks that are already due; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
