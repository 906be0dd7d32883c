/*
 * Exercises the record tables the screens read, through the app's table fields: category order and
 * reward text, updates that touch a single row, voucher inserts, the ten day token purge, and the
 * parameter row's defaults and flags. Each case fills tables through their batch methods and reads
 * back through the same getters the screens use. The token case writes rows straight through a
 * DatabaseHelper, because only that way can it set back-dated stamps.
 */
package za.co.bravilia.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import za.co.bravilia.HostTest;
import za.co.bravilia.bean.AirtimeVoucherBean;
import za.co.bravilia.bean.BankBean;
import za.co.bravilia.bean.CategoryBean;
import za.co.bravilia.bean.CellNetworkBean;
import za.co.bravilia.bean.ElectricityBean;
import za.co.bravilia.bean.ProductBean;
import za.co.bravilia.bean.TokenBean;

/** The rules of the record tables the screens rely on. */
public class RecordsTest extends HostTest
{
	@Test
	public void categoriesSortedBeforeFixedEntriesWithRewardText()
	{
		// Two beans share id "1". The batch still reports success, but only Apple appears in the
		// listing below, and "Twice" is absent.
		assertTrue(app.categoryRecordTable.batchAddCategories(new ArrayList<CategoryBean>(Arrays.asList(
				new CategoryBean("2", "Zebra", "", "5.00", "20.00"), new CategoryBean("1", "Apple", "", "0.00", "7.50"),
				new CategoryBean("3", "Mid", "", "0.00", "0.00"), new CategoryBean("1", "Twice", "", "1.00", "1.00")))));
		// Stored names come back alphabetically, followed by the eight fixed entries in this fixed
		// order, so n categories give n + 8 names.
		assertArrayEquals(new String[] {"Apple", "Mid", "Zebra", "Redeem Rewards", "Statement", "Lead Status", "Vouchers", "Video",
				"Health Tips", "FAQ", "Terms and Conditions"}, app.categoryRecordTable.getCategories());
		// The fourth bean value is the per-quote amount and the fifth the per-sale amount; each
		// part is shown only when non-zero. Id 1 has 0.00 and 7.50, so only the sale part appears.
		// Both zero, or the unknown id 9, give an empty string.
		assertEquals("Earn: R5.00 per quote. R20.00 per sale.", app.categoryRecordTable.getRewardString("2"));
		assertEquals("Earn: R7.50 per sale.", app.categoryRecordTable.getRewardString("1"));
		assertEquals("", app.categoryRecordTable.getRewardString("3"));
		assertEquals("", app.categoryRecordTable.getRewardString("9"));
		assertEquals("2", app.categoryRecordTable.getCategoryID("Zebra"));
		// "Twice" was dropped with its duplicate id, so looking up its name yields "0".
		assertEquals("0", app.categoryRecordTable.getCategoryID("Twice"));
	}

	@Test
	public void updateChangesOnlyItsOwnRowAndVoucherAddInserts()
	{
		app.bankTable.batchAddBanks(new ArrayList<BankBean>(Arrays.asList(new BankBean("1", "Alpha"), new BankBean("2", "Beta"))));
		// Updates match on id, so only row 2 is renamed and row 1 keeps Alpha.
		app.bankTable.updateBank(new BankBean("2", "Gamma"));
		assertEquals(Arrays.asList("Alpha", "Gamma"), app.bankTable.getBanks());
		app.cellNetworkRecordTable.batchAddCellNetwork(new ArrayList<CellNetworkBean>(Arrays.asList(
				new CellNetworkBean("1", "Alpha"), new CellNetworkBean("2", "Beta"))));
		app.cellNetworkRecordTable.updateCellNetwork(new CellNetworkBean("2", "Gamma"));
		assertEquals(Arrays.asList("Alpha", "Gamma"), app.cellNetworkRecordTable.getCellNetworks());
		app.electricityCodeRecordTable.batchAddElectricityCodes(new ArrayList<ElectricityBean>(Arrays.asList(
				new ElectricityBean("1", "Alpha"), new ElectricityBean("2", "Beta"))));
		app.electricityCodeRecordTable.updateElectricityCodes(new ElectricityBean("2", "Gamma"));
		// Electricity codes are looked up by name; the renamed row answers to Gamma and keeps its
		// id 2.
		assertEquals("1", app.electricityCodeRecordTable.getMunicipalityCode("Alpha"));
		assertEquals("2", app.electricityCodeRecordTable.getMunicipalityCode("Gamma"));
		app.categoryRecordTable.batchAddCategories(new ArrayList<CategoryBean>(Arrays.asList(
				new CategoryBean("1", "Alpha", "", "0.00", "1.00"), new CategoryBean("2", "Beta", "", "0.00", "2.00"))));
		app.categoryRecordTable.updateCategory(new CategoryBean("2", "Gamma", "", "0.00", "3.00"));
		assertEquals("Earn: R1.00 per sale.", app.categoryRecordTable.getRewardString("1"));
		assertEquals("2", app.categoryRecordTable.getCategoryID("Gamma"));
		app.productRecordTable.batchAddProducts(new ArrayList<ProductBean>(Arrays.asList(
				new ProductBean("1", "7", "Alpha", "", ""), new ProductBean("2", "7", "Beta", "", ""))));
		app.productRecordTable.updateProduct(new ProductBean("2", "7", "Gamma", "", ""));
		ArrayList<ProductBean> products = new ArrayList<ProductBean>();
		// getProducts fills the caller's list with category 7's products rather than returning
		// one.
		app.productRecordTable.getProducts("7", products);
		assertEquals("1 Alpha 2 Gamma", products.get(0).getProdId() + " " + products.get(0).getProdName() + " "
				+ products.get(1).getProdId() + " " + products.get(1).getProdName());

		// Both adds share network "1" but differ in amount. Each lookup is keyed by network and
		// amount, so both rows stay.
		app.airtimeVoucherRecordTable.addAirtimeVouchers(new AirtimeVoucherBean("1", "A5", "5"));
		app.airtimeVoucherRecordTable.addAirtimeVouchers(new AirtimeVoucherBean("1", "A10", "10"));
		assertEquals("A5", app.airtimeVoucherRecordTable.getAirtimeVouchersCode("1", "5"));
		assertEquals("A10", app.airtimeVoucherRecordTable.getAirtimeVouchersCode("1", "10"));
	}

