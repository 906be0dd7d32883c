/*
 * Drives the retake-photo screen through a simulated camera round trip. The screen's take-picture
 * handler starts a capture intent, the test plays the camera's part on that intent, and the screen
 * then sends the picture to the backend. The success path ends on the Home screen, with the
 * picture flag set both in the app's parameter table and on the backend account. The failure paths
 * end in an alert dialog instead. Each test builds its own activity, and takePicture is the shared
 * route from a fresh screen to a delivered camera result.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J19: a new photo taken on the retake screen goes to the backend. */
public class RetakePhotoActivityTest extends HostTest
{
	/**
	 * The picture flag starts at "0", so the isPicOk assertion passes only if the successful
	 * upload sets it. The backend's picture handler stores the picture on the account and sets pok
	 * to "1", and the last two assertions read both back from acc.
	 */
	@Test
	public void newPhotoIsSentAndPictureSetOk() throws Exception
	{
		// A copy of seed account 102 (no picture) under a new fsId.
		JSONObject acc = copyOfSeedAccount(1);
		registered(acc.getString("fsId"));
		app.parameterTable.setPicOk("0");
		RetakePhotoActivity a = takePicture();
		// The reply is handled after setup has returned, so the test waits until a next activity
		// has been started before reading it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.parameterTable.isPicOk());
		assertEquals("1", acc.getString("pok"));
		assertFalse(acc.getString("pic").isEmpty());
	}

	@Test
	public void refusalShowsServerMessage() throws Exception
	{
		// No account has fsId 999, so the backend answers with its account-not-found text, which
		// the dialog must show unchanged. The flag stays "0" and no screen is started.
		registered("999");
		app.parameterTable.setPicOk("0");
		RetakePhotoActivity a = takePicture();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Photo Submission Error", shadowOf(d).getTitle().toString());
		assertEquals("Your account could not be found.", shadowOf(d).getMessage().toString());
		assertFalse(app.parameterTable.isPicOk());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * The capture intent comes from the first instance and its result goes to the recreated one.
	 * The upload can succeed only if the photo's output location outlives the recreation.
	 */
	@Test
	public void photoTakenWhileScreenWasRecreatedIsSent() throws Exception
	{
		JSONObject acc = copyOfSeedAccount(1);
		registered(acc.getString("fsId"));
		deviceHasCamera();
		ActivityController<RetakePhotoActivity> c = Robolectric.buildActivity(RetakePhotoActivity.class).setup();
		c.get().onTakePicClick(null);
		Intent capture = shadowOf(c.get()).getNextStartedActivity();
		RetakePhotoActivity a = c.recreate().get();
		cameraResult(a, capture);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("1", acc.getString("pok"));
	}

	@Test
	public void emptyPhotoFileAsksForAnotherPhoto() throws Exception
	{
		// With invalid image data disallowed, Robolectric's BitmapFactory decodes bytes that are
		// not an image to null instead of a placeholder bitmap. A photo file the camera never
		// filled therefore counts as no photo.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		deviceHasCamera();
		RetakePhotoActivity a = Robolectric.buildActivity(RetakePhotoActivity.class).setup().get();
		a.onTakePicClick(null);
		// Unlike takePicture, nothing is written to the output URI before the result arrives.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(app.getString(R.string.retakePicCameraError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noCameraAppShowsNoCameraMessage()
	{
		noCameraAppShowsMessage(RetakePhotoActivity.class, a -> a.onTakePicClick(null));
	}

	/** The host's part: a camera, and a JPEG written where the capture intent asks. */
	private RetakePhotoActivity takePicture() throws Exception
	{
		deviceHasCamera();
		RetakePhotoActivity a = Robolectric.buildActivity(RetakePhotoActivity.class).setup().get();
		a.onTakePicClick(null);
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera must write inside the app's external files directory. The path is the
		// assertion's message, so a failure shows where the URI pointed.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(out.getPath(), out.getPath().startsWith(a.getExternalFilesDir(null).getPath()));
		cameraResult(a, capture);
		return a;
	}
}
