package cn.garlania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import cn.garlania.android.activity.BrainControlHardwareActivity;
import cn.garlania.android.activity.UserCenterActivity;
import cn.garlania.android.adapter.UserCenterInfoAdapter;
import cn.garlania.android.bean.CenterUserInfoItemBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShot4Test {
    @Test
    public void t() throws Exception {
        cn.garlania.android.utils.Tools.setUserTocken("x");
        System.setProperty("garlania.baseUrl", "http://127.0.0.1:1/");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ListView lv = uc.findViewById(R.id.lv_user_info);
        java.lang.reflect.Field f = UserCenterActivity.class.getDeclaredField("mUserInfoList");
        f.setAccessible(true);
        java.util.List<CenterUserInfoItemBean> l = (java.util.List<CenterUserInfoItemBean>) f.get(uc);
        for (String t : new String[]{"手机号", "性别", "年龄", "所在地区"}) { CenterUserInfoItemBean b = new CenterUserInfoItemBean(); b.setTitle(t); b.setContent("广东-深圳"); l.add(b);}
        ((UserCenterInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        ((UserCenterInfoAdapter) lv.getAdapter()).showEditIcon(true);
        shadowOf(Looper.getMainLooper()).idle();
        shot(uc.getWindow().getDecorView(), "/tmp/uc4.png");
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "/tmp/picker4.png");
    }
    static void shot(View decor, String p) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1,decor.getWidth()), Math.max(1,decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream s = new FileOutputStream(p)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, s); }
    }
}
