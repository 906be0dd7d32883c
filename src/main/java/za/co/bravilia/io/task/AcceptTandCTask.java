/*
 * Submits a terms-and-conditions acceptance to the server on a background thread and hands the
 * outcome to a Handler. doInBackground builds a JSON body from the first TandCBean, POSTs it, and
 * reduces the reply to a single string: "true", "false", or an error message. onPostExecute, which
 * AsyncTask runs on the main thread, puts that string in a Message bundle under the key "tanc" and
 * sends it to the handler given to the constructor.
 */
package za.co.bravilia.io.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.TandCBean;

public class AcceptTandCTask extends AsyncTask<TandCBean, Void, String> {
	
	private String _URL;
	private Handler handler;

    public AcceptTandCTask(Handler handler) {
        this.handler = handler;
    }

    @Override
	protected String doInBackground(TandCBean... params) {
		// The endpoint is the mobiupdateurl string resource plus a fixed query, and it is rebuilt
		// on every run.
		this._URL = Refer2EarnApplication.getContext().getResources().getString(R.string.mobiupdateurl) + "?pro=taca";
		String tacInfo = null;
		
		try {
			
			HttpPost httppost = new HttpPost(_URL);
			
			//make POST request to the given URL
			httppost.setHeader("Content-type", "application/json");
		    
			// Only params[0] is read; calling execute with no bean throws here, and the catch
			// below turns that into an "Error: " string.
			JSONObject json = new JSONObject();
			json.put("fsId", params[0].getFsId());
			json.put("dtm", params[0].getDtm());	
			json.put("accept", params[0].isAccept());
			json.put("tcId", params[0].getTcId());	
			
			StringEntity stringEntity = new StringEntity(json.toString());
			httppost.setEntity(stringEntity);
		    
	    	// Execute HTTP Post Request
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);
		    int statusCode = response.getStatusLine().getStatusCode();
	
		    if (statusCode == HttpStatus.SC_OK) {
		    	// get reply string
		    	String returnedReplyString = EntityUtils.toString(response.getEntity());
	
		    	if (returnedReplyString != null && returnedReplyString.length() > 0) {
		    		JSONObject jsonReply = new JSONObject(returnedReplyString);
		    		String success = jsonReply.getString("success");
		    		// Any value other than "true", ignoring case, counts as a refusal; a reply
		    		// without "success" throws and takes the error path instead.
		    		if (success.equalsIgnoreCase("true")) {
		    			tacInfo = "true";
		    		} else {
		    			tacInfo = "false";
		    		}
		    	} else {
		    		tacInfo = "false";
		    	}
		    } else {
		    	// A non-200 status gives a readable message rather than "false", so the receiver
		    	// can tell a server failure from a refusal.
		    	tacInfo ="HTTP Error("+statusCode+"): Failed t and c acceptance submission. Try again later";
		    	// The unused body is consumed so that the connection held by the shared client is
		    	// released.
		    	EntityUtils.consume(response.getEntity());
		    }
		} catch (Exception e) {
			// Some exceptions carry no message, which gives "Error: null".
			tacInfo = "Error: " + e.getMessage();
			System.out.println(tacInfo);
		}
		
		return tacInfo;
	}
	
	@Override
    protected void onPostExecute(String tacInfo) {
		Message tm = new Message();
		Bundle b = new Bundle();
		b.putString("tanc", tacInfo);
		tm.setData(b);
		// The Message carries only the bundle, and its what field stays 0.
		handler.sendMessage(tm);
    }
 
}
