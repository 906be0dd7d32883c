/*
 * Collects a new user's name, address, cell, identity and tax details, checks them and sends them
 * to the server to register. The photo button launches the camera to write an ID or passport image
 * into a timestamped file, and getUserInfo later rebuilds that path from timeStamp, shrinks the
 * image and stores it in the bean as Base64. A registration click runs getUserInfo, then
 * validateInputs, a connectivity check and an age check on the first six ID digits, before handing
 * the bean to NewRegistrationNetworkTask with a Handler bound to this activity. handleMessage
 * receives the server's JSON reply, activates the user locally, starts the ping service and opens
 * the home screen.
 */
package za.co.bravilia.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lormedex.util.Luhn;
import com.lormedex.util.regex.RegularExpressions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.NewUserBean;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.NewRegistrationNetworkTask;
import za.co.bravilia.security.Encryption;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;
import za.co.bravilia.view.WebViewActivity;

/**
 * The class is responsible for registering a new user
 *
 */
public class NewUserRegistrationActivity extends Activity implements Handler.Callback {
	/**
	 * Progress bar
	 */
	private ProgressBar progress;
	/**
	 * The debug tag
	 */
	private final static String DEBUG_TAG = "NewUserRegistrationActivity";
	/**
	 * UI Elements
	 */
	private EditText firstname;
	private EditText lastname;
	private EditText unitNumber;
	private EditText complexName;
	private EditText streetNumber;
	private EditText streetName;
	private EditText suburb;
	private EditText city;
	private EditText postalCode;
	private EditText cell;
	private EditText idNum;
	private EditText idNumRepeat;
	private EditText passportNum;
	private Spinner countries;
	private TextView passportText;
	private TextView countryText;
	private TextView taxText;
	private Button photoButton;
	private ToggleButton idToggle;
	private Button register;
	private CheckBox tAndCCheckBox;
	private CheckBox haveTaxNoCheckBox;
	private CheckBox registerTaxNoCheckBox;
	private EditText taxNumber;
	
