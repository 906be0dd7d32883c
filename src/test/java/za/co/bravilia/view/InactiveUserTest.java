/*
 * Builds InactiveUserActivity and checks its title and the message in the first view of its
 * layout.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;

/** J20: the inactive user's screen. */
public class InactiveUserTest extends HostTest
{
	@Test
	public void showsTheInactiveMessage()
	{
		Activity activity = Robolectric.buildActivity(InactiveUserActivity.class).setup().get();
		assertEquals("Account Inactive", activity.getTitle().toString());
		// The content frame's first child is the layout the activity set, and that layout's first
		// child holds the message.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Your account is currently inactive. Please contact us to have it reactivated.",
				((TextView) content.getChildAt(0)).getText().toString());
	}
}
