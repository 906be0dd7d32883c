/*
 * Sets up one category's product screen: the layout is inflated first, creating its fragment, and
 * the intent extras are then used only for the title.
 */
package za.co.bravilia.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;

/**
 * Shows the products of one category. The layout's ProductListFragment reads the category id from
 * the "product" extra; "productType" (the category name) is the title.
 */
public class ProductsDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated before the title is set; the fragment reads the category id itself, so nothing
		// is passed to it here.
		setContentView(R.layout.detailsactivitylayout);
		
		Bundle bdle = this.getIntent().getExtras();
		
		// Without extras, the default title stays.
		if (bdle != null) {
			this.setTitle(bdle.getString("productType"));
		}
	}
}
