/*
 * Shows a dialog holding a NumberPicker over the page indexes of the ProtoBook singleton. Each
 * value change immediately moves the host MainActivity's pager to the picked index, so scrolling
 * through the picker flips pages live rather than on confirmation. The host activity must be a
 * MainActivity for the cast in the listener to succeed.
 */
package com.elvafen.factbook.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvafen.factbook.MainActivity;
import com.elvafen.factbook.R;
import com.elvafen.factbook.singleton.ProtoBook;

@SuppressLint("NewApi")
public class JumpToPageFragment extends SherlockDialogFragment implements
		NumberPicker.OnValueChangeListener {

	/**
	 * Taken from the singleton when the fragment is constructed.
	 */
	private ProtoBook mProtoBook = ProtoBook.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.dialog_jumptopage_layout, container, false);

		// These centring rules only take effect if the inflated root is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		NumberPicker p = new NumberPicker(getActivity());
		// The minimum stays at the default of 0, so picker values map one-to-one onto pager
		// indexes; with 10 pages the range is 0..9.
		p.setMaxValue(mProtoBook.getPages().size()-1);
		rootView.addView(p, lp);
		p.setOnValueChangedListener(JumpToPageFragment.this);

		return rootView;

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Throws ClassCastException if hosted by any other activity.
		MainActivity mA = (MainActivity) getActivity();
		mA.getPager().setCurrentItem(newVal);
		
	}

}
