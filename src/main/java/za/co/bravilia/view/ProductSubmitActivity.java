/*
 * Shows the product submission layout, with the screen title set to the "prodName" extra that
 * ProductListFragment sends.
 */
package za.co.bravilia.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;

public class ProductSubmitActivity extends FragmentActivity {
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.productsubmitactivitylayout);
		
		Bundle bdle = this.getIntent().getExtras();
		
		if (bdle != null) {
			this.setTitle(bdle.getString("prodName"));
		}

	}
	

}
