package com.keyes.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the YouTube player library's activity, which no registry serves: a remote video
 * renderer is not rebuilt here. It takes the ytv://&lt;id&gt; data of its intent and shows which
 * video it would play.
 */
public class OpenYouTubePlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Uri video = getIntent().getData();
		TextView text = new TextView(this);
		// This stub only shows the video id as text, while the library's activity plays the video.
		text.setText("YouTube video: " + (video == null ? "none" : video.getHost()));
		setContentView(text);
	}
}
