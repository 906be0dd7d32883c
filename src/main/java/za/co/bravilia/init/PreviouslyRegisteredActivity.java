/*
 * Runs the sign-in screen for a user who registered before and now gives an ID number and cell
 * number. onCreate asks the parameter table whether this is a new install. If it is, it shows the
 * form and, when the device has a camera, runs the data downloads before returning. If not, it
 * starts the ping service once and goes straight to the home activity. The submit handler
 * validates and cleans the inputs, then starts ReRegistrationNetworkTask with a Handler bound to
 * this activity. handleMessage parses the reply and then activates the user, passes the address
 * list to ValidateRegistrationActivity, or shows the server's message.
 */
package za.co.bravilia.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.lormedex.util.regex.RegularExpressions;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.AirtimeVouchersDownloadThread;
import za.co.bravilia.io.task.BankDownloadThread;
import za.co.bravilia.io.task.CatalogDownloadThread;
import za.co.bravilia.io.task.CellNetworkDownloadThread;
import za.co.bravilia.io.task.ElectricityCodeDownloadThread;
import za.co.bravilia.io.task.MiscellaneousDownloadThread;
import za.co.bravilia.io.task.ProductDownloadThread;
import za.co.bravilia.io.task.ReRegistrationNetworkTask;
import za.co.bravilia.security.Encryption;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

