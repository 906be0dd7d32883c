/*
 * Hosts a WebView that loads the URL passed in the launching intent, takes the screen title from
 * the intent, and keeps link navigation inside the view. The client loads each clicked link in the
 * same WebView. When a page finishes, the client hides the progress view and shows the browser.
 * Back first steps through the WebView history. Once no history is left, the INIT value chooses
 * between opening the home activity and normal back handling. Saved state carries both the WebView
 * history and INIT across recreation.
 */
package za.co.bravilia.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import za.co.bravilia.R;

/**
 * Shows the page at the URL extra under the TITLE extra; with INIT yes, back opens the main page.
 */
public class WebViewActivity extends FragmentActivity {

	private WebView myWebView;
	private String init;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses the WebView found in onCreate, which Android runs before onRestoreInstanceState.
		myWebView.restoreState(savedInstanceState);
		init = savedInstanceState.getString("INIT");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		myWebView.saveState(outState);
		outState.putString("INIT", init);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)  {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivitylayout);

		//set up web browser
		myWebView = (WebView) findViewById(R.id.web_browser_id);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setJavaScriptEnabled(true);

		//create client class
		myWebView.setWebViewClient(new MyWebViewClient());

		// Default for the flag. With no extras the activity finishes anyway, so this matters only
		// if a later read leaves it unchanged.
		init = getString(R.string.no);

		Bundle extras = getIntent().getExtras();

		if (extras !=null)
		{
			//load the requested page
			setTitle(extras.getString("TITLE"));
			myWebView.loadUrl(extras.getString("URL"));
			// Null if the caller put no INIT extra; onBackPressed treats null like "no".
			init = extras.getString("INIT");
		}
		//get out
		else
			finish();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key is consumed while the page has history, so the INIT rule below applies only
		// after the history is used up.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) { 
			myWebView.goBack();
			return true;
		} 
		return super.onKeyDown(keyCode, event);    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override 
	public void onBackPressed() { 
		// Case-insensitive match against the yes string starts the home activity on top of this
		// one; this activity is not finished here.
		if (init!= null && init.equalsIgnoreCase(getString(R.string.yes)))
			//go straight to main page
			startActivity(new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class));

		else
			super.onBackPressed();
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true after loading the URL keeps every link inside this WebView instead of
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			// Runs on every finished page, including later navigations; after the first page these
			// calls find the views already set.
			WebViewActivity.this.findViewById(R.id.web_progress_id).setVisibility(View.GONE);
			super.onPageFinished(view, url);
			WebViewActivity.this.findViewById(R.id.web_browser_id).setVisibility(View.VISIBLE);
		}
	}
}
