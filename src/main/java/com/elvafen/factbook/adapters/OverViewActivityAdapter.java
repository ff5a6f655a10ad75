/*
 * Supplies the items of the overview screen, one per chapter in ProtoBook's
 * getVisibleChaptersExtra list taken at construction. getView inflates an item only when no
 * recycled view is given, keeps its image and text views in a ViewHolder set as the view's tag,
 * and rebinds the chapter's name and bitmap on every call. Item ids are chapter numbers, not
 * positions.
 */
package com.elvafen.factbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvafen.factbook.R;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.singleton.ProtoBook;

import java.util.LinkedList;

public class OverViewActivityAdapter extends BaseAdapter {

    private Context context;
    LinkedList<DummyChapter> chapters;
    private ProtoBook mProtoBook;

    private class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public ViewHolder(ImageView imageView, TextView textView) {
            this.iv = imageView;
            this.tv = textView;
        }
    }

    public OverViewActivityAdapter(Context context) {
        this.context = context;
        mProtoBook=ProtoBook.getInstance();
        this.chapters = mProtoBook.getVisibleChaptersExtra();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DummyChapter c = getItem(position);


        ViewHolder tagViews;
        if (convertView == null) {
            // Inflate the custom row layout from your XML.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.activity_overview_item, parent, false);
            // The holder keeps the two child views found once at inflation, so rebinding a
            // recycled item skips the findViewById lookups.
            tagViews =new ViewHolder((ImageView) convertView.findViewById(R.id.activity_overview_item_imageView),(TextView) convertView.findViewById(R.id.activity_overview_item_textView));

            convertView.setTag(tagViews);
        }
        else {
            // Recycled views come from this adapter and so carry the ViewHolder tag set above.
            tagViews = (ViewHolder) convertView.getTag();
        }

        tagViews.tv.setText(c.getName());
        tagViews.iv.setImageBitmap(c.getBitmap(context));
        return convertView;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public DummyChapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The chapter's number rather than its position, so an item-click listener receiving the
        // id gets the chapter number directly.
        return chapters.get(position).getChapterNum();
    }

}
