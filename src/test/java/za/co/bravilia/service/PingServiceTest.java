/*
 * Creates PingService and waits for its effects on the parameter row and tables. The first test
 * lets it read the backend's update ids and flags and download what changed. The second mounts a
 * handler on the shared HTTP server that replies with no ids, and counts the requests. The service
 * is destroyed in finally so it stops working before the asserts and before the next test.
 */
package za.co.bravilia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import za.co.bravilia.HostTest;
import za.co.bravilia.bean.CategoryBean;
import za.co.bravilia.stub.Backend;

/** J8: the ping service reads the server's update ids and flags and re-downloads what changed. */
public class PingServiceTest extends HostTest
{
	@Test
	public void pingDownloadsChangedSetsAndFollowsFlags() throws Exception
	{
		// fsId 103 is inactive on the server with its picture OK
		registered("103");
		// Locally the picture is marked not OK and the category id already matches the server's.
		// The ping should therefore set picOk back to 1 and skip the catalog download.
		app.parameterTable.setPicOk("0");
		app.parameterTable.updateCategoryId(backend.state().getJSONObject("sets").getJSONObject("cats").getString("id"));
		// This category survives only if the catalog is not downloaded again.
		app.categoryRecordTable.batchAddCategories(new ArrayList<CategoryBean>(Arrays.asList(new CategoryBean("9", "Kept", "", "1.00", "1.00"))));

		ServiceController<PingService> ping = Robolectric.buildService(PingService.class).create();
		try
		{
			// The service works off the test thread, so the test polls until all four changes have
			// landed.
			waitFor(() -> app.parameterTable.getActiveId().equals("0") && app.parameterTable.getPicOk().equals("1")
					&& app.parameterTable.getHealthTipsId().equals("2") && app.parameterTable.getMiscId().equals("4"));
		}
		finally
		{
			ping.destroy();
		}
		assertEquals("3", app.parameterTable.getTandCId());
		assertFalse(app.parameterTable.isAcceptTandCActive());
		// "Kept" is still first, so a matching category id means no catalog download.
		assertEquals("Kept", app.categoryRecordTable.getCategories()[0]);
		// The bank set was downloaded, because the fresh row's bank id differed from the server's.
		assertEquals(Arrays.asList("ABSA", "Capitec", "FNB", "Nedbank", "Standard Bank"), app.bankTable.getBanks());
		assertEquals("2", app.parameterTable.getLimitsId());
		assertEquals("r2eIntro01x", app.parameterTable.getUtubeVideoId());
		assertEquals("Drink water through the day, not only when you are thirsty.", app.healthTipsTable.getHealthTips().get(1));
	}

	@Test
	public void pingReplyWithoutUpdateIdsChangesNothing() throws Exception
	{
		registered("101");
		// The server answers every update request with an empty info array.
		HttpServer server = (HttpServer) System.getProperties().get(Backend.class.getName());
		AtomicInteger asked = new AtomicInteger();
		// HttpServer routes each request to the longest matching context path. While this context
		// is mounted, it takes every update request, and finally removes it.
		server.createContext("/mobiupdate", ex -> {
			asked.incrementAndGet();
			byte[] reply = "{\"success\":\"true\",\"info\":[]}".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		ServiceController<PingService> ping = Robolectric.buildService(PingService.class).create();
		try
		{
			waitFor(() -> asked.get() > 0);
			// The extra second gives the service time to send another request, so the count of 1
			// shows it asked only once.
			Thread.sleep(1000);
		}
		finally
		{
			ping.destroy();
			server.removeContext("/mobiupdate");
		}
		assertEquals(1, asked.get());
		// Both flags keep the values registered gave them, because the empty info array changed
		// nothing.
		assertTrue(app.parameterTable.isAcceptTandCActive());
		assertEquals("1", app.parameterTable.getActiveId());
	}
}
