/*
 * Gallery element holding images grouped by chapter name. initialize rebuilds the section list
 * from the distinct chapter names, inflates a sectioned grid list with a non-selectable header,
 * and binds a SectionableAdapter that reads the shared imageList and sections. Tapping a cell
 * starts FullScreenGalleryActivity with the page id and the image's flat position. The inflated
 * layout then passes through DummyElement.initialize for its id and layout params. A separate
 * BaseAdapter lists every image with a "chapter/name" caption.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvafen.factbook.FullScreenGalleryActivity;
import com.elvafen.factbook.R;
import com.elvafen.factbook.util.Util;
import com.velosmobile.utils.SectionableAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class DummyGallery extends DummyElement {

	public DummyGallery() {
	}

	/**
	 * Static, so images can be built without a gallery instance and added later.
	 */
	public static class GalleryImage {
		private String chapterName;
		private String fullimage;
		private String thumb;
		private String name;

		public String getChapterName() {
			return chapterName;
		}

		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}

		public String getFullimage() {
			return fullimage;
		}

		public void setFullimage(String fullimage) {
			this.fullimage = fullimage;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	private LinkedList<GalleryImage> imageList = new LinkedList<DummyGallery.GalleryImage>();

	public LinkedList<GalleryImage> getImageList() {
		return this.imageList;
	}

	public void addImage(GalleryImage gi) {
		imageList.add(gi);
	}

	/**
	 * Chapter name is left unset by this overload.
	 */
	public void addImage(String FullImage, String thumb, String name) {
		GalleryImage image = new GalleryImage();
		image.setFullimage(FullImage);
		image.setThumb(thumb);
		image.setName(name);
		imageList.add(image);
	}

	/**
	 * Rebuilt on every initialize; the sectioned adapter reads it live, so it must be filled
	 * before the list asks for counts.
	 */
	private ArrayList<String> sections = new ArrayList<String>();

	@Override
	public View initialize(Context context, View view) {
		// one section per distinct chapter name, in order of first appearance
		sections.clear();
		// Chapters A, B, A yield sections [A, B].
		for (GalleryImage image : imageList) {
			if (!sections.contains(image.getChapterName())) {
				sections.add(image.getChapterName());
			}
		}

		// Inflated without a parent, so the root's XML layout params are dropped; the base
		// initialize supplies new ones.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = mInflater.inflate(R.layout.new_gallery_activity, null);

		ListView vListView = (ListView) layout.findViewById(R.id.sectionedGrid_list);
		ViewGroup vHeaderView = (ViewGroup) mInflater.inflate(R.layout.new_gallery_list_header, vListView, false);

		// Passing false makes the header unselectable. It is added before setAdapter, which older
		// platform versions require.
		vListView.addHeaderView(vHeaderView, null, false);

		vListView.setAdapter(new GalleryImageAdapter(context, mInflater, R.layout.new_gallery_row,
				R.id.new_gallery_header, R.id.new_gallery_header_text, R.id.new_gallery_item_holder, 1));
		vListView.setDividerHeight(0);

		// Id and layout params are applied to the freshly inflated layout.
		return super.initialize(context, layout);
	}

	/**
	 * Simple adapter over all images that recycles rows through a ViewHolder stored in the view
	 * tag.
	 */
	public class dummyGalleryAdapter extends BaseAdapter {

		Context context;

		public dummyGalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public GalleryImage getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryImage galleryImage = getItem(position);

			// ViewHolder is used for better listview performance
			if (convertView == null) {
				// Only fresh rows are inflated and tagged; recycled rows already carry their
				// holder.
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.gallery_item, parent, false);

				convertView.setTag(new ViewHolder((ImageView) convertView
						.findViewById(R.id.activity_overview_item_imageView), (TextView) convertView
						.findViewById(R.id.activity_overview_item_textView)));
			}

			ViewHolder views = (ViewHolder) convertView.getTag();

			// For example, chapter "Ch1" and name "cat" shows "Ch1/cat".
			views.tv.setText(galleryImage.getChapterName() + "/" + galleryImage.getName());
			// A failed load is only logged, so a recycled row keeps the bitmap of its previous
			// item.
			try {
				views.iv.setImageBitmap(Util.getBitmapFromLocation(galleryImage.getThumb(), context.getAssets()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			return convertView;
		}

		private class ViewHolder {
			public ImageView iv;
			public TextView tv;

			public ViewHolder(ImageView i, TextView t) {
				this.iv = i;
				this.tv = t;
			}
		}

	}

	/**
	 * Sectioned adapter whose positions index the flat imageList, with sections taken from the
	 * sections list.
	 */
	private class GalleryImageAdapter extends SectionableAdapter {

		private Context context;

		public GalleryImageAdapter(Context context, LayoutInflater inflater, int rowLayoutID, int headerID,
				int headerTextID, int itemHolderID, int resizeMode) {
			super(inflater, rowLayoutID, headerID, headerTextID, itemHolderID, resizeMode);
			this.context = context;
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		protected int getDataCount() {
			return imageList.size();
		}

		@Override
		protected int getSectionsCount() {
			return sections.size();
		}

		@Override
		protected int getCountInSection(int indexSection) {
			// Linear scan per call; for chapters [A, B, A], section 0 counts 2 and section 1
			// counts 1.
			int counter = 0;
			String section = sections.get(indexSection);
			for (GalleryImage image : imageList) {
				if (section.contentEquals(image.getChapterName())) {
					counter++;
				}
			}
			return counter;
		}

		/**
		 * Returns the index of the image's section, so for [A, B, A] position 2 gives 0; it
		 * returns -1 when the chapter is not in sections.
		 */
		@Override
		protected int getTypeFor(int position) {
			GalleryImage image = imageList.get(position);
			String chapterName = image.getChapterName();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contentEquals(chapterName)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		protected String getHeaderForSection(int position) {
			return sections.get(position);
		}

		@Override
		protected void bindView(View v, final int position) {
			// Position is final so the click listener below can capture it.
			GalleryImage galleryImage = (GalleryImage) getItem(position);
			ImageView imgContent = (ImageView) v.findViewById(R.id.activity_overview_item_imageView);
			try {
				imgContent.setImageBitmap(Util.getBitmapFromLocation(galleryImage.getThumb(), context.getAssets()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			TextView txtName = (TextView) v.findViewById(R.id.activity_overview_item_textView);
			txtName.setText(galleryImage.getName());


			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent(context, FullScreenGalleryActivity.class);

					// Requires setPage to have been called; the receiving activity gets the page
					// id and the flat image position.
					data.putExtra("GalleryPage", DummyGallery.this.getPage().getId());
					data.putExtra("GalleryPage_ImageID", position);
					context.startActivity(data);

				}
			});
		}

		private class ViewHolder {
			public ImageView iv;
			public TextView tv;

			public ViewHolder(ImageView i, TextView t) {
				this.iv = i;
				this.tv = t;
			}
		}

	}

}
