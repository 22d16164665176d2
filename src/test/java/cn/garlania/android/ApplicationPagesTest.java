/*
 * Walks the applications entry in the main tab screen's menu, the experience centre's device and
 * game tabs, and the lab's three tabs under Robolectric. Bluetooth bonds, dialogs, toasts and
 * started intents come from Robolectric shadows, and device choices are read and written through
 * the app's SharedPref. Only the first test uses ServerRule, for a real token and the application
 * list.
 */
package cn.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.garlania.android.activity.AboutActivity;
import cn.garlania.android.activity.BJLaboratoryActivity;
import cn.garlania.android.activity.GameActivity;
import cn.garlania.android.activity.MINIDroneHandActivity;
import cn.garlania.android.activity.MainTabActivity;
import cn.garlania.android.activity.ToyByBrainActivity;
import cn.garlania.android.activity.ToyByHandActivity;
import cn.garlania.android.activity.common.CopyOfExpeCenterActivity;
import cn.garlania.android.activity.common.CopyOfToyBy_BrainActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.fragment.BJFragment.BJthreaFragment;
import cn.garlania.android.fragment.BaseFragment;
import cn.garlania.android.fragment.GameFragment;
import cn.garlania.android.fragment.MachineFragment;
import cn.garlania.android.fragment.MainActivityFragment;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.Tools;

