/*
 * Checks the two routes out of the launch activity. On a fresh install it seeds the parameter row,
 * opens registration and finishes, while the reference sets download in the background. For a
 * registered user it starts the ping service and goes home. In the first case the activity is
 * built while another thread holds the backend's monitor, so starting must not wait on the
 * backend. Downloaded values are compared with the backend's own state only once the limits id has
 * arrived.
 */
package za.co.bravilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.init.NewUserRegistrationActivity;
import za.co.bravilia.service.PingService;
import za.co.bravilia.stub.Backend;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

/** Launch through MainRefer2earnActivity (J3). */
public class MainRefer2earnActivityTest extends HostTest
{
	@Test
	public void newInstallOpensRegistrationAndDownloadsWithLimits() throws Exception
	{
		// The build runs inside startedWhileBackendBusy. If the start blocked on the backend, it
		// would only continue after the holder's 15 second timeout, and the liveness check would
		// then fail.
		Activity a = startedWhileBackendBusy(backend, () -> Robolectric.buildActivity(MainRefer2earnActivity.class).setup().get());
		assertTrue(app.parameterTable.parameterRowExists());
		assertEquals(NewUserRegistrationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		JSONObject sets = backend.state().getJSONObject("sets");
		// The download can only finish after the lock is released, so this polls until the stored
		// limits id equals the backend's before any value is compared.
		waitFor(() -> sets.optJSONObject("lim").optString("id").equals(app.parameterTable.getLimitsId()));
		JSONObject lim = sets.getJSONObject("lim").getJSONArray("items").getJSONObject(0);
		assertEquals(lim.getString("minRed"), app.limitTable.getMinRedeemBal());
		assertEquals(lim.getString("maxCW"), app.limitTable.getMaxCashWithdrawal());
		assertEquals(sets.getJSONObject("lim").getString("id"), app.parameterTable.getLimitsId());
		assertEquals(sets.getJSONObject("cats").getString("id"), app.parameterTable.getCategoryId());
		assertEquals(sets.getJSONObject("bank").getJSONArray("items").length(), app.bankTable.getBanks().size());
		assertEquals(sets.getJSONObject("nets").getJSONArray("items").length(), app.cellNetworkRecordTable.getCellNetworks().size());
	}

	@Test
	public void registeredUserStartsPingServiceAndOpensHome()
	{
		registered("101");
		Activity a = Robolectric.buildActivity(MainRefer2earnActivity.class).setup().get();
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Starts an activity while another thread keeps the backend busy: it must not wait for a reply. */
	private static <T extends Activity> T startedWhileBackendBusy(Backend backend, Supplier<T> start) throws InterruptedException
	{
		// held signals that the monitor is taken. release lets the holder go once the start has
		// returned, and the 15 second cap ensures a stuck start still ends.
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		Thread busy = new Thread(() -> {
			synchronized (backend)
			{
				held.countDown();
				try { release.await(15, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
		});
		busy.start();
		// Waiting here guarantees the monitor is held before the activity starts. Without it the
		// start could run before the thread has locked.
		held.await();
		T a = start.get();
		// The holder leaves only after release or its timeout, so a live thread shows the start
		// returned without blocking on the backend.
		assertTrue("the start waited for the backend", busy.isAlive());
		release.countDown();
		return a;
	}
}
