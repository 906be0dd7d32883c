package za.co.bravilia.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;

public class MainRefer2EarnHomeActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.homerefer2earnlayout);

	}
	
	/**
	 * These checks repeat on every resume. An inactive user goes to InactiveUserActivity;
	 * otherwise the T&C check comes first, and the photo check runs only once T&C are accepted.
	 * Each redirect finishes this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
				
		if (((Refer2EarnApplication) getApplicationContext()).parameterTable.isUserActive()) {
		
			if (!((Refer2EarnApplication) getApplicationContext()).parameterTable.isAcceptTandCActive()) {
				startActivity(new Intent(getApplicationContext(), AcceptTandCActivity.class));
				finish();
			} else if (!((Refer2EarnApplication) getApplicationContext()).parameterTable.isPicOk()) {
				startActivity(new Intent(getApplicationContext(), RetakePhotoActivity.class));
				finish();
			}
		} else {
			startActivity(new Intent(getApplicationContext(), InactiveUserActivity.class));
			finish();
		}
			
	}
	
	/**
	 * Back sends the app to the device home screen instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
}
