/*
 * Handles taps in the navigation drawer's chapter list. Each tap reads the chapter at the tapped
 * row. A single-page chapter is opened in its own StaticPageActivity. Any other chapter makes the
 * main pager jump to its first page and hides the menus. The drawer is closed in both cases.
 */
package com.elvafen.factbook;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvafen.factbook.CustomViews.ProtoBookViewPager;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

public class LeftMenuClickListener implements ListView.OnItemClickListener{
    private ProtoBook mProtoBook;
    private ListView mParent;
    private MainActivity mMainActivity;
    private ProtoBookViewPager mViewPager;

    /**
     * Fields are refreshed on every click from the list's own context, which must be a
     * MainActivity or the cast throws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mParent = (ListView) parent;
        mProtoBook = ProtoBook.getInstance();
        mMainActivity = (MainActivity) parent.getContext();
        mViewPager = mMainActivity.getPager();

        selectItem(position);
    }

    private void selectItem(int position) {
        String chapterID;
        // The list adapter is expected to return DummyChapter items.
        DummyChapter c = (DummyChapter) mParent.getItemAtPosition(position);
        if (c.isSinglePage()) {
            chapterID = c.getFirstPage().getId();
            launchSingleActivity(chapterID);
        } else {
            DummyPage firstPage = c.getFirstPage();
            // The chapter's first page number doubles as the pager position; for example a chapter
            // starting on page 12 moves the pager to item 12.
            int pageNum = firstPage.getPageNum();
            mViewPager.setCurrentItem(pageNum);
            mMainActivity.PlayClickSound();
            mMainActivity.setMenuState(MainActivity.MENU_GONE);
            mParent.setItemChecked(position, true);
        }

        // Close the drawer
        DrawerLayout mDrawerLayout = (DrawerLayout) mMainActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawers();
    }

    private void launchSingleActivity(String pageID) {
        Intent data = new Intent(mMainActivity, StaticPageActivity.class);
        // The page is passed by id under "CURRENT_PAGE", the same key MainActivity uses when it
        // opens pages from tagged views.
        data.putExtra("CURRENT_PAGE", pageID);
        mMainActivity.startActivity(data);
    }


}
