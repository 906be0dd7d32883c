/*
 * Downloads the full airtime voucher list on its own thread and replaces the local copy with it.
 * run sends a POST with no body, then reads "currId" and the "airVT" array from a 200 reply. Only
 * when at least one voucher parses does it clear airtimeVoucherRecordTable, batch-insert the new
 * rows, and then store currId in parameterTable. Failures are printed to standard output, and the
 * stored id is left as it was.
 */
package za.co.bravilia.io.task;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.AirtimeVoucherBean;

public class AirtimeVouchersDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public AirtimeVouchersDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		// The URL is fixed at construction, so resources are read on the creating thread rather
		// than in run.
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=airV";
	}
	
	@Override
	public void run() {
		try {
			HttpPost httppost = new HttpPost(_URL);
			
			//make POST request to the given URL
			httppost.setHeader("Content-type", "application/json");
		    
	    	// Execute HTTP Post Request
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);
		    int statusCode = response.getStatusLine().getStatusCode();
	
		    if (statusCode == HttpStatus.SC_OK) {
		    	// get reply string
		    	String returnedReplyString = EntityUtils.toString(response.getEntity());
	
		    	if (returnedReplyString != null && returnedReplyString.length() > 0) {
		    		JSONObject jsonAirtimeResponse = new JSONObject(returnedReplyString);
		    		// currId is read before the list is parsed, so a reply without "currId" stops
		    		// the update before any table is touched.
		    		String currentUpdateId = jsonAirtimeResponse.getString("currId");
		    		ArrayList<AirtimeVoucherBean> allAirtime = processAllAirtime(jsonAirtimeResponse);
					// An empty result, whether the array was empty or parsing failed, keeps the
					// existing vouchers rather than wiping them.
					if (!allAirtime.isEmpty()) {
						// The calls are chained so that currId is recorded only after both the
						// delete and the insert report success. If the insert fails after the
						// delete, the table is left empty and the old id stays.
						if (theApp.airtimeVoucherRecordTable.removeAllAirtimeVouchers()) {
							if (theApp.airtimeVoucherRecordTable.batchAddAirtimeVouchers(allAirtime)) {
								//set airtime voucher Id to current update Id
						    	theApp.parameterTable.updateAirtimeVoucherId(currentUpdateId);
							}
						}
			    	}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed airtime voucher download. Try again later");
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * A missing "airVT" array or a malformed entry returns an empty list.
	 */
	private ArrayList<AirtimeVoucherBean> processAllAirtime(JSONObject jsonresponse) {
		// Entries are built in server order; the first malformed one clears the list, so the
		// update is all-or-nothing.
		ArrayList<AirtimeVoucherBean> avb = new ArrayList<AirtimeVoucherBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("airVT");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject airtime = jsonReply.getJSONObject(i);

	            // process airtime voucher object 
		        avb.add(new AirtimeVoucherBean(airtime.getString("networkId"),
		        							  airtime.getString("vCode"),
		        							  airtime.getString("vValue")));
	        }
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
			avb.clear();
		}        
       
		return avb;
	}
		
}
