/*
 * Lists the products of the category id passed in the "product" intent extra, with that category's
 * first image shown above the list. onActivityCreated fills productDetails from the product table,
 * binds it to the adapter, and opens ProductSubmitActivity with the chosen product's extras.
 * showProducts later reloads into that same list, so it depends on onActivityCreated having run.
 */
package za.co.bravilia.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.ImageBean;
import za.co.bravilia.bean.ProductBean;
import za.co.bravilia.view.adapter.ProductListBaseAdapter;

public class ProductListFragment extends Fragment {

	private ArrayList<ProductBean> productDetails;
	private ProductListBaseAdapter productAdapter;

	public ProductListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter keeps this list instance, so later loads must fill this object rather than
		// replace it.
		productDetails = new ArrayList<ProductBean>();
		String itemText = "";
		final Bundle bdle = this.getActivity().getIntent().getExtras();
		if (bdle != null) {
			// If the extra is absent, itemText becomes null; parseInt below then throws
			// NumberFormatException, and catid stays 0.
			itemText = bdle.getString("product");
			((Refer2EarnApplication) getActivity().getApplicationContext())
					.productRecordTable.getProducts(itemText,
							productDetails);
		}

		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		final ListView listView = (ListView) this.getView().findViewById(
				R.id.listV_prod_main);

		productAdapter = new ProductListBaseAdapter(this.getActivity(),
				productDetails);

		listView.setAdapter(productAdapter);

		productAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long id) {
				// The clicked row's ProductBean comes straight from the adapter, so its position
				// matches productDetails.
				ProductBean obj_itemDetails = (ProductBean) listView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ProductSubmitActivity.class);
				intent.putExtra("prodName", obj_itemDetails.getProdName());
				intent.putExtra("prodDesc", obj_itemDetails.getProdDesc());
				intent.putExtra("prodID", obj_itemDetails.getProdId());
				intent.putExtra("catID", obj_itemDetails.getCatId());
				startActivity(intent);
			}
		});

		// 0 means no category: a value such as "12" gives 12, while "abc", an empty string or null
		// leave 0 and skip the image lookup.
		int catid = 0;
		try {
			catid = Integer.parseInt(itemText);
		} catch (NumberFormatException n) {
		}

		ArrayList<ImageBean> arr_imagename = new ArrayList<ImageBean>();
		if (catid != 0) {
			((Refer2EarnApplication) getActivity().getApplicationContext())
					.imageNameTable.getImageNamePerCategory(catid,
							arr_imagename);
		}

		// only the first image of the category is used
		String imageName = "";
		for (ImageBean ib : arr_imagename) {
			imageName = ib.getImageName();		
			
			// Cuts the extension so the name matches a drawable name: "sofa.png" gives "sofa". A
			// name that starts with a dot is kept whole because idx must be above 0.
			int idx = imageName.indexOf(".");
			if (idx > 0) {				
				imageName = imageName.substring(0,idx);
			}
			break;
		}

		ImageView prodView = (ImageView) this.getView().findViewById(
				R.id.prodView);
		prodView.setVisibility(View.VISIBLE);
		
		// get resource id here
		if (!imageName.equals("")) {
			// getIdentifier looks the drawable up by name in the app package at runtime and
			// returns 0 when no drawable has that name.
			int resourceId = getActivity()
					.getApplicationContext().getResources().getIdentifier(
					imageName, "drawable", "za.co.bravilia");
			prodView.setImageResource(resourceId);
		} else {
			// The logo is shown when there is no category, the category has no image, or its name
			// was empty.
			prodView.setImageResource(R.drawable.refer2earnlogo1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.productlistviewlayout, container,
				false);
	}
	
	// Add data to list view adapter
	
	public void showProducts(final String categoryId) {
		((Refer2EarnApplication) getActivity().getApplicationContext())
		.productRecordTable.getProducts(categoryId,
				productDetails);		
		// Loads products for categoryId into the same list the adapter holds. It needs onActivityCreated
		// to have run first.
		productAdapter.notifyDataSetChanged();
	}

}
