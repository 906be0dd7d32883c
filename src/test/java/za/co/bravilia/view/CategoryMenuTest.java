/*
 * Tests Home's main list once categories are stored. The downloaded categories come first, each
 * with its reward text, followed by eight fixed entries. Tapping a category opens
 * ProductsDetailActivity for it, and each fixed entry opens its own screen. openHome registers,
 * downloads the catalog and waits for the list to fill. tap clicks a row by its label and checks
 * that it started exactly one activity.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.io.task.CatalogDownloadThread;
import za.co.bravilia.util.R2EOpenYouTubePlayerActivity;

/** J10: Home's category menu, its reward texts and where each row leads. */
public class CategoryMenuTest extends HostTest
{
	/**
	 * Set by openHome and read by tap, so tap needs openHome to have run first.
	 */
	private Activity home;
	private ListView list;

	private void openHome() throws Exception
	{
		registered("101");
		// run() is called on the test thread, so the categories are stored before Home is built.
		new CatalogDownloadThread(app).run();
		home = Robolectric.buildActivity(MainRefer2EarnHomeActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.listV_main);
		// The adapter is filled asynchronously. Twelve rows means the four downloaded categories
		// plus the eight fixed entries.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
	}

	/** Taps the row and returns the one activity it opened. */
	private Intent tap(String name)
	{
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
		{
			if (a.getItem(i).equals(name))
			{
				// A freshly inflated row view is passed, and both position and id are i.
				list.performItemClick(a.getView(i, null, list), i, i);
				Intent next = shadowOf(home).getNextStartedActivity();
				// A second queued intent would mean the tap also reached another handler.
				assertNull(name + " opened more than one screen", shadowOf(home).getNextStartedActivity());
				return next;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void listsCategoriesWithRewardsAndOpensTheirProducts() throws Exception
	{
		openHome();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		assertEquals(Arrays.asList("Funeral cover", "Life cover", "Medical aid", "Short-term insurance", "Redeem Rewards", "Statement",
				"Lead Status", "Vouchers", "Video", "Health Tips", "FAQ", "Terms and Conditions"), names);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Earn: R5.00 per quote. R20.00 per sale.", ((TextView) row.findViewById(R.id.rewardsTextView)).getText().toString());
		// Row 4 is the first fixed entry, and its reward text is empty.
		row = list.getAdapter().getView(4, null, list);
		assertEquals("", ((TextView) row.findViewById(R.id.rewardsTextView)).getText().toString());

		Intent products = tap("Medical aid");
		assertEquals(ProductsDetailActivity.class.getName(), products.getComponent().getClassName());
		// The "product" extra carries the category id, here 4.
		assertEquals("4", products.getStringExtra("product"));
		assertEquals("Medical aid", products.getStringExtra("productType"));

		// After the table is cleared, a second Home is built. The first Home's list still has
		// twelve rows, so its filled adapter does not change afterwards.
		app.categoryRecordTable.removeAllCategories();
		Robolectric.buildActivity(MainRefer2EarnHomeActivity.class).setup();
		assertEquals(12, list.getAdapter().getCount());
	}

	/** The fixed entries are no categories: each opens only its own screen. */
	@Test
	public void fixedEntriesOpenOnlyTheirScreen() throws Exception
	{
		openHome();
		assertEquals(RedeemRewardsActivity.class.getName(), tap("Redeem Rewards").getComponent().getClassName());
		assertEquals(StatementActivity.class.getName(), tap("Statement").getComponent().getClassName());
		assertEquals(LeadStatusActivity.class.getName(), tap("Lead Status").getComponent().getClassName());
		assertEquals(VoucherViewActivity.class.getName(), tap("Vouchers").getComponent().getClassName());
		Intent video = tap("Video");
		assertEquals(R2EOpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		// The data URI carries the stored video id after the ytv scheme.
		assertEquals("ytv://C9kqI6miKLM", video.getDataString());
		assertEquals(HealthTipActivity.class.getName(), tap("Health Tips").getComponent().getClassName());
		Intent faq = tap("FAQ");
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals("http://localhost:5080/faq", faq.getStringExtra("URL"));
		assertEquals("Frequently Asked Questions", faq.getStringExtra("TITLE"));
		// The FAQ and the T&C page both carry INIT "Yes".
		assertEquals("Yes", faq.getStringExtra("INIT"));
		Intent tac = tap("Terms and Conditions");
		assertEquals("http://localhost:5080/tac", tac.getStringExtra("URL"));
		assertEquals("Yes", tac.getStringExtra("INIT"));
	}
}