public class PreviouslyRegisteredActivity extends Activity implements Handler.Callback
{
	private static final String DEBUG_TAG = PreviouslyRegisteredActivity.class.getSimpleName();
    /**
     * Values of the reply's "type" field; handleMessage treats a type that is not a number as
     * NEW_REGISTRATION.
     */
    private final int ALREADY_REGISTERED = 1;
    private final int NEW_REGISTRATION = 2;
    private EditText idNum, mobileNum;
	private Button registerButton;
	private ProgressBar progress;
	@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
		    // Only a new install shows the form; an installed user skips it entirely.
		    if(((Refer2EarnApplication)getApplication()).parameterTable.queryNewInstall())
		    {   
		    	// The parameter row must exist before anything later reads or writes it, so it is
		    	// created here on first run.
		    	if(!((Refer2EarnApplication)getApplication()).parameterTable.parameterRowExists())
    		    {
		    		((Refer2EarnApplication)getApplication()).parameterTable.initParamRow();
		    	}
		    	setContentView(R.layout.registerlayout);
			    idNum = (EditText)findViewById(R.id.regUserIDnumEditText);
				mobileNum = (EditText)findViewById(R.id.regUserMobilenumEditText);
                registerButton = (Button)findViewById(R.id.previouslyRegisteredButton);
                progress = (ProgressBar)findViewById(R.id.regUserProgBar);
				// Without a camera the button and ID field are disabled and no downloads run; the
				// cell field stays editable.
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				{  
				    registerButton.setEnabled(false);
				    idNum.setEnabled(false);
					new ErrorAlertDialog(PreviouslyRegisteredActivity.this).showErrorDialog(getString(R.string.cameraError), getString(R.string.noCameraMsg));
			    }
			    else
			    {
			     	// downloadAllData returns only after every download task has ended, so
			     	// onCreate waits for all of them.
			     	downloadAllData();
			    }
		    }
		    else
		    {
		    	// The application-level flag keeps the ping service from being started a second
		    	// time.
		    	if(!((Refer2EarnApplication)getApplication()).isPingServiceRunning())
		    	{	    		
    				startService(new Intent(this, PingService.class)); // starts the ping service
		    		((Refer2EarnApplication)getApplication()).setPingService(true);
			    }
		    	startActivity(new Intent(this, MainRefer2EarnHomeActivity.class));
		    	// Finishing keeps this screen out of the back stack once the user is sent home.
		    	finish();
		    }    
		}
	
    @Override
	protected void onPause()
	{
    	super.onPause();
	}
    
    @Override
	protected void onResume()
	{
		super.onResume();
	}
   
	@Override
		public void onBackPressed()  // On back button pressed closes the activity
		{
			super.onBackPressed();
			finish();
		}
  
	// Opens the new user registration screen.
	public void onNewUserRegistrationClick(View view)
	{	
		startActivity(new Intent(this, NewUserRegistrationActivity.class));
		// Finishing means back from the registration screen does not return here.
		finish();
	}
	
	// This is the listener for the previously registered button. 
	// When the button is pressed this function executes.
	public void onPreviouslyRegisteredClick(View view)
	{
		// The trimmed values are validated; the ID and the 10 digit cell number are sent.
		String idNumber = idNum.getText().toString().trim();
    	String mobileNumber = mobileNum.getText().toString().trim();
    	// An empty result means both fields passed; otherwise the text lists what is missing.
    	String msg = validateInputs(idNumber, mobileNumber);
        if(msg.length() > 0)
		{
			new ErrorAlertDialog(this).showErrorDialog("Entry Error", "Please note - you need to enter:\n\n" + msg + "\n\nSetup will not continue until you have done so."); 
		}
		else
		{
			// The trimmed text is cleaned again, e.g. "+27 82 123 4567" has digits 27821234567,
			// the leading 27 becomes 0, giving "0821234567".
			mobileNumber = stripNumber(mobileNumber);
			if(!isOnline())
			{
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		         builder.setTitle(getResources().getString(R.string.noNetworkError));
		         
		         builder.setMessage(getResources().getString(R.string.noNetworkMsg)); 
		         builder.setCancelable(true);
		         builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() // opens the wireless settings
		 	        {
		         		public void onClick(DialogInterface dialog, int id) 
		         		{
		         			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		         		}
		 	        });
		         builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			 	        {
			         		public void onClick(DialogInterface dialog, int id) 
			         		{
			         			dialog.cancel();
			         		}
		         		});
				 AlertDialog alert = builder.create();          
				 alert.show();
			
			}	
		     else
		     {    
			    // The cleaned cell number is sent as the device identifier unless TelephonyManager
			    // returns a device ID, which replaces it.
			    String imei = mobileNumber;
			    TelephonyManager mngr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
	      	    if(mngr != null){       
	      	    String devId = mngr.getDeviceId(); // Gets the unique Device Identification Number 
	    		if(devId != null){

		      	    imei = devId;
	    		}
	      	    }
		        // The progress bar is hidden again in handleMessage; the task gets ID, cell and
		        // device ID in that order, and the Handler delivers its reply to handleMessage.
		        progress.setVisibility(View.VISIBLE);
                (new ReRegistrationNetworkTask(new Handler(this))).execute(new String[]{idNumber, mobileNumber, imei});
	        }
	    }
	}
	
	// Plays the configured YouTube video.
	public void onViewVideoClick(View view)
	{
		String vid = ((Refer2EarnApplication)getApplicationContext()).parameterTable.getUtubeVideoId();			
		startActivity(new Intent(null, Uri.parse("ytv://"+vid), getApplicationContext(), OpenYouTubePlayerActivity.class));
	}
	
	/**
	 * Besides building the message, this clears the ID field when the ID fails the regex and
	 * writes the cleaned number back into the cell field when it is valid.
	 */
	private String validateInputs(String idNo, String cellNo)
	{
		StringBuilder sb = new StringBuilder();
		if(idNo == null || idNo.equals(""))
		{
			sb.append("\t- An ID Number.\n");
		}
		else 
		{
			if(!RegularExpressions.isValidIdNumber(idNo))
		    {
				sb.append("\t a valid SA ID Number. The one you entered is Invalid.");
				idNum.setText("");
		    }
		}
		if(cellNo == null || cellNo.equals(""))
		{
			sb.append("\t- Cell number.\n");
		}
		else
		{
			String cleanNumber = stripNumber(cellNo);
			// "0" is stripNumber's marker for a number it rejects.
			if(cleanNumber.equals("0"))
			{
				sb.append("\t- Valid 10 digit cell number.\n");
			}
			else
			{
				mobileNum.setText(cleanNumber);
			}
		}	
		return sb.toString();
	}
	
	private void downloadAllData()
	{
		// With a single thread the seven downloads run one after another in the order submitted.
		ExecutorService mythreadPool = Executors.newFixedThreadPool (1);
		mythreadPool.execute(new CatalogDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new ProductDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new CellNetworkDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new ElectricityCodeDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new AirtimeVouchersDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new BankDownloadThread((Refer2EarnApplication)getApplication()));
		mythreadPool.execute(new MiscellaneousDownloadThread((Refer2EarnApplication)getApplication()));
	    // shutdown lets queued tasks finish but accepts no more; the loop spins on the calling
	    // thread until all have ended.
	    mythreadPool.shutdown();
	   	while (!mythreadPool.isTerminated()); // wait until all downloads have finished
	}
	
	private boolean isOnline() 
	{
    	// Reports online only when there is an active network and it says it is connected.
    	ConnectivityManager connMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) 
    	{
    		return true;
    	}
    	return false;
    }
    
    // Keeps the digits only and returns a 10 digit local number, or "0" if invalid
    private String stripNumber(String phoneNum)
	{
		StringBuilder cleanNumber = new StringBuilder();
		for(int i=0; i<phoneNum.length();i++)
		{
			char ch = phoneNum.charAt(i);
			if(Character.isDigit(ch))
			{
				cleanNumber.append(ch);
			}
		}
		// A leading country code 27 is replaced by a single 0 before the local-format check.
		if(cleanNumber.length() >= 2 && cleanNumber.substring(0, 2).equals("27"))
		{
			cleanNumber.replace(0, 2, "0");
		}
		// Accepts only a 0 followed by a non-zero digit, with exactly ten digits; "0027821234567"
		// starts with 00 and "082123456" has nine digits, so both give "0".
		if((cleanNumber.length() > 1) && (cleanNumber.charAt(0) == '0') && (!(cleanNumber.charAt(1) == '0')))
		{
			if((cleanNumber.length() == 10 ))
				return cleanNumber.toString();
			else
				return "0";
		}
		else
			return "0";
	}

	/**
	 * The reply is a JSON string under "userinfo" in the message data, with "success", "type", a
	 * "reg" array and, on failure, "nexts".
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		Log.i(DEBUG_TAG, "Registration reply received");
		progress.setVisibility(View.GONE);
		String success;
		JSONObject jsonAuthentication;
		// Stays NEW_REGISTRATION if "type" is not numeric; a missing "type" throws JSONException
		// and ends in the error dialog instead.
		int type = NEW_REGISTRATION;
		JSONObject userInfo;
		JSONArray jsonReply;
		try 
		{
			jsonAuthentication = new JSONObject (msg.getData().getString("userinfo"));
			success = jsonAuthentication.getString("success");
			try
			{
				type = Integer.parseInt(jsonAuthentication.getString("type"));
			} 
			catch (NumberFormatException e)
			{
			}
			jsonReply = jsonAuthentication.getJSONArray("reg");
			// The first "reg" entry holds "fsId", "dtm" and "msg"; for a new registration the
			// whole array is read as addresses.
			userInfo = jsonReply.getJSONObject(0);
			if(success.equalsIgnoreCase("true"))
			{
				if(type == ALREADY_REGISTERED)
				{
					Encryption decrypt = new Encryption();
					// The stored fsId is decrypted with "dtm" as the first argument and the result
					// activates the user in the parameter table.
					String fsid = decrypt.decrypt(userInfo.getString("dtm"), userInfo.getString("fsId"));
					((Refer2EarnApplication)getApplication()).parameterTable.activateNewUser(fsid, "true", "1");
					if(!((Refer2EarnApplication)getApplication()).isPingServiceRunning())
			    	{	    		
	    				startService(new Intent(this, PingService.class)); // starts the ping service
			    		((Refer2EarnApplication)getApplication()).setPingService(true);
				    }
					startActivity(new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class));
			    	finish();
				}
				else
				{
					// Each "reg" entry maps its "addr" text to its "cnt" value for the next
					// screen.
					HashMap<String,String> addressmap = processAllAddresses(jsonReply);
					Intent validateIntent = new Intent(getApplicationContext(), ValidateRegistrationActivity.class);
					validateIntent.putExtra("addressmap", addressmap);
					// The field may hold the cleaned number written back by validateInputs.
					validateIntent.putExtra("msisdn", mobileNum.getText().toString());
					validateIntent.putExtra("idnum", idNum.getText().toString());
					startActivity(validateIntent);
					finish();
				}
			}	
			else
			{
				// When "nexts" is true the user is offered a new registration; otherwise both
				// fields are cleared and OK goes to the launcher.
				if(jsonAuthentication.getString("nexts").equalsIgnoreCase("true"))
				{	
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle(getResources().getString(R.string.noInfoTitle));
			        builder.setMessage(userInfo.getString("msg")); 
			        builder.setCancelable(true);
			        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() // continues with a new registration
				        {
				    		public void onClick(DialogInterface dialog, int id) 
				    		{
				    			// The view argument is not read, so null is passed.
				    			onNewUserRegistrationClick(null);
				    		}
				        });
			        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					 	        {
					         		public void onClick(DialogInterface dialog, int id) 
					         		{
					         			dialog.cancel();
					         		}
				         		});
					AlertDialog alert = builder.create();           
					alert.show();
				}
				else
				{
					idNum.setText("");
					mobileNum.setText("");
			        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle(getResources().getString(R.string.noInfoTitle));
			        builder.setMessage(userInfo.getString("msg")); 
			        builder.setCancelable(true);
			        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// Launching the home screen leaves this activity alive behind it.
							Intent intent = new Intent(Intent.ACTION_MAIN);
					    	intent.addCategory(Intent.CATEGORY_HOME);
					    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	startActivity(intent);
						}
					});
			        AlertDialog alert = builder.create();           
			        alert.show();
				}
			}
		} 
		catch (JSONException e)
		{
			// A missing field, an empty "reg" array or malformed JSON all end here.
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError), getString(R.string.regErrorMsg));
		}
		return false;
	}

	/**
	 * On duplicate "addr" keys the last "cnt" wins; on a JSONException the entries read so far are
	 * returned.
	 */
	private HashMap<String, String> processAllAddresses(JSONArray jsonresponse) 
    {
        JSONObject addressEntry;
        HashMap<String, String> hb = new HashMap<String, String>();
        try
        {
            for(int i = 0; i<jsonresponse.length(); i++)
            {
                addressEntry = jsonresponse.getJSONObject(i);
                hb.put(addressEntry.getString("addr"), addressEntry.getString("cnt"));
            }
            
        } 
        catch (JSONException e) 
        {
        	Log.e("JSON EXCEPTION", e.getMessage());
        }
    return hb;
    }
}
