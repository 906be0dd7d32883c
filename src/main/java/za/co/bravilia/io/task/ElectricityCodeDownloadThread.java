/*
 * Downloads electricity voucher codes with their descriptions and replaces the local
 * electricityCodeRecordTable with them. run posts to the "vcode" endpoint and reads "currId" and a
 * "code" array of vcode/vdesc pairs. If any entries parse, it removes all stored codes, inserts
 * the new batch, and then saves currId through parameterTable.updateElectricityCodeId. Nothing is
 * reported back to a caller; the outcome shows only in the tables and in printed messages.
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
import za.co.bravilia.bean.ElectricityBean;

public class ElectricityCodeDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public ElectricityCodeDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		// The request uses pro=vcode, while the reply's list is read from the "code" key below.
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=vcode";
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
		    		JSONObject jsonElectricityVoucherResponse = new JSONObject(returnedReplyString);
		    		// A reply without "currId" throws here and leaves the stored codes alone.
		    		String currentUpdateId = jsonElectricityVoucherResponse.getString("currId");
		    		ArrayList<ElectricityBean> allElectricityCodes = processAllElectricityCodes(jsonElectricityVoucherResponse);
					// When nothing parses, the old codes are kept.
					if (!allElectricityCodes.isEmpty()) {
						if (theApp.electricityCodeRecordTable.removeAllElectricityCodes()) {
							// Because the three steps run in this order, the id advances only
							// after a complete replace. A failed insert leaves the table empty
							// with the earlier id.
							if (theApp.electricityCodeRecordTable.batchAddElectricityCodes(allElectricityCodes)) {
								//set electricity code Id to current update Id
						    	theApp.parameterTable.updateElectricityCodeId(currentUpdateId);
							}
						}
			    	}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed electricity voucher download. Try again later");
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * If the "code" array is absent or an entry is malformed, the list is empty.
	 */
	private ArrayList<ElectricityBean> processAllElectricityCodes(JSONObject jsonresponse) {
		// Entries keep server order; a single malformed entry clears the list, so none are stored.
		ArrayList<ElectricityBean> eb = new ArrayList<ElectricityBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("code");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject elecVoucher = jsonReply.getJSONObject(i);

	            // process electricity voucher object 
		        eb.add(new ElectricityBean(elecVoucher.getString("vcode"), elecVoucher.getString("vdesc")));
	        }
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
			eb.clear();
		}        
       
		return eb;
	}
		
}
