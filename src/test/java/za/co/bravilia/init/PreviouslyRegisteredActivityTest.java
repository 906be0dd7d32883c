/*
 * Exercises the launcher that every start passes through. On a new install with a camera, it
 * downloads all reference sets and waits for ID and cell; without a camera it disables the ID
 * path; for a registered user it goes straight home. The re-registration cases fill ID and cell,
 * press the button and follow the outcome: input errors, home when the cell matches, address
 * validation when it differs, or the server's refusals. Expected counts come from the backend's
 * own state, so they hold whatever data is served, and freshAccount adds accounts there first.
 */
package za.co.bravilia.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.bean.ProductBean;
import za.co.bravilia.service.PingService;
import za.co.bravilia.stub.Backend;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

/** The launcher: new install (J1), registered user (J2) and re-registration (J5). */
public class PreviouslyRegisteredActivityTest extends HostTest
{
	private PreviouslyRegisteredActivity launch()
	{
		// Every launch in these cases runs with phone-state permission granted, including the
		// second launch in the refusals case.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(PreviouslyRegisteredActivity.class).setup().get();
	}

	/** Fills ID and mobile, presses "previously registered" and returns the dialog message, if any. */
	private String submit(PreviouslyRegisteredActivity a, String id, String cell)
	{
		((EditText) a.findViewById(R.id.regUserIDnumEditText)).setText(id);
		((EditText) a.findViewById(R.id.regUserMobilenumEditText)).setText(cell);
		a.findViewById(R.id.previouslyRegisteredButton).performClick();
		// Returns the newest dialog even if an earlier press made it. Callers expecting a reply
		// from the server poll for a new one instead.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private String text(PreviouslyRegisteredActivity a, int id)
	{
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** How many items of the backend's reference set have key equal to value (key null: all). */
	private int count(String set, String key, String value) throws JSONException
	{
		// Counts within the named set's "items"; for example, count("prods", "catId", "3") counts
		// the products in category 3.
		JSONArray items = backend.state().getJSONObject("sets").getJSONObject(set).getJSONArray("items");
		int n = 0;
		for (int i = 0; i < items.length(); i++)
			if (key == null || items.getJSONObject(i).getString(key).equals(value))
				n++;
		return n;
	}

	/** Adds an account with a fresh ID to the backend, as reg leaves one, and returns it. */
	static JSONObject freshAccount(Backend backend, String cell, String active) throws JSONException
	{
		JSONArray accounts = backend.state().getJSONArray("accounts");
		int fsId = 0;
		// One above the highest fsId present, or 0 when there are no accounts; existing 0 and 4
		// give 5.
		for (int i = 0; i < accounts.length(); i++)
			fsId = Math.max(fsId, accounts.getJSONObject(i).getInt("fsId") + 1);
		JSONObject addr = new JSONObject().put("unitno", "").put("cpxnm", "").put("stno", "3").put("stnm", "Rose Lane")
				.put("sub", "Hatfield").put("city", "Pretoria").put("pcode", "0028");
		// tcAcc copies the backend's current "tc", and leads and reds start empty, as a finished
		// registration leaves them.
		JSONObject acc = new JSONObject().put("fsId", fsId).put("id", NewUserRegistrationActivityTest.freshId("770707")).put("cell", cell)
				.put("firstName", "Ayanda").put("lastName", "Mthembu").put("addr", addr).put("active", active).put("pok", "1")
				.put("taxNo", "").put("aplTax", true).put("pic", "x").put("tcAcc", backend.state().getString("tc"))
				.put("leads", new JSONArray()).put("reds", new JSONArray());
		// Appended to the array taken from state(); the submits that follow find the account
		// there.
		accounts.put(acc);
		return acc;
	}

	@Test
	public void newInstallDownloadsReferenceDataAndShowsRegistration() throws Exception
	{
		deviceHasCamera();
		PreviouslyRegisteredActivity a = launch();
		assertTrue(app.parameterTable.parameterRowExists());
		assertTrue(app.parameterTable.queryNewInstall());
		JSONObject sets = backend.state().getJSONObject("sets");
		assertEquals(sets.getJSONObject("cats").getString("id"), app.parameterTable.getCategoryId());
		String[] cats = app.categoryRecordTable.getCategories();
		// The eight fixed entries follow the downloaded categories, so the length is the set size
		// plus 8.
		assertEquals(count("cats", null, null) + 8, cats.length);
		assertTrue(Arrays.asList(cats).contains(sets.getJSONObject("cats").getJSONArray("items").getJSONObject(0).getString("catName")));
		ArrayList<ProductBean> prods = new ArrayList<ProductBean>();
		app.productRecordTable.getProducts("3", prods);
		assertEquals(count("prods", "catId", "3"), prods.size());
		assertEquals(count("nets", null, null), app.cellNetworkRecordTable.getCellNetworks().size());
		assertEquals(count("vcode", null, null), app.electricityCodeRecordTable.getMunicipalities().size());
		// Airtime vouchers are compared for network "2" only.
		assertEquals(count("airV", "networkId", "2"), app.airtimeVoucherRecordTable.getAirtimeVouchersAsPerNetwork("2").size());
		assertEquals(count("bank", null, null), app.bankTable.getBanks().size());
		assertEquals(sets.getJSONObject("msc").getJSONArray("items").getJSONObject(0).getString("utvurl"), app.parameterTable.getUtubeVideoId());
		// Ensures the backend served some products and categories, so the equalities above do not
		// pass on empty tables.
		assertTrue(prods.size() > 0 && cats.length > 8);
		assertTrue(a.findViewById(R.id.regUserIDnumEditText).isEnabled());
		assertTrue(a.findViewById(R.id.previouslyRegisteredButton).isEnabled());
		// With a camera there is no dialog, and both ID input and button stay enabled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newInstallWithoutCameraDisablesIdAndDownloadsNothing()
	{
		PreviouslyRegisteredActivity a = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.cameraError), shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.noCameraMsg), shadowOf(d).getMessage().toString());
		assertFalse(a.findViewById(R.id.regUserIDnumEditText).isEnabled());
		assertFalse(a.findViewById(R.id.previouslyRegisteredButton).isEnabled());
		assertTrue(a.findViewById(R.id.regUserMobilenumEditText).isEnabled());
		// Only the eight fixed entries and a category id of "-1": nothing was downloaded, and the
		// cell field alone stays usable.
		assertEquals(8, app.categoryRecordTable.getCategories().length);
		assertEquals("-1", app.parameterTable.getCategoryId());
		assertEquals(0, app.bankTable.getBanks().size());
	}

