/*
 * Downloads miscellaneous settings on a background thread and stores the one value it uses, a
 * video id, in the parameter table. run() posts to the update URL with the msc query and hands the
 * parsed reply to processMiscellaneous. On a non-null bean it writes the video id and then the
 * reply's mscId. Errors at any step are printed and leave the stored parameters as they were.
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
import za.co.bravilia.bean.MiscellaneousBean;

public class MiscellaneousDownloadThread extends Thread {

	private String _URL;
	private Refer2EarnApplication theApp;
	
	public MiscellaneousDownloadThread(Refer2EarnApplication theApp) {
		super();
		this.theApp = theApp;
		Resources res = theApp.getResources();
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=msc";
	}
	
	@Override
	public void run() {
		try {
			
			HttpPost request = new HttpPost(_URL);
				
			request.setHeader("Content-type", "application/json");
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    if (responseCode == HttpStatus.SC_OK) {
		    	
		    	String serverResponse = EntityUtils.toString(response.getEntity());
		    	
		    	if (serverResponse != null && serverResponse.length() > 0) {
			    	
		    		JSONObject jsonMiscResponse = new JSONObject(serverResponse);
		    		
		    		// A reply without mscId throws here, before anything is parsed or stored.
		    		String currentUpdateId = jsonMiscResponse.getString("mscId");

		    		MiscellaneousBean allTheMisc = processMiscellaneous(jsonMiscResponse);
		    		
		    		
		    		if (allTheMisc != null) {
		    			// The video id is written before the update id, so if this write throws,
		    			// mscId is not recorded.
		    			theApp.parameterTable.updateUtubeVideoId(allTheMisc.getuTubeVideoId());
		    			theApp.parameterTable.updateMiscId(currentUpdateId);
		    		}
		    	}
			}
			else {
				System.out.println("HTTP Error(" + responseCode + "): Failed Miscellaneous download. Try again later");
				// Non-200 bodies are consumed so the shared client can reuse the connection.
				EntityUtils.consume(response.getEntity());
			}				
		}
		catch(Exception ex) {
			System.out.println("Error: " + ex.getMessage());
		}
	}

	private MiscellaneousBean processMiscellaneous(JSONObject jsonresponse) {
		
		MiscellaneousBean mscb;
		
		try {
			// Only the first entry of the returned array is used.
			JSONObject misc = jsonresponse.getJSONArray("msc").getJSONObject(0);
			System.out.println("Processing Miscellaneous stuff: " + misc.toString());
			// The bean is created only after the first array entry is found, so a missing or empty
			// msc array, or a missing utvurl, returns null and nothing is stored.
			mscb = new MiscellaneousBean();
			mscb.setuTubeVideoId(misc.getString("utvurl"));
		}
    	catch(JSONException je) {
    		mscb = null;
    		Log.e("JSON EXCEPTION", je.getMessage());
    	}
		
		return mscb;
	}

}
