/*
 * Tip page built on the support-library Fragment so it can sit in MainHandlerViewPagerAdapter; it
 * only inflates its layout.
 */
package cn.garlania.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garlania.android.R;

/**
 * Description: 首页提示页
 */
public class BrainTipFragment extends Fragment {

    /**
     * No arguments are passed, so a recreated instance rebuilds its view the same way.
     */
    public static BrainTipFragment newInstance() {
        return new BrainTipFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brain_tip, container, false);
    }
}
