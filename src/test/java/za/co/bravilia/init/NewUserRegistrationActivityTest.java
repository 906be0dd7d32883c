/*
 * Drives the registration screen as a user would: typing fields, clicking boxes and feeding back
 * the camera's reply, then pressing Create and inspecting the dialog or navigation that follows.
 * Before each build, open seeds the parameter row, grants phone-state permission and marks a
 * camera. Fresh Luhn-valid IDs keep runs from colliding with accounts already in the backend's
 * state; the refusal case deliberately reuses a known ID. create is the single submit step, and
 * entryError adds the checks every rejected submission must meet.
 */
package za.co.bravilia.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lormedex.util.Luhn;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

/** New user registration (J4): entry checks, age, passport fields, the reg post and its refusal. */
public class NewUserRegistrationActivityTest extends HostTest
{
	/**
	 * Rebuilt by open before every test, so no screen state carries across tests.
	 */
	private NewUserRegistrationActivity a;

	@Before
	public void open()
	{
		deviceHasCamera();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Seeded before the build, so the screen finds the parameter row a launcher start would
		// have left.
		app.parameterTable.initParamRow();
		a = Robolectric.buildActivity(NewUserRegistrationActivity.class).setup().get();
	}

	/** A valid SA ID not yet known to the backend, born on yymmdd. */
	static String freshId(String yymmdd)
	{
		// Built from the birth date, a random zero-padded four digit run and "08", leaving the
		// last digit for the check. For example, 850505, 0042 and 08 form a 12 digit base.
		String base = yymmdd + String.format("%04d", new Random().nextInt(10000)) + "08";
		// Exactly one digit from 0 to 9 satisfies Luhn for any base, so this loop always returns
		// within ten tries.
		for (int c = 0; ; c++)
			if (Luhn.isValid_LuhnCheck(base + c))
				return base + c;
	}