	@Test
	public void tokensOlderThanTenDaysRemoved()
	{
		TokenBean airt = new TokenBean();
		airt.setTokenCat("AIRT");
		airt.setTokenAirt("1234");
		TokenBean elec = new TokenBean();
		elec.setTokenCat("ELEC");
		elec.setTokenElec("5678");
		app.tokenTable.batchAddTokens(new ArrayList<TokenBean>(Arrays.asList(airt, elec)));
		// One day in milliseconds, matching the epoch-millis stamps in the token table.
		long day = 24L * 3600 * 1000;
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Each row gives category, value and age in days. The two 11 day rows should go and the 9
		// day row should stay, alongside the two fresh tokens added above.
		for (Object[] row : new Object[][] {{"AIRT", "old", 11}, {"AIRT", "nine", 9}, {"ELEC", "old", 11}})
		{
			ContentValues cv = new ContentValues();
			cv.put(TokenRecord.C_TOKEN_CAT, (String) row[0]);
			cv.put(row[0].equals("AIRT") ? TokenRecord.C_TOKEN_AIRT : TokenRecord.C_TOKEN_ELEC, (String) row[1]);
			// Stamp back-dated by the given days; for example, 11 days is now minus 950,400,000
			// ms.
			cv.put(TokenRecord.C_TOKEN_STAMP, System.currentTimeMillis() - (Integer) row[2] * day);
			db.insert(TokenRecord.DB_TOKEN_TABLE, null, cv);
		}
		db.close();

		// True is reported here, with two rows due for removal.
		assertTrue(app.tokenTable.removeOldTokens());
		ArrayList<TokenBean> airts = app.tokenTable.getAirtTokens();
		assertEquals(2, airts.size());
		// Only the 11 day rows are gone: the 9 day token survives next to the fresh one, and the
		// old ELEC row leaves just the fresh ELEC token.
		assertEquals("nine", airts.get(0).getTokenAirt());
		assertEquals("1234", airts.get(1).getTokenAirt());
		assertEquals(1, app.tokenTable.getElecTokens().size());
		assertEquals("5678", app.tokenTable.getElecTokens().get(0).getTokenElec());
	}

	@Test
	public void parameterRowSeedAndFlags()
	{
		ParameterRecord p = app.parameterTable;
		// Before initParamRow there is no row, and the getters give fallbacks: new install true,
		// fs id "0", category id "-2", user inactive.
		assertFalse(p.parameterRowExists());
		assertTrue(p.queryNewInstall());
		assertEquals("0", p.getFsId());
		assertEquals("-2", p.getCategoryId());
		assertFalse(p.isUserActive());

		// Seeding writes a row still marked as a new install, with the download ids at "-1", the
		// T&C id at "0" and all four flags on.
		p.initParamRow();
		assertTrue(p.parameterRowExists());
		assertTrue(p.queryNewInstall());
		assertEquals("-1", p.getFsId());
		assertEquals("-1", p.getBankId());
		assertEquals("-1", p.getHealthTipsId());
		assertEquals("0", p.getTandCId());
		assertTrue(p.isAcceptTandCActive() && p.isActive() && p.isUserActive() && p.isPicOk());

		// Clears the new-install flag and stores the fs id exactly as passed, leading zeros kept.
		p.activateNewUser("00101", "true", "1");
		assertFalse(p.queryNewInstall());
		assertEquals("00101", p.getFsId());
		p.activateUser(false);
		p.activateTandCaccept(false);
		// setPicOk takes a string, and "0" turns the picture flag off.
		p.setPicOk("0");
		assertFalse(p.isUserActive() || p.isActive() || p.isAcceptTandCActive() || p.isPicOk());
		// With the user deactivated, the active id reads "0"; reactivating flips isUserActive
		// back.
		assertEquals("0", p.getActiveId());
		p.activateUser(true);
		assertTrue(p.isUserActive());
	}
}
