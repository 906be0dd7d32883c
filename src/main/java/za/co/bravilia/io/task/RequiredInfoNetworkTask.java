/*
 * Sends the extra details a user must supply to the update service in the background and reports
 * the reply to a Handler. doInBackground builds JSON from the first RequiredInfoBean, adding
 * address fields only when the bean carries an address. It returns the raw body or an error
 * string, which onPostExecute delivers under "reqinfo".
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
import za.co.bravilia.bean.AddressBean;
import za.co.bravilia.bean.RequiredInfoBean;

public class RequiredInfoNetworkTask extends AsyncTask<RequiredInfoBean, Void, String> {

	private String _URL;

	private Handler handler;
	
	public RequiredInfoNetworkTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(RequiredInfoBean... params) {
		
		Resources res = Refer2EarnApplication.getContext().getResources();
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=reqi";
		
		String userInfo;
		
		try {
			
			HttpPost request = new HttpPost(_URL);
			request.setHeader("Content-type", "application/json");
			
			JSONObject jo = new JSONObject();

			jo.put("fsId", params[0].getFsId());
			// The dtm value is taken from the bean as is; nothing is generated or encrypted in
			// this task.
			jo.put("dtm", params[0].getKey());
			jo.put("taxNo", params[0].getTaxNumber());
			jo.put("img", params[0].getImageBase64());
			jo.put("hvtaxno", params[0].isHaveTaxNumber());
			jo.put("apltn", params[0].isAllowedToRegisterForTaxNo());

			AddressBean ab = params[0].getAddrBean();
			// newaddr tells whether address keys follow: false sends none, and true adds all seven
			// from the AddressBean.
			if (ab == null)
				jo.put("newaddr", false);
			else {
				jo.put("newaddr", true);
				jo.put("unitNo", ab.getUnitNumber());
				jo.put("complexName", ab.getComplexName());
				jo.put("streetNo", ab.getStreetNo());
				jo.put("street", ab.getStreet());
				jo.put("suburb", ab.getSuburb());
				jo.put("city", ab.getCity());
				jo.put("postcode", ab.getPostcode());
			}
			
			StringEntity se = new StringEntity(jo.toString());
			
			request.setEntity(se);
			
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    // A 200 reply is passed on unparsed for the handler to interpret.
		    if (responseCode == HttpStatus.SC_OK)
		    	userInfo = EntityUtils.toString(response.getEntity());
			else {
				userInfo = "HTTP Error(" + responseCode + "): Failed registration. Try again later";
				// Consumed so the shared client can reuse the connection.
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
        data.putString("reqinfo", userInfo);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
