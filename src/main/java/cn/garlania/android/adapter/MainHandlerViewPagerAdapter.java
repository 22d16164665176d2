/*
 * Pager adapter that gives the ViewPager its fragments from a fixed list; page index equals list
 * index.
 */
package cn.garlania.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Description: 首页提示页
 */
public class MainHandlerViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    /**
     * FragmentPagerAdapter keeps fragments it has created in the FragmentManager, so replacing
     * list entries later does not swap pages that already exist.
     */
    public MainHandlerViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
