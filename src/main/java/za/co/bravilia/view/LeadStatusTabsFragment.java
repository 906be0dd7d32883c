/*
 * Shows a lead's status as seven tabs in a horizontally scrolling strip. Six tabs each load a
 * LeadStatusListFragment into their own content container, and the Home tab opens
 * MainRefer2EarnHomeActivity. onCreateView inflates the layout and builds the tabs.
 * onActivityCreated then attaches the listener and restores currentTab, which must wait until the
 * tabs exist. currentTab holds the index of the last list tab chosen.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import za.co.bravilia.R;

public class LeadStatusTabsFragment extends Fragment implements
		TabHost.OnTabChangeListener {

	// Tab titles
	public static final String TAB_SENT = "Sent";
	public static final String TAB_PENDING = "Pending";
	public static final String TAB_UNSUCCESSFUL = "Declined";
	public static final String TAB_QUOTED = "Quoted";
	public static final String TAB_SOLD = "Sold";
	public static final String TAB_INTERMEDIATE = "Processing";
	public static final String TAB_HOME = "Home";

	private TabHost tabHost;
	/**
	 * Index of the last list tab chosen; it is 0 on a new instance, and the Home tab never changes
	 * it.
	 */
	private int currentTab;

	private View mainTabView;

	private HorizontalScrollView hsv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainTabView = inflater.inflate(
				R.layout.leadstatusfragmentlayout, null);

		tabHost = (TabHost) mainTabView.findViewById(android.R.id.tabhost);
		hsv = (HorizontalScrollView) mainTabView.findViewById(R.id.hortabscroll);
		// The 40-pixel fade at both ends hints that more tabs can be scrolled into view.
		hsv.setFadingEdgeLength(40);
		hsv.setHorizontalFadingEdgeEnabled(true);	

		setupTabs();
		return mainTabView;
	}

	private void setupTabs() {
		// setup() must come before any addTab, because this TabHost is found by id rather than
		// provided by a TabActivity.
		tabHost.setup();

		


		// The order of these calls fixes the indices 0 to 6, and onTabChanged writes 0 to 5 into
		// currentTab to match it.
		tabHost.addTab(this.newTab(TAB_SENT, R.string.tabSent, R.id.tab_1));
		tabHost.addTab(this.newTab(TAB_PENDING, R.string.tabPending, R.id.tab_2));
		tabHost.addTab(this.newTab(TAB_INTERMEDIATE, R.string.tabIntermediate, R.id.tab_3));
		tabHost.addTab(this.newTab(TAB_QUOTED, R.string.tabQuoted, R.id.tab_4));
		tabHost.addTab(this.newTab(TAB_SOLD, R.string.tabSold, R.id.tab_5));
		tabHost.addTab(this.newTab(TAB_UNSUCCESSFUL,R.string.tabUnsuccessful, R.id.tab_6));
		tabHost.addTab(this.newTab(TAB_HOME, R.string.homeTxt, R.id.tab_7));

	}

	/**
	 * The tag becomes the tabId that onTabChanged receives. The label resource id picks both the
	 * indicator text and its icon.
	 */
	private TabSpec newTab(String tag, int labelId, int tabContentId) {


		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.tabtextlayout,
				(ViewGroup) mainTabView.findViewById(android.R.id.tabs), false);
		TextView txt = (TextView) view.findViewById(R.id.text);		
		txt.setText(labelId);
		ImageView iv = (ImageView)view.findViewById(R.id.img);
		// Each known label resource gets its own icon, and any other label falls back to the
		// default drawable.
		switch (labelId) {
		case R.string.tabSold: iv.setImageResource(R.drawable.y); break;
		case R.string.tabQuoted: iv.setImageResource(R.drawable.q); break;
		case R.string.tabPending: iv.setImageResource(R.drawable.p); break;
		case R.string.tabIntermediate: iv.setImageResource(R.drawable.i); break;
		case R.string.tabUnsuccessful: iv.setImageResource(R.drawable.n); break;
		case R.string.tabSent: iv.setImageResource(R.drawable.s); break;
		case R.string.homeTxt: iv.setImageResource(R.drawable.ic_launcher); break;
		default: iv.setImageResource(R.drawable.u); break;
		}

		TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(view);
		// The content id is also the container that updateTab later swaps a fragment into.
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tabHost.setOnTabChangedListener(this);
		// The listener is set first so that choosing a non-zero saved index loads its list; the
		// Sent list is still loaded below either way.
		tabHost.setCurrentTab(currentTab);

		// manually start loading static tab
		updateTab(TAB_SENT, R.id.tab_1,this.getString(R.string.sent));
	}

	@Override
	public void onTabChanged(String tabId) {

		if (TAB_SENT.equals(tabId)) {
			updateTab(tabId, R.id.tab_1, this.getString(R.string.sent));
			currentTab = 0;
			return;
		}

		if (TAB_PENDING.equals(tabId)) {
			updateTab(tabId, R.id.tab_2, this.getString(R.string.pending));
			currentTab = 1;
			return;
		}

		if (TAB_INTERMEDIATE.equals(tabId)) {
			updateTab(tabId, R.id.tab_3, this.getString(R.string.intermediate));
			currentTab = 2;
			return;
		}

		if (TAB_QUOTED.equals(tabId)) {
			updateTab(tabId, R.id.tab_4,this.getString(R.string.convertedQuote));
			currentTab = 3;
			return;
		}

		if (TAB_SOLD.equals(tabId)) {
			updateTab(tabId, R.id.tab_5,this.getString(R.string.convertedSuccess));
			currentTab = 4;
			return;
		}
		if (TAB_UNSUCCESSFUL.equals(tabId)) {
			updateTab(tabId, R.id.tab_6,this.getString(R.string.declined));
			currentTab = 5;
			return;
		}		

		// Home only starts the home activity, so currentTab keeps the last list tab.
		if (TAB_HOME.equals(tabId)) {
			Intent intent = new Intent(getActivity().getApplicationContext(),MainRefer2EarnHomeActivity.class);
			startActivity(intent);	
		}

	}

	/**
	 * Each call puts a new LeadStatusListFragment, tagged with tabId, in place of whatever the
	 * tab's container held, so revisiting a tab rebuilds its list.
	 */
	private void updateTab(String tabId, int placeholder, String status) {
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction()
		.replace(placeholder, new LeadStatusListFragment(tabId,status), tabId).commit();
	}

}
