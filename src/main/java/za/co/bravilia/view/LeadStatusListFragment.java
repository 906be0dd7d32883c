/*
 * Shows the user's leads for one status. LeadStatusDownloadTask, started in onActivityCreated,
 * posts the status given to the two-argument constructor to the server's lstat endpoint, together
 * with the encrypted FS id and its key. The "lead" array in the JSON reply is turned into
 * StatusBean rows. onPostExecute puts those rows into the list, or a single placeholder row when
 * nothing came back. The progress bar stays visible for the whole download.
 */
package za.co.bravilia.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.StatusBean;
import za.co.bravilia.security.Encryption;
import za.co.bravilia.view.adapter.StatusListBaseAdapter;

@SuppressLint("ValidFragment")
public class LeadStatusListFragment extends Fragment {

    /**
     * Found in onCreateView; the task shows it before the request and hides it when the result
     * arrives.
     */
    private ProgressBar progBar;
    private StatusListBaseAdapter statusAdapter;
    /**
     * Sent as "status" in the request body; only the two-argument constructor sets it.
     */
    private String statusWanted;

    public LeadStatusListFragment() {
    }

    public LeadStatusListFragment(String tabId, String statusWanted) {
        this.statusWanted = statusWanted;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //----Begin JSON Download List data
        new LeadStatusDownloadTask().execute(statusWanted);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leadstatuslistviewfragment, container, false);
        progBar = (ProgressBar) view.findViewById(R.id.statusProgressBar);
        return view;
    }

    /**
     * Maps each element of the "lead" array to a StatusBean and adds labels in front of desc and
     * date. On a JSONException the rows built so far are still returned; for example, if the third
     * entry lacks fName, the first two come back.
     */
    private ArrayList<StatusBean> processAllStatusEntries(JSONObject jsonresponse) {
        ArrayList<StatusBean> sba = new ArrayList<StatusBean>();

        try {

            JSONArray jsonReply = jsonresponse.getJSONArray("lead");
            for (int i = 0; i < jsonReply.length(); i++) { // process the JSON array and create bean array
                JSONObject entry = jsonReply.getJSONObject(i);
                StatusBean sb = new StatusBean();
                sb.setFirstName(entry.getString("fName"));
                sb.setLastName(entry.getString("lName"));
                sb.setDesc("Product submitted: " + entry.getString("desc"));
                sb.setStatus(entry.getString("status"));
                sb.setStatusSymbol(entry.getString("statusSymbol"));
                sb.setDate("Date you submitted lead: " + entry.getString("date"));

                sba.add(sb);
            }

            return sba;
        } catch (JSONException e) {
            Log.e("JSON EXCEPTION", e.getMessage());
        }

        return sba;
    }

    class LeadStatusDownloadTask extends AsyncTask<String, Void, ArrayList<StatusBean>> {
        /**
         * getString needs the fragment to be attached. This field is set when the task is
         * constructed in onActivityCreated, so the URL is fixed at that point.
         */
        private final String _URL = getString(R.string.mobiurl) + "?pro=lstat";

        @Override
        protected void onPreExecute() {
            progBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<StatusBean> doInBackground(String... params) {

            // Stays null on a non-200 status, an empty body or any exception; onPostExecute treats
            // null like an empty list.
            ArrayList<StatusBean> allStatusEntries = null;
            try {
                HttpPost post = new HttpPost(_URL);
                post.setHeader("Content-type", "application/json");

                //Create JSON Object
                JSONObject json = new JSONObject();

                Encryption encryption = new Encryption();
                // A new key for each request is sent as dtm beside the encrypted FS id.
                String key = encryption.generateKey();
                String enc = encryption.encrypt(key, ((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getFsId());

                json.put("fsId", enc);
                json.put("dtm", key);
                json.put("status", params[0]);
                StringEntity se = new StringEntity(json.toString());
                post.setEntity(se);

                HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    System.out.println("HTTP Error(" + statusCode + "): Failed statement download. Try again later");
                    // The unread body is consumed so that the shared client's connection can be
                    // reused.
                    EntityUtils.consume(response.getEntity());
                } else {
                    String evaluate = EntityUtils.toString(response.getEntity());
                    // An empty body leaves the result null instead of reaching the JSONObject
                    // constructor.
                    if (evaluate != null && evaluate.length() > 0) {
                        JSONObject jsonStatusResponse = new JSONObject(evaluate);
                        allStatusEntries = processAllStatusEntries(jsonStatusResponse);
                    }
                }
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
            return allStatusEntries;  //return list of entries

        }

        @Override
        protected void onPostExecute(ArrayList<StatusBean> statusInfo) {
            progBar.setVisibility(View.GONE);

            // getView is null if the fragment's view was destroyed while the download ran; the
            // result is then dropped.
            View daView = getView();
            if (daView != null) {
                ListView lv1 = (ListView) daView.findViewById(R.id.listV_status);

                // A null or empty result shows one row, with symbol x and the message "No entries
                // at present", instead of a blank list.
                if (statusInfo == null || statusInfo.isEmpty()) {
                    StatusBean sb = new StatusBean();
                    sb.setStatusSymbol("x");
                    sb.setStatus("No entries at present");
                    if (statusInfo == null) {
                        statusInfo = new ArrayList<StatusBean>();
                    }
                    statusInfo.add(sb);
                }

                statusAdapter = new StatusListBaseAdapter(getActivity(), statusInfo);
                lv1.setAdapter(statusAdapter);
                statusAdapter.notifyDataSetChanged();
            }
        }

    }
}
