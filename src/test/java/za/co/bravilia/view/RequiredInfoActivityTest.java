/*
 * Tests the screen that collects what redeeming needs: an address that is confirmed or amended, an
 * ID photo, and either a tax number or permission to register one. Each test registers an account
 * and opens the screen on a device with a camera. It then fills or clears fields and calls the
 * click handlers directly. refusal() cuts the entry-check dialog down to its list of problems, and
 * a full submission is checked against the account JSON that the backend updates.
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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J16: the required information for redeeming, its checks and the backend's answer. */
public class RequiredInfoActivityTest extends HostTest
{
	@Test
	public void amendedAddressPhotoAndTaxPermissionAreSent() throws Exception
	{
		JSONObject acc = newAccount();
		RequiredInfoActivity a = open();
		CheckBox addressOk = a.findViewById(R.id.reqCheckboxAddressReg);
		// The registered address is shown comma-joined; ticking the box hides the edit fields, and
		// unticking shows them again, filled from that address.
		assertEquals("8,Jacaranda Court,22,Pretorius Street,Arcadia,Pretoria,0083", text(a, R.id.addressText));
		addressOk.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.reqAddrStreetNumberEditText).getVisibility());
		addressOk.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.reqAddrStreetNumberEditText).getVisibility());
		assertEquals("Pretorius Street", text(a, R.id.reqAddrStreetNameEditText));
		set(a, R.id.reqAddrStreetNumberEditText, "24");
		takePhoto(a);
		a.findViewById(R.id.reqCheckboxTaxNoReg).performClick();
		a.onReqRegClick(null);
		// Submission is answered asynchronously, so the test waits for the first dialog to appear.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Information Complete", shadowOf(d).getTitle().toString());
		assertEquals("Thank you, your information has been submitted.", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RedeemRewardsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The backend wrote the changes into the same account object, so the amended street
		// number, the kept street name, the tax permission and a photo can all be read from it.
		assertEquals("24", acc.getJSONObject("addr").getString("stno"));
		assertEquals("Pretorius Street", acc.getJSONObject("addr").getString("stnm"));
		assertTrue(acc.getBoolean("aplTax"));
		assertFalse(acc.getString("pic").isEmpty());
	}

	@Test
	public void taxPhotoAndAddressChecks() throws Exception
	{
		newAccount();
		RequiredInfoActivity a = open();
		// The camera leaves its file empty, which a phone decodes to no image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		a.onPhotobutClick(null);
		// The result carries an empty Intent, and the photo stays missing because nothing could be
		// decoded.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		set(a, R.id.reqAddrStreetNumberEditText, "");
		set(a, R.id.reqAddrStreetNameEditText, " ");
		set(a, R.id.reqAddrPostalCodeEditText, "");
		assertEquals("\t- Photo of your ID Document.\n\n\t- Tick to allow Sample Company to register a tax number for you.\n\n"
				+ "\t- Valid street number.\n\n\t- Valid street name.\n\n\t- Valid postal code.\n\n", refusal(a));
		// Ticking that the user has a tax number shows the tax field and replaces the permission
		// item with a request for the number itself.
		a.findViewById(R.id.reqCheckboxTaxNo).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.reqUserTaxEditText).getVisibility());
		set(a, R.id.reqAddrStreetNumberEditText, "22");
		set(a, R.id.reqAddrStreetNameEditText, "Pretorius Street");
		set(a, R.id.reqAddrPostalCodeEditText, "12a4");
		// A letter in the postal code gives the digits-only message, while 123 below gives the
		// four-digit minimum instead.
		assertEquals("\t- Photo of your ID Document.\n\n\t- Tax number you say you have.\n\n\t- Valid postal code (only digits)\n\n", refusal(a));
		set(a, R.id.reqUserTaxEditText, "0123456789");
		set(a, R.id.reqAddrPostalCodeEditText, "123");
		// A ten-digit tax number is still refused as invalid.
		assertEquals("\t- Photo of your ID Document.\n\n\t- Tax Number as it is invalid.\n\n\t- Valid postal code (min 4 digits)\n\n", refusal(a));
	}

	@Test
	public void refusalShowsServerMessage() throws Exception
	{
		// No backend account has fsId 999, so the submission is refused with the server's message.
		registered("999");
		deviceHasCamera();
		RequiredInfoActivity a = Robolectric.buildActivity(RequiredInfoActivity.class).setup().get();
		// Runs what setup posted, since no account details are waited for here.
		shadowOf(Looper.getMainLooper()).idle();
		takePhoto(a);
		a.findViewById(R.id.reqCheckboxTaxNoReg).performClick();
		a.onReqRegClick(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Registration Error", shadowOf(d).getTitle().toString());
		assertEquals("Your account could not be found.", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noCameraAppShowsNoCameraMessage()
	{
		noCameraAppShowsMessage(RequiredInfoActivity.class, a -> a.onPhotobutClick(null));
	}

	/** A copy of seed account 102 (no tax number, no photo) under a new fsId, registered here. */
	private JSONObject newAccount() throws Exception
	{
		JSONObject acc = copyOfSeedAccount(1);
		registered(acc.getString("fsId"));
		return acc;
	}

	private RequiredInfoActivity open() throws Exception
	{
		// The camera must be declared before setup builds the screen.
		deviceHasCamera();
		RequiredInfoActivity a = Robolectric.buildActivity(RequiredInfoActivity.class).setup().get();
		// The wait treats an enabled address checkbox as the sign that the account details have
		// arrived.
		waitFor(() -> a.findViewById(R.id.reqCheckboxAddressReg).isEnabled());
		return a;
	}

	/** The list of fields the "Entry Error" dialog asks for. */
	private static String refusal(RequiredInfoActivity a)
	{
		a.onReqRegClick(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Entry Error", shadowOf(d).getTitle().toString());
		String msg = shadowOf(d).getMessage().toString();
		// Keeps the text between the fixed heading and the closing sentence; if that sentence were
		// absent, indexOf would return -1 and substring would throw.
		return msg.substring("Please note - you need to enter valid:\n\n".length(), msg.indexOf("Final registration will not continue"));
	}

	/** The host's part: a JPEG written where the capture intent asks, then the camera's result. */
	private static void takePhoto(RequiredInfoActivity a) throws Exception
	{
		a.onPhotobutClick(null);
		Intent capture = shadowOf(a).getNextStartedActivity();
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture must point inside the app's external files directory, where the image is
		// then written before the result is delivered.
		assertTrue(out.getPath(), out.getPath().startsWith(a.getExternalFilesDir(null).getPath()));
		cameraResult(a, capture);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}
}
