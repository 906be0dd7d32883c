/*
 * Adapts a list of TokenBean vouchers into rows with token, voucher number, date, message and an
 * icon, recycling views through a ViewHolder tag. Date and message are filled first. The bean's
 * category is then compared case-insensitively with the airt, elec and unknown strings. The three
 * checks are separate ifs, so each runs on every bind, and the matching one sets the token text,
 * voucher number and image. A category matching none of the three sets no token, voucher number or
 * image in this method.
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
import za.co.bravilia.bean.TokenBean;

public class VoucherListBaseAdapter extends BaseAdapter {
	private LayoutInflater l_Inflater;
	private ArrayList<TokenBean> tokensArrayList;

	private Context ctx;

	public VoucherListBaseAdapter(Context context, ArrayList<TokenBean> results) {

		ctx = context;
		tokensArrayList = results;

		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return tokensArrayList.size();
	}

	public Object getItem(int position) {
		return tokensArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			// Inflated without a parent, so the root's layout attributes from XML are not applied.
			convertView = l_Inflater.inflate(R.layout.voucherviewitemlayout, null);
			holder = new ViewHolder();
			holder.txt_token = (TextView) convertView.findViewById(R.id.tokenTextView);
			holder.txt_vouchernumber = (TextView) convertView.findViewById(R.id.voucherNoTextView);
			holder.txt_date = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.txt_message = (TextView) convertView.findViewById(R.id.msgTextView);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Filled before the category checks because the unknown branch overwrites them with
		// blanks.
		holder.txt_date.setText(tokensArrayList.get(position).getTokenDate());
		holder.txt_message.setText(tokensArrayList.get(position).getTokenMsg());

		//place token and image for each entry 

		if (tokensArrayList.get(position).getTokenCat().equalsIgnoreCase(ctx.getString(R.string.airt)))
		{
			// The airt category shows both its token and its voucher number, with the airt icon.
			holder.txt_token.setText(tokensArrayList.get(position).getTokenAirt());
			holder.txt_vouchernumber.setText(tokensArrayList.get(position).getTokenAirtVoucherNo());
			holder.itemImage.setImageResource(R.drawable.airt);
		}

		if (tokensArrayList.get(position).getTokenCat().equalsIgnoreCase(ctx.getString(R.string.elec)))
		{
			// Elec shows its token and the elec icon, but blanks the voucher number.
			holder.txt_token.setText(tokensArrayList.get(position).getTokenElec());
			//no voucher number for electricity, show blank
			holder.txt_vouchernumber.setText(ctx.getString(R.string.blank));
			holder.itemImage.setImageResource(R.drawable.elec);
		}

		//unknown category: show only the message

		if (tokensArrayList.get(position).getTokenCat().equalsIgnoreCase(ctx.getString(R.string.unknown)))
		{
			//blank out the other fields
			holder.txt_token.setText(tokensArrayList.get(position).getTokenMsg());
			// Unknown moves the message into the token field and blanks voucher number, date and
			// message.
			holder.txt_vouchernumber.setText(ctx.getString(R.string.blank));
			holder.txt_date.setText(ctx.getString(R.string.blank));
			holder.txt_message.setText(ctx.getString(R.string.blank));
			// The icon is resolved by the name held in statusSymbolX; getIdentifier gives 0 if no
			// drawable has that name.
			holder.itemImage.setImageResource(ctx.getResources().getIdentifier( ctx.getString(R.string.statusSymbolX), 
					"drawable", ctx.getPackageName()));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView txt_token;
		TextView txt_vouchernumber;
		TextView txt_message;
		TextView txt_date;

		ImageView itemImage;
	}				
}
