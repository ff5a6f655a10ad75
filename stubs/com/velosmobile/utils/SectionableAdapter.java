/*
 * Stand-in, written for this project from its one caller (DummyGallery): the sectioned grid adapter
 * of an outside library that no registry serves. Each list row is a row layout with a header,
 * shown on a section's first row, and an item holder whose children take one data item each.
 */
package com.velosmobile.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SectionableAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutID, headerID, headerTextID, itemHolderID;
    /** Items a row, read from the row layout's item holder. */
    private int columns;
    /** The rows, built by getCount: each is its section and the data positions it shows. */
    private final ArrayList<Row> rows = new ArrayList<Row>();

    private static class Row {
        final int section;
        final boolean firstInSection;
        final ArrayList<Integer> positions = new ArrayList<Integer>();

        Row(int section, boolean firstInSection) {
            this.section = section;
            this.firstInSection = firstInSection;
        }
    }

    /**
     * resizeMode is taken for the library's signature; the items share a row's width evenly
     * through the row layout.
     */
    public SectionableAdapter(LayoutInflater inflater, int rowLayoutID, int headerID, int headerTextID,
                              int itemHolderID, int resizeMode) {
        this.inflater = inflater;
        this.rowLayoutID = rowLayoutID;
        this.headerID = headerID;
        this.headerTextID = headerTextID;
        this.itemHolderID = itemHolderID;
    }

    protected abstract int getDataCount();

    protected abstract int getSectionsCount();

    protected abstract int getCountInSection(int index);

    /** The section of the data item at this position. */
    protected abstract int getTypeFor(int position);

    protected abstract String getHeaderForSection(int section);

    /** Shows the data item at position in v, a child of a row's item holder. */
    protected abstract void bindView(View v, int position);

    @Override
    public int getCount() {
        rows.clear();
        if (columns == 0) {
            ViewGroup holder = (ViewGroup) inflater.inflate(rowLayoutID, null).findViewById(itemHolderID);
            columns = holder.getChildCount();
        }
        for (int section = 0; section < getSectionsCount(); section++) {
            int rowCount = (getCountInSection(section) + columns - 1) / columns;
            int first = rows.size();
            for (int i = 0; i < rowCount; i++)
                rows.add(new Row(section, i == 0));
            // the section's items in data order, filling its rows
            int next = first;
            for (int position = 0; position < getDataCount(); position++) {
                if (getTypeFor(position) != section)
                    continue;
                if (rows.get(next).positions.size() == columns)
                    next++;
                rows.get(next).positions.add(position);
            }
        }
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutID, parent, false);
        Row r = rows.get(position);
        View header = row.findViewById(headerID);
        header.setVisibility(r.firstInSection ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(headerTextID)).setText(getHeaderForSection(r.section));
        ViewGroup holder = (ViewGroup) row.findViewById(itemHolderID);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View item = holder.getChildAt(i);
            if (i < r.positions.size()) {
                item.setVisibility(View.VISIBLE);
                bindView(item, r.positions.get(i));
            } else {
                item.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
