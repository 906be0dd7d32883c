/*
 * Shows the category list and routes taps. The list is rebuilt from the application's category
 * table when the activity is created, and then every 5 seconds while the fragment is resumed,
 * through a Handler that onResume creates and onPause clears. Tapping a database category shows
 * its products in the ProductListFragment beside the list when that pane is in the layout, and
 * otherwise in ProductsDetailActivity. Tapping one of the fixed categories opens its own screen.
 */
package za.co.bravilia.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.util.R2EOpenYouTubePlayerActivity;
import za.co.bravilia.view.adapter.CategoryListBaseAdapter;

public class CategoryListFragment extends Fragment {

    /**
     * Looked up in onActivityCreated before the first refreshList, which sets its adapter.
     */
    private ListView lv1;

    private ArrayList<String> catalogDetails;


    private CategoryListBaseAdapter catalogAdapter;
    /**
     * Non-null only between onResume and onPause; updateTimerThread checks it to decide whether to
     * post again.
     */
    private Handler customHandler;

    /**
     * Reposts itself every 5000 ms as long as customHandler is non-null. onPause removes the
     * pending run and clears customHandler.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            refreshList();
            if (customHandler != null) {
                customHandler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds from scratch on each call: the category array is copied into a new list, and a new
     * adapter replaces the old one on lv1. Any exception, such as getActivity returning null after
     * the fragment is detached, leaves the current list as it was.
     */
    private void refreshList() {
        try {
            catalogDetails = new ArrayList<String>(Arrays.asList(((Refer2EarnApplication) getActivity().getApplicationContext()).categoryRecordTable.getCategories()));
            catalogAdapter = new CategoryListBaseAdapter(getActivity(), catalogDetails);
            lv1.setAdapter(catalogAdapter);
            catalogAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // do nothing for now
        }
    }

    public void onResume() {
        super.onResume();
        // The handler is created again here because onPause sets it to null.
        if (customHandler == null) {
            customHandler = new Handler();
        }
        // A delay of 0 refreshes at once on resume; after that the runnable reposts itself every
        // 5000 ms.
        customHandler.postDelayed(updateTimerThread, 0);

    }

    public void onPause() {
        super.onPause();
        // The pending refresh is removed, so no old run reposts beside the one onResume starts.
        customHandler.removeCallbacks(updateTimerThread);
        customHandler = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view from onCreateView exists by now, so the ListView can be found before the first
        // refresh and before the click listener is set.
        lv1 = (ListView) getView().findViewById(R.id.listV_main);

        refreshList();
        /******************** Define ListView Item Click Listener ****************************/
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // ListView Clicked item value
                String productSelected = (String) lv1.getItemAtPosition(position);

                // Names are matched case-insensitively against string resources. The fixed entries
                // that getCategories appends are excluded here, so only database categories go
                // through the category ID lookup below.
                if (!(productSelected.equalsIgnoreCase(getString(R.string.catReward)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catTac)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catFaq)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catHealthTips)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catLeadsStatus)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catVideo)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catVoucherToken)) ||
                        productSelected.equalsIgnoreCase(getString(R.string.catStatement)))) { // this category does not have products - it is a special category
                    // The list shows only names, so the ID is looked up by that name in the
                    // category table.
                    String productSelectedId = ((Refer2EarnApplication) getActivity().getApplicationContext()).categoryRecordTable.getCategoryID(productSelected);

                    // A ProductListFragment in detailFrame means a two-pane layout; when it is
                    // absent or not in the layout, products open in a separate activity.
                    ProductListFragment theProductsFragment = (ProductListFragment) getFragmentManager().findFragmentById(R.id.detailFrame);

                    if (theProductsFragment != null && theProductsFragment.isInLayout()) {
                        // Update the product list shown beside the categories
                        theProductsFragment.showProducts(productSelectedId);
                    } else {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ProductsDetailActivity.class);
                        // Both the ID and the display name go to ProductsDetailActivity, under the
                        // keys product and productType.
                        intent.putExtra("product", productSelectedId);
                        intent.putExtra("productType", productSelected);
                        startActivity(intent);
                    }
                }


                // The fixed categories below are tested one after another with no else; each match
                // starts its own screen.
                if (productSelected.equalsIgnoreCase(getString(R.string.catReward))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), RedeemRewardsActivity.class);
                    startActivity(intent);
                }
                if (productSelected.equalsIgnoreCase(getString(R.string.catFaq))) {

                    Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.webFaq));
                    intent.putExtra("URL", getString(R.string.faqURL));
                    // Unlike onViewClick in AcceptTandCActivity, the FAQ and terms entries here
                    // also pass INIT set to the yes string.
                    intent.putExtra("INIT", getString(R.string.yes));
                    startActivity(intent);
                }
                if (productSelected.equalsIgnoreCase(getString(R.string.catTac))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.webTac));
                    intent.putExtra("URL", getString(R.string.tacURL));
                    intent.putExtra("INIT", getString(R.string.yes));
                    startActivity(intent);
                }
                if (productSelected.equalsIgnoreCase(getString(R.string.catStatement))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), StatementActivity.class);
                    startActivity(intent);
                }
                if (productSelected.equalsIgnoreCase(getString(R.string.catLeadsStatus))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), LeadStatusActivity.class);
                    startActivity(intent);
                }
                if (productSelected.equalsIgnoreCase(getString(R.string.catVideo))) {
                    String vid = ((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getUtubeVideoId();
                    Intent intent = new Intent(null, Uri.parse("ytv://" + vid), getActivity().getApplicationContext(), R2EOpenYouTubePlayerActivity.class);
                    startActivity(intent);
                }

                if (productSelected.equalsIgnoreCase(getString(R.string.catHealthTips))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), HealthTipActivity.class);
                    startActivity(intent);
                }

                if (productSelected.equalsIgnoreCase(getString(R.string.catVoucherToken))) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), VoucherViewActivity.class);
                    startActivity(intent);
                }


            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.categorylistviewlayout, container, false);
        return view;
    }
}
