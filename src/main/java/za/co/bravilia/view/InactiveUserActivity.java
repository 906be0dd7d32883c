/*
 * A screen with no logic of its own: it sets the inactive title and shows a fixed layout, handling
 * no input in code.
 */
package za.co.bravilia.view;

import android.app.Activity;
import android.os.Bundle;

import za.co.bravilia.R;

/**
 * Shown instead of Home while the user is not active; the layout holds the message.
 */
public class InactiveUserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.inactive);
		setContentView(R.layout.inactiveuserlayout);
	}
}