	@Test
	public void registeredUserStartsPingServiceAndOpensHome()
	{
		registered("101");
		PreviouslyRegisteredActivity a = launch();
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void reRegistrationInputChecks()
	{
		deviceHasCamera();
		PreviouslyRegisteredActivity a = launch();
		String msg = submit(a, "", "");
		// Each empty field gets its own bullet line.
		assertTrue(msg, msg.contains("- An ID Number.\n") && msg.contains("- Cell number.\n"));
		msg = submit(a, "8001015009088", "082 123 456");
		// A Luhn-failing ID gives the invalid-ID reason and is cleared; the nine digit cell fails
		// as well.
		assertTrue(msg, msg.contains("a valid SA ID Number. The one you entered is Invalid."));
		assertTrue(msg, msg.contains("- Valid 10 digit cell number."));
		assertEquals("", text(a, R.id.regUserIDnumEditText));
		msg = submit(a, "8001015009087", "0082 123 4567");
		// Eleven digits fail the cell check, while the valid ID adds no ID reason. With any input
		// error, nothing is started.
		assertTrue(msg, msg.contains("- Valid 10 digit cell number.") && !msg.contains("ID"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void reRegistrationSameCellActivatesAndOpensHome() throws Exception
	{
		deviceHasCamera();
		PreviouslyRegisteredActivity a = launch();
		JSONObject acc = freshAccount(backend, "0721110001", "1");
		// "+27 72 111 0001" normalises to 0721110001, the stored cell, so the account is taken
		// over directly.
		submit(a, acc.getString("id"), "+27 72 111 0001");
		waitFor(() -> a.isFinishing());
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(acc.getInt("fsId"), Integer.parseInt(app.parameterTable.getFsId()));
		assertFalse(app.parameterTable.queryNewInstall());
		assertTrue(app.parameterTable.isActive());
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reRegistrationOtherCellOpensValidationWithAddresses() throws Exception
	{
		deviceHasCamera();
		PreviouslyRegisteredActivity a = launch();
		JSONObject acc = freshAccount(backend, "0721110002", "1");
		submit(a, acc.getString("id"), "+27 (72) 111-0003");
		// The field is rewritten in normalised form before the request: +27 becomes 0, and
		// brackets, spaces and dashes are dropped.
		assertEquals("0721110003", text(a, R.id.regUserMobilenumEditText));
		waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ValidateRegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0721110003", next.getStringExtra("msisdn"));
		assertEquals(acc.getString("id"), next.getStringExtra("idnum"));
		HashMap<String, String> addrs = (HashMap<String, String>) next.getSerializableExtra("addressmap");
		// One entry per decoy plus the real address, keyed as "stno stnm, sub, city, pcode".
		assertEquals(backend.state().getJSONArray("decoys").length() + 1, addrs.size());
		assertTrue(addrs.keySet().toString(), addrs.containsKey("3 Rose Lane, Hatfield, Pretoria, 0028"));
		// The install stays new until the validation screen completes it.
		assertTrue(app.parameterTable.queryNewInstall());
	}

	@Test
	public void reRegistrationRefusals() throws Exception
	{
		deviceHasCamera();
		PreviouslyRegisteredActivity a = launch();
		// Unknown ID: the server's msg, and Yes goes on to new registration.
		submit(a, NewUserRegistrationActivityTest.freshId("990505"), "0821112222");
		// The refusal comes back from the server asynchronously, so this waits for its dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.noInfoTitle), shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("No registration was found for this ID number."));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes on the no-registration dialog finishes the launcher and opens new registration.
		waitFor(() -> a.isFinishing());
		assertEquals(NewUserRegistrationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Inactive account: fields cleared and its msg shown.
		PreviouslyRegisteredActivity b = launch();
		submit(b, freshAccount(backend, "0721110004", "0").getString("id"), "0721110004");
		// d from the first launch stays the latest dialog until b's refusal arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		assertEquals("This account is not active. Please contact us.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", text(b, R.id.regUserIDnumEditText));
		assertEquals("", text(b, R.id.regUserMobilenumEditText));
		// Neither refusal clears the new-install flag.
		assertTrue(app.parameterTable.queryNewInstall());
	}
}
