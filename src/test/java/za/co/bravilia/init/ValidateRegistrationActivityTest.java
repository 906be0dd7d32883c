/*
 * Runs the address-validation step of registration against the test backend. The first test
 * reaches ValidateRegistrationActivity the way the app does, by submitting the
 * previous-registration screen, and uses the intent that screen started. It then submits a decoy
 * address and after that the account's real one. The second test builds the activity by hand with
 * an empty address map. pickAndSubmit works on the shared field a, so a test must build the
 * activity before calling it.
 */
package za.co.bravilia.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

/** Registration validation (J6): the addresses mreg returned, a wrong pick, then the right one. */
public class ValidateRegistrationActivityTest extends HostTest
{
	/**
	 * Each test sets this before pickAndSubmit reads its views.
	 */
	private ValidateRegistrationActivity a;

	/** Picks the address, submits and answers Yes; returns the confirmation text. */
	private String pickAndSubmit(String addr)
	{
		Spinner s = (Spinner) a.findViewById(R.id.validateAddressSpinner);
		// Every entry equal to addr gets selected. If addr is not listed, the spinner keeps its
		// current selection and the submit goes ahead with it.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(addr))
				s.setSelection(i);
		a.findViewById(R.id.validateRegButton).performClick();
		// Submitting first shows a confirmation dialog. Its message is read before Yes is pressed,
		// because that click dismisses it and sends the request.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return msg;
	}

	@Test
	public void rightAddressActivatesWrongOneShowsServerMsg() throws Exception
	{
		// A fresh account, so the new cell it gets leaves the seed accounts as they are.
		JSONObject acc = PreviouslyRegisteredActivityTest.freshAccount(backend, "0720000001", "1");
		// The server uses this id to find the account when it is typed on the registration screen.
		String id = acc.getString("id");

		// mreg from the registration screen with another cell gives the addresses.
		deviceHasCamera();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PreviouslyRegisteredActivity reg = Robolectric.buildActivity(PreviouslyRegisteredActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.regUserIDnumEditText)).setText(id);
		((EditText) reg.findViewById(R.id.regUserMobilenumEditText)).setText("0720000002");
		reg.findViewById(R.id.previouslyRegisteredButton).performClick();
		// The lookup runs off the main thread. Finishing shows that the reply came back and the
		// next screen was started.
		waitFor(() -> reg.isFinishing());
		Intent next = shadowOf(reg).getNextStartedActivity();
		// The started intent carries the addresses the server returned, so the activity is built
		// from it rather than from hand-made extras.
		a = Robolectric.buildActivity(ValidateRegistrationActivity.class, next).setup().get();

		Spinner s = (Spinner) a.findViewById(R.id.validateAddressSpinner);
		// The list holds the account's true address plus one entry per decoy in the backend state.
		// For example, three decoys give four items.
		assertEquals(backend.state().getJSONArray("decoys").length() + 1, s.getCount());
		assertFalse(a.findViewById(R.id.validateRegButton).isEnabled());
		// The consent checkboxes are found as siblings of the button, not by id. The button stays
		// disabled until every one of them is ticked.
		ViewGroup form = (ViewGroup) a.findViewById(R.id.validateRegButton).getParent();
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof CheckBox)
				form.getChildAt(i).performClick();
		assertTrue(a.findViewById(R.id.validateRegButton).isEnabled());

		// Whichever of the first two entries is not the real address becomes the wrong pick, so
		// the test holds in any list order.
		String wrong = s.getItemAtPosition(0).equals("3 Rose Lane, Hatfield, Pretoria, 0028") ? (String) s.getItemAtPosition(1) : (String) s.getItemAtPosition(0);
		String msg = pickAndSubmit(wrong);
		assertTrue(msg, msg.contains("Cell: 0720000002\nAddress: " + wrong + "\n"));
		// The error dialog appears only after the server's reply. The test waits until it replaces
		// the confirmation as the latest dialog.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(app.getString(R.string.regError)));
		assertEquals("The address chosen does not match our records for this ID number.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A rejected address leaves the install marked new, so registration can be tried again.
		assertTrue(app.parameterTable.queryNewInstall());

		// This second try on the same activity submits the real address.
		pickAndSubmit("3 Rose Lane, Hatfield, Pretoria, 0028");
		waitFor(() -> a.isFinishing());
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(acc.getInt("fsId"), Integer.parseInt(app.parameterTable.getFsId()));
		assertTrue(app.parameterTable.isActive());
		assertFalse(app.parameterTable.queryNewInstall());
		// Activation also starts the ping service.
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The server read id and cell back through encryptReg: the account now has the new cell.
		assertEquals("0720000002", acc.getString("cell"));
	}

	@Test
	public void noAddressToPickShowsRegistrationError()
	{
		Intent in = new Intent(app, ValidateRegistrationActivity.class).putExtra("msisdn", "0720000002")
				.putExtra("idnum", "8001015009087").putExtra("addressmap", new HashMap<String, String>());
		a = Robolectric.buildActivity(ValidateRegistrationActivity.class, in).setup().get();
		// The handler is called directly, because the button itself stays disabled until the
		// checkboxes are ticked.
		a.onRegistrationValidationClick(a.findViewById(R.id.validateRegButton));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.regError), shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.regErrorMsg), shadowOf(d).getMessage().toString());
	}
}
