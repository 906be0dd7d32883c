/*
 * Checks where MainRefer2EarnHomeActivity sends the user on resume. With every flag clear it stays
 * and shows its menu. Otherwise a bad picture leads to RetakePhotoActivity, an unaccepted T&C to
 * AcceptTandCActivity and an inactive user to InactiveUserActivity. Each step changes one flag and
 * leaves the earlier ones as they are, which fixes the order of the checks.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;

/** J9: where Home sends the user on resume. */
public class HomeRoutingTest extends HostTest
{
	private Activity resumeHome()
	{
		return Robolectric.buildActivity(MainRefer2EarnHomeActivity.class).setup().get();
	}

	/**
	 * Exactly one activity is started, and Home finishes itself.
	 */
	private void assertRoutedTo(Class<?> expected)
	{
		Activity home = resumeHome();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(home.isFinishing());
	}

	@Test
	public void routesByTheParameterFlags() throws Exception
	{
		registered("101");
		Activity home = resumeHome();
		assertNull(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) home.findViewById(R.id.listV_main);
		// No categories are stored, so only the eight fixed entries are listed, with Redeem
		// Rewards first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		assertEquals("Redeem Rewards", list.getAdapter().getItem(0));

		app.parameterTable.setPicOk("0");
		// T&C is still accepted here, so this route comes from the picture flag alone.
		assertRoutedTo(RetakePhotoActivity.class);
		app.parameterTable.setPicOk("1");
		app.parameterTable.activateTandCaccept(false);
		assertRoutedTo(AcceptTandCActivity.class);
		// The T&C is still unaccepted at this point, so an inactive user is routed to
		// InactiveUserActivity ahead of the T&C screen.
		app.parameterTable.activateUser(false);
		assertRoutedTo(InactiveUserActivity.class);
	}
}
