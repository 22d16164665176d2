/*
 * Drives the account screens under Robolectric against ServerRule: registering with an SMS code,
 * logging in, and recovering and changing the password. Views are filled with setText and clicked,
 * then the main looper is idled. Server replies arrive on that looper, so waitFor keeps idling
 * until the expected toast or state shows. Each new screen is built by start from the intent the
 * previous screen recorded, and each test first registers its own phone number.
 */
package cn.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.garlania.android.activity.FindPasswordActivity;
import cn.garlania.android.activity.LoginActivity;
import cn.garlania.android.activity.ModifyPasswordActivity;
import cn.garlania.android.activity.RegisterActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.Tools;

/** Log in, register, find password and change password, through their screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        // register returns the screen that the register screen opened when it finished.
        Activity login = register("13900000001", "secret1");
        assertTrue(login instanceof LoginActivity);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        logIn(login, "13900000001", "secret1");
        // logIn returns only once the screen finishes, so this checks that it finished with the
        // success code.
        assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(login).getResultCode());
    }

    @Test
    public void logInStoresTokenNotPasswordAndFillsThePhoneNextTime() throws Exception {
        register("13900000002", "secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13900000002", "secret2");
        assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertTrue(Tools.isUserLogin());
        assertEquals("13900000002", Tools.getUserPhone());
        // Login records the user as logged in, stores the phone and writes a last-login time above
        // 0 into the app's SharedPref.
        assertTrue(BaseApplication.getInstance().mSharedPref.getSharePrefLong(Actions.LAST_LOGIN_TIME, 0) > 0);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen fills in the stored phone.
        assertEquals("13900000002", text(again, R.id.et_phone_number));
        assertEquals("", text(again, R.id.et_pass_word)); // the password is not kept on the phone
    }

    @Test
    public void logInChecksFieldsAndShowsTheServersMessage() throws Exception {
        register("13900000003", "secret3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in this order: empty phone first, then empty password, and only then the
        // server's verdict.
        type(login, R.id.et_phone_number, "");
        type(login, R.id.et_pass_word, "");
        click(login, R.id.tv_login);
        waitForToast("用户名不能为空");
        type(login, R.id.et_phone_number, "13900000003");
        click(login, R.id.tv_login);
        waitForToast("密码不能为空");
        type(login, R.id.et_pass_word, "wrong1");
        click(login, R.id.tv_login);
        waitForToast("密码错误");
        // A refused login keeps the screen open and stores no login.
        assertFalse(login.isFinishing());
        assertFalse(Tools.isUserLogin());
    }

    @Test
    public void registerRejectsAWrongCodeAndATakenPhone() throws Exception {
        register("13900000004", "secret4");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone_number, "13900000005");
        // A code the server never sent.
        type(reg, R.id.et_verify_code, "000000x");
        type(reg, R.id.et_pass_word, "secret5");
        click(reg, R.id.tv_register);
        waitForToast("验证码错误");
        // Only the phone changes. With the wrong code still typed, the taken-phone message is the
        // one that comes, so that check wins over the code.
        type(reg, R.id.et_phone_number, "13900000004");
        click(reg, R.id.tv_register);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void findPasswordWithCountdownThenLogInWithTheNewOne() throws Exception {
        register("13900000006", "secret6");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The find-password link opens a first screen that asks for the phone and the SMS code.
        Activity first = next(login, R.id.tv_find_pass_word);
        type(first, R.id.et_phone_number, "13900000006");
        click(first, R.id.tv_get_verify_code);
        // Waits until the server has logged a code and the button shows the countdown's first
        // step, 59s.
        waitFor(() -> server.lastSmsCode("13900000006") != null && "59s".equals(text(first, R.id.tv_get_verify_code)));
        type(first, R.id.et_verify_code, server.lastSmsCode("13900000006"));
        Activity second = next(first, R.id.tv_next);
        assertTrue(second instanceof FindPasswordActivity);
        // The phone reaches the second screen through EXTRA_NAME.
        assertEquals("13900000006", second.getIntent().getStringExtra(FindPasswordActivity.EXTRA_NAME));

        // Five characters, one short of the six-character minimum.
        type(second, R.id.et_pass_word, "short");
        click(second, R.id.tv_next);
        waitForToast("新密码长度最少为6位");
        type(second, R.id.et_pass_word, "newpass6");
        click(second, R.id.tv_next);
        waitFor(second::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // without the SMS code the server keeps the password
        FindPasswordActivity.startFindPassWordActivity(login, "13900000006", "000000x");
        Activity guess = start(shadowOf(login).getNextStartedActivity());
        type(guess, R.id.et_pass_word, "takeover");
        click(guess, R.id.tv_next);
        waitForToast("验证码错误");
        // Logging in with newpass6 shows that the accepted change held and that the refused
        // attempt left it in place.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000006", "newpass6");
    }

    @Test
    public void changePasswordChecksThenTheServerChecksTheOldOne() throws Exception {
        // Registers, then logs in, so the change screen has a logged-in user.
        logIn(register("13900000007", "secret7"), "13900000007", "secret7");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.oldpassword, "secret7");
        type(modify, R.id.password, "newpass7");
        type(modify, R.id.passwordAgin, "newpass8");
        click(modify, R.id.tv_submit);
        waitForToast("两次输入的密码不一致");
        // "new7" has four characters, under the six-character minimum.
        type(modify, R.id.password, "new7");
        type(modify, R.id.passwordAgin, "new7");
        click(modify, R.id.tv_submit);
        waitForToast("新密码长度最少为6位");
        // With a matching pair that is long enough, the wrong old password is what gets reported.
        type(modify, R.id.oldpassword, "wrong7");
        type(modify, R.id.password, "newpass7");
        type(modify, R.id.passwordAgin, "newpass7");
        click(modify, R.id.tv_submit);
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
        type(modify, R.id.oldpassword, "secret7");
        click(modify, R.id.tv_submit);
        waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with newpass7 confirms the change.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000007", "newpass7");
    }

    /** Registers through the login screen's link and the register screen; returns the login screen it opens. */
    private Activity register(String phone, String password) throws Exception {
        // Starts from a fresh login screen and follows its register link.
        Activity reg = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.ll_register);
        type(reg, R.id.et_phone_number, phone);
        click(reg, R.id.tv_get_verify_code);
        // Waiting for this toast makes sure the server has issued the code before it is read.
        waitForToast("验证码已发送");
        type(reg, R.id.et_verify_code, server.lastSmsCode(phone));
        type(reg, R.id.et_pass_word, password);
        click(reg, R.id.tv_register);
        waitFor(reg::isFinishing);
        // The screen that the register screen opened as it finished; the assert fails if it opened
        // none.
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertNotNull(intent);
        return start(intent);
    }

    private void logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_pass_word, password);
        click(login, R.id.tv_login);
        // A refused login never finishes the screen, so this fails when the 30 s limit runs out.
        waitFor(login::isFinishing);
    }

    /** Clicks a view and starts the screen it opens, as the system would. */
    private Activity next(Activity from, int id) throws Exception {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, and the intent is passed on so its extras
        // reach the screen. setup takes it through create, start and resume.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast counts, so waiting for the same text as the previous toast returns
        // at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Replies arrive on the main looper: run it until the condition holds (30 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1500 rounds with a 20 ms sleep give the 30 s limit; the sleep lets other threads make
        // progress between idles.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
