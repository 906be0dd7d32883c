/*
 * Adapts a list of HealthTip objects into chat-style rows, recycling the one TextView through a
 * ViewHolder tag. A status tip shows as blue text on the left with no bubble. Any other tip gets a
 * speech bubble with black text: purple on the right when isMine is true, cream on the left
 * otherwise.
 */
package za.co.bravilia.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.tips.HealthTip;

public class HealthTipsListBaseAdapter extends BaseAdapter {

	private ArrayList<HealthTip> tipsArrayList;
	
	private Context ctx;

	public HealthTipsListBaseAdapter(Context context, ArrayList<HealthTip> tipsArray) {

		ctx = context;
		tipsArrayList = tipsArray;
	}

	public int getCount() {
		return tipsArrayList.size();
	}

	public Object getItem(int position) {
		return tipsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HealthTip theTip = (HealthTip) this.getItem(position);

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			// Inflating against the parent with false keeps the XML layout params, which are cast
			// and edited below.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.tiprowlayout, parent, false);

			holder.theTip = (TextView) convertView
					.findViewById(R.id.tip_text);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.theTip.setText(theTip.getTip());

		// The cast requires tip_text to sit inside a LinearLayout. Gravity is changed on this
		// params object in place.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.theTip.getLayoutParams();

		// The background is cleared for status tips so a recycled bubble row does not keep its
		// bubble.
		if (theTip.isStatusTip())
		{
			//set status rule
			holder.theTip.setBackgroundDrawable(null);
			lp.gravity = Gravity.LEFT;
			holder.theTip.setTextColor(ctx.getResources().getColor(R.color.refer2earnBlue));
		}
		else
		{
			// get layout of message
			if (theTip.isMine())
			{
				holder.theTip.setBackgroundResource(R.drawable.speechbubblepurple);
				lp.gravity = Gravity.RIGHT;
			}
			else
			{
				holder.theTip.setBackgroundResource(R.drawable.speechbubblecream);
				lp.gravity = Gravity.LEFT;
			}

			// Reapplies the edited params so the new gravity is laid out.
			holder.theTip.setLayoutParams(lp);

			// get colour of message
			holder.theTip.setTextColor(ctx.getResources().getColor(R.color.Black));
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView theTip;
	}

}
