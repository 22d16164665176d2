package cn.garlania.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.garlania.android.adapter.UserCenterInfoAdapter;
import cn.garlania.android.bean.CenterUserInfoItemBean;
import cn.garlania.android.activity.UserCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class TmpTouch4Test {
    @Test
    public void t() throws Exception {
        cn.garlania.android.utils.Tools.setUserTocken("x");
        System.setProperty("garlania.baseUrl", "http://127.0.0.1:1/");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ListView lv = uc.findViewById(R.id.lv_user_info);
        java.lang.reflect.Field f = UserCenterActivity.class.getDeclaredField("mUserInfoList");
        f.setAccessible(true);
        java.util.List<CenterUserInfoItemBean> l = (java.util.List<CenterUserInfoItemBean>) f.get(uc);
        for (String t : new String[]{"手机号", "性别", "年龄", "所在地区"}) { CenterUserInfoItemBean b = new CenterUserInfoItemBean(); b.setTitle(t); b.setContent("v"); l.add(b);}
        ((UserCenterInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        ((UserCenterInfoAdapter) lv.getAdapter()).showEditIcon(true);
        shadowOf(Looper.getMainLooper()).idle();
        View content = lv.getChildAt(1).findViewById(R.id.item_center_user_info_content);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        System.out.println("TOUCH at " + at[0] + "," + at[1] + " size " + content.getWidth() + " clickable=" + content.isClickable() + " long=" + content.isLongClickable());
        long now = SystemClock.uptimeMillis();
        float x = at[0] + content.getWidth() / 2f, y = at[1] + content.getHeight() / 2f;
        uc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        uc.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("DIALOG after touch: " + ShadowDialog.getLatestDialog());
    }
}
