/*
 * Downloads the user's account statement and fills a screen of balance, earnings and cash-limit
 * fields. onCreateView inflates the layout and binds every field, then onActivityCreated starts
 * StatementDownloadTask. Off the main thread, the task posts the encrypted id to the server and
 * parses the first "stat" entry into a StatementBean. Back on the main thread, it either writes
 * the values into the bound views or shows an error dialog that leads home. The task's
 * onPreExecute and onPostExecute rely on the views being bound before it starts.
 */
package za.co.bravilia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import za.co.bravilia.bean.StatementBean;
import za.co.bravilia.security.Encryption;

public class StatementListFragment extends Fragment {
	private Button backButton;
	private TextView currentBalTextViewValue;
	private TextView totalLeadTextViewValue;
	private TextView totalQuoteTextViewValue;
	private TextView totalSaleTextViewValue;
	private TextView totalAirtimeTextViewValue;
	private TextView totalElectricityTextViewValue;
	private TextView totalCashWDTextViewValue;
	private TextView totalCashXFRTextViewValue;
	private TextView totalCashWDThisMonthTextViewValue;
	private TextView totalCashVThisMonthTextViewValue;
	private TextView totalCashWDAllowedTextViewValue;
	private TextView totalCashXFRAllowedTextViewValue;
	private ProgressBar progBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreate because by now onCreateView has bound progBar and
		// the value views, and getActivity is available for the application lookups.
		new StatementDownloadTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.statementlistviewfragment,
				container, false);
		backButton = (Button) view.findViewById(R.id.homebuttonstatement);
		// The home button opens the home screen; this activity is not finished.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity().getApplicationContext(),
						MainRefer2EarnHomeActivity.class));
			}
		});
		progBar = (ProgressBar) view.findViewById(R.id.statementProgressBar);
		currentBalTextViewValue = (TextView) view
				.findViewById(R.id.currentBalTextViewValue);
		totalLeadTextViewValue = (TextView) view
				.findViewById(R.id.totalLeadTextViewValue);
		totalQuoteTextViewValue = (TextView) view
				.findViewById(R.id.totalQuoteTextViewValue);
		totalSaleTextViewValue = (TextView) view
				.findViewById(R.id.totalSaleTextViewValue);
		totalAirtimeTextViewValue = (TextView) view
				.findViewById(R.id.totalAirtimeTextViewValue);
		totalElectricityTextViewValue = (TextView) view
				.findViewById(R.id.totalElectricityTextViewValue);

		totalCashWDTextViewValue = (TextView) view
				.findViewById(R.id.totalCashWDTextViewValue);
		totalCashXFRTextViewValue = (TextView) view
				.findViewById(R.id.totalCashXFRTextViewValue);
		totalCashWDThisMonthTextViewValue = (TextView) view
				.findViewById(R.id.totalCashWDThisMonthTextViewValue);
		totalCashVThisMonthTextViewValue = (TextView) view
				.findViewById(R.id.totalCashVThisMonthTextViewValue);
		// The two "allowed" views show maximums taken from limitTable, not values from the server.
		totalCashWDAllowedTextViewValue = (TextView) view
				.findViewById(R.id.totalCashWDAllowedTextView);
		totalCashXFRAllowedTextViewValue = (TextView) view
				.findViewById(R.id.totalCashXFRAllowedTextView);
		return view;
	}

	/**
	 * Reads only the first element of the stat array. On a JSON error (a missing key, or an empty
	 * array) the error is logged and the bean is still returned, holding whatever fields were set
	 * before the failure, so the screen shows those values rather than the error dialog.
	 */
	private StatementBean processStatementEntries(JSONObject jsonresponse) {
		StatementBean sb = new StatementBean();
		try {
			JSONArray jsonstatements = jsonresponse.getJSONArray("stat");
			JSONObject jobj = jsonstatements.getJSONObject(0);
			sb.setBalance(jobj.getString("balance"));
			sb.setLeadValue(jobj.getString("leadVal"));
			sb.setQuoteVal(jobj.getString("quoteVal"));
			sb.setSaleVal(jobj.getString("saleVal"));
			sb.setAirt(jobj.getString("airt"));
			sb.setElec(jobj.getString("elec"));

			sb.setCashwd(jobj.getString("cashwd"));
			sb.setCashxfr(jobj.getString("cashxfr"));
			sb.setTotalwd(jobj.getString("totalwd"));
			sb.setTotalxfr(jobj.getString("totalxfr"));
		} catch (JSONException e) {
			Log.e("JSON EXCEPTION", e.getMessage());
		}
		return sb;
	}

	class StatementDownloadTask extends
			AsyncTask<Void, Void, StatementBean> {
		/**
		 * Built when the task is constructed, so the fragment must be attached for getString to
		 * read its resources; the query pro=inv is appended to the base URL.
		 */
		private String _URL = getString(R.string.mobiurl) + "?pro=inv";

		@Override
		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected StatementBean doInBackground(Void... params) {
			// Stays null on a non-200 status, an empty body or any exception; onPostExecute takes
			// null to mean failure.
			StatementBean sb = null;
			try {
				HttpPost post = new HttpPost(_URL);
				post.setHeader("Content-type", "application/json");
				JSONObject json = new JSONObject();
				Encryption encryption = new Encryption();
				String key = encryption.generateKey();
				// A new key is made for each request; the JSON body carries the id encrypted with
				// that key as fsId and the key itself as dtm.
				String enc = encryption
						.encrypt(
								key,
								((Refer2EarnApplication) getActivity()
										.getApplicationContext()).parameterTable
										.getFsId());
				json.put("fsId", enc);
				json.put("dtm", key);
				StringEntity se = new StringEntity(json.toString());
				post.setEntity(se);
				HttpResponse response = Refer2EarnApplication.getHttpClient()
						.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					System.out
							.println("HTTP Error(" + statusCode
									+ "): Failed statement download. Try again later");
					// The body is consumed on error so that the shared client's connection is
					// released and can be reused.
					EntityUtils.consume(response.getEntity());
				} else {
					String evaluate = EntityUtils
							.toString(response.getEntity());
					if (evaluate != null && evaluate.length() > 0) {
						JSONObject jsonStatementResponse = new JSONObject(
								evaluate);
						sb = processStatementEntries(jsonStatementResponse);
					}
				}
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
			return sb;
		}

		@Override
		protected void onPostExecute(StatementBean statementInfo) {
			progBar.setVisibility(View.GONE);
			// getView is null once the fragment's view has been destroyed; in that case the result
			// is dropped without touching the views or showing a dialog.
			View daView = getView();
			if (daView != null) {
				if (statementInfo == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getResources().getString(
							R.string.statementError));
					builder.setMessage(getResources().getString(
							R.string.statementErrorMsg));
					builder.setIcon(getResources().getDrawable(
							R.drawable.dialog_warning));

					// OK opens the home screen; the download is not retried.
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											MainRefer2EarnHomeActivity.class));
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Money values get an R prefix; the two this-month values below are shown
					// exactly as received.
					currentBalTextViewValue.setText("R"
							+ statementInfo.getBalance());
					totalLeadTextViewValue.setText("R"
							+ statementInfo.getLeadValue());
					totalQuoteTextViewValue.setText("R"
							+ statementInfo.getQuoteVal());
					totalSaleTextViewValue.setText("R"
							+ statementInfo.getSaleVal());

					totalAirtimeTextViewValue.setText("R"
							+ statementInfo.getAirt());
					totalElectricityTextViewValue.setText("R"
							+ statementInfo.getElec());

					totalCashWDTextViewValue.setText("R"
							+ statementInfo.getCashwd());
					totalCashXFRTextViewValue.setText("R"
							+ statementInfo.getCashxfr());

					totalCashWDThisMonthTextViewValue.setText(statementInfo
							.getTotalwd());
					totalCashVThisMonthTextViewValue.setText(statementInfo
							.getTotalxfr());

					// Each label reads like "(Max 3)", with the number taken from limitTable.
					totalCashWDAllowedTextViewValue
							.setText("(Max "
									+ ((Refer2EarnApplication) getActivity()
											.getApplicationContext()).limitTable
											.getMaxCashNumOfWithdrawals() + ")");
					totalCashXFRAllowedTextViewValue
							.setText("(Max "
									+ ((Refer2EarnApplication) getActivity()
											.getApplicationContext()).limitTable
											.getMaxCashNumOfTransfers() + ")");
				}
			}
		}
	}
}
