/*
 * Runs the reference-data download threads against the backend's "sets" and checks the local
 * tables and the update ids kept in the parameter row. Each thread is started and joined before
 * the next one starts, so tables are read only after every write has ended. Some tests change the
 * backend's sets in place to model new, empty or malformed replies. They restore the sets in
 * finally so later tests see the seed data.
 */
package za.co.bravilia.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import za.co.bravilia.HostTest;
import za.co.bravilia.bean.BankBean;
import za.co.bravilia.bean.CategoryBean;
import za.co.bravilia.bean.ImageBean;
import za.co.bravilia.bean.ProductBean;
import za.co.bravilia.io.task.AirtimeVouchersDownloadThread;
import za.co.bravilia.io.task.BankDownloadThread;
import za.co.bravilia.io.task.CatalogDownloadThread;
import za.co.bravilia.io.task.CellNetworkDownloadThread;
import za.co.bravilia.io.task.ElectricityCodeDownloadThread;
import za.co.bravilia.io.task.HealthTipDownloadThread;
import za.co.bravilia.io.task.LimitsDownloadThread;
import za.co.bravilia.io.task.MiscellaneousDownloadThread;
import za.co.bravilia.io.task.ProductDownloadThread;

/** J7: each reference data download thread replaces its table and stores the update id. */
public class DownloadThreadTest extends HostTest
{
	/**
	 * Joining blocks until the thread ends. An exception inside the thread is not rethrown here,
	 * so a failure shows only in the asserted table contents.
	 */
	private void run(Thread t) throws InterruptedException
	{
		t.start();
		t.join();
	}

	/**
	 * The nine downloads run one at a time, so no two of them write the database at once.
	 */
	private void runAllDownloads() throws InterruptedException
	{
		run(new CatalogDownloadThread(app));
		run(new ProductDownloadThread(app));
		run(new CellNetworkDownloadThread(app));
		run(new ElectricityCodeDownloadThread(app));
		run(new AirtimeVouchersDownloadThread(app));
		run(new BankDownloadThread(app));
		run(new LimitsDownloadThread(app));
		run(new MiscellaneousDownloadThread(app));
		run(new HealthTipDownloadThread(app));
	}

	/**
	 * Returns the live object from the backend state, so a put on it changes what the next
	 * download receives.
	 */
	private JSONObject set(String name) throws Exception
	{
		return backend.state().getJSONObject("sets").getJSONObject(name);
	}

