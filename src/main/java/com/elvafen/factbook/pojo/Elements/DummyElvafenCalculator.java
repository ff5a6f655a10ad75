/*
 * Replaces any view passed in with a freshly inflated calculator dialog layout, then returns
 * whatever the base element's initialize makes of that view.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elvafen.factbook.R;

public class DummyElvafenCalculator extends DummyElement {
    @Override
    public View initialize(Context context, View v) {
        LayoutInflater itsLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = itsLayoutInflater.inflate(R.layout.calculator_dialog_fragment, null);
        return super.initialize(context, v);
    }
}
