/*
 * Runs a background service that polls the server for version ids and refreshes local data when
 * they change. onCreate starts a Timer that runs updateTask once after one second and then with a
 * 14-minute delay between runs; onDestroy cancels it. Each run posts an encrypted fsId with its
 * key and parses the reply through processAllUpdateId. It then compares each returned id with the
 * stored value in the application's parameterTable and queues the matching download threads. Some
 * changed ids are written straight into parameterTable instead.
 */
package za.co.bravilia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
import za.co.bravilia.bean.PingUpdateBean;
import za.co.bravilia.io.task.AirtimeVouchersDownloadThread;
import za.co.bravilia.io.task.BankDownloadThread;
import za.co.bravilia.io.task.CatalogDownloadThread;
import za.co.bravilia.io.task.CellNetworkDownloadThread;
import za.co.bravilia.io.task.ElectricityCodeDownloadThread;
import za.co.bravilia.io.task.HealthTipDownloadThread;
import za.co.bravilia.io.task.LimitsDownloadThread;
import za.co.bravilia.io.task.MiscellaneousDownloadThread;
import za.co.bravilia.io.task.ProductDownloadThread;
import za.co.bravilia.security.Encryption;

public class PingService extends Service
{
	private static final String TAG = PingService.class.getSimpleName();

	private Timer timer;

