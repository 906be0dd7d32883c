/*
 * Checks LeadStatusActivity's tabs. Tabs 0 to 5 each fetch one status's leads from the backend and
 * show them in a list inside their own container, and tab 6 opens Home. shownList waits for a
 * tab's list to get its adapter. row flattens a row into pipe-joined text ending in the icon's
 * drawable resource id.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J13: each lead status tab lists that status's leads from the backend; Home tab opens Home. */
public class LeadStatusTest extends HostTest
{
	/**
	 * Set by each test before shownList or row is called.
	 */
	private Activity activity;

	/** The list in the tab's container once its reply is shown. */
	private ListView shownList(int tab) throws Exception
	{
		View container = activity.findViewById(tab);
		// The list and its adapter appear only once the reply arrives, so the test polls until
		// both exist.
		waitFor(() -> {
			ListView l = (ListView) container.findViewById(R.id.listV_status);
			return l != null && l.getAdapter() != null;
		});
		return (ListView) container.findViewById(R.id.listV_status);
	}

	/** Name, status, date, description and icon of the row. */
	private String row(ListView list, int i)
	{
		View v = list.getAdapter().getView(i, null, list);
		int[] ids = {R.id.nametextView, R.id.statustextView, R.id.datetextView, R.id.desctextView};
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(((TextView) v.findViewById(id)).getText()).append('|');
		// The icon's resource id is appended last, so a single string compares both the texts and
		// the icon.
		return sb.append(shadowOf(((ImageView) v.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId()).toString();
	}

	@Test
	public void eachTabListsItsStatus() throws Exception
	{
		registered("101");
		activity = Robolectric.buildActivity(LeadStatusActivity.class).setup().get();
		assertEquals("Sipho Nkosi|Sent|Date you submitted lead: 2024-05-02|Product submitted: Family funeral plan|" + R.drawable.s,
				row(shownList(R.id.tab_1), 0));
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		int[] containers = {R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5, R.id.tab_6};
		String[] first = {"Anna Botha|Pending|Date you submitted lead: 2024-04-20|Product submitted: Car insurance|" + R.drawable.p,
				"Grace Naidoo|In progress|Date you submitted lead: 2024-04-11|Product submitted: Hospital plan|" + R.drawable.i,
				"Johan Smit|Quoted|Date you submitted lead: 2024-03-28|Product submitted: Term life cover|" + R.drawable.q,
				"Peter Jacobs|Sold|Date you submitted lead: 2024-02-10|Product submitted: Term life cover|" + R.drawable.y,
				"Lerato Mahlangu|Unsuccessful|Date you submitted lead: 2024-01-12|Product submitted: Single funeral plan|" + R.drawable.n};
		// containers, first and counts are parallel arrays indexed by t. For example, t = 3 is tab
		// 4, which lists four leads.
		int[] counts = {1, 1, 2, 4, 1};
		for (int t = 0; t < containers.length; t++)
		{
			// The tab index is t + 1, because tab 0 was checked above.
			tabs.setCurrentTab(t + 1);
			ListView list = shownList(containers[t]);
			assertEquals(first[t], row(list, 0));
			assertEquals(counts[t], list.getAdapter().getCount());
		}
		// The first tab's list keeps its rows after the test has switched away from it.
		assertTrue(row(shownList(R.id.tab_1), 0).startsWith("Sipho Nkosi|"));

		// The seventh tab shows no list; selecting it starts Home.
		tabs.setCurrentTab(6);
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLeadsShowsThePlaceholder() throws Exception
	{
		registered("102");
		activity = Robolectric.buildActivity(LeadStatusActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView list = shownList(R.id.tab_2);
		assertEquals(1, list.getAdapter().getCount());
		// With no leads, one placeholder row shows a space as the name, the placeholder status, an
		// empty date and description, and the x icon.
		assertEquals(" |No entries at present|||" + R.drawable.x, row(list, 0));
	}
}
