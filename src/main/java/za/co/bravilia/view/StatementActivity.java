/*
 * Shows the statement screen by setting its layout; it holds no state or logic of its own.
 */
package za.co.bravilia.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;

public class StatementActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statementactivitylayout);
	}
}
