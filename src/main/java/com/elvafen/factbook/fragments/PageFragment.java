/*
 * Shows one page of the book in the reader's pager. getInstance stores the page number in the
 * arguments. onCreateView fetches that page from ProtoBook, inflates its template's layout and
 * lets the page render into it, and onDestroyView destroys the page again. The host activity must
 * be MainActivity, because its pager tells whether this page is the current one.
 */
package com.elvafen.factbook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvafen.factbook.MainActivity;
import com.elvafen.factbook.interfaces.Startable;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

import javax.security.auth.DestroyFailedException;

/**
 * One page of the book: page N is rendered into its template's layout, and destroyed with its
 * view.
 */
public class PageFragment extends SherlockFragment {
    private static final String PAGE_NUM = "PAGE_NUM";
    private DummyPage page;

    public static PageFragment getInstance(int position) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUM, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The number indexes ProtoBook's chapter pages, and the page object is the book's own, so
        // rendering and destroying act on it.
        page = ProtoBook.getInstance(getActivity().getApplicationContext()).getPages().get(getArguments().getInt(PAGE_NUM));
        ViewGroup rootView = (ViewGroup) inflater.inflate(page.getType().id, container, false);
        page.renderTo(getActivity(), rootView);
        // The page the reader opens on is selected before its views exist: start it now, as the pager does.
        if (((MainActivity) getActivity()).getPager().getCurrentItem() == getArguments().getInt(PAGE_NUM))
            for (DummyElement el : page.getMainContent().content)
                if (el instanceof Startable)
                    ((Startable) el).Start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Runs for every destroyed view, releasing what the page holds, such as bitmaps
            // registered through Util; a later onCreateView renders the same page again, and a
            // failure here is only logged.
            page.destroy();
        } catch (DestroyFailedException e) {
            e.printStackTrace();
        }
    }
}