	/**
	 * Runs on the Timer's own thread, so the network calls here stay off the main thread; any
	 * exception ends only the current run, and the next scheduled run tries again.
	 */
	private TimerTask updateTask = new TimerTask()
	{
		@Override
		public void run()
		{	
			Log.i(TAG, "Timer task doing work");
			try
			{
				HttpPost httppost = new HttpPost(getResources().getString(R.string.mobiupdateurl) + "?pro=read"); 
				httppost.setHeader("Content-type", "application/json");
				Encryption sec = new Encryption();
				// The key is the current date-time, so each ping carries a different ciphertext;
				// the same key is sent in clear as dtm, and decrypt with it recovers the padded
				// fsId.
				String key = sec.generateKey();
				Log.i("Encryption stuff-- ",key);
				// encrypt parses the fsId as an integer, so a non-numeric fsId throws here and the
				// run ends in the catch.
				String enc= sec.encrypt(key, ((Refer2EarnApplication)getApplicationContext()).parameterTable.getFsId());
				Log.i("Encryption stuff--", enc);
			 
				JSONObject json=new JSONObject();
				json.put("fsId", enc);
				json.put("dtm", key);
				StringEntity se = new StringEntity(json.toString());  
				
				httppost.setEntity(se);
				Log.i("Going to attempt to connect to -- ", httppost.getURI().toString());			  
				// Execute HTTP Post Request  
				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);  
				Log.i("Connect and comms successful -- ", "");
				int status_code = response.getStatusLine().getStatusCode();
				
				if (status_code != HttpStatus.SC_OK)
				{
					System.out.println("HTTP Error("+status_code+"): Failed ping download. Try again later");
					EntityUtils.consume(response.getEntity());
				}
				else
				{
					String evaluate = EntityUtils.toString(response.getEntity());
					// An empty body means nothing to do, and no JSON parsing is attempted.
					if(evaluate==null || evaluate.length()<=0)
						return;
					JSONObject pingResponse = new JSONObject(evaluate);
					Log.i(TAG, evaluate);
					// Only a success value equal to the string true continues; a missing success
					// key throws JSONException into the catch.
					if(!pingResponse.getString("success").equals("true")) return;

					PingUpdateBean uid = processAllUpdateId(pingResponse);
					if(uid == null) return;
					
					// One worker runs the queued downloads one after another, in the order they
					// are queued below.
					ExecutorService threadPool = Executors.newFixedThreadPool(1);

					// Each check compares the stored id with the server's; any difference means
					// the local copy is stale and its download is queued.
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getCategoryId().equals(uid.getCatUpdate())) threadPool.execute(new CatalogDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getProductId().equals(uid.getProdUpdate())) threadPool.execute(new ProductDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getCellNetworkId().equals(uid.getCellNetworkUpdate())) threadPool.execute(new CellNetworkDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getElectricityCodeId().equals(uid.getElecCodeUpdate())) threadPool.execute(new ElectricityCodeDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getAirtimeVoucherId().equals(uid.getAirtimeUpdate())) threadPool.execute(new AirtimeVouchersDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getBankId().equals(uid.getBankUpdate())) threadPool.execute(new BankDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getLimitsId().equals(uid.getLimitsUpdate())) threadPool.execute(new LimitsDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getFsNewMsg().equals(uid.getNewFSMessage())) ;
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getAdvertId().equals(uid.getAdvertUpdate())) ;
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getHealthTipsId().equals(uid.getHealthTipsUpdate())) threadPool.execute(new HealthTipDownloadThread((Refer2EarnApplication)getApplicationContext()));
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getFinancialTipsId().equals(uid.getFinanceTipsUpdate())) ;
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getMiscId().equals(uid.getMiscUpdate())) threadPool.execute(new MiscellaneousDownloadThread((Refer2EarnApplication)getApplicationContext()));
					// A new terms id is stored and the acceptance flag is reset to false, so the
					// stored acceptance no longer covers the new terms.
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getTandCId().equals(uid.getTandcUpdate()))
					{
						((Refer2EarnApplication)getApplicationContext()).parameterTable.updateTandCId(uid.getTandcUpdate());
						((Refer2EarnApplication)getApplicationContext()).parameterTable.activateTandCaccept(false);
					}
					// Active status and photo approval are copied straight from the reply rather
					// than downloaded.
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getActiveId().equals(uid.getActiveUpdate()))
					{
						((Refer2EarnApplication)getApplicationContext()).parameterTable.activateUser(uid.getActiveUpdate());
					}
					if(!((Refer2EarnApplication)getApplicationContext()).parameterTable.getPicOk().equals(uid.getPicOkUpdate()))
					{
						((Refer2EarnApplication)getApplicationContext()).parameterTable.setPicOk(uid.getPicOkUpdate());
					}
					
					// shutdown lets the queued downloads finish, and the loop below spins until
					// they have, so this run returns only after every download ends and the Timer
					// never starts a new run over unfinished ones.
					threadPool.shutdown();
			        while( !threadPool.isTerminated() );
				}	
			}
			catch(Exception e)
			{
				System.out.println("Error: "+e.getMessage());
			}
		}
	};

	/**
	 * Copies the version ids from the info array into one bean. Every element overwrites the same
	 * fields, so the last element wins. An empty array returns null. A missing array or key logs
	 * the JSONException and also returns null, which the caller treats as nothing to update.
	 */
	private PingUpdateBean processAllUpdateId(JSONObject pingResponse)
	{
		PingUpdateBean pub = new PingUpdateBean();
		try 
		{
			JSONArray jsonReply = pingResponse.getJSONArray("info");

			for(int i=0; i < jsonReply.length(); i++)
			{
				JSONObject idInfo = jsonReply.getJSONObject(i);

				pub.setCatUpdate(idInfo.getString("cat"));
				pub.setProdUpdate(idInfo.getString("prod"));
				pub.setCellNetworkUpdate(idInfo.getString("cell"));
				pub.setElecCodeUpdate(idInfo.getString("elec"));
				pub.setAirtimeUpdate(idInfo.getString("air"));
				pub.setBankUpdate(idInfo.getString("bank"));
				pub.setNewFSMessage(idInfo.getString("msg"));
				pub.setAdvertUpdate(idInfo.getString("ad"));
				pub.setHealthTipsUpdate(idInfo.getString("hlth"));
				pub.setFinanceTipsUpdate(idInfo.getString("fin"));
				pub.setTandcUpdate(idInfo.getString("tc"));
				pub.setActiveUpdate(idInfo.getString("ac"));
				pub.setPicOkUpdate(idInfo.getString("pok"));
				pub.setMiscUpdate(idInfo.getString("misc"));
				pub.setLimitsUpdate(idInfo.getString("lims"));
			}
			return jsonReply.length() > 0 ? pub : null;
		} 
		catch (JSONException e)
		{
			Log.e("JSON EXCEPTION", e.getMessage());
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "Service creating");
		timer = new Timer("PingTimer");
		// With schedule rather than scheduleAtFixedRate, a late run pushes later runs back instead
		// of causing catch-up runs.
		timer.schedule(updateTask, 1000L, 840000L);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "Service destroying");
		// Cancelling stops future runs but does not interrupt a run already in progress.
		timer.cancel();
		timer = null;
	}	
}
