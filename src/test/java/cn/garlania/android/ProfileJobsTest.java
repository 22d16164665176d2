/*
 * Robolectric tests of the user centre, data centre, hardware catalogue and about screens, run
 * against a local HTTP server held in a JUnit rule. Server replies come back through the main
 * looper, so waitFor drains that looper and polls a condition for up to 10 s. Dialogs, pickers and
 * popups are driven through their latest shadow instances. Web pages opened by list taps are
 * checked by title and then fetched over plain HTTP. The headband test writes one packet through
 * the real singleton and expects the file to be uploaded and deleted on disconnect, and then
 * listed by the data centre.
 */
package cn.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import cn.garlania.android.activity.AboutActivity;
import cn.garlania.android.activity.BrainControlHardwareActivity;
import cn.garlania.android.activity.DataCenterActivity;
import cn.garlania.android.activity.LoginActivity;
import cn.garlania.android.activity.UserCenterActivity;
import cn.garlania.android.activity.WebViewActivity;
import cn.garlania.android.bean.CenterUserInfoItemBean;
import cn.garlania.android.utils.Tools;
import cn.garlania.android.utils.deviceUtils.KCZBleHeadBandTest;

/** User centre, data centre, brain-control hardware, about and the recording upload, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * As a JUnit rule, each test gets its own server; register, logIn and url all go through it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void userCentreLogsInEditsWithPickersSavesAndChangesAccount() throws Exception {
        server.register("13800000001");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // With no one logged in, the user centre starts the login screen for a result.
        ShadowActivity.IntentForResult toLogin = shadowOf(uc).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pass_word)).setText("secret1");
        click(login.findViewById(R.id.tv_login));
        waitFor(login::isFinishing);
        // The avatar is uploaded with the new token before the result is handed back, so the
        // reload that follows shows it.
        uploadAvatar(Tools.getUserTocken());
        ImageView avatar = uc.findViewById(R.id.riv_head_icon);
        // The current drawable is kept so a change of image can be detected; the avatar counts as
        // loaded once it differs.
        Drawable placeholder = avatar.getDrawable();
        // Handing login's result code back to the user centre triggers the reload of the rows and
        // the avatar.
        shadowOf(uc).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        ListView rows = uc.findViewById(R.id.lv_user_info);
        waitFor(() -> rows.getCount() == 4 && avatar.getDrawable() != placeholder);
        assertEquals("13800000001", text(uc.findViewById(R.id.tv_user_name)));
        // The four rows are phone, gender, age and area; area is still empty.
        assertEquals("[13800000001, 男, 0, ]", contents(rows));

        // The control button opens a popup. Its edit button switches the rows into editing, and
        // the same button later reads as save.
        click(uc.findViewById(R.id.iv_control_btn));
        click(popup().findViewById(R.id.tx_edit_btn));
        // The tap goes through the activity's touch dispatch at the centre of the gender text, not
        // through performClick.
        tap(uc, rows.getChildAt(1).findViewById(R.id.item_center_user_info_content)); // 性别：手指点在“男”上
        pick(0, 1);
        click(button("确定"));
        rows.performItemClick(rows.getChildAt(3), 3, 3);          // 所在地区：浙江 - 宁波 - 鄞州区, after 海外 (no areas)
        pick(0, 4);
        pick(1, 1);
        pick(2, 1);
        click(button("确定"));
        // The area text updates as soon as the dialog is confirmed, before anything is saved.
        assertEquals("浙江-宁波-鄞州区", text(rows.getChildAt(3).findViewById(R.id.item_center_user_info_content)));
        rows.performItemClick(rows.getChildAt(3), 3, 3);          // 所在地区：广东 - 深圳 - 南山区
        pick(0, 2);
        pick(1, 1);
        pick(2, 1);
        click(button("确定"));
        ((EditText) rows.getChildAt(2).findViewById(R.id.item_center_user_info_content)).setText("30");
        click(uc.findViewById(R.id.iv_control_btn));
        View save = popup().findViewById(R.id.tx_edit_btn);
        assertEquals("保存", text(save));
        click(save);
        // the reload rebuilds the rows from the server's reply
        waitFor(() -> "女".equals(((CenterUserInfoItemBean) rows.getAdapter().getItem(1)).getContent()));
        assertEquals("[13800000001, 女, 30, 广东-深圳-南山区]", contents(rows));
        assertEquals("13800000001", text(uc.findViewById(R.id.tv_user_name)));

        click(uc.findViewById(R.id.iv_control_btn));
        click(popup().findViewById(R.id.tv_change_acc_btn));
        // Changing account logs the user out at once and reopens login for a result.
        assertFalse(Tools.isUserLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(uc).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedOutDataCentreOpensLoginAndAStaleTokenGetsTheFailureToasts() throws Exception {
        DataCenterActivity dc = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(dc).getNextStartedActivity().getComponent().getClassName());
        // Without a login, the data centre starts login and finishes itself.
        assertTrue(dc.isFinishing());

        Tools.setUserTocken("stale");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor(() -> "获取用户信息失败，请返回重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) uc.findViewById(R.id.lv_user_info)).getCount());
        // Clears the latest toast so the next wait can only match the data centre's own failure
        // message.
        ShadowToast.reset();
        Robolectric.buildActivity(DataCenterActivity.class).setup();
        waitFor(() -> "获取数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void headbandRecordingIsUploadedDeletedAndOpensFromTheDataCentre() throws Exception {
        logIn(server.register("13800000003"));
        Context app = RuntimeEnvironment.getApplication();
        Field instance = KCZBleHeadBandTest.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the singleton so getInstance builds a fresh headband bound to this context.
        instance.set(null, null);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:31");
        KCZBleHeadBandTest band = KCZBleHeadBandTest.getInstance(app, null);
        band.connectDevice(device);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] packet = new byte[20];
        packet[0] = 0x55;
        packet[1] = (byte) 0xAA;
        // The packet is only the 0x55 0xAA header followed by 18 zero bytes.
        ch.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        File[] recorded = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, recorded.length);
        // The recording file holds the raw packet bytes, 20 for one packet.
        assertEquals(20, recorded[0].length());
        band.disConnecte();
        // On disconnect the file is uploaded and then deleted; the wait ends once it is gone.
        waitFor(() -> !recorded[0].exists());
        instance.set(null, null);

        DataCenterActivity dc = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
        ListView list = dc.findViewById(R.id.lv_data);
        // Both the adapter count and the attached rows must reach 1 before getChildAt(0) can be
        // used.
        waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
        assertFalse(text(list.getChildAt(0).findViewById(R.id.tv_start_time)).isEmpty());
        assertFalse(text(list.getChildAt(0).findViewById(R.id.tv_stop_time)).isEmpty());
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebViewActivity page = openedPage(dc, "数据展示");
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page served for the record reports the 20 uploaded bytes.
        assertTrue(get(url).contains("共 20 字节"));
    }

    @Test
    public void hardwareCatalogueListsToysAndOpensTheToyPage() throws Exception {
        BrainControlHardwareActivity hw = Robolectric.buildActivity(BrainControlHardwareActivity.class).setup().get();
        ListView list = hw.findViewById(R.id.lv_brain_hardware);
        // The catalogue holds three toys; each must be laid out as a row before the first row is
        // read.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
        View row = list.getChildAt(0);
        assertEquals("脑控小车", text(row.findViewById(R.id.tv_toy_name)));
        assertTrue(text(row.findViewById(R.id.tv_toy_message)).contains("专注"));
        waitFor(() -> ((ImageView) row.findViewById(R.id.iv_toy_img)).getDrawable() != null);
        list.performItemClick(row, 0, 0);
        WebViewActivity page = openedPage(hw, "脑控智能硬件");
        assertTrue(get(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()).contains("脑控小车"));
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", text(about.findViewById(R.id.version)));
        click(about.findViewById(R.id.iv_back));
        assertTrue(about.isFinishing());
    }

    // ---- helpers ----

    /** The web page the tap opened: title, then back closes it. */
    private static WebViewActivity openedPage(Activity from, String title) throws Exception {
        // The activity may be started from a reply callback, so this waits until it is queued
        // before taking it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, text(page.findViewById(R.id.tv_title)));
        click(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
        // The page is finished but still built, so callers can read its WebView's last loaded URL.
        return page;
    }

    /** Logs in over the API and stores the token and phone as the login screen does. */
    private void logIn(String phone) throws Exception {
        Tools.setUserTocken(server.logIn(phone));
        Tools.setUserPhone(phone);
    }

    /** The app has no image picker: the avatar goes to the server as a multipart user_img part. */
    private void uploadAvatar(String token) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16 x 16 black PNG is enough for the server to store an image.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("tocken", token)
                .addFormDataPart("user_img", "me.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        // The response is closed without being checked; the avatar check in the test shows whether
        // the upload worked.
        new OkHttpClient().newCall(new Request.Builder().url(server.url("index.php/admin/user/uplodeUser"))
                .post(body).build()).execute().close();
    }

    private static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Turns wheel n of the picker dialog to index i, as a finger would (the wheel reports the change). */
    private static void pick(int n, int i) {
        // Wheels are numbered in view-tree order within the latest dialog's decor view.
        NumberPicker wheel = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).get(n);
        int old = wheel.getValue();
        wheel.setValue(i);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // here with the old and new index.
        if (shadowOf(wheel).getOnValueChangeListener() != null) {
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, i);
        }
    }

    private static Button button(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (label.equals(text(b))) {
                return b;
            }
        }
        // Thrown when no button in the showing dialog has this label.
        throw new AssertionError(label);
    }

    /**
     * A depth-first search in pre-order; the children of a matching view are not searched.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String contents(ListView rows) {
        List<String> shown = new ArrayList<>();
        // Only row views currently attached are read, not every adapter item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i).findViewById(R.id.item_center_user_info_content)));
        }
        return shown.toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A finger tap in the middle of v. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the view's centre. For example, a view at (0, 300) that is 400 by
        // 60 pixels gives (200, 330).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, which is short enough to count as a tap.
        a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the looper clock on by a second so that delayed tap handling, and anything it
        // posts, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replies arrive on the main looper: run it until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the 10-second limit; the looper is drained before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
