/*
 * Holds process-wide state for the app. A static initializer builds one shared HTTP client once.
 * onCreate creates one record object per database table, all over a single DatabaseHelper. A
 * static flag records whether the ping service was started. Other components reach these through
 * the application object or the static getters. The table fields and getContext are null until
 * onCreate has run.
 */
package za.co.bravilia;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import za.co.bravilia.db.AirtimeVoucherRecord;
import za.co.bravilia.db.BankRecord;
import za.co.bravilia.db.CategoryRecord;
import za.co.bravilia.db.CellNetworkRecord;
import za.co.bravilia.db.DatabaseHelper;
import za.co.bravilia.db.ElectricityCodeRecord;
import za.co.bravilia.db.HealthTipsRecord;
import za.co.bravilia.db.ImageNameRecord;
import za.co.bravilia.db.LimitsRecord;
import za.co.bravilia.db.ParameterRecord;
import za.co.bravilia.db.ProductRecord;
import za.co.bravilia.db.TokenRecord;

public class Refer2EarnApplication extends Application
{
	/**
	 * Set in onCreate; getContext returns null if it is called before that.
	 */
	private static Refer2EarnApplication instance;
	private DatabaseHelper dbHelper;
	
	/**
	 * Static, so every caller in the process shares it, and it goes back to false only when the
	 * process restarts.
	 */
	private static boolean isPingServiceRunning = false;	
	public static final boolean TEST = false; //set to true if in a testing environement
		
	public ParameterRecord parameterTable = null;	
	public AirtimeVoucherRecord airtimeVoucherRecordTable = null;
	public CategoryRecord categoryRecordTable = null;
	public CellNetworkRecord cellNetworkRecordTable = null;
	public ElectricityCodeRecord electricityCodeRecordTable = null;
	public ProductRecord productRecordTable = null;
	public BankRecord bankTable = null;	
	public ImageNameRecord imageNameTable = null;
	public HealthTipsRecord healthTipsTable = null;
	public TokenRecord tokenTable = null;
	public LimitsRecord limitTable = null;
	
	private static final AbstractHttpClient httpClient;
	private static final HttpRequestRetryHandler retryHandler;

	/**
	 * Registered as the default port of the http scheme, used for any request URL that names no
	 * port.
	 */
	private static final int SERVER_PORT_NO = 5080;
	/**
	 * In seconds; each use multiplies by 1000 because the HttpClient parameters take milliseconds,
	 * giving 60000.
	 */
	private static final int TIMEOUT = 60;
	private static final int MAX_NO_OF_CONNS = 10;
	private static final int RETRY_COUNT = 5;
	private static final String USER_AGENT = "refer2earn/1.0";
	
	// ///////////////////////////////////////////////////////////////////////
	// ---Initialize static Apache Httpclient Socket connection manager---//
	// ///////////////////////////////////////////////////////////////////////
	static
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), SERVER_PORT_NO));
		
		HttpParams cmParams = new BasicHttpParams();
		
		ConnManagerParams.setMaxTotalConnections(cmParams, MAX_NO_OF_CONNS);
		// Setting the per-route limit equal to the total of 10 lets every pooled connection go to
		// a single server.
		ConnManagerParams.setMaxConnectionsPerRoute(cmParams, new ConnPerRouteBean(MAX_NO_OF_CONNS));
		// This timeout bounds how long a request waits for a free pooled connection; it is
		// separate from the connect and read timeouts set below.
		ConnManagerParams.setTimeout(cmParams, TIMEOUT * 1000); // set timeout to 60 seconds

		// The thread-safe manager lets the single static client serve requests from several
		// threads at once, up to the limits above.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(cmParams,schemeRegistry);
		HttpParams http_params = new BasicHttpParams();
		
		HttpProtocolParams.setUserAgent(http_params, USER_AGENT);		
		HttpConnectionParams.setConnectionTimeout(http_params, TIMEOUT * 1000);  // set timeout to 60 seconds
		HttpConnectionParams.setSoTimeout(http_params, TIMEOUT * 1000);  // set timeout to 60	seconds
		
		httpClient = new DefaultHttpClient(cm, http_params);
		
		// The base handler allows up to 5 retries, and the false argument stops it retrying a
		// request that was already sent. The subclass only adds a pause before each retry the base
		// handler allows.
		retryHandler = new DefaultHttpRequestRetryHandler(RETRY_COUNT, false)
		{
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
			{
				boolean retry = super.retryRequest(exception, executionCount, context);
				
				if (!retry) 
				{
					Log.d("HTTP retry-handler", "Won't retry");
					return (false);
				}
				
				try 
				{
					// A 2-second wait between attempts means five retries add at least 10 seconds
					// to a failing request.
					Thread.sleep(2000);
				} 
				catch (InterruptedException ex) 
				{
					// Restoring the interrupt status lets the calling thread still see it, and
					// returning false stops further retries.
					Thread.currentThread().interrupt();
					return (false);
				}
				Log.d("HTTP retry-handler", "Retrying request...");
				
				return (true);
			}
		};
		httpClient.setHttpRequestRetryHandler(retryHandler);		
	}
	
	@Override
	public void onCreate() 
	{		
		super.onCreate();
		instance = this;
		
		//Open database
		dbHelper = new DatabaseHelper(this);
		
		// All table objects share the one dbHelper, so they work on the same database.
		parameterTable = new ParameterRecord(dbHelper);
		
		airtimeVoucherRecordTable = new AirtimeVoucherRecord(dbHelper);
		categoryRecordTable = new CategoryRecord(dbHelper);
		cellNetworkRecordTable = new CellNetworkRecord(dbHelper);
		electricityCodeRecordTable = new ElectricityCodeRecord(dbHelper);
		productRecordTable = new ProductRecord(dbHelper);
		bankTable = new BankRecord(dbHelper);
		imageNameTable = new ImageNameRecord(dbHelper);
		healthTipsTable = new HealthTipsRecord(dbHelper);
		tokenTable = new TokenRecord(dbHelper);
		limitTable = new LimitsRecord(dbHelper);
	}
	
	public static Context getContext()
	{
		return instance;
	}
	
	public static HttpClient getHttpClient()
	{
		return httpClient;
	}
	
	public boolean isPingServiceRunning()
	{
		return Refer2EarnApplication.isPingServiceRunning;
	}
	
	public void setPingService(boolean isRunning)
	{
		Refer2EarnApplication.isPingServiceRunning = isRunning;
	}
	
	/**Check Internet connection*/
	public boolean isOnline() 
	{
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    
	    // getActiveNetworkInfo returns null when no network is active, so the null check must come
	    // before isConnected.
	    if (networkInfo != null && networkInfo.isConnected()) 
	    {
	    	return true;
	    } 
	    else 
	    {
	    	return false;
	    }
	  }	
}