	@Test
	public void downloadsReplaceTablesAndStoreIds() throws Exception
	{
		// The parameter row must exist before any download can store its update id in it.
		app.parameterTable.initParamRow();
		// These rows must be gone afterwards. If the downloads appended instead of replacing, "Old
		// Bank" and category 9 would still be listed.
		app.bankTable.batchAddBanks(new ArrayList<BankBean>(Arrays.asList(new BankBean("1", "Old Bank"))));
		app.categoryRecordTable.batchAddCategories(new ArrayList<CategoryBean>(Arrays.asList(new CategoryBean("9", "Old", "", "1.00", "1.00"))));

		runAllDownloads();

		assertEquals("Funeral cover", app.categoryRecordTable.getCategories()[0]);
		assertEquals("Short-term insurance", app.categoryRecordTable.getCategories()[3]);
		assertEquals("Redeem Rewards", app.categoryRecordTable.getCategories()[4]);
		// The reward text is built from category 2's quote and sale values, formatted as rands.
		assertEquals("Earn: R10.00 per quote. R50.00 per sale.", app.categoryRecordTable.getRewardString("2"));
		ArrayList<ProductBean> prods = new ArrayList<ProductBean>();
		app.productRecordTable.getProducts("3", prods);
		assertEquals("Car insurance", prods.get(0).getProdName());
		assertEquals("302", prods.get(1).getProdId());
		assertEquals(2, prods.size());
		ArrayList<ImageBean> imgs = new ArrayList<ImageBean>();
		// Image names are looked up by an int category number, while product lookups take a
		// String.
		app.imageNameTable.getImageNamePerCategory(4, imgs);
		assertEquals("medical.png", imgs.get(0).getImageName());
		assertEquals(4, app.imageNameTable.getAllImageNames().size());
		// ImageDownloadThread, handed the product images, writes each to the app's files as its own bytes
		byte[] funeral = Files.readAllBytes(new File(app.getFilesDir(), "funeral.png").toPath());
		// The two files differ, which shows each image was written from its own payload and not
		// one shared byte array.
		assertFalse(Arrays.equals(funeral, Files.readAllBytes(new File(app.getFilesDir(), "life.png").toPath())));
		for (String name : new String[] {"funeral.png", "life.png", "shortterm.png", "medical.png"})
			assertArrayEquals(name, Base64.getDecoder().decode(backend.state().getJSONObject("pngs").getString(name)),
					Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
		assertEquals(Arrays.asList("Cell C", "MTN", "Vodacom"), app.cellNetworkRecordTable.getCellNetworks());
		assertEquals("2", app.cellNetworkRecordTable.getCellNetworkCode("MTN"));
		assertEquals(Arrays.asList("City of Cape Town", "City of Johannesburg", "City of Tshwane", "eThekwini"), app.electricityCodeRecordTable.getMunicipalities());
		assertEquals("ETH", app.electricityCodeRecordTable.getMunicipalityCode("eThekwini"));
		assertEquals(Arrays.asList("5", "12", "29"), app.airtimeVoucherRecordTable.getAirtimeVouchersAsPerNetwork("1"));
		assertEquals("CC25", app.airtimeVoucherRecordTable.getAirtimeVouchersCode("3", "25"));
		assertEquals(Arrays.asList("ABSA", "Capitec", "FNB", "Nedbank", "Standard Bank"), app.bankTable.getBanks());
		assertEquals("2000", app.limitTable.getMinRedeemBal());
		assertEquals("4", app.limitTable.getMaxCashNumOfTransfers());
		assertEquals("50000", app.limitTable.getMaxElectricityPurchaseAmount());
		assertEquals("r2eIntro01x", app.parameterTable.getUtubeVideoId());
		assertEquals("A 30 minute walk most days helps your heart.", app.healthTipsTable.getHealthTips().get(0));
		assertEquals(2, app.healthTipsTable.getHealthTips().size());

		// This array is in the same order as sets below, so index i pairs the stored id with the
		// backend id of the same set.
		String[] ids = {app.parameterTable.getCategoryId(), app.parameterTable.getProductId(), app.parameterTable.getCellNetworkId(),
				app.parameterTable.getElectricityCodeId(), app.parameterTable.getAirtimeVoucherId(), app.parameterTable.getBankId(),
				app.parameterTable.getLimitsId(), app.parameterTable.getMiscId(), app.parameterTable.getHealthTipsId()};
		String[] sets = {"cats", "prods", "nets", "vcode", "airV", "bank", "lim", "msc", "htip"};
		for (int i = 0; i < sets.length; i++)
			assertEquals(sets[i], set(sets[i]).getString("id"), ids[i]);
	}

	@Test
	public void centsBecomeRandsAndAnEmptyListKeepsTheStoredData() throws Exception
	{
		app.parameterTable.initParamRow();
		JSONObject cats = set("cats");
		JSONObject msc = set("msc");
		JSONArray catItems = cats.getJSONArray("items");
		JSONArray mscItems = msc.getJSONArray("items");
		String catId = cats.getString("id");
		String mscId = msc.getString("id");
		// The finally block puts back the original id and items objects, so tests that run later
		// see the seed catalog and misc sets.
		try
		{
			// qVal and sVal are in cents. 1250 / 100 gives R12.50 and 5 / 100 gives R0.05 in the
			// reward string.
			cats.put("id", "c1").put("items", new JSONArray().put(new JSONObject().put("catId", "7").put("catName", "Pets")
					.put("catDesc", "Pet cover").put("qVal", 1250).put("sVal", 5)));
			run(new CatalogDownloadThread(app));
			assertEquals("Earn: R12.50 per quote. R0.05 per sale.", app.categoryRecordTable.getRewardString("7"));
			assertEquals("c1", app.parameterTable.getCategoryId());

			// A new id with an empty items list models an update that carries nothing.
			cats.put("id", "c2").put("items", new JSONArray());
			msc.put("id", "m2").put("items", new JSONArray());
			run(new CatalogDownloadThread(app));
			run(new MiscellaneousDownloadThread(app));
			// The Pets row survives and the id stays c1. An empty list neither clears the table
			// nor records the new id c2.
			assertEquals("Pets", app.categoryRecordTable.getCategories()[0]);
			assertEquals("c1", app.parameterTable.getCategoryId());
			// With no misc items, the video id and misc id keep the values initParamRow gave the
			// fresh row.
			assertEquals("C9kqI6miKLM", app.parameterTable.getUtubeVideoId());
			assertEquals("-1", app.parameterTable.getMiscId());
		}
		finally
		{
			cats.put("id", catId).put("items", catItems);
			msc.put("id", mscId).put("items", mscItems);
		}
	}

	@Test
	public void aMalformedEntryKeepsTheStoredDataAndId() throws Exception
	{
		app.parameterTable.initParamRow();
		String[] sets = {"cats", "prods", "nets", "vcode", "airV", "bank", "lim", "htip"};
		// Parsing the serialized text makes a deep copy, so the edits made in the passes do not
		// reach saved.
		JSONObject saved = new JSONObject(backend.state().getJSONObject("sets").toString());
		try
		{
			// Pass 0 downloads the seed data, and its edits prepare pass 1. Pass 1 fetches sets
			// with id 9 whose second entry lacks every field, and lim holds a single entry with
			// only minRed.
			for (int pass = 0; pass < 2; pass++)
			{
				runAllDownloads();
				// the next pass: a new id, and after the first entry one that lacks every field
				for (String s : sets)
					set(s).put("id", "9").put("items", new JSONArray().put(set(s).getJSONArray("items").get(0)).put(new JSONObject()));
				set("lim").put("items", new JSONArray().put(new JSONObject().put("minRed", "1")));
			}
		}
		finally
		{
			// The copied sets replace the edited ones, so later tests get the seed data back.
			backend.state().put("sets", saved);
		}
		// Every stored id still equals the seed id. This shows the malformed replies in pass 1
		// stored no id at all.
		String[] ids = {app.parameterTable.getCategoryId(), app.parameterTable.getProductId(), app.parameterTable.getCellNetworkId(),
				app.parameterTable.getElectricityCodeId(), app.parameterTable.getAirtimeVoucherId(), app.parameterTable.getBankId(),
				app.parameterTable.getLimitsId(), app.parameterTable.getHealthTipsId()};
		for (int i = 0; i < sets.length; i++)
			assertEquals(sets[i], saved.getJSONObject(sets[i]).getString("id"), ids[i]);
		ArrayList<ProductBean> prods = new ArrayList<ProductBean>();
		app.productRecordTable.getProducts("3", prods);
		// Two products, as after pass 0: the malformed set neither replaced the rows nor added to
		// them.
		assertEquals(2, prods.size());
		assertEquals(Arrays.asList("5", "12", "29"), app.airtimeVoucherRecordTable.getAirtimeVouchersAsPerNetwork("1"));
		// Still 2000 and not 1, so the lim entry with only minRed was also rejected.
		assertEquals("2000", app.limitTable.getMinRedeemBal());
	}
}