	private boolean finishTheActivity = true;
	/**
	 * Set true only after the camera returns RESULT_OK for request 100; getUserInfo reads the
	 * photo file only while it is set.
	 */
	private boolean tookPic = false;
	private Uri fileUri;
	/**
	 * String form of fileUri, kept because it goes into the saved instance state while the Uri
	 * itself does not.
	 */
	private String fileUriString;
	/**
	 * Set by getOutputMediaFile and used by getUserInfo to rebuild the same IMG_<timeStamp>.jpg
	 * path, so both must see the same value; it is saved so the path survives recreation while the
	 * camera is open.
	 */
	private String timeStamp;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuserlayout);
		
		progress = (ProgressBar) findViewById (R.id.newUserProgBar);
		
		firstname = (EditText) findViewById (R.id.newUserFirstNameEditText);
		lastname = (EditText) findViewById (R.id.newUserLastNameEditText);
		unitNumber = (EditText) findViewById (R.id.newUserUnitNumberEditText);
		complexName = (EditText) findViewById (R.id.newUserComplexNameEditText);
		streetNumber = (EditText) findViewById (R.id.newUserStreetNumberEditText);
		streetName = (EditText) findViewById (R.id.newUserStreetNameEditText);
		suburb = (EditText) findViewById (R.id.newUserSuburbNameEditText);
		city = (EditText) findViewById (R.id.newUserCityNameEditText);
		postalCode = (EditText) findViewById (R.id.newUserPostalCodeEditText);
		cell = (EditText) findViewById (R.id.newUserCellEditText);
		idNum = (EditText) findViewById (R.id.newUserIDEditText);
		idNumRepeat = (EditText) findViewById (R.id.newUserIDEditText2);
		taxNumber = (EditText) findViewById (R.id.newUserTaxEditText);
		passportNum = (EditText) findViewById (R.id.newUserPassportEditText);
		passportText = (TextView) findViewById (R.id.newUserPassportText);
		countryText = (TextView) findViewById (R.id.newUserCountryText);
		countries = (Spinner) findViewById (R.id.newUserCountrySpinner);
		photoButton = (Button) findViewById (R.id.newUserPhotoButton);
		register = (Button) findViewById (R.id.newUserRegButton);
		tAndCCheckBox = (CheckBox) findViewById (R.id.checkboxTandC);
		haveTaxNoCheckBox = (CheckBox) findViewById (R.id.checkboxTaxNo);
		registerTaxNoCheckBox = (CheckBox) findViewById (R.id.checkboxTaxNoReg);
		taxText = (TextView) findViewById (R.id.newUserTaxNumText);
		
		// Both optional sections start hidden so the form opens in ID-number mode without a tax
		// number field; the listeners below show them on demand.
		showPassportFields(false);
		showTaxFields(false);

		//Add listener to passport toggle button
		idToggle = (ToggleButton) findViewById(R.id.togglePassportCheckButton);
		// Checked means passport mode; getUserInfo and validateInputs read the same toggle to
		// decide whether passport number, country and passport photo apply.
		idToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			showPassportFields(isChecked);
        	}
        });


		//Add listener to tax number check-box
		haveTaxNoCheckBox = (CheckBox) findViewById (R.id.checkboxTaxNo);
		haveTaxNoCheckBox.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
    			// showTaxFields also clears the tax number and unticks the register-for-me box on
    			// every click, so switching back and forth discards what was entered.
    			showTaxFields(haveTaxNoCheckBox.isChecked());
	        }
	    });

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CountryCode.getSortedCountries());
		// Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        countries.setAdapter(dataAdapter);
        
        // Preselects South Africa by looking up its position in the adapter's sorted list.
        countries.setSelection(dataAdapter.getPosition("South Africa"));
        
        //Make sure that the device has a camera
       	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
       		// Only a warning: the activity stays open and the photo button still tries to launch a
       		// camera, with the ActivityNotFoundException catch in onPhotobutClick handling the
       		// failure.
       		new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),getString(R.string.noCameraMsg));
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	//Save instance data
	@Override
    protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// These keys must match the ones read back in onRestoreInstanceState.
		state.putSerializable("fileUriData", fileUriString);
		state.putSerializable("time", timeStamp);
		state.putBoolean("picVal", tookPic);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	//When screen re-rotates and app was destroyed, retrieve the previous instance()
	@Override
	protected void	onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restores the photo state so a camera result delivered after recreation still finds the
		// file name and flag.
		fileUriString = (String) savedInstanceState.getSerializable("fileUriData");
		timeStamp = (String ) savedInstanceState.getSerializable("time");
		
		tookPic = savedInstanceState.getBoolean("picVal");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Shows or hides the tax number fields
	 * @param show
	 */
	private void showTaxFields(boolean show) {
		if (show) {
			taxNumber.setVisibility(View.VISIBLE);
			taxText.setVisibility(View.VISIBLE);
			// When a tax number is to be typed, the option to have one registered is hidden,
			// matching the two exclusive paths in validateInputs.
			registerTaxNoCheckBox.setVisibility(View.GONE);
		} else {
			taxNumber.setVisibility(View.GONE);
			taxText.setVisibility(View.GONE);
			registerTaxNoCheckBox.setVisibility(View.VISIBLE);
		}

		// Runs for both branches, so any change resets the tax answer; validateInputs then needs
		// either a valid number or this box ticked again.
		registerTaxNoCheckBox.setChecked(false);
		taxNumber.setText("");
	}
	
	/**
	 * Shows or hides the passport fields
	 * @param show
	 */
	private void showPassportFields(boolean show) {
			if (show) {
				passportNum.setVisibility(View.VISIBLE);
				// Clears any earlier passport number each time passport mode is switched on;
				// hiding leaves the text, but getUserInfo ignores it in ID mode.
				passportNum.setText("");
				countries.setVisibility(View.VISIBLE);
				passportText.setVisibility(View.VISIBLE);
				countryText.setVisibility(View.VISIBLE);
				photoButton.setText(R.string.registrationIDPhotoText);
			} else {
				passportNum.setVisibility(View.GONE);
				
				countries.setVisibility(View.GONE);
				passportText.setVisibility(View.GONE);
				countryText.setVisibility(View.GONE);
				photoButton.setText(R.string.registrationIDPhotoText);
			}
	}
	
	/**
	 * Called when the photo button is pressed. This begins the process to take a photo of the
	 * passport or I.D.
	 * 
	 * @param view The view that was touched to trigger this method
	 */
	public void onPhotobutClick(View view) {
		//Start the photo part of the app
		
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    try {
		    // Creates the empty target file and records timeStamp, which getUserInfo needs to find
		    // the photo later; on storage failure the camera is never started.
		    fileUri = getOutputMediaFile();  // create a file to save the image
		    fileUriString = fileUri.toString();
	    } catch (IOException e) {
	    	Toast.makeText(getApplicationContext(), "There was an error with the storage media.", Toast.LENGTH_LONG).show();
	    	return;
	    }
	    // The camera app writes the full-size image into this file instead of returning a
	    // thumbnail in the result intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

	    // start the image capture Intent
	    try {
	    	// Request code 100 is the value onActivityResult checks for.
	    	startActivityForResult(intent, 100);
	    } catch (ActivityNotFoundException e) {
	    	new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),getString(R.string.noCameraMsg));
	    }
	}
	
	/**
	 * Called when the T&C button is pressed
	 * @param view
	 */
	public void onTCbutClick(View view) {
		//Open the T & C's activity
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("TITLE", getString(R.string.webTac));
		intent.putExtra("URL", getString(R.string.tacURL));
		// The extras are read by WebViewActivity: a title, the terms URL and an INIT value taken
		// from the no string resource.
		intent.putExtra("INIT", getString(R.string.no));
		startActivity(intent);
	}

	/**
	 * The T&Cs check-box has been clicked by the user
	 * @param view
	 */
	public void onTCclick(View view) {
		// The register button is enabled only while this box is ticked; a failed validation
		// unticks it and disables the button again.
		if(((CheckBox) view).isChecked()) {
			//Enable the Create button
			register.setEnabled(true);
		} else {
			//Disable the Create button
			register.setEnabled(false);
		}
	}
	
	/**
	 * Reads the information from the textboxes filled in by the user, if everything is good it
	 * fires off a task to register on the server. Otherwise, if the data is not good,
	 * it reminds them to add good data
	 * @param view The view the onclick triggers from
	 */
	public void onRegistrationClick(View view) {
		//First we need to retrieve all the information and check it first...
		NewUserBean nub = getUserInfo();
		// An empty string means every check passed; otherwise it holds one tab-indented line per
		// problem.
		String validatedString = validateInputs(nub);

		if (validatedString.length() > 0) {
			// Forces the user to accept the terms again after correcting the fields, since
			// onTCclick re-enables the button only when the box is ticked.
			register.setEnabled(false);
			tAndCCheckBox.setChecked(false);
			
			new ErrorAlertDialog(this).showErrorDialog("Entry Error", "Please note - you need to enter valid:\n\n" + validatedString + "Setup will not continue until you have done so.");
		} else {
			//First check network connectivity...
			if (!isOnline()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.noNetworkError));
				builder.setMessage(getResources().getString(R.string.noNetworkMsg));
				builder.setCancelable(true);
				//Open the wireless settings
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings; nothing retries afterwards, the user
						// must press register again.
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				
				//Cancel just closes interface
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			
				AlertDialog alert = builder.create();
				alert.show();			
			} else if (!isOldEnough(nub.getIdNumber())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.regDeniedTitle));
				builder.setMessage(getResources().getString(R.string.regDeniedMsg));
				// Not cancelable, so the only way out is OK, which closes the registration screen.
				builder.setCancelable(false);
				builder.setIcon(R.drawable.dialog_warning);
				//Close this activity
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();			
			} else {
				// The validated cell number is sent as its 10 digits
				nub.setCellNumber(stripNumber(nub.getCellNumber()));
				// Stays visible until handleMessage hides it when the task reports back.
				progress.setVisibility(View.VISIBLE);
	
				// The Handler is created on the UI thread, so the task's reply reaches
				// handleMessage on that thread, where the views can be changed.
				new NewRegistrationNetworkTask(new Handler(this)).execute(nub);
			}
		}
	}
	
	/**
	 * Reads the form fields and the photo taken into a bean for the registration
	 * @return The filled in NewUserBean
	 */
	private NewUserBean getUserInfo() {
		NewUserBean nub = new NewUserBean();
		nub.setFirstName(firstname.getText().toString().trim());
		nub.setLastName(lastname.getText().toString().trim());
		nub.setUnitNumber(unitNumber.getText().toString().trim());
		nub.setComplexName(complexName.getText().toString().trim());
		nub.setStreetNumber(streetNumber.getText().toString().trim());
		nub.setStreetName(streetName.getText().toString().trim());
		nub.setSuburb(suburb.getText().toString().trim());
		nub.setCity(city.getText().toString().trim());
		nub.setPostalCode(postalCode.getText().toString().trim());
		nub.setCellNumber(cell.getText().toString().trim());
		nub.setIdNumber(idNum.getText().toString().trim());
		nub.setTaxNumber(taxNumber.getText().toString().trim());
		nub.setHaveTaxNumber(haveTaxNoCheckBox.isChecked()); // need this here because of 'if statement' in method below
		nub.setAllowedToRegisterForTaxNo(registerTaxNoCheckBox.isChecked());
		
		// The device ID is sent with the registration; a null ID is sent as empty, and when the
		// service is unavailable the field is left unset.
		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		if (mngr != null) {
			String imei = mngr.getDeviceId();
			if (imei != null) {
					nub.setImei(imei);
			} else {
				nub.setImei("");
			}
		}

		if (idToggle.isChecked()) { //toggle button
			nub.setIsIdNumber(false);
			nub.setPassportNo(passportNum.getText().toString().trim());
			// The spinner holds display names; the selected name is passed to
			// CountryCode.getCountryCode and its result stored as the country.
			nub.setCountry(CountryCode.getCountryCode(countries.getSelectedItem().toString()));
		} else {
			nub.setIsIdNumber(true);
			// ID-number users are sent the fixed passport value 00000 and no country.
			nub.setPassportNo("00000");
		}

		// Starts empty so validateInputs reports a missing photo when none was taken or reading it
		// fails.
		nub.setImageBase64("");
		if (tookPic) {
			//Get Directory
		    File mediaStorageDir = new File(
		    		getExternalFilesDir(
                      Environment.DIRECTORY_PICTURES), "refer2earn");
		       
			//Get the file
			File mFileTemp = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

			final int REQUIRED_SIZE = 800;
			
			BitmapFactory.Options o = new BitmapFactory.Options();
		    // First pass reads only the image dimensions, without allocating pixel memory, to
		    // choose a sample size.
		    o.inJustDecodeBounds = true;

		    FileInputStream fis;
		    try {
		    	fis = new FileInputStream(mFileTemp);
		    	BitmapFactory.decodeStream(fis, null, o);
		    	fis.close();
				int scale = 1;
				if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
					// Picks the smallest power of two that brings the longer side to 800 or less.
					// Example: a 3264x2448 photo gives log(800/3264)/log(0.5) ≈ 2.03, ceiling 3,
					// scale 8, decoding to 408x306.
					scale  = (int)Math.pow(2, (int) Math.ceil(Math.log(REQUIRED_SIZE / (double)Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}
			
				//Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// The second pass decodes for real, keeping one pixel in every scale along each
				// side.
				o2.inSampleSize = scale;
				fis = new FileInputStream(mFileTemp);
				Bitmap bmp = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();
				// decodeStream returns null for data it cannot decode; turning that into an
				// IOException leaves the image field empty through the catch below.
				if (bmp == null) {
					throw new IOException("not an image");
				}
		    	    
			    //Now we take the Bitmap and compress it then write to Base64
			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded at quality 100, so the upload size depends mainly on the downscaled
				// dimensions.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			    byte[] byteArray = stream.toByteArray();
			    nub.setImageBase64(Base64.encodeToString(byteArray, Base64.DEFAULT));
		    	} catch (IOException e) {
		    		//Reading the photo failed, empty Image field
			    	nub.setImageBase64("");
		    	}
		}

		return nub;
	}
	
	/**
	 * Here we make sure all the inputs are valid, the following are required:
	 * - First Name
	 * - Last Name
	 * - Street Name
	 * - Street Number
	 * - Suburb
	 * - postalcode
	 * - cell number
	 * - idNum, and PassportNum when using a passport
	 * - photo of the ID or passport
	 * - tax number or permission to register one
	 * @param userInfoBean The User Info Bean
	 * @return A String buffer with error messages for user
	 */
	private String validateInputs(NewUserBean userInfoBean) {
		// Every failed check appends its own message, so all problems are shown together in one
		// dialog rather than one at a time.
		StringBuilder sb = new StringBuilder();
		if ((userInfoBean.getFirstName()==null) || (userInfoBean.getFirstName().equals(""))) {
			sb.append("\t- First name." + "\n\n");
		}
		if ((userInfoBean.getLastName()==null) || (userInfoBean.getLastName().equals(""))) {
			sb.append("\t- Last name (Surname)." + "\n\n");
		}
		if ((userInfoBean.getStreetNumber() == null) || (userInfoBean.getStreetNumber().equals(""))) {
			sb.append("\t- Valid street number." + "\n\n");
		}
		if ((userInfoBean.getStreetName() == null) || (userInfoBean.getStreetName().equals(""))) {
			sb.append("\t- Valid street name." + "\n\n");
		}
		if ((userInfoBean.getSuburb() == null) || (userInfoBean.getSuburb().equals(""))) {
			sb.append("\t- Valid suburb name." + "\n\n");
		}
		if ((userInfoBean.getPostalCode() == null) || (userInfoBean.getPostalCode().equals(""))) {
			sb.append("\t- Valid postal code." + "\n\n");
		} else if (!userInfoBean.getPostalCode().matches("[0-9]+")){
			sb.append("\t- Valid postal code (only digits)" + "\n\n");
		} else if (userInfoBean.getPostalCode().length() < 4){
			sb.append("\t- Valid postal code (min 4 digits)" + "\n\n");
		}

		if ((userInfoBean.getCellNumber() == null) || (userInfoBean.getCellNumber().equals(""))) {
			sb.append("\t- Cell number." + "\n\n");
		} else if (stripNumber(userInfoBean.getCellNumber()).equals("0")) {
			sb.append("\t- Valid 10 digit cell number." + "\n\n");
		}
		if ((userInfoBean.getIdNumber() == null) || (userInfoBean.getIdNumber().equals(""))){
			sb.append("\t- ID Number." + "\n\n");
		}
		boolean idMatch = true;
		String repeatID = idNumRepeat.getText().toString().trim();
		// An empty repeat field with a filled ID field reports both a missing and a mismatch
		// message, because the equality check below still runs.
		if ((repeatID == null) || (repeatID.equals(""))) {
			sb.append("\t- Repeat ID Number." + "\n\n");
			// Both ID fields are wiped on any ID problem so the user re-enters the pair.
			idNumRepeat.setText("");
			idNum.setText("");
			idMatch = false;
		}
		if (!repeatID.equals(userInfoBean.getIdNumber())) {
			sb.append("\t- ID Number as they do not match." + "\n\n");
			idNumRepeat.setText("");
			idNum.setText("");
			idMatch = false;
		}

		// The ID format is checked only when the two entries are present and equal, avoiding a
		// third message for the same field.
		if (idMatch) {
			if (!RegularExpressions.isValidIdNumber(userInfoBean.getIdNumber())) {
				sb.append("\t- ID Number as it is Invalid." + "\n\n");
				idNumRepeat.setText("");
				idNum.setText("");
			}
		}

		// Passport mode requires a passport number and a photo; ID mode requires only the photo.
		if (idToggle.isChecked()) { // toggle button
			if (userInfoBean.getPassportNo()==null || (userInfoBean.getPassportNo().equals(""))) {
				sb.append("\t- Passport Number." + "\n\n");
			}
			if (userInfoBean.getImageBase64()==null || (userInfoBean.getImageBase64().equals(""))) {
				sb.append("\t- Photo of your passport." + "\n\n");
			}
		} else if (userInfoBean.getImageBase64()==null || (userInfoBean.getImageBase64().equals(""))) {
			sb.append("\t- Photo of your ID Document." + "\n\n");
		}

		// Exactly one tax path must be satisfied: a number that passes the Luhn checksum, or the
		// box ticked to allow one to be registered.
		if (userInfoBean.isHaveTaxNumber()) {
			if ((userInfoBean.getTaxNumber()==null) || (userInfoBean.getTaxNumber().equals(""))) {
				sb.append("\t- Tax number you say you have." + "\n\n");
			} else {
				if (!Luhn.isValid_LuhnCheck(userInfoBean.getTaxNumber())) {
					sb.append("\t- Tax Number as it is Invalid." + "\n\n");
				}
			}
		} else {
			if (!userInfoBean.isAllowedToRegisterForTaxNo()) {
				sb.append("\t- Tick to allow Brite White to register a tax number for you." + "\n\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Checks the cell number to make sure it is valid
	 * @param phoneNum
	 * @return The cleaned 10 digit number, or "0" if it is invalid
	 */
	private String stripNumber(String phoneNum) {
		// Keeps only digits, so spaces, dashes, brackets and a leading plus are dropped.
		StringBuilder cleanNumber = new StringBuilder();
		for (int i = 0; i < phoneNum.length(); i++) {
			char ch = phoneNum.charAt(i);
			if (Character.isDigit(ch)) {
				cleanNumber.append(ch);
			}
		}
		//Too few digits to be a number at all
		if (cleanNumber.length() < 2) {
			return "0";
		}
		//Check to see if we have a leading area code of 27
		if (cleanNumber.substring(0,2).equals("27")) {
			// Turns the international prefix 27 into a local leading 0: "27821234567" becomes
			// "0821234567".
			cleanNumber.replace(0,2,"0");
		}

		//Now do the final check
		return cleanNumber.length() == 10 && cleanNumber.charAt(0) == '0' && cleanNumber.charAt(1) != '0' ? cleanNumber.toString() : "0";
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only the capture launched from onPhotobutClick with code 100 is handled.
	    if (requestCode == 100) {
	        if (resultCode == RESULT_OK) {
	        	tookPic = true;
	        } else {
	        	// A cancelled or failed capture clears the flag, so no earlier photo is sent and
	        	// validation asks for one again.
	        	tookPic = false;
	        	new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),getString(R.string.cameraErrorMsg));
	        }
	     }
	}
	
	/**
	 * Creates a file to save the image, in the app's own folder
	 * @return Uri
	 * @throws IOException
	 */
	private Uri getOutputMediaFile() throws IOException {
	    // Uses the app's external pictures directory; getUserInfo builds the same folder and file
	    // name on its own, so the two must stay identical.
	    File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "refer2earn");

	    // Create a media file name
	    timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    if (! mediaFile.exists()){
	        // Creates the refer2earn folder on first use; if it cannot be made, createNewFile
	        // throws an IOException, which onPhotobutClick reports as a storage error.
	        mediaFile.getParentFile().mkdirs();
	        mediaFile.createNewFile();
	    }
	    
	    return Uri.fromFile(mediaFile);
	}
	
	/**
	 * Returns if the phone is online
	 * @return
	 */
	private boolean isOnline() {
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A null result means no network is active, and counts as offline.
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// The reply arrives as a JSON string under the key "newuserinfo".
		Log.i(DEBUG_TAG, msg.getData().getString("newuserinfo"));
		progress.setVisibility(View.GONE);
						
		try {
			JSONObject jsonAuthentication = new JSONObject(msg.getData().getString("newuserinfo"));
			String success = jsonAuthentication.getString("success");
			// The reg array is read before success is examined, so a reply without it falls into
			// the JSONException branch and shows the generic error.
			JSONObject userInfo = jsonAuthentication.getJSONArray("reg").getJSONObject(0);

			// success is a string, compared case-insensitively with "true".
			if (success.equalsIgnoreCase("true")) {
				//We need to decrypt the fsID
				Encryption decrypt = new Encryption();
				// The server's fsId is decrypted with the accompanying dtm value before the user
				// is activated locally.
				String fsid = decrypt.decrypt(userInfo.getString("dtm"), userInfo.getString("fsId"));
				
				((Refer2EarnApplication) getApplication()).parameterTable.activateNewUser(fsid, "true","1");
					
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("id", "ok");
				editor.commit();
				
				//Now we need to start the Service!

				if (!((Refer2EarnApplication) getApplication()).isPingServiceRunning()) {
					startService(new Intent(this, PingService.class));
					((Refer2EarnApplication) getApplication()).setPingService(true);
				}

				//	Assuming the details all match up, launch the main activity
				startActivity(new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class));

				// Finishing keeps back on the home screen from returning to this form.
				finish();
			} else {
				// On a rejected registration the server's msg is shown and the form stays open for
				// correction; the progress bar is already hidden.
				new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError),userInfo.getString("msg"));
			}
		} catch (JSONException e) {
			
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError),getString(R.string.regErrorMsg));
		}		
		
		// Returning false lets the Handler's own handleMessage also run, which does nothing for a
		// plain Handler.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}

	/**
	 * Old enough to register:
	 * - Under 16 = no
	 * - 16+ = yes
	 * @param idNum
	 * @return
	 */
	private boolean isOldEnough(String idNum) {
		// Starts false, so an unparseable digit or an invalid date denies registration.
		boolean retVal = false;
		
		try {
			// The first six characters are read as YYMMDD: "950315..." gives year 95, month 3, day
			// 15.
			int age = getAge(Integer.parseInt(idNum.substring(0, 2)), Integer.parseInt(idNum.substring(2, 4)), Integer.parseInt(idNum.substring(4, 6))) ;
			// getAge returns -1 for an invalid date, which fails this test.
			if (age >= 16) retVal = true;
		} catch (NumberFormatException e) {
		}
		
		return retVal;
	}
	
	/**
	 * Returns the age in years for a date of birth with a two digit year,
	 * or -1 if the date is invalid
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private int getAge(int year, int month, int day) {
		int age = -1;
		if (year < 0 || year > 99) {
			return age; }
		if (month < 1 || month > 12) {
			return age; }

		//Number of Days in Month
		int[] diM = new int[13];
		diM[1]=31;
		diM[2]=28;
		diM[3]=31;
		diM[4]=30;
		diM[5]=31;
		diM[6]=30;
		diM[7]=31;
		diM[8]=31;
		diM[9]=30;
		diM[10]=31;
		diM[11]=30;
		diM[12]=31;
		// Adds February 29 when the two-digit year is divisible by 4, for example 00, 04 or 96.
		if (year % 4 == 0) {
			diM[2]++; }

        // Rejects days past the end of the month, e.g. day 31 in month 4.
        if (day > diM[month]) {
            return age; }
        
        // now calculate the age of the person in years    
        try
        {
            Calendar dob = Calendar.getInstance();  
            // This Date constructor counts years from 1900 and months from zero, so year 95
            // becomes 1995 and month 3 is passed as 2.
            dob.setTime(new java.util.Date(year,month-1,day));    
            Calendar today = Calendar.getInstance();
            // Whole years, reduced by one below when this year's birthday is still ahead.
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR); 

            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
              age--;  
            } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DATE) < dob.get(Calendar.DATE))  {
              age--;  
            }
            // A two-digit year such as 05 becomes 1905, giving a difference above 100; subtracting
            // 100 gives the age of someone born in 2005.
            if (age>=100) { age -= 100; }
        }
        catch (Exception e) {
        }
        // -1 only when one of the date checks above failed.
        return age;     
    }
}
