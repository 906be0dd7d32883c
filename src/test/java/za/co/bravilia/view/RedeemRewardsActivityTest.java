/*
 * Exercises the rewards redemption screen against the host's test backend. open() loads the
 * reference data once, registers a built account and waits for its balance to show. The helpers
 * then pick a redemption type in the spinners, fill fields and tap Redeem, either expecting a
 * titled refusal or answering Yes to the confirmation and reading the reply dialog. The account
 * JSON is the record the backend works on, so tests add redemptions to it before a redeem and read
 * new ones back from it afterwards. Amounts in redemption records are in cents, and red() gives
 * cash records a fee of 500.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.io.task.AirtimeVouchersDownloadThread;
import za.co.bravilia.io.task.BankDownloadThread;
import za.co.bravilia.io.task.CellNetworkDownloadThread;
import za.co.bravilia.io.task.ElectricityCodeDownloadThread;
import za.co.bravilia.io.task.LimitsDownloadThread;

/** J15: redeeming rewards against the backend, the entry and limit checks, and refusals. */
public class RedeemRewardsActivityTest extends HostTest
{
	/**
	 * In ISO yyyy-MM-dd form, the same form as the dates in the redemption records.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/** A day of this month that is not today, for the monthly counts. */
	private static final String MONTH = TODAY.substring(0, 8) + "00";
	/**
	 * Set by every open() call, so it always refers to the screen opened last; the late-reply test
	 * destroys that screen through this field.
	 */
	private ActivityController<RedeemRewardsActivity> screen;

	@Test
	public void redeemsAirtimeElectricityAndCash() throws Exception
	{
		// Twenty quotes at R10.00 give the R200.00 balance, and the cash limit is that balance
		// less the R5.00 fee, R195.00.
		JSONObject acc = account(true, 20);
		Activity a = open(acc);
		assertEquals("Your current balance is: R200.00", text(a, R.id.balanceTextView));
		assertEquals("Your maximum cash withdrawal limit is: R195.00 - taking into account a transaction fee of R5.00", text(a, R.id.balanceTextView1));
		// Airtime (the default form): Vodacom R5.
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		select(a, R.id.airtimeCellSpinner, "Vodacom");
		select(a, R.id.amountSpinner, "5");
		// The confirmation shows the network as its id, not its name.
		confirm(a, "Is the data correct?:\nCashing out by Airtime.\nValue: R5.00\nNetwork: 1\nID no: 8001015009087");
		String reply = reply(a, "Redeemed Vouchers");
		assertEquals(1, app.tokenTable.getAirtTokens().size());
		String pin = app.tokenTable.getAirtTokens().get(0).getTokenAirt();
		// The reply quotes the same PIN the app stored, so the stored token is the one the user
		// was shown.
		assertTrue(reply, reply.startsWith("Airtime Token: " + pin + "\nVoucher No: R"));
		assertTrue(reply, reply.contains("\nMsg: Load it by dialling *100*01*" + pin + "#"));

		// Each redemption type starts from a freshly opened screen on the same account.
		a = open(acc);
		select(a, R.id.redeemSelectSpinner, "Electricity");
		assertEquals(View.VISIBLE, a.findViewById(R.id.meterEditText).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.airtimeCellSpinner).getVisibility());
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		set(a, R.id.amountEditText, "20");
		set(a, R.id.meterEditText, "12345678");
		confirm(a, "Is the data correct?:\nCashing out by Electricity.\nMeter No: 12345678\nMunicipality: CPT\nAmount: R20.00\nID no: 8001015009087");
		reply = reply(a, "Redeemed Vouchers");
		assertEquals(1, app.tokenTable.getElecTokens().size());
		assertTrue(reply, reply.startsWith("Electricity Token: " + app.tokenTable.getElecTokens().get(0).getTokenElec()
				+ "\nDate: " + TODAY + "\nMsg: Enter the token on meter 12345678 (City of Cape Town)"));

