/*
 * Builds a three-tab host for airtime vouchers, electricity vouchers and a Home shortcut, each
 * tab's indicator being a custom view with a label and an icon. Selecting a voucher tab replaces
 * the fragment in that tab's container with a new VoucherViewListFragment for the matching
 * category, while the Home tab opens the home screen. onCreateView must assign mainTabView before
 * calling setupTabs, since newTab inflates indicators against its tab widget.
 */
package za.co.bravilia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import za.co.bravilia.R;

public class VoucherViewTabsFragment extends Fragment implements
		TabHost.OnTabChangeListener {

	/**
	 * Index of the last voucher tab selected; choosing Home does not change it.
	 */
	private int currentTab;
	public static final String TAB_AIRT = "Airtime Vouchers";
	public static final String TAB_ELEC = "Electricity Vouchers";
	public static final String TAB_HOME = "Home";
	private TabHost tabHost;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainTabView = inflater
				.inflate(R.layout.voucherviewfragmentlayout, null);
		tabHost = (TabHost) mainTabView.findViewById(android.R.id.tabhost);
		setupTabs();
		return mainTabView;
	}

	private View mainTabView;

	/** Create the voucher tabs */
	private void setupTabs() {
		tabHost.setup();
		tabHost.addTab(newTab(TAB_AIRT, R.string.tabAirt, R.id.tab_1));
		tabHost.addTab(newTab(TAB_ELEC, R.string.tabElec, R.id.tab_2));
		tabHost.addTab(newTab(TAB_HOME, R.string.homeTxt, R.id.tab_3));
	}

	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tabtextlayout,
				(ViewGroup) mainTabView.findViewById(android.R.id.tabs), false);
		TextView text = (TextView) tabIndicator.findViewById(R.id.text);
		text.setText(labelId);
		ImageView image = (ImageView) tabIndicator.findViewById(R.id.img);
		switch (labelId) {
		case R.string.tabAirt:
			image.setImageResource(R.drawable.airt);
			break;
		case R.string.tabElec:
			image.setImageResource(R.drawable.elec);
			break;
		case R.string.homeTxt:
			image.setImageResource(R.drawable.ic_launcher);
			break;
		default:
			image.setImageResource(R.drawable.u);
			break;
		}
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabHost.setOnTabChangedListener(this);
		// The listener is set first so that setCurrentTab can trigger onTabChanged; the airtime
		// list is then loaded into tab_1 directly in any case.
		tabHost.setCurrentTab(currentTab);
		updateTab(TAB_AIRT, R.id.tab_1, R.string.airt);
	}

	private void updateTab(String tabId, int placeholder, int voucher) {
		FragmentManager fm = getFragmentManager();
		// Each call commits a fresh list fragment under the tab's tag, so tokenTable is read again
		// every time a tab is chosen.
		fm.beginTransaction()
				.replace(placeholder, new VoucherViewListFragment(voucher), tabId)
				.commit();
	}

	@Override
	public void onTabChanged(String tabId) {
		int index;
		if (TAB_AIRT.equals(tabId)) {
			index = 0;
			updateTab(tabId, R.id.tab_1, R.string.airt);
		} else if (TAB_ELEC.equals(tabId)) {
			index = 1;
			updateTab(tabId, R.id.tab_2, R.string.elec);
		} else if (TAB_HOME.equals(tabId)) {
			startActivity(new Intent(getActivity().getApplicationContext(),
					MainRefer2EarnHomeActivity.class));
			// Returns before currentTab is updated, so Home is never stored as the current tab;
			// unknown tags return the same way.
			return;
		} else {
			return;
		}
		currentTab = index;
	}
}
