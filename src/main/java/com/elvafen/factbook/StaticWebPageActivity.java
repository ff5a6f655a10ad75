package com.elvafen.factbook;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

/**
 * Activity to show HTML Files as Webpage.
 */
public class StaticWebPageActivity extends SherlockActivity implements View.OnClickListener {

	ImageView closeButton;
	private ProgressDialog loadProgress;
	
	private ViewGroup rootView;
	
	private ProtoBook mProtoBook;
	private DummyPage page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_single_web_activity);

        String asset = this.getIntent().getExtras().getString("asset");
        
        WebView webContent = (WebView) findViewById(R.id.web_content);
        
        webContent.setWebChromeClient(new MyWebChromeClient());
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to another app.
        webContent.setWebViewClient(new WebViewClient());
        
        loadProgress = new ProgressDialog(StaticWebPageActivity.this);
        loadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadProgress.setMessage("Bitte warten...");
        loadProgress.setIndeterminate(true);
        // The dialog cannot be cancelled by the user; only page progress reaching 100 dismisses
        // it.
        loadProgress.setCancelable(false);
        
        // Shown before loadUrl so the first progress callbacks already find it showing.
        loadProgress.show();
        
        webContent.loadUrl("file:///android_asset/" + asset);

		closeButton = (ImageView)findViewById(R.id.activity_overview_button_close);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Onclick function to finish this activity, if the Close button was clicked.
	 */
	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// A page that never reached full progress still has its dialog showing.
		if (loadProgress != null)
			loadProgress.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Private class, which is an inner class of this StaticWebPageActivity. It takes care of the onProgressChange event
	 * in the WebView and sets the progress of the initial ProgressDialog.
	 */
	protected class MyWebChromeClient extends WebChromeClient {		
	    @Override
	    public void onProgressChanged(WebView view, int newProgress)
	    {
	      super.onProgressChanged(view, newProgress);

	      if (loadProgress != null && loadProgress.isShowing())
	      {
	        loadProgress.setProgress(newProgress);
	        if (newProgress >= 100)
	        {
	          loadProgress.dismiss();
	          // Nulled after dismissal, so later progress callbacks, including further 100 reports
	          // or new loads, leave the dialog alone.
	          loadProgress = null;
	        }
	      }
	    }
	  }
	
}
