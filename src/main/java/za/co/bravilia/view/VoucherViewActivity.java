/*
 * Hosts the voucher screen, pruning old tokens from the shared tokenTable when created; Back opens
 * the home screen without finishing this activity, instead of returning to the previous screen.
 */
package za.co.bravilia.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;

public class VoucherViewActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucherviewactivitylayout);
		((Refer2EarnApplication) getApplicationContext()).tokenTable.removeOldTokens();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(),
				MainRefer2EarnHomeActivity.class));
	}
}
