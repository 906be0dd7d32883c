package za.co.bravilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.bravilia.stub.Backend;

/**
 * The host's part shared by the tests: the backend stand-in, the application, a camera, a
 * registered user, and waiting for replies that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest
{
	protected Backend backend;
	protected Refer2EarnApplication app;

	@Before
	public void startHost() throws Exception
	{
		backend = Backend.start();
		app = (Refer2EarnApplication) RuntimeEnvironment.getApplication();
		app.setPingService(false);
	}

	protected void deviceHasCamera()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** A user registered earlier, as activateNewUser leaves the parameter row. */
	protected void registered(String fsId)
	{
		app.parameterTable.initParamRow();
		app.parameterTable.activateNewUser(fsId, "true", "1");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
