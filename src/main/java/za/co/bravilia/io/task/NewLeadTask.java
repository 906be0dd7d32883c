/*
 * Submits a referral lead to the server off the UI thread and passes a readable result back
 * through a Handler. doInBackground encrypts the lead's fsId with a freshly generated key and
 * posts the lead as JSON. It turns the reply into a string: the server's code and message list, an
 * HTTP error, or an exception message. onPostExecute then wraps that string in a Message under
 * "leadinfo" for the handler given at construction.
 */
package za.co.bravilia.io.task;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import za.co.bravilia.bean.LeadBean;
import za.co.bravilia.security.Encryption;

public class NewLeadTask extends AsyncTask<LeadBean, Void, String> {

	private String _URL;

	/**
	 * Receives exactly one message per execution, sent from onPostExecute on the UI thread.
	 */
	private Handler handler;
	
	public NewLeadTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(LeadBean... params) {
		
		// Only the first LeadBean is read. Key generation, encryption and the URL lookup sit
		// outside the try, so an empty params array or an exception here is not converted into a
		// result string.
		Encryption encryption = new Encryption();

		String key = encryption.generateKey();
		String enc = encryption.encrypt(key, params[0].getFsId());
		
		Resources res = Refer2EarnApplication.getContext().getResources();
		_URL = res.getString(R.string.mobiurl) + "?pro=lead";
		
		String leadInfo;
		
		try {
			
			HttpPost request = new HttpPost(_URL);
				
			request.setHeader("Content-type", "application/json");
			
			JSONObject jo = new JSONObject();
			
			jo.put("firstName", params[0].getFirstName());
			jo.put("lastName", params[0].getLastName());
			jo.put("cellNumber", params[0].getMobileNumber());
			jo.put("idNumber", params[0].getIdNumber());
			jo.put("gender", params[0].getGender());
			jo.put("email", params[0].getEmail());
			jo.put("fsIds", enc);
			// The same key that encrypted fsIds is sent alongside it as dtm.
			jo.put("dtm", key);
			jo.put("income", params[0].getIncome());
			jo.put("prodId", params[0].getProdId());
			jo.put("catId", params[0].getCatId());

			StringEntity se = new StringEntity(jo.toString());
			
			request.setEntity(se);
		    
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    if (responseCode == HttpStatus.SC_OK) {
		    	
		    	String serverResponse = EntityUtils.toString(response.getEntity());

		    	if (serverResponse == null || serverResponse.length() <= 0)
		    		leadInfo = "Unknown error";
		    	else {
		    		JSONObject jsonLeadResponse = new JSONObject(serverResponse);
		    		// A reply without a success field throws here and is reported as an "Error: "
		    		// string; any value other than true, in any letter case, gives "Unknown
		    		// error".
		    		if (jsonLeadResponse.getString("success").equalsIgnoreCase("true"))
		    			leadInfo = processLeadResponse(jsonLeadResponse);
		    		else
		    			leadInfo = "Unknown error";
		    			
		    	}
		    	
			}
		    else {
		    	leadInfo = "HTTP Error(" + responseCode + "): Failed lead submission. Try again later";
		    	// Consumed so the connection returns to the shared client.
		    	EntityUtils.consume(response.getEntity());
		    }
		    
		}
		catch(Exception ex) {
			String errorMsg = "Error: " + ex.getMessage();
			System.out.println(errorMsg);
			leadInfo = errorMsg;
		}
		
		return leadInfo;
		
	}

	@Override
    protected void onPostExecute(String leadinfo) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("leadinfo", leadinfo);
        msg.setData(data);
        handler.sendMessage(msg);
    }
	
	/**
	 * Builds two lines per entry of the lead array; for example, entries {err:E1,msg:M1} and
	 * {err:E2,msg:M2} give "Code: E1\nMsg: M1\nCode: E2\nMsg: M2\n". An empty array yields an
	 * empty string. A malformed entry stops the loop but keeps the lines already built.
	 */
	private String processLeadResponse(JSONObject jsonresponse) {
		
		StringBuilder err = new StringBuilder();
		
		try {
			JSONArray jsonReply = jsonresponse.getJSONArray("lead");
			// Process WHOLE array.
			for (int i = 0; i < jsonReply.length(); i++) {
				JSONObject obj = jsonReply.getJSONObject(i);
				err.append("Code: " + obj.getString("err")).append("\n");
				err.append("Msg: " + obj.getString("msg")).append("\n");
			}
		}
    	catch(JSONException je) {
    		Log.e("JSON EXCEPTION", je.getMessage());
    	}
		
		return err.toString();
	}

}
