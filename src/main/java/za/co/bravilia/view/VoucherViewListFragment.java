/*
 * Shows one voucher category as a list, choosing the tokens from the application's tokenTable by
 * the string resource id passed to the constructor. The list is built in onActivityCreated, after
 * onCreateView has inflated the layout that holds the ListView.
 */
package za.co.bravilia.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.TokenBean;
import za.co.bravilia.view.adapter.VoucherListBaseAdapter;

@SuppressLint("ValidFragment")
public class VoucherViewListFragment extends Fragment {
	/**
	 * R.string.airt or R.string.elec selects a list; the no-argument constructor leaves this at 0,
	 * which matches neither case and yields the placeholder row.
	 */
	private int voucherWanted;

	public VoucherViewListFragment() {
		super();
	}

	public VoucherViewListFragment(int voucherWanted) {
		super();
		this.voucherWanted = voucherWanted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<TokenBean> vouchers = null;
		switch(voucherWanted) {
		case R.string.airt:
			vouchers = ((Refer2EarnApplication) getActivity()
					.getApplicationContext()).tokenTable.getAirtTokens();

			break;
		case R.string.elec:
			vouchers = ((Refer2EarnApplication) getActivity()
					.getApplicationContext()).tokenTable.getElecTokens();

			break;
		default:
			break;
		}
		View daView = getView();
		if (daView != null) {
			ListView lv1 = (ListView) daView.findViewById(R.id.listV_status);
			VoucherListBaseAdapter tokenAdapter;
			// A missing or empty list becomes a single placeholder row, so the ListView never
			// appears blank.
			if (vouchers == null || vouchers.isEmpty()) {
				TokenBean sb = new TokenBean();
				sb.setTokenCat(getString(R.string.unknown));
				sb.setTokenMsg("No entries at present");
				if(vouchers == null) {
					vouchers = new ArrayList<TokenBean>();
				}
				vouchers.add(sb);
			}

			tokenAdapter = new VoucherListBaseAdapter(getActivity(),
					vouchers);
			lv1.setAdapter(tokenAdapter);
			tokenAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.voucherviewlistviewfragment, container, false);
		return view;
	}
}
