/*
 * Image element that loads its bitmap from src through Util and the asset manager. It uses a
 * ScaleImageView for full-width elements and a plain ImageView otherwise, registers the bitmap
 * with its page, and then applies the base layout params.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvafen.factbook.CustomViews.ScaleImageView;
import com.elvafen.factbook.util.Util;

import java.io.IOException;

public class DummyImageView extends DummyElement{
	private String src;
	
	public String getSrc() {
		return src;
	}
	
	public void setSrc(String src){
		this.src = src;
	}

	@Override
	public View initialize(Context context, View view) {
		if (view == null) {
			// MATCH_PARENT width arises only from a "full" width string.
			if (getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
				view = new ScaleImageView(context);
			} else {
				view = new ImageView(context);
			}
		} else {
			view = (ImageView) view;
		}
		Bitmap bitmap;
		try {
			bitmap = Util.getBitmapFromLocation(this.getSrc(), context.getAssets());
			((ImageView)view).setImageBitmap(bitmap);
			((ImageView)view).setAdjustViewBounds(true);
			((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Reached only after a successful load; requires setPage to have been called.
			this.getPage().addBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs even when loading failed, so the view still gets its id and layout params.
		return super.initialize(context, view);	
	}

}