/** The menu's 应用 entry, the applications home, the experience centre's two tabs and the lab, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPagesTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void applicationsEntryListsTheUsersApplicationsAndBackLeavesIt() throws Exception {
        // Registers and logs in on the server, then stores the token as the logged-in user.
        Tools.setUserTocken(server.logIn(server.register("13800000001")));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Opens the slide menu before tapping its applications entry.
        main.findViewById(R.id.iv_control_slide).performClick();
        main.findViewById(R.id.left_menu_application).performClick();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_application) instanceof MainActivityFragment);
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        // The list comes from the server, so the test waits until its single group arrives.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("脑控实验室", list.getExpandableListAdapter().getGroup(0));
        list.expandGroup(0);
        idle();
        // The visible rows are the group row and its three entries, so row 2 is the second entry,
        // 探索.
        assertEquals(4, list.getChildCount());
        assertEquals("探索", ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(BJLaboratoryActivity.class.getName(), nextStarted(main));

        main.findViewById(R.id.gotoCenter).performClick();
        assertEquals(CopyOfExpeCenterActivity.class.getName(), nextStarted(main));

        // Back removes the applications fragment but leaves the main screen open.
        main.onBackPressed();
        idle();
        assertNull(main.getFragmentManager().findFragmentById(R.id.fl_application));
        assertFalse(main.isFinishing());
    }

    @Test
    public void gotoHandNeedsALoginThenOpensTheToyOrTheDroneScreen() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.left_menu_application).performClick();
        idle();
        // There is no token yet, so the button only toasts and starts nothing.
        main.findViewById(R.id.gotoHand).performClick();
        idle();
        assertEquals("请登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Any token counts as logged in here.
        Tools.setUserTocken("any");
        main.findViewById(R.id.gotoHand).performClick();
        idle();
        // With no saved toy name the drone screen opens; saving one switches it to the toy screen.
        assertEquals(MINIDroneHandActivity.class.getName(), nextStarted(main));
        save(Actions.TOY_NAME, "toy");
        main.findViewById(R.id.gotoHand).performClick();
        idle();
        assertEquals(ToyByHandActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void devicesTabSavesABondedDeviceAsHeadbandOrToyAndRefreshesAfterSettings() {
        BluetoothDevice band = device("00:11:22:33:44:01", "MindWave Mobile");
        // The shadow adapter reports this one device as bonded.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(band)));
        CopyOfExpeCenterActivity centre = Robolectric.buildActivity(CopyOfExpeCenterActivity.class).setup().get();
        Fragment machine = fragment(centre, MachineFragment.class);
        // The devices tab is the one shown first.
        assertFalse(machine.isHidden());
        ListView list = machine.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        // Option 0 in the row's dialog saves the device as the headband and shows its name.
        pick(list, 0, 0);
        assertEquals("MindWave Mobile", pref(Actions.BRAIN_NAME));
        assertEquals("00:11:22:33:44:01", pref(Actions.BRAIN_ADDRESS));
        assertEquals("MindWave Mobile", ((TextView) machine.getView().findViewById(R.id.manchineName)).getText().toString());

        machine.getView().findViewById(R.id.common_title_more).performClick();
        // The more button in the fragment's title bar asks for the system Bluetooth settings and
        // waits for a result.
        Intent settings = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        BluetoothDevice toy = device("00:11:22:33:44:02", "CoolToy");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(band, toy)));
        // Any result, even a cancelled one, makes the list reload the bonded set.
        shadowOf(centre).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(2, list.getAdapter().getCount());
        // A HashSet has no fixed order, so the test finds the row that holds CoolToy.
        int at = "CoolToy".equals(((BlueDeviceBean) list.getAdapter().getItem(1)).getName()) ? 1 : 0;
        // Option 1 saves the device as the toy.
        pick(list, at, 1);
        assertEquals("CoolToy", pref(Actions.TOY_NAME));
        assertEquals("00:11:22:33:44:02", pref(Actions.TOY_ADDRESS));
    }

    @Test
    public void gamesTabOpensEachEntryOnceItsDevicesAreSaved() {
        CopyOfExpeCenterActivity centre = Robolectric.buildActivity(CopyOfExpeCenterActivity.class).setup().get();
        // tab2 shows the games fragment and hides the devices fragment.
        centre.findViewById(R.id.tab2).performClick();
        idle();
        Fragment game = fragment(centre, GameFragment.class);
        assertFalse(game.isHidden());
        assertTrue(fragment(centre, MachineFragment.class).isHidden());
        assertEquals(View.GONE, game.getView().findViewById(R.id.flash).getVisibility());
        GridView grid = game.getView().findViewById(R.id.gridview_main);
        assertEquals(5, grid.getAdapter().getCount());

        // With nothing saved, entries 0 and 3 ask for a device and entry 4 asks for a toy.
        click(grid, 0);
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        click(grid, 3);
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        click(grid, 4);
        assertEquals("请选择玩具", ShadowToast.getTextOfLatestToast());
        save(Actions.BRAIN_NAME, "MindWave Mobile");
        // With the headband saved, entry 3 still needs a toy.
        click(grid, 3);
        assertEquals("请选择玩具", ShadowToast.getTextOfLatestToast());
        // None of the refusals started a screen.
        assertNull(shadowOf(centre).getNextStartedActivity());
        click(grid, 2);
        // With only the headband saved, entry 2 answers with the toast 游戏2.
        assertEquals("游戏2", ShadowToast.getTextOfLatestToast());

        save(Actions.TOY_NAME, "CoolToy");
        // With both devices saved, each entry opens its screen; entry 2 is not checked again.
        click(grid, 0);
        assertEquals(AboutActivity.MindWaveEEG.class.getName(), nextStarted(centre));
        click(grid, 1);
        assertEquals(GameActivity.class.getName(), nextStarted(centre));
        click(grid, 3);
        assertEquals(CopyOfToyBy_BrainActivity.class.getName(), nextStarted(centre));
        click(grid, 4);
        assertEquals(ToyByBrainActivity.class.getName(), nextStarted(centre));
    }

    @Test
    public void labTabsShowTheirFragmentsAndMarkTheChosenTab() {
        BJLaboratoryActivity lab = Robolectric.buildActivity(BJLaboratoryActivity.class).setup().get();
        int black21 = lab.getResources().getColor(R.color.black21);
        int[][] tabs = {{R.id.tab1, R.id.tab1_Text}, {R.id.tab2, R.id.tab2_Text}, {R.id.tab3, R.id.tab3_Text}};
        String[] words = {"入门", "探索", "实验"};
        // Visits the second, third and first tabs, so each click leaves a different tab.
        for (int i : new int[]{1, 2, 0}) {
            lab.findViewById(tabs[i][0]).performClick();
            idle();
            for (int j = 0; j < 3; j++) {
                // Only the clicked tab's label has the black21 colour.
                assertEquals(i == j, ((TextView) lab.findViewById(tabs[j][1])).getCurrentTextColor() == black21);
            }
            int shown = 0;
            for (Fragment f : lab.getFragmentManager().getFragments()) {
                if (f instanceof BaseFragment && !f.isHidden()) {
                    shown++;
                    // The visible fragment's view is a TextView that reads its tab's word.
                    assertEquals(words[i], ((TextView) f.getView()).getText().toString());
                }
            }
            // Exactly one such fragment is visible after each click.
            assertEquals(1, shown);
        }
        // The third tab's fragment was added by its click and is still there.
        assertTrue(fragment(lab, BJthreaFragment.class).isAdded());
    }

    /** Taps a row of the device list and picks an option of the dialog it opens. */
    private static void pick(ListView list, int row, int option) {
        // Passes no view, and the row as both position and id.
        list.performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the option by its index in the dialog's item list.
        shadowOf(dialog).clickOnItem(option);
    }

    private static void click(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        idle();
    }

    private static BluetoothDevice device(String address, String name) {
        // getRemoteDevice gives the device for the address, and the shadow gives it a name.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /**
     * Returns the first fragment of that class in the activity's fragment manager, and fails the
     * test if there is none.
     */
    private static Fragment fragment(Activity a, Class<?> cls) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    private static String nextStarted(Activity a) {
        // Pops the recorded intent, so each call reads the next start; it throws if nothing was
        // started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void save(String key, String value) {
        // The SharedPref put commits synchronously, so the screen sees the value at once.
        BaseApplication.getInstance().mSharedPref.putSharePrefString(key, value);
    }

    private static String pref(String key) {
        // Gives "" for a key that was never saved.
        return BaseApplication.getInstance().mSharedPref.getSharePrefString(key, "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Retrofit replies arrive on the main looper: idle it until the condition holds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 25 ms sleep give about 5 s at most.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
