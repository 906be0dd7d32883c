/*
 * Adapts a list of category-name strings for a ListView, one row per name, and recycles row views
 * through a ViewHolder stored in the view tag. Each name is compared with a fixed set of special
 * category strings. A match gets its own text colour, an off-white background and an empty reward
 * field. Any other name counts as a rewarded category: its ID and reward text come from the
 * application's categoryRecordTable, and the row shows blue text on white. Every branch sets the
 * colours it relies on, because a recycled row still carries the last row's styling.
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
import za.co.bravilia.Refer2EarnApplication;

public class CategoryListBaseAdapter extends BaseAdapter {
	private LayoutInflater l_Inflater;
	/**
	 * Holds the caller's list by reference, so changes to that list show up in the rows.
	 */
	private ArrayList<String> itemCategoryArrayList;
	private Context ctx;

	public CategoryListBaseAdapter(Context context, ArrayList<String> results) {

		ctx = context;
		itemCategoryArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itemCategoryArrayList.size();
	}

	public Object getItem(int position) {
		return itemCategoryArrayList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			// Inflated without a parent, so the layout's root layout attributes are not applied.
			convertView = l_Inflater.inflate(R.layout.categoryadapterlistviewlayout, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.categoryNameTextView);
			holder.txt_itemReward = (TextView) convertView.findViewById(R.id.rewardsTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_itemName.setText(itemCategoryArrayList.get(position));
		// Cleared first so a recycled row that showed a reward does not keep it for a special
		// category.
		holder.txt_itemReward.setText("");

		// Tests the displayed name against each special string in turn, and the first match wins.
		// For example, a name equal to the statement string falls through four checks and turns
		// light purple.
		if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catReward)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnGreen));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catHealthTips)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnLightGreen));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catFaq)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnLightBrown));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catTac)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnRed));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catStatement)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnLightPurple));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catLeadsStatus)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnOrange));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catVideo)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnPinkRed));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else if (holder.txt_itemName.getText().equals(ctx.getString(R.string.catVoucherToken)))
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnDarkBrown));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.offwhitelistbackground));
		}
		else
		{
			holder.txt_itemName.setTextColor(ctx.getResources().getColor(R.color.refer2earnBlue));

			// Two lookups per bind: the name gives the category ID, and the ID gives the reward
			// text.
			String catID = ((Refer2EarnApplication) ctx.getApplicationContext()).categoryRecordTable.getCategoryID(itemCategoryArrayList.get(position));

			holder.txt_itemReward.setText( ((Refer2EarnApplication) ctx.getApplicationContext()).categoryRecordTable.getRewardString(catID));
			// White is set explicitly so a row recycled from a special category loses its
			// off-white background.
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.White));
		}


		return convertView;
	}

	static class ViewHolder {
		TextView txt_itemName;
		TextView txt_itemReward;
	}
}