		a = open(acc);
		// R200.00 less the R5.00 airtime and the R20.00 electricity.
		assertEquals("Your current balance is: R175.00", text(a, R.id.balanceTextView));
		select(a, R.id.redeemSelectSpinner, "Cash");
		assertEquals(View.VISIBLE, a.findViewById(R.id.cashRadioGroup).getVisibility());
		// Redeem stays hidden until a cash method is chosen.
		assertEquals(View.GONE, a.findViewById(R.id.redeemButton).getVisibility());
		a.findViewById(R.id.interAccountRadio).performClick();
		// The bank spinner appears for a transfer to another account, and choosing e-wallet hides
		// it again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bankNameSpinner).getVisibility());
		a.findViewById(R.id.eWalletRadio).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.bankNameSpinner).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.redeemButton).getVisibility());
		cash(a, "50", "0821234567");
		confirm(a, "Is the data correct?:\nATM withdrawal FNB.\nFirst Name: Thabo\nLast Name: Mokoena\nCell No: 0821234567\nAmount: R50.00\nID no: 8001015009087");
		reply = reply(a, "Cash Redemption");
		assertTrue(reply, reply.matches("Cash of R50\\.00 \\(fee R5\\.00\\) sent to the e-wallet of 0821234567, reference R\\d+\\."));
		// Airtime, electricity and cash each added one record to the account the backend holds.
		assertEquals(3, acc.getJSONArray("reds").length());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutRequiredInfoOpensRequiredInfo() throws Exception
	{
		// Without a tax number or photo, because account() blanks both.
		JSONObject acc = account(false, 20);
		Activity a = open(acc);
		set(a, R.id.fsIdnumberEditText, "9202204720083");
		confirm(a, null);
		// The redirect follows the backend's answer asynchronously, so the test waits until a
		// started activity is recorded.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(RequiredInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// No redemption record exists: the redirect takes the place of the redeem.
		assertEquals(0, acc.getJSONArray("reds").length());
	}

	@Test
	public void entryAndBalanceChecks() throws Exception
	{
		// A balance of R50.00: less than the minimum withdrawal with its fee.
		Activity a = open(account(true, 5));
		assertEquals("Your cash available is below the minimum withdrawal amount. Your current cash value is R50.00", text(a, R.id.balanceTextView1));
		// With nothing entered, only the ID is listed for airtime; the five-digit ID below is then
		// reported as invalid rather than missing.
		refused(a, "Entry Error", "\t- SA ID or passport number.\n\nRedeeming");
		set(a, R.id.fsIdnumberEditText, "12345");
		refused(a, "Entry Error", "\t- Valid passport or ID number.\n\nRedeeming");
		set(a, R.id.fsIdnumberEditText, "8001015009087");

		select(a, R.id.redeemSelectSpinner, "Electricity");
		refused(a, "Entry Error", ":\n\n\t- Electricity amount.\n\n\t- Meter number.\n\nRedeeming");
		set(a, R.id.meterEditText, "1234");
		// The four-character meter stays in place while the amount varies, so the meter length
		// check is reached only once the amount is 20.
		for (String amount : new String[] {"5", "ab"})
		{
			set(a, R.id.amountEditText, amount);
			refused(a, "Electricity Amount Error", "The amount entered for electricity is invalid.");
		}
		set(a, R.id.amountEditText, "10");
		refused(a, "Electricity Amount Error", "such a low value.\n\nPlease enter an amount equal to or greater than R20.00");
		set(a, R.id.amountEditText, "51");
		// R51 is more than the R50.00 balance.
		refused(a, "Electricity Amount Error", "for more than you have available.");
		set(a, R.id.amountEditText, "20");
		refused(a, "Electricity Meter Error", "at least 5 character long, but not more than 11.");

		select(a, R.id.redeemSelectSpinner, "Cash");
		a.findViewById(R.id.eWalletRadio).performClick();
		// For the e-wallet with no cash fields filled, the amount, both names and the cell number
		// are listed; the ID was already set.
		refused(a, "Entry Error", ":\n\n\t- Cash amount.\n\n\t- First name.\n\n\t- Last name (Surname).\n\n\t- Cell number.\n\nRedeeming");
		cash(a, "50", "+27 82 12345");
		// The cell number here has only nine digits; the spaced number below passes the cell
		// check, leaving only the account number missing.
		refused(a, "Entry Error", ":\n\n\t- Valid 10 digit cell number.\n\nRedeeming");
		a.findViewById(R.id.interAccountRadio).performClick();
		cash(a, "50", "+27 82 123 4567");
		refused(a, "Entry Error", ":\n\n\t- Account number.\n\nRedeeming");
		set(a, R.id.bankAccNoEditText, "62001234567");
		cash(a, "5", "0821234567");
		refused(a, "Redeem Amount Error", "The amount entered is invalid.");
		cash(a, "5x", "0821234567");
		refused(a, "Redeem Amount  Error", "The amount entered is invalid.");
		// Amount plus the R5.00 fee against the limits: transfers R50-R2000, withdrawals R50-R1000.
		cash(a, "44", "0821234567");
		refused(a, "Redeem Amount  Error", "You cannot redeem less than the minimum transfer amount.");
		cash(a, "1996", "0821234567");
		refused(a, "Redeem Amount  Error", "You cannot redeem more than the maximum allowable transfer amount.");
		a.findViewById(R.id.eWalletRadio).performClick();
		// The same R1996 as a withdrawal is over the R1000 withdrawal maximum.
		refused(a, "Redeem Amount  Error", "You cannot redeem more than the maximum allowable withdrawable amount.");
		cash(a, "44", "0821234567");
		refused(a, "Redeem Amount  Error", "You cannot redeem less than the mimimum allowable withdrawable amount.");
		cash(a, "46", "0821234567");
		// R46 plus the fee is R51, within the withdrawal limits but over the R50.00 balance.
		refused(a, "Redeem Amount  Error", "the maximum cash value, which includes the transaction fee of R5.00");
	}

	@Test
	public void dailyAndMonthlyLimits() throws Exception
	{
		// Today's airtime and electricity limits used up, and one cash withdrawal and transfer each.
		Activity a = open(account(true, 100, red("AIRT", "", 10000, TODAY), red("ELEC", "", 50000, TODAY),
				red("CASH", "ewallet", 5000, TODAY), red("CASH", "intAcc", 5000, TODAY)));
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		// The airtime record of 10000 cents (R100.00) today leaves no airtime for the rest of the
		// day.
		refused(a, "Airtime Redeem Error", "You cannot redeem any more airtime today.");
		select(a, R.id.redeemSelectSpinner, "Electricity");
		set(a, R.id.amountEditText, "20");
		set(a, R.id.meterEditText, "12345678");
		refused(a, "Electricity Redeem Error", "You cannot redeem any more electricity today.");
		select(a, R.id.redeemSelectSpinner, "Cash");
		a.findViewById(R.id.eWalletRadio).performClick();
		cash(a, "50", "0821234567");
		// A single withdrawal today is enough to refuse another, and the transfer below is refused
		// the same way because of its own record.
		refused(a, "Cash withdrawal Error", "cash withdrawals allowed in a day.");
		a.findViewById(R.id.interAccountRadio).performClick();
		set(a, R.id.bankAccNoEditText, "62001234567");
		refused(a, "Cash transfer Error", "cash transfers allowed in a day.");

		// R80 airtime and R400 electricity today, four withdrawals and transfers earlier this month.
		JSONObject acc = account(true, 200, red("AIRT", "", 8000, TODAY), red("ELEC", "", 40000, TODAY));
		// Four withdrawals and four transfers dated MONTH count toward the month but not toward
		// today.
		for (int i = 0; i < 4; i++)
			acc.getJSONArray("reds").put(red("CASH", "ewallet", 5000, MONTH)).put(red("CASH", "intAcc", 5000, MONTH));
		a = open(acc);
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		select(a, R.id.airtimeCellSpinner, "MTN");
		select(a, R.id.amountSpinner, "30");
		// With R80.00 already spent today and R20.00 left, the daily airtime limit is R100.00,
		// which matches the 10000 cents that filled it above.
		refused(a, "Airtime Amount Error", "past your daily maximum airtime redeem limit.\n\nYou may spend up to: R20.00");
		select(a, R.id.redeemSelectSpinner, "Electricity");
		set(a, R.id.amountEditText, "200");
		set(a, R.id.meterEditText, "12345678");
		// Likewise, R400.00 today leaves R100.00, which matches the 50000 cents that filled the
		// day for the first account.
		refused(a, "Electricity Amount Error", "past your daily maximum electricity redeem limit.\n\nYou may spend up to: R100.00");
		select(a, R.id.redeemSelectSpinner, "Cash");
		a.findViewById(R.id.eWalletRadio).performClick();
		cash(a, "50", "0821234567");
		// No cash record is dated today, so the four earlier ones alone reach the monthly count.
		refused(a, "Cash withdrawal Error", "cash withdrawals allowed in a month.");
		a.findViewById(R.id.interAccountRadio).performClick();
		set(a, R.id.bankAccNoEditText, "62001234567");
		refused(a, "Cash transfer Error", "cash transfers allowed in a month.");
	}

	@Test
	public void backendRefusalIsShown() throws Exception
	{
		// Two quotes give R20.00.
		JSONObject acc = account(true, 2);
		Activity a = open(acc);
		// R10 is spent elsewhere after the balance was shown.
		acc.getJSONArray("reds").put(red("AIRT", "", 1000, "2024-01-01"));
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		select(a, R.id.airtimeCellSpinner, "MTN");
		select(a, R.id.amountSpinner, "30");
		// R30 fails the screen's own check against the R20.00 it showed.
		refused(a, "Airtime Amount Error", "You cannot redeem an airtime voucher for more than you have available.");
		select(a, R.id.airtimeCellSpinner, "Vodacom");
		select(a, R.id.amountSpinner, "12");
		confirm(a, null);
		// R12 passes the screen's check, but the backend refuses it against the R10.00 left, so no
		// token is stored.
		assertEquals("ERROR: 1\nERROR Msg: Your balance of R10.00 is too low for R12.00.\n\n", reply(a, "Redeemed Vouchers"));
		assertEquals(0, app.tokenTable.getAirtTokens().size());
	}

	/** The voucher of a redeem whose reply comes after the screen closed is kept. */
	@Test
	public void voucherRedeemedAfterTheScreenClosedIsStored() throws Exception
	{
		Activity a = open(account(true, 2));
		set(a, R.id.fsIdnumberEditText, "8001015009087");
		select(a, R.id.airtimeCellSpinner, "Vodacom");
		select(a, R.id.amountSpinner, "5");
		ArrayList<Runnable> sent = new ArrayList<Runnable>();
		// Tasks are queued instead of run, so the test decides when each runs and on which thread.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		confirm(a, null);
		// The first queued task runs on the test thread, and idling delivers its result before the
		// next task is taken.
		sent.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The second task runs on its own thread, so the test thread is free to hold the backend
		// meanwhile.
		Thread upload = new Thread(sent.remove(0));
		// The backend answers the redeem once the screen is gone.
		synchronized (backend)
		{
			upload.start();
			// Holding the backend's monitor makes the server's dispatcher thread block while
			// handling the request; seeing it BLOCKED means the request has arrived and its reply
			// is held.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getState() == Thread.State.BLOCKED && t.getName().startsWith("HTTP-Dispatcher")));
			// The screen is destroyed while the reply is held, and leaving the block lets the
			// backend answer.
			screen.pause().stop().destroy();
		}
		upload.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The voucher still reaches the token table even though no screen was left to show it.
		assertEquals(1, app.tokenTable.getAirtTokens().size());
	}

	@Test
	public void offlineAtOpeningLeavesRedeemOff() throws Exception
	{
		registered("101");
		// A null active network makes the device look offline when the screen opens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity a = Robolectric.buildActivity(RedeemRewardsActivity.class).setup().get();
		assertEquals("No Network Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(a.findViewById(R.id.redeemButton).isEnabled());
	}

	/**
	 * A new backend account like seed account 101 (or without tax number and photo), earning n
	 * quotes of R10.00, with the given redemptions.
	 */
	private JSONObject account(boolean requiredInfo, int quotes, JSONObject... reds) throws Exception
	{
		JSONObject acc = copyOfSeedAccount(0);
		// Lead L4 of the seed: a life cover quote.
		JSONObject quote = acc.getJSONArray("leads").getJSONObject(3);
		// The quote is read before the leads array is replaced, and the varargs become the
		// account's redemption records.
		acc.put("leads", new JSONArray()).put("reds", new JSONArray(reds));
		if (!requiredInfo)
			acc.put("taxNo", "").put("pic", "");
		// The same quote object is added n times, each worth R10.00 of balance, so twenty give
		// R200.00.
		for (int i = 0; i < quotes; i++)
			acc.getJSONArray("leads").put(quote);
		return acc;
	}

	private static JSONObject red(String type, String via, int amount, String date) throws Exception
	{
		// Only cash records, which name a via, carry a fee of 500 cents; airtime and electricity
		// records get 0.
		return new JSONObject().put("ref", "T").put("type", type).put("via", via).put("amount", amount)
				.put("fee", via.isEmpty() ? 0 : 500).put("date", date);
	}

	/** The account registered here with the reference data, the redeem screen once its balance shows. */
	private Activity open(JSONObject acc) throws Exception
	{
		// Reference data persists between opens within one test, so it is downloaded only for the
		// first account.
		if (!app.parameterTable.parameterRowExists())
		{
			app.parameterTable.initParamRow();
			for (Thread t : new Thread[] {new CellNetworkDownloadThread(app), new AirtimeVouchersDownloadThread(app),
					new ElectricityCodeDownloadThread(app), new BankDownloadThread(app), new LimitsDownloadThread(app)})
			{
				t.start();
				// Each download is joined before the next one starts, so all of them have finished
				// before the screen opens.
				t.join();
			}
		}
		// Makes the given account's fsId the active user, so the screen opened next shows its
		// balance.
		app.parameterTable.activateNewUser(acc.getString("fsId"), "true", "1");
		Activity a = (screen = Robolectric.buildActivity(RedeemRewardsActivity.class).setup()).get();
		// The balance arrives after setup, and every test needs it on screen before redeeming.
		waitFor(() -> ((TextView) a.findViewById(R.id.balanceTextView)).getText().toString().startsWith("Your current balance is: R"));
		return a;
	}

	private static void select(Activity a, int id, String item)
	{
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(item))
				s.setSelection(i);
		// Idling lets the selection listener run, which shows and hides the fields of the chosen
		// type.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, s.getSelectedItem().toString());
	}

	private static void cash(Activity a, String amount, String cell)
	{
		set(a, R.id.amountEditText, amount);
		set(a, R.id.firstNameEditText, "Thabo");
		set(a, R.id.lastNameEditText, "Mokoena");
		set(a, R.id.mobileNumberEditText, cell);
		set(a, R.id.fsIdnumberEditText, "8001015009087");
	}

	/** Redeem, checking the refusal dialog's title and that its message holds the text. */
	private static void refused(Activity a, String title, String text)
	{
		a.findViewById(R.id.redeemButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		assertEquals(msg, title, shadowOf(d).getTitle().toString());
		assertTrue(msg, msg.contains(text));
		// The message serves as the failure text, and dismissing keeps the refusal from staying
		// open over the next step.
		d.dismiss();
	}

	/** Redeem and answer Yes to the confirmation (its message checked when given). */
	private static void confirm(Activity a, String msg)
	{
		a.findViewById(R.id.redeemButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Confirm", shadowOf(d).getTitle().toString());
		if (msg != null)
			assertEquals(msg, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the Yes button posted, which starts the redeem.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog that shows the backend's reply. */
	private String reply(Activity a, String title) throws Exception
	{
		// String.valueOf turns a missing title into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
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
