/*
 * Shows the redeem screen by setting redeemactivitylayout as the activity's content, adding no
 * logic of its own.
 */
package za.co.bravilia.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;

public class RedeemRewardsActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.redeemactivitylayout);
	}

}
