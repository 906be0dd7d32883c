/*
 * Checks the product list for one category. The product data is downloaded first and the detail
 * activity is opened for category 3. One row is inflated to check its texts, and tapping it must
 * start the lead form with that product's name, description, id and category as extras.
 */
package za.co.bravilia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import za.co.bravilia.HostTest;
import za.co.bravilia.R;
import za.co.bravilia.io.task.ProductDownloadThread;

/** J11: the products of one category, and a tap that opens the lead form. */
public class ProductsDetailTest extends HostTest
{
	@Test
	public void listsTheCategorysProductsAndOpensTheLeadForm() throws Exception
	{
		// Calling run() rather than start() does the download on the test thread, so the product
		// data is stored before the activity reads it.
		new ProductDownloadThread(app).run();
		Intent intent = new Intent(app, ProductsDetailActivity.class).putExtra("product", "3").putExtra("productType", "Short-term insurance");
		Activity activity = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
		assertEquals("Short-term insurance", activity.getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.listV_prod_main);
		assertEquals(2, list.getAdapter().getCount());
		// With no recycled view, getView inflates row 1 fresh, and that view is also the one
		// passed to the click below.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Home contents", ((TextView) row.findViewById(R.id.productNameTextView)).getText().toString());
		assertEquals("Cover for household contents", ((TextView) row.findViewById(R.id.productDescriptionTextView)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductSubmitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Home contents", next.getStringExtra("prodName"));
		assertEquals("Cover for household contents", next.getStringExtra("prodDesc"));
		assertEquals("302", next.getStringExtra("prodID"));
		// The category id is the "product" extra given to this screen, passed on unchanged.
		assertEquals("3", next.getStringExtra("catID"));
	}
}
