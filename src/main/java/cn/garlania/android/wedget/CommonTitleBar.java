/*
 * A title bar view that inflates its layout into itself and exposes its back, title and more
 * views. Screens use it to set the text, show the more button and choose whether back closes the
 * activity.
 */
package cn.garlania.android.wedget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlania.android.R;

/**
 * 通用标题栏：左边返回，中间标题，右边“更多”（id common_title_more，默认隐藏）
 */
public class CommonTitleBar extends RelativeLayout {

    private TextView btn_back;
    private TextView tv_name;
    private TextView tv_more;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
        // This runs after super has applied the XML attributes, so this colour replaces any
        // background given in the layout.
        setBackgroundColor(0xFF1E88E5);
        btn_back = (TextView) findViewById(R.id.common_title_back);
        tv_name = (TextView) findViewById(R.id.common_title_name);
        tv_more = (TextView) findViewById(R.id.common_title_more);
    }

    public View getBtn_back() {
        return btn_back;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public View getTv_more() {
        return tv_more;
    }

    public void showTvMore() {
        tv_more.setVisibility(View.VISIBLE);
    }

    public void setTvMoreName(String name) {
        tv_more.setText(name);
    }

    /**
     * 返回键是否关闭页面
     */
    public void setCanClickDestory(final Activity activity, boolean canDestory) {
        // Passing false sets a null listener, which removes one set by an earlier call.
        btn_back.setOnClickListener(canDestory ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        } : null);
    }
}
