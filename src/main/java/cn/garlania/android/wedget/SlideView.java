/*
 * A frame that needs two children: the menu first and the content second. The menu is hidden after
 * inflation; opening shows it and shifts the content right by the menu's width, and closing undoes
 * both.
 */
package cn.garlania.android.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Description: 侧滑菜单：第一个子控件是菜单，第二个是内容；打开时内容右移让出菜单
 */
public class SlideView extends FrameLayout {

    private boolean open;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(View.GONE);
    }

    public void openMenu() {
        open = true;
        View menu = getChildAt(0);
        menu.setVisibility(View.VISIBLE);
        // The menu's layout width is used as pixels, so the layout must give it a fixed size, not
        // match_parent or wrap_content.
        getChildAt(1).setTranslationX(menu.getLayoutParams().width);
    }

    public void closeMenu() {
        open = false;
        getChildAt(0).setVisibility(View.GONE);
        getChildAt(1).setTranslationX(0);
    }

    public void toogle() {
        if (open) {
            closeMenu();
        } else {
            openMenu();
        }
    }
}
