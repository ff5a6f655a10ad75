/*
 * Supplies the rows of the left menu, one per chapter in the list ProtoBook returns from
 * getVisibleChaptersExtra at construction. getView inflates a row only when no recycled view is
 * given, keeps its image and text views in a ViewHolder stored as the view's tag, and on every
 * call rebinds name, bitmap and background from getItem. Item ids are plain list positions.
 */
package com.elvafen.factbook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvafen.factbook.R;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.singleton.ProtoBook;
import com.elvafen.factbook.util.Util;

import java.util.LinkedList;

public class LeftMenuListAdapter extends BaseAdapter {

    private final Context context;
    private LinkedList<DummyChapter> chapters;
    private final ProtoBook mProtoBook;

    private class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public ViewHolder(ImageView imageView, TextView textView) {
            this.iv = imageView;
            this.tv = textView;
        }
    }

    private SparseArray<ViewHolder> viewHolders = new SparseArray<ViewHolder>();

    public LeftMenuListAdapter(Context context) {
        this.context = context;
        mProtoBook=ProtoBook.getInstance();
        // Fetched once here; getCount and getItem both read this field, so the rows follow
        // whatever this list holds.
        this.chapters = mProtoBook.getVisibleChaptersExtra();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DummyChapter c = getItem(position);
        ViewHolder tagViews;
        if (convertView == null) {
            // Inflate the custom row layout from your XML.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.menu_left_item, parent, false);
            // create a new "Holding Cell" for the image and text views
            tagViews =new ViewHolder((ImageView) convertView.findViewById(R.id.image),(TextView) convertView.findViewById(R.id.text));
            // The typeface is loaded from assets only for newly inflated rows; recycled rows keep
            // the one already set.
            tagViews.tv.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Interstate-Regular.ttf"));
            convertView.setTag(tagViews);
        }
        else {
            // Recycled views come from this adapter and so carry the ViewHolder set as their tag
            // above.
            tagViews = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may still carry the colour of its previous
        // position; odd positions are black and even ones get the colour from Util.hex2Rgb, so
        // position 0 is coloured and position 1 black.
        convertView.setBackgroundColor(position % 2 != 0 ? Color.BLACK : Util.hex2Rgb("064841"));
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
        // The position itself, so an id is not tied to a chapter if the list's order changes.
        return position;
    }

}
