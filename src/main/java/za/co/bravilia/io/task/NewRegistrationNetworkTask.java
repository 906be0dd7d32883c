/*
 * Sends a new user's registration details to the update service in the background and reports the
 * outcome to a Handler. doInBackground copies the first NewUserBean into a flat JSON object and
 * posts it to the reg query. It returns either the raw server body on HTTP 200 or an error string.
 * onPostExecute delivers that string under "newuserinfo", so the handler gets success and failure
 * under the same key and must tell them apart by content.
 */
package za.co.bravilia.io.task;

import android.content.res.Resources;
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
import za.co.bravilia.bean.NewUserBean;

public class NewRegistrationNetworkTask extends AsyncTask<NewUserBean, Void, String> {

	private String _URL;

	private Handler handler;
	
	public NewRegistrationNetworkTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(NewUserBean... params) {
		
		Resources res = Refer2EarnApplication.getContext().getResources();
		// The URL is resolved on each execution from the application context, not at construction.
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=reg";
		
		String userInfo;
		
		try {
			
			HttpPost request = new HttpPost(_URL);
			request.setHeader("Content-type", "application/json");
			
			JSONObject jo = new JSONObject();
			
			// Any exception while reading params[0], including an empty params array, is caught
			// below and reported as an "Error: " string.
			jo.put("firstName", params[0].getFirstName());
			jo.put("lastName", params[0].getLastName());
			jo.put("unitno", params[0].getUnitNumber());
			jo.put("complexname", params[0].getComplexName());
			jo.put("streetNo", params[0].getStreetNumber());
			jo.put("streetName", params[0].getStreetName());
			jo.put("suburb", params[0].getSuburb());
			jo.put("city", params[0].getCity());
			jo.put("postalCode", params[0].getPostalCode());
			jo.put("cellNum", params[0].getCellNumber());
			jo.put("idNum", params[0].getIdNumber());
			jo.put("passportNum", params[0].getPassportNo());
			jo.put("country", params[0].getCountry());
			jo.put("taxNo", params[0].getTaxNumber());
			jo.put("imei", params[0].getImei());
			jo.put("img", params[0].getImageBase64());
			// These three flags are written as JSON booleans, while every other field is sent as
			// the bean's getter returns it.
			jo.put("idNumCheckbox", params[0].isIdNumber());
			jo.put("hvtaxno", params[0].isHaveTaxNumber());
			jo.put("apltaxno", params[0].isAllowedToRegisterForTaxNo());

			StringEntity se = new StringEntity(jo.toString());
			
			request.setEntity(se);
		    
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    // A 200 reply is passed on unparsed, leaving its interpretation to the handler.
		    if (responseCode == HttpStatus.SC_OK)
		    	userInfo = EntityUtils.toString(response.getEntity());
			else {
				userInfo = "HTTP Error(" + responseCode + "): Failed validation. Try again later";
				// Consumed so the connection returns to the shared client.
				EntityUtils.consume(response.getEntity());
			}
		    
		}
		catch(Exception ex) {
			String errorMsg = "Error: " + ex.getMessage();
			System.out.println(errorMsg);
			userInfo = errorMsg; 
		}
		
		return userInfo;
		
	}

	@Override
    protected void onPostExecute(String userInfo) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("newuserinfo", userInfo);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
