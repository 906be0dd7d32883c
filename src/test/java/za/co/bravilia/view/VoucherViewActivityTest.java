/*
 * Fills the app's token table, then reads the voucher screen's tab lists row by row. Tokens are
 * split by category into an airtime tab and an electricity tab. Only tokens stored within the last
 * ten days are listed, so the test ages its first batch by rewriting the stored stamps before
 * adding the batch it expects to see. A third tab leaves the screen for Home.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.bean.TokenBean;
import za.co.bravilia.db.DatabaseHelper;

/** J17: the voucher screen lists the stored tokens of the last ten days. */
public class VoucherViewActivityTest extends HostTest
{
	@Test
	public void listsRecentTokensPerTab() throws Exception
	{
		app.tokenTable.batchAddTokens(tokens(token("AIRT", "1111", "Old pin"), token("ELEC", "2222", "Old meter")));
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// The stamp goes back 11 × 24 × 3600 × 1000 = 950,400,000 ms, one day past the ten-day
		// window. The update runs before the second batch is added, so only the first two rows are
		// aged.
		db.execSQL("UPDATE tokens SET token_dstamp = ?", new Object[] {System.currentTimeMillis() - 11L * 24 * 3600 * 1000});
		db.close();
		TokenBean airt = token("AIRT", "1234567890123456", "Dial *100*01*1234567890123456#");
		airt.setTokenAirtVoucherNo("R105");
		app.tokenTable.batchAddTokens(tokens(airt, token("ELEC", "98765432109876543210", "Enter the token on meter 12345")));

		Activity a = Robolectric.buildActivity(VoucherViewActivity.class).setup().get();
		// The table's own getters apply the same window, leaving one token of each category.
		assertEquals(1, app.tokenTable.getAirtTokens().size());
		assertEquals(1, app.tokenTable.getElecTokens().size());
		// Each row gives four texts, in the order token, voucher number, date, message.
		assertEquals(Arrays.asList("1234567890123456", "R105", "2024-06-01", "Dial *100*01*1234567890123456#"), rows(a, R.id.tab_1));
		tabs(a).setCurrentTab(1);
		// Idling lets the newly chosen tab build its list before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("98765432109876543210", "", "2024-06-01", "Enter the token on meter 12345"), rows(a, R.id.tab_2));
		// The first tab's list still holds its row after the screen has switched away from it.
		assertEquals("1234567890123456", rows(a, R.id.tab_1).get(0));
		// Choosing the third tab starts Home instead of showing a list.
		tabs(a).setCurrentTab(2);
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noTokensShowPlaceholderRow() throws Exception
	{
		Activity a = Robolectric.buildActivity(VoucherViewActivity.class).setup().get();
		// With no tokens, each tab shows one placeholder row with its other three fields empty.
		assertEquals(Arrays.asList("No entries at present", "", "", ""), rows(a, R.id.tab_1));
		tabs(a).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("No entries at present", "", "", ""), rows(a, R.id.tab_2));
	}

	private static TabHost tabs(Activity a)
	{
		return a.findViewById(android.R.id.tabhost);
	}

	/** The texts of the rows the tab's list shows, one after the other. */
	private static ArrayList<String> rows(Activity a, int tab)
	{
		// Rows are built through the adapter's getView with no view to reuse, so every row is read
		// even if the ListView has not laid it out.
		ListView list = a.findViewById(tab).findViewById(R.id.listV_status);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.tokenTextView, R.id.voucherNoTextView, R.id.dateTextView, R.id.msgTextView})
				texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static TokenBean token(String cat, String code, String msg)
	{
		// Any category other than AIRT stores the code as an electricity token. Every token gets
		// the same fixed date, which is the date the rows must show.
		TokenBean t = new TokenBean();
		t.setTokenCat(cat);
		if (cat.equals("AIRT"))
			t.setTokenAirt(code);
		else
			t.setTokenElec(code);
		t.setTokenMsg(msg);
		t.setTokenDate("2024-06-01");
		return t;
	}

	private static ArrayList<TokenBean> tokens(TokenBean... t)
	{
		return new ArrayList<TokenBean>(Arrays.asList(t));
	}
}
