/*
 * Lists health tips from the application's tips table, wrapping each string in a HealthTip. The
 * list and adapter are created in onActivityCreated, and addNewTip appends to that same list and
 * refreshes the adapter, so addNewTip must not be called before onActivityCreated has run.
 */
package za.co.bravilia.view;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.tips.HealthTip;
import za.co.bravilia.view.adapter.HealthTipsListBaseAdapter;

public class HealthTipFragment extends ListFragment {

    private ArrayList<HealthTip> healthTips;
    private HealthTipsListBaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Math.random returns a value in [0,1), so a value below 0.5 gives true about half the time.
     */
    private boolean randomBoolean() {
        return Math.random() < 0.5;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        healthTips = new ArrayList<HealthTip>();

        ArrayList<String> allHealthTips = ((Refer2EarnApplication) getActivity().getApplicationContext()).healthTipsTable.getHealthTips();
        for (String tip : allHealthTips) {
            // isMine is drawn at random for every tip, so it can differ each time the fragment is
            // built.
            healthTips.add(new HealthTip(tip, randomBoolean()));
        }

        adapter = new HealthTipsListBaseAdapter(getActivity(), healthTips);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.healthtipfragmentlayout, container, false);

        return view;
    }


    void addNewTip(HealthTip t) {
        healthTips.add(t);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
    }


}
