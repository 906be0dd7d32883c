/*
 * Fetches the bank list from the server on a background thread and swaps it into bankTable. run
 * sends a POST with no body and takes "currId" and the "bank" array from a 200 reply. When
 * processAllBanks returns any banks, it deletes every stored bank, inserts the new ones, and only
 * then records currId through parameterTable.updateBankId. Any exception is printed to standard
 * output and ends the run.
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
import za.co.bravilia.bean.BankBean;

public class BankDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public BankDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=bank";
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
		    		JSONObject jsonBankResponse = new JSONObject(returnedReplyString);
		    		// A missing "currId" throws here, before the bank table changes.
		    		String currentUpdateId = jsonBankResponse.getString("currId");
		    		ArrayList<BankBean> allBanks = processAllBanks(jsonBankResponse);
					// Nothing is deleted when the parsed list is empty, so an empty or bad reply
					// keeps the old banks.
					if (!allBanks.isEmpty()) {
						if (theApp.bankTable.removeAllBanks()) {
							// updateBankId runs only when both removal and insert succeed. A
							// failed insert after a removal leaves no banks and keeps the previous
							// id.
							if (theApp.bankTable.batchAddBanks(allBanks)) {
								//set bank Id to current update Id
						    	theApp.parameterTable.updateBankId(currentUpdateId);
							}
						}
			    	}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed banks download. Try again later");
		    	// A rejected body is consumed and discarded so the connection is released.
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * Without a "bank" array, or with a bad entry, the result is empty.
	 */
	private ArrayList<BankBean> processAllBanks(JSONObject jsonresponse) {
		// Each entry needs both "bankCode" and "bankName"; one bad entry discards the whole list
		// through the clear below.
		ArrayList<BankBean> bb = new ArrayList<BankBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("bank");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject bank = jsonReply.getJSONObject(i);

	            // process bank object 
		        bb.add(new BankBean(bank.getString("bankCode"),bank.getString("bankName")));
	        }
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
			bb.clear();
		}        
       
		return bb;
	}
		
}
