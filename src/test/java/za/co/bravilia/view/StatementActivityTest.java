/*
 * Checks the statement screen against figures the backend computes from seed account 101, and the
 * error dialog shown when the download fails. The limits are downloaded into the app before the
 * screen is built, since the "Max" captions come from them. The second test takes the shared HTTP
 * server's handler away for the length of the screen's download and puts it back afterwards.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.io.task.LimitsDownloadThread;
import za.co.bravilia.stub.Backend;

/** J14: the statement screen against the backend, and a download that fails. */
public class StatementActivityTest extends HostTest
{
	@Test
	public void showsStatementWithLimits() throws Exception
	{
		registered("101");
		// Limits as downloaded, with a transfer count that differs from the withdrawal count.
		JSONObject lim = backend.state().getJSONObject("sets").getJSONObject("lim").getJSONArray("items").getJSONObject(0);
		String maxNumCX = lim.getString("maxNumCX");
		lim.put("maxNumCX", "3");
		try
		{
			// Joining the thread makes the downloaded limits available before the activity is
			// built. The finally block puts the seed value back even if the download throws, so
			// later tests see the backend unchanged while the app keeps the 3 it downloaded.
			LimitsDownloadThread limits = new LimitsDownloadThread(app);
			limits.start();
			limits.join();
		}
		finally
		{
			lim.put("maxNumCX", maxNumCX);
		}
		Activity a = Robolectric.buildActivity(StatementActivity.class).setup().get();
		TextView balance = a.findViewById(R.id.currentBalTextViewValue);
		// The balance is earnings less every redemption with its fee: 17.50 + 160.00 − 29.00 −
		// 25.00 = 123.50. The lead total of 177.50 is quotes plus sales.
		waitFor(() -> balance.length() > 0);
		// Seed account 101: quotes R17.50, sales R160.00, airtime R29.00, e-wallet R25.00 with fee.
		assertEquals("R123.50", balance.getText().toString());
		assertEquals("R177.50", text(a, R.id.totalLeadTextViewValue));
		assertEquals("R17.50", text(a, R.id.totalQuoteTextViewValue));
		assertEquals("R160.00", text(a, R.id.totalSaleTextViewValue));
		assertEquals("R29.00", text(a, R.id.totalAirtimeTextViewValue));
		assertEquals("R0.00", text(a, R.id.totalElectricityTextViewValue));
		assertEquals("R25.00", text(a, R.id.totalCashWDTextViewValue));
		assertEquals("R0.00", text(a, R.id.totalCashXFRTextViewValue));
		// The backend counts only this month's e-wallet redemptions, while the R25.00 total covers
		// all dates. So "0" here means the seed withdrawal is dated in an earlier month.
		assertEquals("0", text(a, R.id.totalCashWDThisMonthTextViewValue));
		assertEquals("(Max 4)", text(a, R.id.totalCashWDAllowedTextView));
		assertEquals("(Max 3)", text(a, R.id.totalCashXFRAllowedTextView));
	}

	@Test
	public void failedDownloadShowsStatementError() throws Exception
	{
		registered("101");
		// The server answers nothing (404) while the statement downloads.
		HttpServer server = (HttpServer) System.getProperties().get(Backend.class.getName());
		// This is the server Backend.start stores in the system properties under its class name.
		// Removing its only context leaves no handler for any path.
		server.removeContext("/");
		Activity a;
		try
		{
			a = Robolectric.buildActivity(StatementActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		finally
		{
			// Putting the handler back in finally restores the server for later tests, even when
			// waiting for the dialog fails.
			server.createContext("/", backend);
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Statement Error", shadowOf(d).getTitle().toString());
		assertEquals("Your statement could not be downloaded. Please try again later.", shadowOf(d).getMessage().toString());
		assertEquals("", text(a, R.id.currentBalTextViewValue));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click queued on the main thread before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
