/*
 * Shows the images of one book page full screen in a swipeable pager, with a caption and buttons
 * to save the current image or close. onCreate reads the page id and the starting image index from
 * the intent and looks the page up in the shared ProtoBook. It then builds a GalleryPagerAdapter
 * from that page's main content and starts the pager at that index. The adapter's image list is
 * the one source for the pager, the caption and the save button. The caption is set once at start
 * and again by the page-change listener on every selection.
 */
package com.elvafen.factbook;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.elvafen.factbook.CustomViews.FullScreenGalleryViewPager;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummyGallery;
import com.elvafen.factbook.pojo.Elements.DummyImageView;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;
import com.elvafen.factbook.util.Util;

import java.io.IOException;
import java.util.LinkedList;

import uk.co.senab.photoview.PhotoView;

public class FullScreenGalleryActivity extends SherlockActivity implements View.OnClickListener {
    private String TAG = FullScreenGalleryActivity.class.getSimpleName();
    private FullScreenGalleryViewPager mViewPager;
    private GalleryPagerAdapter galleryAdapter;

    // The image ID the user currently wants to view.
    private int imageID;

    private DummyPage mPage ;
    private ProtoBook mProtoBook;

    /**
     * Displays the name of the image currently viewed.
     */
    private TextView displayText;

    /**
     * If either extra is missing, the activity finishes and returns before any view is wired, so
     * none of the later setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProtoBook = ProtoBook.getInstance(this);
        setContentView(R.layout.gallery_fullscreen);
        mViewPager = (FullScreenGalleryViewPager) findViewById(R.id.fullScreenGalleryViewPager);

        // Retrieve the wanted page and image (from intent extras).
        // The page is needed to find all other images too.
        if (getIntent().hasExtra("GalleryPage") &&
                getIntent().hasExtra("GalleryPage_ImageID")) {
            String id = getIntent().getExtras().getString("GalleryPage");
            imageID = getIntent().getExtras().getInt("GalleryPage_ImageID");
            mPage = mProtoBook.getPage(id);
        }
        else {
            Log.e(TAG, "Could not find the intent extra !?!?!?");
            this.finish();
            return;
        }


        // Find all images of the page and add them to the viewPager.
        galleryAdapter = new GalleryPagerAdapter(mPage, this.getApplicationContext().getAssets());
        mViewPager.setAdapter(galleryAdapter);
        mViewPager.setCurrentItem(imageID);


        mViewPager.setOnPageChangeListener(new mOnPageChangeListener());

        findViewById(R.id.activity_gallery_button_close).setOnClickListener(this);
        findViewById(R.id.activity_gallery_button_save).setOnClickListener(this);

        displayText = (TextView) findViewById(R.id.activity_gallery_imageName);
        // getItem reads straight from the list, so imageID must be a valid index (0 to count-1),
        // or this line throws.
        displayText.setText(galleryAdapter.getItem(imageID).getName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_gallery_button_save:
                // The image to save is whichever one the pager is showing now, not the one the
                // activity was opened with.
                DummyGallery.GalleryImage image = galleryAdapter.getItem(mViewPager.getCurrentItem());
                try {
                    // The bitmap is loaded again from its asset location and written to the
                    // device's media store under the image's name, with an empty description.
                    MediaStore.Images.Media.insertImage(this.getContentResolver(),
                            Util.getBitmapFromLocation(image.getFullimage(), this.getAssets()),
                            image.getName(), "");
                    Toast.makeText(this, "Image saved to gallery.", 2000).show();
                } catch (IOException e) {
                    // On a load failure the stack trace is printed and no toast is shown, so the
                    // user gets no message.
                    e.printStackTrace();
                }
                break;
            case R.id.activity_gallery_button_close:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Static adapter that turns a page's content elements into an ordered list of GalleryImage
     * entries, which it then loads and shows as PhotoViews.
     */
    static class GalleryPagerAdapter extends PagerAdapter {
        private DummyPage mDummyPage;
        /**
         * Backing list for the pager; its size is the page count and its indices match pager
         * positions.
         */
        private LinkedList<DummyGallery.GalleryImage> mImages = new LinkedList<>();

        private AssetManager mAssetManager;

        public GalleryPagerAdapter(DummyPage mPage, AssetManager assetManager) {
            mDummyPage = mPage;
            mAssetManager = assetManager;


            // Walks the page's main content in order. Each DummyImageView adds one entry, using
            // its src as the full image and its page's id as the name. A DummyGallery element does
            // not append: its own image list becomes the adapter's list, in place of the list
            // built so far.
            for (DummyElement de : mPage.getMainContent().content) {
                if (de instanceof DummyImageView) {
                    DummyImageView di = (DummyImageView) de;
                    DummyGallery.GalleryImage galleryImage = new DummyGallery.GalleryImage();
                    galleryImage.setFullimage(di.getSrc());
                    galleryImage.setName(di.getPage().getId());
                    mImages.add(galleryImage);
                } else if (de instanceof DummyGallery) {
                    mImages = ((DummyGallery) de).getImageList();
                }
            }
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        public DummyGallery.GalleryImage getItem(int position){
            return mImages.get(position);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A PhotoView is created for each position when the pager asks for it, and the bitmap
            // is decoded from assets at that moment rather than cached.
            PhotoView photoView = new PhotoView(container.getContext());
            Bitmap image = null;
            try {
                image = Util.getBitmapFromLocation(mImages.get(position).getFullimage(), this.mAssetManager);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If decoding threw, image is still null here, so the view is added with no loaded
            // picture.
            photoView.setImageBitmap(image);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, FullScreenGalleryViewPager.LayoutParams.MATCH_PARENT,
                    FullScreenGalleryViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the view itself, so it can be cast back
            // and removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem returning the view as its key object.
            return view == object;
        }
    }

    /**
     * Only onPageSelected does any work; it keeps the caption in step with the image currently
     * shown.
     */
    private class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            DummyGallery.GalleryImage currentImage = galleryAdapter.getItem(mViewPager.getCurrentItem());
            displayText.setText(currentImage.getName());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
