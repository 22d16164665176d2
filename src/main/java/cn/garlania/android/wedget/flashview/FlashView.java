/*
 * An image view that cycles through a list of image URIs. It loads each one through
 * ImageLoaderTools and moves on every 3000 ms on the view's own message queue.
 */
package cn.garlania.android.wedget.flashview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 轮播图，每3秒换一张网络图片；没有图片时不显示
 */
public class FlashView extends ImageView {

    private List<String> imageUris = new ArrayList<String>();
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % imageUris.size();
            ImageLoaderTools.getInstance(getContext()).displayImage(imageUris.get(current), FlashView.this);
            postDelayed(this, 3000);
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUris(List<String> uris) {
        // Drops any pending step so that two timers never run at once.
        removeCallbacks(next);
        imageUris = uris;
        // Set to -1 so the immediate run below advances to index 0.
        current = -1;
        setVisibility(uris.isEmpty() ? GONE : VISIBLE);
        if (!uris.isEmpty()) {
            next.run();
        }
    }
}
