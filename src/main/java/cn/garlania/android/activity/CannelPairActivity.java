/*
 * Shows the activity_cannel_pair layout with no logic of its own; back takes a View so a click can
 * call it, and simply finishes.
 */
package cn.garlania.android.activity;

import android.os.Bundle;
import android.view.View;

import cn.garlania.android.R;

public class CannelPairActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cannel_pair);
    }

    public void back(View view) {

        finish();
    }


}
