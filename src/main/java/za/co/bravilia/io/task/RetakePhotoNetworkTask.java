/*
 * Uploads a replacement photo on a background thread and reports the outcome through a Handler.
 * doInBackground posts a JSON body of three strings to the configured update URL with pro=npic. It
 * returns either the server's reply body or an error text. onPostExecute wraps whichever string
 * resulted under the key picinfo, so the receiving Handler must tell success from failure by the
 * text itself.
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

public class RetakePhotoNetworkTask extends AsyncTask<String, Void, String> {
	private String _URL;
	private Handler handler;

	public RetakePhotoNetworkTask(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) 
	{
		_URL = Refer2EarnApplication.getContext().getResources().getString(R.string.mobiupdateurl) + "?pro=npic";

		try
		{		  
			HttpPost httppost = new HttpPost(_URL); 
			httppost.setHeader("Content-type", "application/json");

			JSONObject json=new JSONObject();
			// params must hold fsid, dtm and pic in that order; with fewer than three, the index
			// throws inside the try and comes back as an Error: string.
			json.put("fsid", params[0]);
			json.put("dtm", params[1]);
			json.put("pic", params[2]);

			StringEntity se = new StringEntity(json.toString());  
			httppost.setEntity(se);

			// Execute HTTP Post Request  
			HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);  
			int status_code = response.getStatusLine().getStatusCode();

			if (status_code != HttpStatus.SC_OK)
			{
				// Consuming the body releases the connection back to the shared client before the
				// error text is returned.
				EntityUtils.consume(response.getEntity());
				return "HTTP Error("+status_code+"): Failed updating your picture. Try again later";
			}
			else
			{
				return EntityUtils.toString(response.getEntity());
			}
		}
		catch(Exception e)
		{
			System.out.println("Error: "+e.getMessage());
			return "Error: "+e.getMessage();
		}
	}

	@Override 
	protected void onPostExecute(String userInfo)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("picinfo", userInfo);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
