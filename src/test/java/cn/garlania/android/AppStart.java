package cn.garlania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.garlania.server.AppServer;

/**
 * The app's start in its host: Robolectric starts BaseApplication (from the manifest) and the
 * manifest's launcher activity, with the app pointed at the server replacement on this machine,
 * and writes screenshots of the first screen and of its slide menu to target/screenshots/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0);
        System.setProperty("garlania.baseUrl", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();

            screenshot(activity, "start.png");
            // the slide menu's entries, as the menu button shows them
            activity.findViewById(R.id.iv_control_slide).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity, "start-menu.png");
            System.out.println("Started " + cls.getName() + "; screenshots in target/screenshots");
        } finally {
            server.stop();
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
