/*
 * Base model for a page element. It holds an id, a size, margins, a background colour and
 * RelativeLayout constraints, most of them parsed from strings, plus back-references to its page
 * and layout. initialize turns these into RelativeLayout.LayoutParams on a view, converting dp to
 * pixels; for fixed layouts it also scales by modifiers stored in shared preferences. Subclasses
 * create their specific view and then call super.initialize. The layout must be set before
 * initialize runs, because initialize reads its type.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvafen.factbook.interfaces.Initializeable;
import com.elvafen.factbook.pojo.helpers.Constraint;
import com.elvafen.factbook.pojo.structures.DummyLayout;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.util.Util;

import java.util.LinkedList;

public class DummyElement implements Initializeable {
	private int id;
	private int width;
	private int height;
	private LinkedList<Constraint> constraints = new LinkedList<Constraint>();
	private int backgroundColor = 0;
	public Margin margin = new Margin();

	public int getId() {
		return id;
	}

	/**
	 * A null id becomes 1000, and a non-numeric string throws NumberFormatException.
	 */
	public void setId(String id) {
		if (id == null) {
			this.id = 1000;
		} else {
			this.id = Integer.parseInt(id);
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Null gives WRAP_CONTENT and "full" in any case gives MATCH_PARENT, both negative sentinels;
	 * any other value is parsed as a dp count.
	 */
	public void setWidth(String width) {
		if (width == null) {
			this.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else if ("full".equalsIgnoreCase(width)) {
			this.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			this.width = Integer.parseInt(width);
		}
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Unlike width, there is no "full" keyword here; only null maps to WRAP_CONTENT.
	 */
	public void setHeight(String height) {
		if (height == null) {
			this.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			this.height = Integer.parseInt(height);
		}
	}

	public LinkedList<Constraint> getConstraints() {
		return constraints;
	}

	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
	}

	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = Util.hex2Rgb(backgroundColor);
	}

	public DummyElement() {

	}

	/**
	 * Inner, non-static class; each setter ignores null, so an unspecified side keeps its current
	 * value, which starts at 0.
	 */
	public class Margin {
		int top;
		int left;
		int right;
		int bottom;

		public Margin(){}
		
		/**
		 * Arguments run top, right, bottom, left, in clockwise order from the top.
		 */
		public Margin(String Top, String Right, String Bottom, String Left) {
			setTop(Top);
			setRight(Right);
			setBottom(Bottom);
			setLeft(Left);
		}

		public int getTop() {
			return top;
		}

		public void setTop(String top) {
			if (top != null) {
				this.top = Integer.parseInt(top);
			}
		}

		public int getLeft() {
			return left;
		}

		public void setLeft(String left) {
			if (left != null) {
				this.left = Integer.parseInt(left);
			}
		}

		public int getRight() {
			return right;
		}

		public void setRight(String right) {
			if (right != null) {
				this.right = Integer.parseInt(right);
			}
		}

		public int getBottom() {
			return bottom;
		}

		public void setBottom(String bottom) {
			if (bottom != null) {
				this.bottom = Integer.parseInt(bottom);
			}
		}
	}

	private DummyPage page;
	private DummyLayout layout;

	public DummyPage getPage() {
		return page;
	}

	public void setPage(DummyPage page) {
		this.page = page;
	}

	public DummyLayout getLayout() {
		return layout;
	}

	public void setLayout(DummyLayout layout) {
		this.layout = layout;
	}

	/**
	 * Precondition: setLayout has been called, since getLayout().getType() is dereferenced.
	 */
	@Override
	public View initialize(Context context, View view) {
		SharedPreferences settings = context.getSharedPreferences(
				"Protobook_Preferences", Context.MODE_PRIVATE);
		// Non-fixed layouts keep a factor of 1, so sizes are plain dp.
		float modifierY = 1;
		float modifierX = 1;

		// fixed layouts are scaled by the stored screen modifiers
		if (getLayout().getType() == DummyLayout.LayoutType.fixed) {
			
			modifierY = settings.getFloat("modifierY", 1);
			modifierX = settings.getFloat("modifierX", 1);
		}

		// The id must be on the view so that siblings' constraints, which reference this element's
		// id, can resolve against it.
		view.setId(getId());

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Negative sizes are the WRAP_CONTENT or MATCH_PARENT sentinels and pass through unscaled.
		// Positive sizes are multiplied by the modifier and then converted from dp to pixels; for
		// example, width 100 with modifierX 1.5 at density 2 gives 300 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getWidth() < 0 ? getWidth() : (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, getWidth() * modifierX,
						dm),
				getHeight() < 0 ? getHeight()
						: (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, getHeight()
										* modifierY, dm));

		for (Constraint constraint : getConstraints()) {
			// With no anchor element the rule is a verb-only rule such as one relative to the
			// parent; otherwise it is anchored to the referenced element's id.
			if (constraint.getRelativeTo() == null) {
				lp.addRule(constraint.getRelativeAttrib());
			} else {
				lp.addRule(constraint.getRelativeAttrib(), constraint
						.getRelativeTo().getId());
			}
		}

		// setMargins takes left, top, right, bottom; horizontal margins scale by modifierX and
		// vertical ones by modifierY.
		lp.setMargins((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, getMargin().getLeft()
						* modifierX, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						getMargin().getTop() * modifierY, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						getMargin().getRight() * modifierX, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						getMargin().getBottom() * modifierY, dm));

		view.setLayoutParams(lp);

		return view;
	}

}
