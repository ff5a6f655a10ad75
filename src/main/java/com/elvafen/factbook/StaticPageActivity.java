package com.elvafen.factbook;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

import javax.security.auth.DestroyFailedException;

/**
 * Activity to show Pages outside a BookView.
 * This includes GlossaryPageElements, which just render the info of a glossary element without a proper book.
 * Also this includes Elements, which are outside a Book, like the Menu.
 */
public class StaticPageActivity extends SherlockActivity implements View.OnClickListener {

	private ProtoBook mProtoBook;
	private DummyPage page;
	ImageView closeButton;
	
	private ViewGroup rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_single_activity);
		mProtoBook = ProtoBook.getInstance(getApplicationContext());
		
        // Callers must pass the page ID under "CURRENT_PAGE"; started without any extras,
        // getExtras() returns null and this line throws.
        String pageID = this.getIntent().getExtras().getString("CURRENT_PAGE");
        Log.d("PROTOBOOK","PageID: "+pageID);
        page = mProtoBook.getPage(pageID);
		
		// Rendering into the decor view places the page over the whole window rather than inside
		// the content layout.
		rootView =(ViewGroup) this.getWindow().getDecorView();
		page.renderTo(this, rootView);
		
		closeButton = (ImageView)findViewById(R.id.activity_overview_button_close);
		closeButton.setOnClickListener(this);
	}

	/**
	 * OnClick function to finish this activity, if the Close button was clicked.
	 */
	@Override
	public void onClick(View v) {
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The page is released together with the activity; a failure here is only logged and
			// does not stop the shutdown.
			page.destroy();
		} catch (DestroyFailedException e) {
			e.printStackTrace();
		}
	}

}
