/*
 * Adapts a list of StatusBean entries into rows showing name, status, date and description, with
 * ViewHolder recycling through the view tag. The row icon is found by name at bind time. The
 * bean's status symbol is lowercased and looked up as a drawable resource in the app's own
 * package. Renaming a drawable therefore silently changes which symbols get an icon.
 */
package za.co.bravilia.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.bean.StatusBean;

public class StatusListBaseAdapter extends BaseAdapter {
	private LayoutInflater l_Inflater;
	private ArrayList<StatusBean> statusDetailArrayList;
	private Context ctx;

	public StatusListBaseAdapter(Context context, ArrayList<StatusBean> results) {
		
		ctx = context;
		statusDetailArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return statusDetailArrayList.size();
	}

	public Object getItem(int position) {
		return statusDetailArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The lint suppression covers the locale-dependent toLowerCase call below.
	 */
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = l_Inflater.inflate(R.layout.leadstatusitemlayout, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.nametextView);
			holder.txt_itemStatus = (TextView) convertView.findViewById(R.id.statustextView);
			holder.txt_itemDate = (TextView) convertView.findViewById(R.id.datetextView);
			holder.txt_itemDescription = (TextView) convertView.findViewById(R.id.desctextView);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field re-reads the bean at this position, so the list must not change between
		// getCount and getView.
		holder.txt_itemName.setText(statusDetailArrayList.get(position).getFullName());
		holder.txt_itemStatus.setText(statusDetailArrayList.get(position).getStatus());
		holder.txt_itemDate.setText(statusDetailArrayList.get(position).getDate());
		holder.txt_itemDescription.setText(statusDetailArrayList.get(position).getDesc());

		// Resource names are lowercase, so a symbol "Ab" looks up R.drawable.ab. getIdentifier
		// returns 0 when no such drawable exists. getStatusSymbol must not return null.
		holder.itemImage.setImageResource(ctx.getResources().getIdentifier(statusDetailArrayList.get(position).getStatusSymbol().toLowerCase(), "drawable", ctx.getPackageName()));

		return convertView;
	}

	static class ViewHolder {
		TextView txt_itemName;
		TextView txt_itemStatus;
		TextView txt_itemDate;
		TextView txt_itemDescription;

		ImageView itemImage;
	}
}
