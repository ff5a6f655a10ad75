/*
 * Shows a frameless Holo dialog whose only content is a local HTML asset, rendered in a WebView
 * that is built in code and added to the inflated layout.
 */
package com.elvafen.factbook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvafen.factbook.R;

public class AboutDialogFragment extends SherlockDialogFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The two-argument inflate attaches the layout to container when container is non-null and
		// then returns container rather than the inflated root.
		final View vg = inflater.inflate(R.layout.about_dialog_fragment, container);
		
		
		RelativeLayout ll = (RelativeLayout) vg.findViewById(R.id.layout_main);
		// Both dimensions are MATCH_PARENT so the WebView fills layout_main.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		WebView wv = new WebView(getActivity());
		wv.loadUrl("file:///android_asset/about.html");
		ll.addView(wv,lp);
		return vg;
	}
	
	
	
}
