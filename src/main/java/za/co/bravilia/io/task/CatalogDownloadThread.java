/*
 * Downloads product categories with their quote and sale values and replaces categoryRecordTable
 * with them. run POSTs to the "cats" endpoint and reads "currId" and the "cats" array. When at
 * least one category parses, it clears the table, batch-inserts the new rows, and then saves
 * currId through parameterTable.updateCategoryId. Values arrive as integers in hundredths and are
 * turned into two-decimal strings before they reach CategoryBean.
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
import za.co.bravilia.bean.CategoryBean;

public class CatalogDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	
	public CatalogDownloadThread(Refer2EarnApplication theApp) {
		this.theApp = theApp;
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=cats";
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
		    		JSONObject jsonCategoryResponse = new JSONObject(returnedReplyString);
		    		// currId is fetched before parsing, so a missing "currId" stops the run before
		    		// categoryRecordTable is changed.
		    		String currentUpdateId = jsonCategoryResponse.getString("currId");
		    		ArrayList<CategoryBean> allCategories = processAllCategories(jsonCategoryResponse);
					// An empty parse result leaves the stored categories in place.
					if (!allCategories.isEmpty()) {
						if (theApp.categoryRecordTable.removeAllCategories()) {
							// currId is saved only after both the remove and the insert succeed.
							// If the insert fails, the table stays empty and the old id remains.
							if (theApp.categoryRecordTable.batchAddCategories(allCategories)) {
								//set category Id to current update Id
						    	theApp.parameterTable.updateCategoryId(currentUpdateId);
							}
						}
			    	}
		    	}
		    } else {
		    	System.out.println("HTTP Error("+statusCode+"): Failed category download. Try again later");
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * A missing "cats" array or a malformed entry gives an empty list.
	 */
	private ArrayList<CategoryBean> processAllCategories(JSONObject jsonresponse) {
		ArrayList<CategoryBean> alcb = new ArrayList<CategoryBean>();
		try {
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("cats");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject category = jsonReply.getJSONObject(i);

	            //split the qVal 
	    		int val =  category.getInt("qVal");
	    		// Whole units come from integer division, and the remainder is zero-padded to two
	    		// digits. For example, qVal 1250 gives "12.50", 7 gives "0.07", and 300 gives
	    		// "3.00".
	    		String quoteVal = (val/100)+"."+String.format("%02d", (val%100));

	    		//split the sVal 
	    		val =  category.getInt("sVal");
	    		// sVal goes through the same conversion, so 99 gives "0.99" and 1005 gives
	    		// "10.05".
	    		String saleVal = (val/100)+"."+String.format("%02d", (val%100));
	    		
	            // process category object 
		        alcb.add(new CategoryBean(category.getString("catId"), category.getString("catName"),
		        			category.getString("catDesc"), quoteVal, saleVal));
	        }
		} catch (JSONException je) {
			// A non-integer qVal or sVal, or any missing string field, ends up here and empties
			// the whole list.
			Log.e("JSON EXCEPTION", je.getMessage());
			alcb.clear();
		}        
       
		return alcb;
	}
		
}
