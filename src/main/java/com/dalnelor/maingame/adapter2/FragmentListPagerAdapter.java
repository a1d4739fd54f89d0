/*
 * Feeds a ViewPager from a list of Fragment instances, taking the page count and each page
 * straight from that list, and logs each position whose fragment the state adapter destroys.
 */
package com.dalnelor.maingame.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalnelor.maingame.util.AppLog;

import java.util.List;

/**
 * Fragment适配器
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm,
                                    List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so later changes to it only show after
        // notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        AppLog.logInfo("销毁fragment==",position+"");
    }
}
