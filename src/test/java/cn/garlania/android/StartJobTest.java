/*
 * Checks the app's startup work and its main screen under Robolectric. The first test finds the
 * two tables the application creates at launch, writes, updates and reads back one ruler row
 * through RulerDBUtils, and checks the isDBinit flag. It then opens MainTabActivity to check the
 * slide menu's toggle, the data-centre entry and the tip pager's indicator dots. The second test
 * checks that speaking hands its text to TextToSpeech.
 */
package cn.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.garlania.android.activity.DataCenterActivity;
import cn.garlania.android.activity.MainTabActivity;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.utils.db.RulerDBUtils;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void appStartsWithTablesMenuAndTips() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // No test code creates these tables, so the application's startup must have made them; a
        // count of 2 means both names are present.
        Cursor tables = BaseApplication.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN ('t_Ruler','RANKING')", null);
        assertEquals(2, tables.getCount());
        tables.close();
        // The JSON uses org.json's lenient syntax, with unquoted keys and values; the row is later
        // found by its age 8 and "up".
        JSONObject ruler = new JSONObject("{targetName:车,targetId:1,from:0,to:30,command:'up=1',commandName:前进,age:8,application:玩具,application_id:2}");
        assertTrue(RulerDBUtils.insert(ruler));
        // put returns the same object, so the update sends the whole row with "to" changed from 30
        // to 40.
        assertTrue(RulerDBUtils.update(ruler.put("to", "40")));
        // The stored "to" value comes back from search under the key "end".
        assertEquals("40", RulerDBUtils.search("8", "up").getString("end"));
        assertTrue(app.mSharedPref.mSharedPreferences.getBoolean("isDBinit", false));

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup slide = activity.findViewById(R.id.menu);
        View menu = slide.getChildAt(0);
        assertEquals(View.GONE, menu.getVisibility());
        activity.findViewById(R.id.iv_control_slide).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.iv_control_slide).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        activity.findViewById(R.id.iv_control_slide).performClick();
        activity.findViewById(R.id.left_menu_data).performClick();
        // Choosing an entry while the menu is open hides it again before DataCenterActivity
        // starts.
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(DataCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = activity.findViewById(R.id.vp_handle_tips);
        RadioGroup dots = activity.findViewById(R.id.rg_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // The dot ids match the page indices: dot 0 is checked on page 0, and dot 1 after moving
        // to page 1.
        assertEquals(0, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        // Runs any main-looper work the page change queued before the checked dot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dots.getCheckedRadioButtonId());
    }

    @Test
    public void speakingHandsTheTextToTextToSpeech() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.speaking("连接成功");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("连接成功", shadowOf(tts).getLastSpokenText());
    }
}
