/*
 * Downloads the health tips and checks that HealthTipActivity lists them in stored order, each
 * with one of two speech-bubble backgrounds. The download runs on the test thread, so the tips are
 * stored before the screen is built.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.io.task.HealthTipDownloadThread;

/** J23: the stored health tips, newest first, each in a speech bubble. */
public class HealthTipTest extends HostTest
{
	@Test
	public void listsStoredTipsAsBubbles() throws Exception
	{
		new HealthTipDownloadThread(app).run();
		Activity activity = Robolectric.buildActivity(HealthTipActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		String[] tips = {"A 30 minute walk most days helps your heart.", "Drink water through the day, not only when you are thirsty."};
		assertEquals(tips.length, list.getAdapter().getCount());
		for (int i = 0; i < tips.length; i++)
		{
			TextView tip = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tip_text);
			assertEquals(tips[i], tip.getText().toString());
			// getCreatedFromResId gives the drawable resource the background was made from.
			int bubble = shadowOf(tip.getBackground()).getCreatedFromResId();
			// Either bubble is accepted, so the test does not fix which colour a row gets.
			assertTrue(bubble == R.drawable.speechbubblepurple || bubble == R.drawable.speechbubblecream);
		}
		// Clearing the table and building a second screen leaves the first screen's list at two
		// rows.
		app.healthTipsTable.removeAllHealthTips();
		Robolectric.buildActivity(HealthTipActivity.class).setup();
		assertEquals(tips.length, list.getAdapter().getCount());
	}
}
