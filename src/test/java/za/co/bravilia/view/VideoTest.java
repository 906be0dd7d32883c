/*
 * Covers both ends of the intro video. The registration screen's "View video" button must start
 * the player with the downloaded video id as a ytv: URI. The player subclass must send Back to the
 * Home screen.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.init.PreviouslyRegisteredActivity;
import za.co.bravilia.util.R2EOpenYouTubePlayerActivity;

/** J22: the video from the registration screen plays the downloaded id; back from the player opens Home. */
public class VideoTest extends HostTest
{
	@Test
	public void registrationViewVideoPlaysTheDownloadedVideo()
	{
		deviceHasCamera();
		Activity reg = Robolectric.buildActivity(PreviouslyRegisteredActivity.class).setup().get();
		ArrayList<View> button = new ArrayList<View>();
		// The button is found by its visible text, so changing the label breaks the lookup. get(0)
		// takes the first match.
		reg.getWindow().getDecorView().findViewsWithText(button, "View video", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Intent play = shadowOf(reg).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("ytv://r2eIntro01x", play.getDataString());
	}

	@Test
	public void backFromThePlayerOpensHome()
	{
		// The player is started with no action, only the video URI and its class.
		Intent intent = new Intent(null, Uri.parse("ytv://r2eIntro01x"), app, R2EOpenYouTubePlayerActivity.class);
		Activity player = Robolectric.buildActivity(R2EOpenYouTubePlayerActivity.class, intent).setup().get();
		player.onBackPressed();
		assertEquals(MainRefer2EarnHomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
