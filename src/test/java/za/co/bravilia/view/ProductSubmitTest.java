/*
 * Drives the product lead form under Robolectric against the host's test backend. Each test builds
 * the activity, ticks the gating check boxes, types into the fields, taps Submit and reads the
 * newest alert dialog. Entry refusals and the "Please Confirm" dialog both come from Submit, so
 * submit() returns whichever was shown last. confirm() answers Yes and waits for the backend's
 * "Lead Submission" reply. The backend's stored state is read afterwards to check what the lead
 * carried, and saId builds ID numbers with a valid check digit so the age and ID checks can be run
 * relative to today's date.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J12: the lead form, its entry checks, and the backend's answer shown to the user. */
public class ProductSubmitTest extends HostTest
{
	private Activity form;
	/**
	 * Set only by openForm, so that a test can take the activity through pause, stop and destroy
	 * while its request is still held back.
	 */
	private ActivityController<ProductSubmitActivity> controller;

	/** The lead form for Car insurance, consent, agreement and permission ticked. */
	private void openForm()
	{
		// Registration is done before the activity is built, so it is in place when setup()
		// creates the form.
		registered("101");
		Intent intent = new Intent(app, ProductSubmitActivity.class).putExtra("prodName", "Car insurance")
				.putExtra("prodDesc", "Comprehensive cover for one vehicle").putExtra("prodID", "301").putExtra("catID", "3");
		controller = Robolectric.buildActivity(ProductSubmitActivity.class, intent).setup();
		form = controller.get();
		// The first test shows that consent enables the fields and that Submit stays disabled
		// until both the agreement and permission boxes are ticked, so all three are needed before
		// any entry check can run.
		for (int box : new int[] {R.id.checkBoxConsent, R.id.checkBox1, R.id.checkBoxPermission})
			form.findViewById(box).performClick();
	}

	private void fill(String first, String last, String mobile, String email, String id, String idRep)
	{
		int[] ids = {R.id.firstNameEditText, R.id.lastNameEditText, R.id.mobileEditText, R.id.emailEditText, R.id.saidEditText, R.id.saidEditTextRep};
		String[] values = {first, last, mobile, email, id, idRep};
		// The ids and values arrays pair by index, so the parameter order must match the field
		// order.
		for (int i = 0; i < ids.length; i++)
			((TextView) form.findViewById(ids[i])).setText(values[i]);
	}

