/*
 * Shows the book's chapters in a grid, acting as the start and home screen. Tapping a single-page
 * chapter opens that page in StaticPageActivity and keeps this screen. Tapping any other chapter
 * restarts MainActivity at the chapter's first page, in a cleared task. The close button does the
 * same at page 0.
 */
package com.elvafen.factbook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.elvafen.factbook.adapters.OverViewActivityAdapter;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.singleton.ProtoBook;

@SuppressLint("NewApi")
public class OverViewActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
    private ProtoBook mProtoBook;
    private GridView mGridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProtoBook = ProtoBook.getInstance(getApplicationContext());
        setContentView(R.layout.activity_overview);
        ImageView button_gallery_close = (ImageView) findViewById(R.id.activity_overview_button_close);
        button_gallery_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });
        // The slide-in transition runs only when the caller adds the "INTENT_SLIDE_LEFT_ANIMATION"
        // extra; its value is not read.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("INTENT_SLIDE_LEFT_ANIMATION")) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(new OverViewActivityAdapter(this));
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String chapterID;
        // The grid adapter is expected to return DummyChapter items.
        DummyChapter dc = (DummyChapter) parent.getItemAtPosition(position);
        if (dc.isSinglePage()) {
            chapterID = dc.getFirstPage().getId();
            // Single-page chapters are passed by page id under "CURRENT_PAGE", the key
            // StaticPageActivity is started with elsewhere.
            launchSingleActivity(chapterID);
        } else {
            launchMainActivity(dc.getFirstPage().getPageNum());
        }
    }

    private void launchSingleActivity(String pageID) {
        Intent data = new Intent(this, StaticPageActivity.class);
        data.putExtra("CURRENT_PAGE", pageID);
        startActivity(data);
    }

    private void launchMainActivity(int position) {
        Intent data = new Intent(this, MainActivity.class);
        // "GetPage" is the extra MainActivity.onCreate reads for its start page when it has no
        // saved state.
        data.putExtra("GetPage", position);
        // NEW_TASK with CLEAR_TASK removes this activity and any older MainActivity from the task.
        // The new MainActivity is therefore created fresh and takes its start page from the extra.
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(data);
    }

    private void launchMainActivity() {
        // Closing the overview opens the book at its first pager position.
        launchMainActivity(0);
    }
}
