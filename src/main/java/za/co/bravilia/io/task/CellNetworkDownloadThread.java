/*
 * Refreshes the stored list of cellular networks from the server on its own thread. run POSTs
 * without a body to the "nets" endpoint and parses "currId" and the "nets" array of netId/netName
 * pairs. When the array yields any networks, it empties cellNetworkRecordTable, batch-adds them,
 * and afterwards records currId with parameterTable.updateCellNetworkId. Errors of any kind are
 * printed, and the thread ends with local data unchanged unless the delete had already succeeded.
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
import za.co.bravilia.bean.CellNetworkBean;

public class CellNetworkDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public CellNetworkDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=nets";
	}
	
	@Override
	public void run() {
		try {
			HttpPost httppost = new HttpPost(_URL);
			
			//make POST request to the given URL
			httppost.setHeader("Content-type", "application/json");
		    
	    	// Execute HTTP Post Request
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);
		    // Only status 200 counts as success; any other code, including other 2xx codes, takes
		    // the error branch.
		    int statusCode = response.getStatusLine().getStatusCode();
	
		    if (statusCode == HttpStatus.SC_OK) {
		    	// get reply string
		    	String returnedReplyString = EntityUtils.toString(response.getEntity());
	
		    	// An empty 200 body is ignored without any message.
		    	if (returnedReplyString != null && returnedReplyString.length() > 0) {
		    		JSONObject jsonCellNetworkResponse = new JSONObject(returnedReplyString);
		    		String currentUpdateId = jsonCellNetworkResponse.getString("currId");
		    		ArrayList<CellNetworkBean> allCellNetworks = processAllCellNetworks(jsonCellNetworkResponse);
					if (!allCellNetworks.isEmpty()) {
						// The id update sits behind both table calls, so it moves only when the
						// full replace has succeeded.
						if (theApp.cellNetworkRecordTable.removeAllCellNetworks()) {
							if (theApp.cellNetworkRecordTable.batchAddCellNetwork(allCellNetworks)) {
								//set cell network Id to current update Id
						    	theApp.parameterTable.updateCellNetworkId(currentUpdateId);
							}
						}
			    	}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed cellular network download. Try again later");
		    	// Consuming the rejected body frees the connection held by the shared client.
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * A missing "nets" array or a malformed entry yields an empty list.
	 */
	private ArrayList<CellNetworkBean> processAllCellNetworks(JSONObject jsonresponse) {
		// Parsing is all-or-nothing: one entry missing netId or netName clears everything
		// collected so far.
		ArrayList<CellNetworkBean> cnb = new ArrayList<CellNetworkBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("nets");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject cellNetwork = jsonReply.getJSONObject(i);

	            // process cell network object 
		        cnb.add(new CellNetworkBean(cellNetwork.getString("netId"),cellNetwork.getString("netName")));
	        }
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
			cnb.clear();
		}        
       
		return cnb;
	}
		
}
