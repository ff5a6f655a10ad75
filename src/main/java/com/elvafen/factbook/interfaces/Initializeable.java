/*
 * Lets a model element set up a view and return it.
 */
package com.elvafen.factbook.interfaces;

import android.content.Context;
import android.view.View;

public interface Initializeable{
	public View initialize(Context context, View view);
}
