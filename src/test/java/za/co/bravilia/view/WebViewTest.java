/*
 * Opens the web page screen with a title, a URL and an INIT flag as intent extras, then checks the
 * loaded page, the title and where Back leads. With INIT "Yes", Back starts Home. With "No", it
 * only finishes the screen.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J21: a web page with its title; back goes Home only when INIT is yes. */
public class WebViewTest extends HostTest
{
	private Activity open(String init)
	{
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("TITLE", "Frequently Asked Questions")
				.putExtra("URL", app.getString(R.string.faqURL)).putExtra("INIT", init);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	/**
	 * One test runs both Back cases, each on its own activity instance. The response-code loop
	 * fails early if either page is not served.
	 */
	@Test
	public void loadsThePageAndBackOpensHome() throws Exception
	{
		// The WebView has no default port: the page URLs themselves reach the backend.
		for (int url : new int[] {R.string.faqURL, R.string.tacURL})
			assertEquals(200, ((HttpURLConnection) new URL(app.getString(url)).openConnection()).getResponseCode());
		Activity page = open("Yes");
		assertEquals("Frequently Asked Questions", page.getTitle().toString());
		// The WebView shadow records the last URL passed to it instead of rendering it, so this
		// shows which address the screen asked for.
		assertEquals("http://localhost:5080/faq", shadowOf((WebView) page.findViewById(R.id.web_browser_id)).getLastLoadedUrl());
		page.onBackPressed();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page = open("No");
		page.onBackPressed();
		// With INIT "No", Back starts nothing and only finishes the screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}
}