	/** Taps Submit and returns the dialog shown. */
	private AlertDialog submit()
	{
		form.findViewById(R.id.submitButton).performClick();
		// Submit shows either the entry-error dialog or the confirmation, and this returns the
		// newest one without telling them apart.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Says Yes to the confirmation and returns the result dialog. */
	private AlertDialog confirm(AlertDialog confirmation) throws Exception
	{
		assertEquals("Please Confirm", shadowOf(confirmation).getTitle().toString());
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply arrives asynchronously; without this wait the newest dialog would still be the
		// confirmation and the title check below would fail.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmation);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lead Submission", shadowOf(result).getTitle().toString());
		return result;
	}

	/** A valid SA ID number for the birth date and sequence digits, with its check digit. */
	static String saId(String yymmdd, String seq)
	{
		// Six date digits, four sequence digits and "08" give twelve digits when seq has four
		// digits, and the thirteenth is a Luhn check digit.
		String s = yymmdd + seq + "08";
		int sum = 0;
		for (int i = 0; i < 12; i++)
		{
			// Even positions weigh 1 and odd positions weigh 2; a doubled digit above 9 has 9
			// taken off, which equals the sum of its two digits.
			int d = (s.charAt(i) - '0') * (i % 2 + 1);
			sum += d > 9 ? d - 9 : d;
		}
		// The outer % 10 turns a sum already ending in 0 into check digit 0 rather than 10. For
		// example, saId("800101", "5009") works on 800101500908, whose weighted digits sum to 33,
		// giving check digit 7 and 8001015009087.
		return s + (10 - sum % 10) % 10;
	}

	@Test
	public void consentAndAgreementEnableTheFormAndYesSubmitsTheLead() throws Exception
	{
		registered("101");
		// Built by hand instead of through openForm so the boxes start unticked and each enabling
		// step can be checked in turn; the description extra is left out here.
		Intent intent = new Intent(app, ProductSubmitActivity.class).putExtra("prodName", "Car insurance").putExtra("prodID", "301").putExtra("catID", "3");
		form = Robolectric.buildActivity(ProductSubmitActivity.class, intent).setup().get();
		assertEquals("Car insurance", form.getTitle().toString());
		assertFalse(form.findViewById(R.id.firstNameEditText).isEnabled());
		form.findViewById(R.id.checkBoxConsent).performClick();
		assertTrue(form.findViewById(R.id.firstNameEditText).isEnabled());
		form.findViewById(R.id.checkBox1).performClick();
		assertFalse(form.findViewById(R.id.submitButton).isEnabled());
		form.findViewById(R.id.checkBoxPermission).performClick();
		assertTrue(form.findViewById(R.id.submitButton).isEnabled());

		// A random sequence from 1000 to 9999 gives a different valid ID on most runs; a repeated
		// ID and product can be refused as already submitted, as the refusal test shows.
		String id = saId("900101", String.valueOf(1000 + new Random().nextInt(9000)));
		fill("Nomsa", "Khoza", "+27 82 555 0101", "nomsa@example.co.za", id, id);
		((TextView) form.findViewById(R.id.incomeEditText)).setText("15000");
		form.findViewById(R.id.maleRadio).performClick();
		AlertDialog result = confirm(submit());
		assertTrue(shadowOf(result).getMessage().toString(),
				shadowOf(result).getMessage().toString().matches("Code: 0\nMsg: Lead L\\d+ for Car insurance received for Nomsa Khoza\\.\n"));
		JSONArray leads = backend.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("leads");
		// The lead just stored is the last one in account 0's leads array.
		JSONObject lead = leads.getJSONObject(leads.length() - 1);
		assertEquals(id, lead.getString("idNumber"));
		// Six stored fields joined with "|" are compared in one assertion, with the gender stored
		// as M after the male radio button was clicked.
		assertEquals("+27 82 555 0101|nomsa@example.co.za|M|15000|301|3", lead.getString("cell") + "|" + lead.getString("email") + "|"
				+ lead.getString("gender") + "|" + lead.getString("income") + "|" + lead.getString("prodId") + "|" + lead.getString("catId"));

		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click posts its work to the main looper, so idling is needed before the
		// started activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entryChecksListEachInvalidFieldAndTheAgeLimit() throws Exception
	{
		openForm();
		// With every field empty, the email is not listed, so a blank email is accepted.
		assertEquals("Please Enter:\n 1) A valid first name\n 2) A valid last name\n 3) A valid mobile number\n 4) A valid SA Id Number",
				shadowOf(submit()).getMessage().toString());

		// 8001015009088 differs from the valid 8001015009087 only in its check digit, so it fails
		// the ID check even though both copies match.
		fill("Nomsa", "Khoza", "082 555 010", "nomsa@example", "8001015009088", "8001015009088");
		assertEquals("Please Enter:\n 1) A valid 10 digit mobile number\n 2) A valid email address or make it blank\n 3) A valid SA Id Number",
				shadowOf(submit()).getMessage().toString());

		fill("Nomsa", "Khoza", "27825550101", "", "8001015009087", "9905051234087");
		// Two IDs that each pass the check but differ give only the mismatch, and the form clears
		// the first ID field.
		assertEquals("Please Enter:\n 1) SA Id Numbers don't match", shadowOf(submit()).getMessage().toString());
		assertEquals("", ((TextView) form.findViewById(R.id.saidEditText)).getText().toString());

		DateTimeFormatter yymmdd = DateTimeFormatter.ofPattern("yyMMdd");
		// A birth date one day after today minus eighteen years leaves the lead one day short of
		// eighteen; the yy pattern keeps the two year digits the ID needs.
		String seventeen = saId(LocalDate.now().minusYears(18).plusDays(1).format(yymmdd), "5009");
		fill("Nomsa", "Khoza", "27825550101", "", seventeen, seventeen);
		assertTrue(shadowOf(submit()).getMessage().toString().startsWith("Please Enter:\n 1) The lead you are submitting is too young."));

		String eighteen = saId(LocalDate.now().minusYears(18).format(yymmdd), "5009");
		fill("Nomsa", "Khoza", "27825550101", "", eighteen, eighteen);
		// Turning exactly eighteen today passes every check and reaches the confirmation.
		assertEquals("Please Confirm", shadowOf(submit()).getTitle().toString());
	}

	@Test
	public void backendRefusalIsShown() throws Exception
	{
		openForm();
		fill("Anna", "Botha", "0721234000", "", "9905051234087", "9905051234087");
		AlertDialog result = confirm(submit());
		assertEquals("Code: 2\nMsg: A lead for ID number 9905051234087 and Car insurance was already submitted on 2024-04-20.\n",
				shadowOf(result).getMessage().toString());
	}

	/** The reply to a lead sent just before the form was closed finds no screen to show it on. */
	@Test
	public void replyAfterTheFormClosedIsDropped() throws Exception
	{
		openForm();
		fill("Anna", "Botha", "0721234000", "", "9905051234087", "9905051234087");
		AlertDialog confirmation = submit();
		ArrayList<Runnable> sent = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the request can be held until the form
		// is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		// Runs the held request after destroy; the newest dialog staying the confirmation shows
		// that no result dialog was opened.
		sent.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(confirmation, ShadowAlertDialog.getLatestAlertDialog());
	}
}
