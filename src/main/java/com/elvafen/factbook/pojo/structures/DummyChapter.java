/*
 * Holds a chapter's name, number, visibility, single-page flag, thumbnail path and first page. It
 * turns the thumbnail into a Bitmap once, on first request, and caches it. Visibility starts
 * false, and the string setter can only ever switch it on.
 */
package com.elvafen.factbook.pojo.structures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvafen.factbook.R;
import com.elvafen.factbook.util.Util;

import java.io.IOException;

public class DummyChapter {
	private String   name;
	private boolean  visibility = false,
					 singlePage;
	private int      chapterNum;
	private String  thumbnail;
	private Bitmap   bitmap;
	private DummyPage firstPage;

	/* Getters & Setters */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isVisibile() { return visibility; }
	public void setVisibility(boolean visibility) { this.visibility = visibility; }
	/**
	 * Only a case-insensitive "yes" changes the flag, and only to true. Any other string, null
	 * included, leaves the current value as it was.
	 */
	public void setVisibility(String visibility) {
		if("yes".equalsIgnoreCase(visibility)) { this.visibility = true; }
	}

	public DummyPage getFirstPage() { return firstPage; }
	public void setFirstPage(DummyPage firstPage) { this.firstPage = firstPage; }
	/**
	 * Callers can test this before getFirstPage to avoid handling a null page.
	 */
	public boolean hasFirstPage() { return firstPage != null; }

	public int getChapterNum() { return chapterNum; }
	public void setChapterNum(int chapterNum) { this.chapterNum = chapterNum; }

	/**
	 * The first call loads the thumbnail from assets and caches it. If that throws IOException,
	 * the placeholder drawable is decoded and cached instead, so later calls never retry the
	 * asset.
	 */
	public Bitmap getBitmap(Context context) {
		if(bitmap == null) {
			try {
				bitmap = Util.getBitmapFromLocation(getThumbnail(), context.getAssets());
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
			}
		}

		return bitmap;
	}

	public boolean isSinglePage() {
		return singlePage;
	}

	public void setSinglePage(boolean singlePage) {
		this.singlePage = singlePage;
	}
}
