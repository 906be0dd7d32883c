/*
 * Covers AcceptTandCActivity. Viewing opens WebViewActivity with the terms, and accepting sends
 * the stored T&C id to the backend. With id 3 the backend records the acceptance and the app goes
 * Home with the flag set. With id 2 it refuses, an error dialog shows, and nothing changes locally
 * or on the server. user102 prepares the same starting state for both tests.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.bravilia.HostTest;

/** J18: viewing and accepting the T&C. */
public class AcceptTandCActivityTest extends HostTest
{
	@Test
	public void viewAndAcceptCurrentTandC() throws Exception
	{
		JSONObject acc = user102("3");
		AcceptTandCActivity a = Robolectric.buildActivity(AcceptTandCActivity.class).setup().get();
		// The click handlers ignore their view argument here, so null is passed.
		a.onViewClick(null);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:5080/tac", web.getStringExtra("URL"));
		assertEquals("Terms and Conditions", web.getStringExtra("TITLE"));
		a.onAcceptClick(null);
		// Acceptance goes through the server off the main thread. peek waits without taking the
		// intent, so the next assert can still read it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.parameterTable.isAcceptTandCActive());
		// The server account now records the accepted id.
		assertEquals("3", acc.getString("tcAcc"));
	}

	@Test
	public void refusedAcceptanceShowsError() throws Exception
	{
		// The app still holds an older T&C id than the backend's current one.
		JSONObject acc = user102("2");
		AcceptTandCActivity a = Robolectric.buildActivity(AcceptTandCActivity.class).setup().get();
		a.onAcceptClick(null);
		// The refusal dialog only appears after the reply, so the test waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T and C acceptance response", shadowOf(d).getTitle().toString());
		assertEquals("Your submission was unsuccessful", shadowOf(d).getMessage().toString());
		assertFalse(app.parameterTable.isAcceptTandCActive());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("2", acc.getString("tcAcc"));
	}

	/** Seed account 102, which accepted T&C 2, registered here with the T&C id a ping stored. */
	private JSONObject user102(String tcId) throws Exception
	{
		// This takes the second seed account and resets its tcAcc to 2, so each test starts from
		// the same accepted id whatever order the tests run in.
		JSONObject acc = backend.state().getJSONArray("accounts").getJSONObject(1).put("tcAcc", "2");
		registered("102");
		app.parameterTable.updateTandCId(tcId);
		// The local acceptance flag is cleared, so only a successful accept can set it again.
		app.parameterTable.activateTandCaccept(false);
		return acc;
	}
}
