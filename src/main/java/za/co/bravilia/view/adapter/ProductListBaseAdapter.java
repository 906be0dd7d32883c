/*
 * Adapts a list of ProductBean to list rows. getView inflates a row layout only when no view is
 * offered for reuse, caches its two TextViews in a ViewHolder tag, and fills them with the
 * product's name and description each time a row is shown.
 */
package za.co.bravilia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.bean.ProductBean;

/**
 * Rows of product name and description.
 */
public class ProductListBaseAdapter extends BaseAdapter {
	private LayoutInflater l_Inflater;
	private ArrayList<ProductBean> productArrayList;

	public ProductListBaseAdapter(Context context, ArrayList<ProductBean> results) {

		// Keeps the caller's list by reference, so later changes to it show once
		// notifyDataSetChanged is called.
		productArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return productArrayList.size();
	}

	public Object getItem(int position) {
		return productArrayList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row to recycle: inflate one and cache its views in the tag;
		// otherwise reuse the cached holder and skip findViewById.
		if (convertView == null) {

			convertView = l_Inflater.inflate(R.layout.productadapterlistviewlayout, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.productNameTextView);
			holder.txt_itemDescription = (TextView) convertView.findViewById(R.id.productDescriptionTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every call, recycled or not, so a reused row never shows the
		// previous product.
		holder.txt_itemName.setText(productArrayList.get(position).getProdName());
		holder.txt_itemDescription.setText(productArrayList.get(position).getProdDesc());

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView txt_itemName;
		TextView txt_itemDescription;
	}
}
