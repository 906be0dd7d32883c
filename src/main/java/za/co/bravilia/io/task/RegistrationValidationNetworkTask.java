/*
 * Validates registration details with the update service in the background and passes the reply to
 * a Handler. doInBackground generates a key, encrypts the first two params with it, and posts them
 * together with the remaining two unencrypted and the key itself. It returns the raw body or an
 * error string, which onPostExecute delivers under "userinfo".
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
import za.co.bravilia.security.Encryption;

// param 1, asynctask params
// param 2, intermediate output data type, usually used as a progress point
// param 3, return data type
public class RegistrationValidationNetworkTask extends AsyncTask<String, Void, String> {

	private String _URL;

	private Handler handler;
	
	public RegistrationValidationNetworkTask(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		
		// Key generation happens outside the try, so a failure here is not turned into a result
		// string.
		Encryption encryption = new Encryption();

		String key = encryption.generateKey();

		Resources res = Refer2EarnApplication.getContext().getResources();
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=vreg";
		
		String userInfo;
		
		try {
			
			HttpPost request = new HttpPost(_URL);
			request.setHeader("Content-type", "application/json");
			
			JSONObject jo = new JSONObject();
			
			// Positions matter: params[0] goes to id and params[1] to ms, both through encryptReg
			// with the same key, while params[2] and params[3] are sent as given.
			jo.put("id", encryption.encryptReg(key, params[0]));
			jo.put("ms", encryption.encryptReg(key, params[1]));
			jo.put("ac", params[2]);
			jo.put("tc", params[3]);
			// The key used for both encrypted fields is sent with them.
			jo.put("dtm", key);

			StringEntity se = new StringEntity(jo.toString());
			
			request.setEntity(se);
		    
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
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
        data.putString("userinfo", userInfo);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
