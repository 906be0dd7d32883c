/*
 * Base for the Robolectric tests: before each test it starts a Backend and takes the application
 * with its ping service off. Subclasses then call helpers that seed the local settings row, fake a
 * camera and its photo, add an account to the backend's JSON state, and drive the main looper
 * until background replies have landed.
 */
package za.co.bravilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.bravilia.stub.Backend;

/**
 * The host's part shared by the tests: the backend stand-in, the application, a camera and its
 * result, a registered user, and waiting for replies that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest
{
	protected Backend backend;
	protected Refer2EarnApplication app;

	@Before
	public void startHost() throws Exception
	{
		// @Before runs before every test, so each test gets a new backend; Robolectric also gives
		// each test a fresh application.
		backend = Backend.start();
		app = (Refer2EarnApplication) RuntimeEnvironment.getApplication();
		app.setPingService(false);
	}

	protected void deviceHasCamera()
	{
		// Without this, Robolectric's package manager reports no camera feature.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** A user registered earlier, as activateNewUser leaves the parameter row. */
	protected void registered(String fsId)
	{
		// The one settings row is seeded first, then activateNewUser works on it.
		app.parameterTable.initParamRow();
		app.parameterTable.activateNewUser(fsId, "true", "1");
	}

	/** The camera's part: a JPEG written where the capture intent asks, then the camera's result. */
	protected static void cameraResult(Activity a, Intent capture) throws IOException
	{
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The try closes the stream before the result is delivered, so the screen reads a complete
		// file.
		try (FileOutputStream f = new FileOutputStream(out.getPath()))
		{
			// A small 40 by 30 bitmap at JPEG quality 90.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// RESULT_OK with an empty data Intent, since the photo is already in the file the capture
		// intent named.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	/** With no camera app on the device, taking the photo shows the no-camera message (again). */
	protected <T extends Activity> void noCameraAppShowsMessage(Class<T> screen, Consumer<T> takePhoto)
	{
		// With this on, Robolectric's startActivity throws ActivityNotFoundException when no
		// activity resolves the intent, as on a device with no camera app.
		shadowOf(app).checkActivities(true);
		T a = Robolectric.buildActivity(screen).setup().get();
		// Kept so assertNotSame proves a new dialog was shown, even when an earlier one carried
		// the same message.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		takePhoto.accept(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, d);
		assertEquals(app.getString(R.string.noCameraMsg), shadowOf(d).getMessage().toString());
	}

	/** A copy of the n-th seed account under the next fsId, added to the backend as a registration would. */
	protected JSONObject copyOfSeedAccount(int n) throws JSONException
	{
		JSONArray accounts = backend.state().getJSONArray("accounts");
		// The new fsId is one past the largest present, e.g. 101 and 102 give 103.
		int fsId = 0;
		for (int i = 0; i < accounts.length(); i++)
			fsId = Math.max(fsId, accounts.getJSONObject(i).getInt("fsId"));
		// Parsing the account's text makes a separate copy, so the seed account is left untouched;
		// the copy's id is blanked.
		JSONObject acc = new JSONObject(accounts.getJSONObject(n).toString()).put("fsId", fsId + 1).put("id", "");
		// Appended to the live state array, so the backend sees the account at once.
		accounts.put(acc);
		return acc;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 200 rounds of 50 ms make the ten seconds; each round runs the tasks posted to the main
		// looper so far.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs tasks posted during the final sleep before the condition is judged.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
