/*
 * Fetches spending and cash limits from the update service on its own thread and replaces the
 * locally stored limits with them. run() posts an empty request and parses the reply into one
 * LimitBean through processAllLimits. It then clears and refills theApp.limitTable and records the
 * reply's limId in parameterTable. The id is written last, and only after both table steps
 * succeed, so it changes only when the stored limits were actually replaced. Every failure is
 * printed and swallowed, and the thread hands nothing back to its caller.
 */
package za.co.bravilia.io.task;

import android.content.res.Resources;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.LimitBean;

public class LimitsDownloadThread extends Thread {

	private String _URL;
	private Refer2EarnApplication theApp;
	
	public LimitsDownloadThread(Refer2EarnApplication theApp) {
		super();
		this.theApp = theApp;
		Resources res = theApp.getResources();
		// Built once here from the shared update URL plus the lim query, so run() does no resource
		// lookup of its own.
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=lim";
	}
	
	@Override
	public void run() {
		try {
			
			HttpPost request = new HttpPost(_URL);
				
			// The request carries no body; only the query string selects what the server returns.
			request.setHeader("Content-type", "application/json");
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    if (responseCode == HttpStatus.SC_OK) {
		    	
		    	String serverResponse = EntityUtils.toString(response.getEntity());
		    	
		    	if (serverResponse != null && serverResponse.length() > 0) {
			    	
		    		JSONObject jsonLimitResponse = new JSONObject(serverResponse);
			    	
		    		// Read before the limits are parsed, so a reply without limId throws here, the
		    		// outer catch prints it, and no table is touched.
		    		String currentUpdateId = jsonLimitResponse.getString("limId");
		    		
		    		LimitBean allTheLimits = processAllLimits(jsonLimitResponse);
		    		
		    		// Short-circuit order matters: a null bean skips the clear, a failed
		    		// removeAllLimits skips the add, and the limits id is updated only when both
		    		// return true.
		    		if (allTheLimits != null && theApp.limitTable.removeAllLimits() &&
		    			theApp.limitTable.addAllLimits(allTheLimits)) {
		    			theApp.parameterTable.updateLimitsId(currentUpdateId);
		    		}
		    	}
			}
			else {
				System.out.println("HTTP Error(" + responseCode + "): Failed limits download. Try again later");
				// On a non-200 status the body is still consumed so the shared client's connection
				// is released.
				EntityUtils.consume(response.getEntity());
			}				
		}
		catch(Exception ex) {
			System.out.println("Error: " + ex.getMessage());
		}
	}

	private LimitBean processAllLimits(JSONObject jsonresponse) {
		
		LimitBean lb = new LimitBean();
		
		// A missing lims array, an empty array or any missing key throws JSONException, which
		// makes the method return null instead of a half-filled bean.
		try {
			// Only the first entry of the returned JSON array is used.
			JSONObject limit = jsonresponse.getJSONArray("lims").getJSONObject(0);
			System.out.println("Processing limits" + limit.toString());
			
			// All eleven values are stored as the strings sent; no numeric parsing or range check
			// happens here.
			lb.setMinRedeemBal(limit.getString("minRed"));
			lb.setMinCashWD(limit.getString("minCW"));
			lb.setMaxCashWd(limit.getString("maxCW"));
			lb.setMaxNumOfCashWD(limit.getString("maxNumCW"));
			lb.setMinCashXFR(limit.getString("minCX"));
			lb.setMaxCashXFR(limit.getString("maxCX"));
			lb.setMaxNumOfCashXFR(limit.getString("maxNumCX"));
			lb.setMinAirtimePurchaseAmount(limit.getString("minA"));
			lb.setMaxAirtimePurchaseAmount(limit.getString("maxA"));
			lb.setMinElectricityPurchaseAmount(limit.getString("minE"));
			lb.setMaxElectricityPurchaseAmount(limit.getString("maxE"));
		}
    	catch(JSONException je) {
    		lb = null;
    		Log.e("JSON EXCEPTION", je.getMessage());
    	}
		
		return lb;
	}

}
