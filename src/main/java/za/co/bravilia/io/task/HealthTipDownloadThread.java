/*
 * Downloads health tips on its own thread and replaces healthTipsTable with them. It looks at
 * "currId" and the "htips" array only after the reply's "success" field reads "true". When tips
 * parse, it removes the old ones, batch-adds the new ones, and finally stores currId through
 * parameterTable.updateHealthTipsId. Exceptions are printed to standard output and end the run.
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
import za.co.bravilia.bean.HealthTipBean;

public class HealthTipDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public HealthTipDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=htip";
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
		    		JSONObject jsonHtipResponse = new JSONObject(returnedReplyString);
		    		// A missing "success" throws and is printed by the outer catch; a value other
		    		// than "true" skips the update silently.
		    		String success = jsonHtipResponse.getString("success");
		    		if (success.equalsIgnoreCase("true")) {
			    		// currId is read only after success is confirmed, so a failure reply does
			    		// not need one.
			    		String currentUpdateId = jsonHtipResponse.getString("currId");
			    		ArrayList<HealthTipBean> allTips = processAllHealthTips(jsonHtipResponse);
						// If no tips parse, nothing is deleted, so the existing tips survive an
						// empty or malformed list.
						if (!allTips.isEmpty()) {
							if (theApp.healthTipsTable.removeAllHealthTips()) {
								// The id is saved only when both the delete and the insert
								// succeed. A failed insert after the delete leaves the table empty
								// and the old id in place.
								if (theApp.healthTipsTable.batchAddhealthTips(allTips)) {
						    		theApp.parameterTable.updateHealthTipsId(currentUpdateId);
								}
							}
				    	}
		    		}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed health tip download. Try again later");
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * A missing "htips" array or a bad entry gives an empty list.
	 */
	private ArrayList<HealthTipBean> processAllHealthTips(JSONObject jsonresponse) {
		// Each tip must have "date", "tip" and "link" strings; one bad entry empties the list.
		ArrayList<HealthTipBean> htb = new ArrayList<HealthTipBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("htips");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject htip = jsonReply.getJSONObject(i);

	            // process htip object 
		        htb.add(new HealthTipBean(htip.getString("date"), htip.getString("tip"), htip.getString("link")));
	        }
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
			htb.clear();
		}        
       
		return htb;
	}
		
}