	private void set(int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private String text(int id)
	{
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills every required field with valid values, ticks the box that lets a tax number be
	 * registered, and answers the camera. T&C stays unticked, because create ticks it.
	 */
	private void fill(String id) throws Exception
	{
		set(R.id.newUserFirstNameEditText, "Nomsa");
		set(R.id.newUserLastNameEditText, "Zulu");
		set(R.id.newUserStreetNumberEditText, "9");
		set(R.id.newUserStreetNameEditText, "Loop Street");
		set(R.id.newUserSuburbNameEditText, "Gardens");
		set(R.id.newUserCityNameEditText, "Cape Town");
		set(R.id.newUserPostalCodeEditText, "8001");
		set(R.id.newUserCellEditText, "076 123 4567");
		set(R.id.newUserIDEditText, id);
		set(R.id.newUserIDEditText2, id);
		a.findViewById(R.id.checkboxTaxNoReg).performClick();
		// The camera's part: a JPEG in the file the app asked for, then the result.
		a.findViewById(R.id.newUserPhotoButton).performClick();
		// The photo button must start an image capture whose output URI lies in the app's external
		// files dir; cameraResult receives that intent to answer it.
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath(), out.getPath().startsWith(a.getExternalFilesDir(null).getPath()));
		cameraResult(a, cam.intent);
		// Discards a pending started intent, so the later getNextStartedActivity check reads what
		// Create starts.
		shadowOf(a).getNextStartedActivity();
	}

	/** Ticks T&C, presses Create and returns the dialog then shown. */
	private AlertDialog create() throws Exception
	{
		// Remembered so that a dialog from an earlier press is not mistaken for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.checkboxTandC).performClick();
		assertTrue(a.findViewById(R.id.newUserRegButton).isEnabled());
		a.findViewById(R.id.newUserRegButton).performClick();
		// Create's outcome arrives asynchronously, so this polls until a new dialog shows or the
		// activity finishes. Null means it finished with no new dialog, which is the success path.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || a.isFinishing());
		return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	private String entryError() throws Exception
	{
		AlertDialog d = create();
		assertEquals("Entry Error", shadowOf(d).getTitle().toString());
		// An entry error disables Create and unticks T&C, which is why each create() call clicks
		// the box again to re-tick it.
		assertFalse(a.findViewById(R.id.newUserRegButton).isEnabled());
		assertFalse(((CheckBox) a.findViewById(R.id.checkboxTandC)).isChecked());
		return shadowOf(d).getMessage().toString();
	}

	private static void assertLists(String msg, String... lines)
	{
		// Matches whole bullet lines (tab, dash, text, newline), so "Valid postal code." cannot
		// match inside "Valid postal code (only digits)".
		for (String l : lines)
			assertTrue(l + " not in: " + msg, msg.contains("\t- " + l + "\n"));
	}

	@Test
	public void goodInputRegistersStoresFsIdAndOpensHome() throws Exception
	{
		String id = freshId("850505");
		fill(id);
		// No dialog and a finished screen: registration went through.
		assertNull(create());
		JSONObject acc = null;
		JSONArray accounts = backend.state().getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			if (accounts.getJSONObject(i).getString("id").equals(id))
				acc = accounts.getJSONObject(i);
		assertNotNull(acc);
		// The cell reaches the backend without spaces: "076 123 4567" becomes "0761234567".
		assertEquals("0761234567", acc.getString("cell"));
		assertEquals("Loop Street", acc.getJSONObject("addr").getString("stnm"));
		assertFalse(acc.getString("pic").isEmpty());
		assertTrue(acc.getBoolean("aplTax"));
		// The backend's number for the new account is kept locally as a string.
		assertEquals(acc.getInt("fsId"), Integer.parseInt(app.parameterTable.getFsId()));
		assertFalse(app.parameterTable.queryNewInstall());
		assertTrue(app.parameterTable.isActive());
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entryChecksListEachMissingOrInvalidField() throws Exception
	{
		// The camera leaves its file empty, which a phone decodes to no image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		a.findViewById(R.id.newUserPhotoButton).performClick();
		// An OK result with an empty intent, so the screen can only use the file it asked for.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		String msg = entryError();
		assertLists(msg, "First name.", "Last name (Surname).", "Valid street number.", "Valid street name.", "Valid suburb name.",
				"Valid postal code.", "Cell number.", "ID Number.", "Repeat ID Number.", "Photo of your ID Document.",
				"Tick to allow Brite White to register a tax number for you.");
		// Both ID fields were empty, so the mismatch reason is left out and only the missing ones
		// are listed.
		assertFalse(msg.contains("do not match"));

		set(R.id.newUserFirstNameEditText, "Nomsa");
		set(R.id.newUserLastNameEditText, "Zulu");
		set(R.id.newUserStreetNumberEditText, "9");
		set(R.id.newUserStreetNameEditText, "Loop Street");
		set(R.id.newUserSuburbNameEditText, "Gardens");
		set(R.id.newUserPostalCodeEditText, "80a1");
		set(R.id.newUserCellEditText, "+27 82 123 456");
		set(R.id.newUserIDEditText, "8001015009087");
		set(R.id.newUserIDEditText2, "8001015009078");
		// Choosing "have a tax number" instead replaces the tick reason with a request for the
		// number itself.
		a.findViewById(R.id.checkboxTaxNo).performClick();
		msg = entryError();
		// "80a1" fails on its letter and "+27 82 123 456" has only nine digits. The two IDs differ
		// in their last two digits.
		assertLists(msg, "Valid postal code (only digits)", "Valid 10 digit cell number.", "ID Number as they do not match.",
				"Photo of your ID Document.", "Tax number you say you have.");
		assertFalse(msg, msg.contains("First name") || msg.contains("suburb") || msg.contains("Tick to allow"));
		// A mismatch empties both ID fields, which is why the next round types them again.
		assertEquals("", text(R.id.newUserIDEditText));
		assertEquals("", text(R.id.newUserIDEditText2));

		set(R.id.newUserPostalCodeEditText, "800");
		set(R.id.newUserCellEditText, "+27 82 123 4567");
		set(R.id.newUserIDEditText, "8001015009088");
		set(R.id.newUserIDEditText2, "8001015009088");
		set(R.id.newUserTaxEditText, "0123456789");
		msg = entryError();
		// "800" is under four digits, and ...088 fails Luhn where ...087 passes; 0123456789 fails
		// Luhn too. "+27 82 123 4567" now passes as ten digits.
		assertLists(msg, "Valid postal code (min 4 digits)", "ID Number as it is Invalid.", "Tax Number as it is Invalid.");
		assertFalse(msg, msg.contains("cell") || msg.contains("match"));

		// A tax number passing Luhn is accepted.
		set(R.id.newUserTaxEditText, "0123456782");
		// Only the tax number changed, so the other reasons still raise the dialog; just the tax
		// reason must be gone.
		msg = entryError();
		assertFalse(msg, msg.contains("Tax"));
	}

	@Test
	public void underSixteenIsDenied() throws Exception
	{
		// A birth date in 2015 makes the applicant under sixteen.
		String id = freshId("150101");
		fill(id);
		AlertDialog d = create();
		assertEquals(app.getString(R.string.regDeniedTitle), shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.regDeniedMsg), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing());
		// Searches the whole accounts array as text, so the ID must appear in no account at all.
		assertFalse(backend.state().getJSONArray("accounts").toString().contains(id));
	}

	@Test
	public void passportToggleShowsPassportAndCountry()
	{
		Spinner countries = (Spinner) a.findViewById(R.id.newUserCountrySpinner);
		assertEquals(View.GONE, a.findViewById(R.id.newUserPassportEditText).getVisibility());
		assertEquals(View.GONE, countries.getVisibility());
		a.findViewById(R.id.togglePassportCheckButton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.newUserPassportEditText).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.newUserPassportText).getVisibility());
		assertEquals(View.VISIBLE, countries.getVisibility());
		// The country list starts at Afghanistan, holds over 200 entries and defaults to South
		// Africa.
		assertEquals("South Africa", countries.getSelectedItem());
		assertTrue(countries.getCount() > 200);
		assertEquals("Afghanistan", countries.getItemAtPosition(0));
		a.findViewById(R.id.togglePassportCheckButton).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.newUserPassportEditText).getVisibility());
	}

	@Test
	public void noCameraAppShowsNoCameraMessage()
	{
		// Calls the photo handler directly with a null view; it runs without using its view
		// argument.
		noCameraAppShowsMessage(NewUserRegistrationActivity.class, n -> n.onPhotobutClick(null));
	}

	@Test
	public void serverRefusalShowsItsMessage() throws Exception
	{
		// The backend already holds this ID, as its refusal message shows. The screen stays open
		// and the install stays new.
		fill("8001015009087");
		AlertDialog d = create();
		assertEquals(app.getString(R.string.regError), shadowOf(d).getTitle().toString());
		assertEquals("An account with ID/passport number 8001015009087 already exists. Use 'previously registered'.",
				shadowOf(d).getMessage().toString());
		assertFalse(a.isFinishing());
		assertTrue(app.parameterTable.queryNewInstall());
	}
}
