/*
 * Horizontal line element with a style and a colour, defaulting to solid black. initialize may
 * force the colour to white, creates a HorizontalLineView from this model when no view is given,
 * then applies the base layout params.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.elvafen.factbook.CustomViews.HorizontalLineView;
import com.elvafen.factbook.util.Util;

public class DummyHorizontalLine extends DummyElement {
	private HorizontalLineType type = HorizontalLineType.solid;
	private int color = Color.BLACK;

	public enum HorizontalLineType {
		solid, dotted, dashed
	}

	public HorizontalLineType getType() {
		return type;
	}

	/**
	 * Must match an enum name exactly, or valueOf throws IllegalArgumentException; null keeps the
	 * current type.
	 */
	public void setType(String type) {
		if (type != null) {
			this.type = HorizontalLineType.valueOf(type);
		}
	}

	public void setType(HorizontalLineType type) {
		this.type = type;
	}

	public int getColor() {
		return color;
	}

	public void setColor(String color) {
		if (color != null) {
			this.color = Util.hex2Rgb(color);
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public View initialize(Context context, View view) {
		SharedPreferences settings = context.getSharedPreferences(
				"Protobook_Preferences", Context.MODE_PRIVATE);
		// Overwrites the model's colour itself, before the view reads it, whenever the layout is
		// an extended one and the preference is on.
		if(this.getLayout().isExtLayout()&&settings.getBoolean("invertTwoColumnColors", false)){
			this.setColor(Color.WHITE);
		}
		// The new view receives this model, so the colour chosen above is already in place.
		if(view == null){
			view = new HorizontalLineView(context, this);
		} else {
			view = (HorizontalLineView) view;
		}
		return super.initialize(context, view);
	}
}
