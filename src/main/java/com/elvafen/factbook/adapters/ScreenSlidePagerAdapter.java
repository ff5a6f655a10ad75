/*
 * Feeds a ViewPager one PageFragment per position, built by PageFragment.getInstance. getCount
 * reads ProtoBook's page list on every call, so the count follows the pages ContentInflater last
 * stored there.
 */
package com.elvafen.factbook.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvafen.factbook.fragments.PageFragment;
import com.elvafen.factbook.singleton.ProtoBook;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

      public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.getInstance(position);
    }

    @Override
    public int getCount() {
        return ProtoBook.getInstance().getPages().size();
    }

}
