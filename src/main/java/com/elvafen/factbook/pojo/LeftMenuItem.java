/*
 * Plain holder pairing a menu label with its icon drawable.
 */
package com.elvafen.factbook.pojo;

import android.graphics.drawable.Drawable;

public class LeftMenuItem {

	public String text;
	public Drawable drawable;
	
	public LeftMenuItem(String text, Drawable drawable){
		this.text = text;
		this.drawable = drawable;
	}
}
