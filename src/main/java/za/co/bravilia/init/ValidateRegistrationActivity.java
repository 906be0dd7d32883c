/*
 * Handles the second step for a returning user whose reply listed addresses. It shows the cell
 * number and fills a spinner with the address texts received in the Intent extras. Ticking the
 * terms checkbox enables the submit button, and confirming sends the ID, cell, the chosen
 * address's count and "true" through RegistrationValidationNetworkTask. handleMessage reads the
 * reply. On success it activates the user, starts the ping service if needed and opens the home
 * screen; on failure it shows the server message and sends the user to the launcher.
 */
package za.co.bravilia.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.RegistrationValidationNetworkTask;
import za.co.bravilia.security.Encryption;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;
import za.co.bravilia.view.WebViewActivity;

public class ValidateRegistrationActivity extends Activity implements Handler.Callback
{
	private static final String DEBUG_TAG = ValidateRegistrationActivity.class.getSimpleName();
	private TextView mobileNum;
	private Spinner addressSpinner;
	private Button submitButton;
	/**
	 * Keys are the address texts shown in the spinner; values are the counts sent to the server.
	 */
	private HashMap<String, String> addresses;
	/**
	 * Kept from the extras only to be sent with the validation request.
	 */
	private String idNumber;
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validateregisterlayout);
		mobileNum = (TextView)findViewById(R.id.validateSuppliedMsisdnText);
		submitButton = (Button)findViewById(R.id.validateRegButton);
		addressSpinner = (Spinner)findViewById(R.id.validateAddressSpinner);
		progress = (ProgressBar)findViewById(R.id.validateProgBar);
		Bundle xtras = getIntent().getExtras();
		if(!xtras.isEmpty())
		{
			mobileNum.setText(xtras.getString("msisdn"));
			idNumber = xtras.getString("idnum");
			// The map is the one built by PreviouslyRegisteredActivity from the "reg" array.
			addresses = (HashMap<String, String>)xtras.get("addressmap");
			if(addresses != null && !addresses.isEmpty())
			{
				// Spinner order follows the HashMap's key order, not the order of the server
				// reply.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, (new ArrayList<String>(addresses.keySet())));
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				addressSpinner.setAdapter(dataAdapter);
				// The first address is preselected so a selection exists whenever the map is
				// non-empty.
				addressSpinner.setSelection(0);
			}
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
	
	public void onRegistrationValidationClick(View view)
		{
			// The count sent is looked up by the address text shown in the spinner. With no
			// address to pick there is nothing to validate.
			if(addressSpinner.getSelectedItem() == null)
			{
				new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError), getString(R.string.regErrorMsg));
				return;
			}
			final String addr = addressSpinner.getSelectedItem().toString();
			// The count is looked up with the shown text as key, so the spinner and map must share
			// the same strings.
			final String count = addresses.get(addr);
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
				StringBuilder sbMsg = new StringBuilder();
				// The confirmation lists the cell and address and states the terms were accepted,
				// which the enabled button implies.
				sbMsg.append(getResources().getString(R.string.infoCorrect)).append("\nCell: ").append(mobileNum.getText().toString().trim());
				sbMsg.append("\nAddress: ").append(addr);
				sbMsg.append("\nT & C's: accepted.");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getResources().getString(R.string.newUserSetupHeading));
			    builder.setMessage(sbMsg.toString()); 
			    builder.setCancelable(true);
			    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() // sends the chosen address for validation
				        {
				    		public void onClick(DialogInterface dialog, int id) 
				    		{
				    			
				    			// The progress bar is hidden in handleMessage; the task gets ID,
				    			// cell, count and "true" in that order.
				    			progress.setVisibility(View.VISIBLE);
			                    (new RegistrationValidationNetworkTask(new Handler(ValidateRegistrationActivity.this))).execute(new String[]{idNumber, mobileNum.getText().toString().trim(), count, "true"});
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
		}
	
	private boolean isOnline() 
	{
    	ConnectivityManager connMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) 
    	{
    		return true;
    	}
    	return false;
	}
    
    public void onTCbutValidateClick(View view)
	{
    	// Opens the terms page in WebViewActivity, passing the "no" string as INIT.
    	Intent intent = new Intent(this, WebViewActivity.class);	
    	intent.putExtra("TITLE", getString(R.string.webTac));
    	intent.putExtra("URL", getString(R.string.tacURL));	
    	intent.putExtra("INIT", getString(R.string.no));
		startActivity(intent);
	}

    public void onTCvalidateclick(View view)
	{
    	// The checkbox state alone decides whether the submit button can be pressed.
    	boolean checked = ((CheckBox) view).isChecked();
		if (checked)
		{
			submitButton.setEnabled(true);
		}
		else
		{
			submitButton.setEnabled(false);
		}
	}
    
	/**
	 * Same reply shape as the first step but with no "type"; success always means activation.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		Log.i(DEBUG_TAG, "Registration validation reply received");
		progress.setVisibility(View.GONE);
		String success;
		JSONObject jsonAuthentication;
		JSONObject userInfo;
		try 
		{
			jsonAuthentication = new JSONObject (msg.getData().getString("userinfo"));
			success = jsonAuthentication.getString("success");
			// The first "reg" entry carries "fsId" and "dtm" on success or "msg" on failure.
			userInfo = jsonAuthentication.getJSONArray("reg").getJSONObject(0);
			if(success.equalsIgnoreCase("true"))
			{	
				Encryption decrypt = new Encryption();
				// fsId is decrypted with "dtm" as the first argument and the result activates the
				// user.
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
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        // The dialog has only a positive button, which opens the launcher home screen
		        // without finishing this activity.
		        builder.setIcon(getResources().getDrawable(R.drawable.dialog_warning));
	         	builder.setTitle(getResources().getString(R.string.regError));
		        builder.setMessage(userInfo.getString("msg")); 
		        builder.setCancelable(true);
		        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			        {
		        		public void onClick(DialogInterface dialog, int id) 
		        		{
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
		catch (JSONException e)
		{
			// A missing field, an empty "reg" array or malformed JSON all end here.
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError), getString(R.string.regErrorMsg));
		}
		return false;
	}
}
