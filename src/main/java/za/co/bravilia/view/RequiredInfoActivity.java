/*
 * Collects the remaining registration details a user must supply (an ID-document photo, a tax
 * number or permission to register one, and an address) and submits them. On creation it hides the
 * tax and address inputs and starts AddressDownloadTask. That task's result fills a read-only
 * address summary and the editable address fields, then enables the address checkbox. The photo
 * button launches the camera with request code 101, writing into a file named from the timeStamp
 * field; getUserInfo later rebuilds that same path to read and Base64-encode the picture. The
 * register button validates the collected beans, checks connectivity and passes the bean to
 * RequiredInfoNetworkTask, whose reply comes back through handleMessage.
 */
package za.co.bravilia.view;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lormedex.util.Luhn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.AddressBean;
import za.co.bravilia.bean.RequiredInfoBean;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.RequiredInfoNetworkTask;
import za.co.bravilia.security.Encryption;

/**
 * Implements Handler.Callback so that the Handler given to RequiredInfoNetworkTask delivers the
 * server reply to handleMessage.
 */
public class RequiredInfoActivity extends Activity implements Handler.Callback {
	
	/**
	 * Shown while a submission is in flight; handleMessage hides it again before parsing the
	 * reply.
	 */
	private ProgressBar progress;

	/*
	 * Layout items Tax field
	 */
	// edittext
	private EditText taxNumber;
	// checkbox
	private CheckBox haveTaxNoCheckBox;
	/**
	 * Offered only while haveTaxNoCheckBox is unchecked; showTaxFields swaps it with the tax
	 * number input.
	 */
	private CheckBox registerTaxNoCheckBox;
	// Textviews
	private TextView taxText;
	
	/*
	 * Layout items Address Tax field
	 */
	private TextView addressText;
	// text views
	private TextView unitNumberText;
	private TextView complexNameText;
	private TextView streetNumberText;
	private TextView streetNameText;
	private TextView suburbText;
	private TextView cityText;
	private TextView postalCodeText;
	//edit text
	private EditText unitNumber;
	private EditText complexName;
	private EditText streetNumber;
	private EditText streetName;
	private EditText suburb;
	private EditText city;
	private EditText postalCode;
	// checkbox
	private CheckBox validAddrCheckBox;
	
	/**
	 * Second-resolution stamp set by getOutputMediaFile; the photo file is IMG_<timeStamp>.jpg,
	 * and getUserInfo needs this exact value to find the picture again, so it is kept across
	 * instance-state saves.
	 */
	private String timeStamp;
	/**
	 * String form of fileUri, saved and restored with the instance state.
	 */
	private String fileUriString;

	
	private boolean finishTheActivity = true;
	/**
	 * Set only by onActivityResult for request 101; while false, getUserInfo sends no image and
	 * validation reports the photo as missing.
	 */
	private boolean tookPic = false;
	/**
	 * Output location handed to the camera app through EXTRA_OUTPUT.
	 */
	private Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreqinfolayout);
		progress = (ProgressBar) findViewById(R.id.reqNewProgBar);
		taxNumber = (EditText) findViewById(R.id.reqUserTaxEditText);
		haveTaxNoCheckBox = (CheckBox) findViewById(R.id.reqCheckboxTaxNo);
		registerTaxNoCheckBox = (CheckBox) findViewById(R.id.reqCheckboxTaxNoReg);
		validAddrCheckBox = (CheckBox) findViewById(R.id.reqCheckboxAddressReg);
		taxText = (TextView) findViewById(R.id.reqUserTaxNumText);
		unitNumberText = (TextView) findViewById(R.id.reqAddrUnitNumberText);
		complexNameText = (TextView) findViewById(R.id.reqAddrComplexNameText) ;
		streetNumberText = (TextView) findViewById(R.id.reqAddrStreetNumberText) ;
		streetNameText = (TextView) findViewById(R.id.reqAddrStreetNameText) ;
		suburbText = (TextView) findViewById(R.id.reqAddrSuburbNameText) ;
		cityText = (TextView) findViewById(R.id.reqAddrCityNameText) ;
		postalCodeText = (TextView) findViewById(R.id.reqAddrPostalCodeText);
		unitNumber = (EditText) findViewById(R.id.reqAddrUnitNumberEditText);
		complexName = (EditText) findViewById(R.id.reqAddrComplexNameEditText);
		streetNumber = (EditText) findViewById(R.id.reqAddrStreetNumberEditText);
		streetName = (EditText) findViewById(R.id.reqAddrStreetNameEditText);
		suburb = (EditText) findViewById(R.id.reqAddrSuburbNameEditText);
		city = (EditText) findViewById(R.id.reqAddrCityNameEditText);
		postalCode = (EditText) findViewById(R.id.reqAddrPostalCodeEditText);
		addressText = (TextView) findViewById(R.id.addressText);
		
		// Default text; it stays unless AddressDownloadTask.onPostExecute replaces it, which it
		// does not do when the server answers without success "true".
		addressText.setText("Address could not be found");
		
		/*
		 *  hide the tax fields until the user says they have a tax number
		 */
		showTaxFields(false);
		
		haveTaxNoCheckBox = (CheckBox)findViewById(R.id.reqCheckboxTaxNo);
		haveTaxNoCheckBox.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	showTaxFields(haveTaxNoCheckBox.isChecked());	        
		    }
		});
		
		// Starts in summary mode: the address inputs are hidden and addressText is shown.
		showAddressFields(false);
		
		/*
		 * will be enabled after address is downloaded
		 */
		validAddrCheckBox = (CheckBox)findViewById(R.id.reqCheckboxAddressReg);
		validAddrCheckBox.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Checked hides the inputs and keeps the summary; unchecked reveals them for
		    	// editing.
		    	showAddressFields(!validAddrCheckBox.isChecked());	        
		    }
		});
		// Enabled only in onPostExecute after a parsed address; onReqRegClick uses the enabled
		// state to decide whether an address is validated and sent at all.
		validAddrCheckBox.setEnabled(false);
		
		// Only warns; the photo button stays usable, and onPhotobutClick handles a missing camera
		// app on its own.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		    // no camera on this device
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),
					getString(R.string.noCameraMsg));
		}
		
		// Its onPostExecute touches the views found above, so those must be assigned before this
		// call.
		new AddressDownloadTask().execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{

	    super.onSaveInstanceState(savedInstanceState);
	    // These bundle keys must match the ones read in onRestoreInstanceState.
	    savedInstanceState.putSerializable("fileUriData", fileUriString);

	    savedInstanceState.putSerializable("time", timeStamp);
	    savedInstanceState.putBoolean("picVal", tookPic);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restores the values that let getUserInfo locate a photo taken before the activity was
	    // recreated.
	    fileUriString = (String) savedInstanceState.getSerializable("fileUriData");
	    
	    timeStamp = (String) savedInstanceState.getSerializable("time");
	    tookPic = savedInstanceState.getBoolean("picVal");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	private void showAddressFields(boolean makeVisible){
		// Labels and inputs all get the same visibility, while addressText and the checkbox
		// caption take the opposite role, so either the one-line summary or the editable fields
		// are on screen, not both.
		int visibility = (makeVisible)?View.VISIBLE:View.GONE;
		if (makeVisible){
			unitNumberText.setVisibility(visibility);
			complexNameText.setVisibility(visibility);
			streetNumberText.setVisibility(visibility);
			streetNameText.setVisibility(visibility);
			suburbText.setVisibility(visibility);
			cityText.setVisibility(visibility);
			postalCodeText.setVisibility(visibility);
			
			unitNumber.setVisibility(visibility);
			complexName.setVisibility(visibility);
			streetNumber.setVisibility(visibility);
			streetName.setVisibility(visibility);
			suburb.setVisibility(visibility);
			city.setVisibility(visibility);
			postalCode.setVisibility(visibility);
			
			addressText.setVisibility(View.GONE);
			validAddrCheckBox.setText(getString(R.string.requiredInfoAddressAmmend));
		} else {
			unitNumberText.setVisibility(visibility);
			complexNameText.setVisibility(visibility);
			streetNumberText.setVisibility(visibility);
			streetNameText.setVisibility(visibility);
			suburbText.setVisibility(visibility);
			cityText.setVisibility(visibility);
			postalCodeText.setVisibility(visibility);
			
			unitNumber.setVisibility(visibility);
			complexName.setVisibility(visibility);
			streetNumber.setVisibility(visibility);
			streetName.setVisibility(visibility);
			suburb.setVisibility(visibility);
			city.setVisibility(visibility);
			postalCode.setVisibility(visibility);
			
			addressText.setVisibility(View.VISIBLE);
			validAddrCheckBox.setText(getString(R.string.requiredInfoAddressValid));
		}
	}
	
	private void showTaxFields(boolean show){
		// The tax input and its label appear only when the user has a number; the permission
		// checkbox is the alternative and is hidden at the same time.
		if (show){
			taxNumber.setVisibility(View.VISIBLE);
			taxText.setVisibility(View.VISIBLE);
			registerTaxNoCheckBox.setVisibility(View.GONE);
		} else {
			taxNumber.setVisibility(View.GONE);
			taxText.setVisibility(View.GONE);
			registerTaxNoCheckBox.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * -------------------------------------------------------------------------------------------------------------------
	 * Photo Section
	 * ------------------------------------------------------------------------------------------------------------------
	 */

	public void onPhotobutClick(View v) {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			// If this throws, the camera is not started.
			fileUri = getOutputMediaFile();
			// fileUriString is kept in step with fileUri so that onSaveInstanceState can store it.
			fileUriString = fileUri.toString();
		} catch (IOException ex) {
			Toast.makeText(getApplicationContext(),
					"There was an error with the storage media.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The camera app writes the picture into this file instead of returning it in the result
		// Intent, which is why onActivityResult never reads its data argument.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
															// name

		// start the image capture Intent
		try {
			// Request code 101 is the value onActivityResult checks.
			startActivityForResult(intent, 101);
		} catch (ActivityNotFoundException e) {
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),
					getString(R.string.noCameraMsg));
		}
	}

	/*
	 * -------------------------------------------------------------------------------------------------------------------
	 * Registration
	 * -------------------------------------------------------------------------------------------------------------------
	 */
	public void onReqRegClick(View v) {
		
		// Holds the concatenated error lines; an empty string means every check passed.
		String errors;
		
		RequiredInfoBean userInfo = getUserInfo();
		AddressBean addrInfo = null;

		// The address is validated only when the download has enabled the checkbox and the user
		// left it unchecked; otherwise only the photo and tax rules apply and no address is
		// attached.
		if (validAddrCheckBox.isEnabled() && !validAddrCheckBox.isChecked()){
	
			addrInfo = getAddressInfo();
			errors = validateInputs(userInfo, addrInfo);
		} else {
			errors = validateInputs(userInfo);
		}
		
		// Example: no photo plus a tax number failing Luhn gives two lines, "- Photo of your ID
		// Document." and "- Tax Number as it is invalid.", each followed by a blank line before
		// the closing sentence.
		if (errors.length()>0){
			new ErrorAlertDialog(this).showErrorDialog("Entry Error",
					"Please note - you need to enter valid:\n\n" + 
					errors +
					"Final registration will not continue until you have done so.");
		} else {
			// Connectivity is checked only after validation passes; when offline, the dialog
			// offers the wireless settings screen and the method returns without submitting.
			if (!isOnline()) {
	
				AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
				networkDialog.setTitle(getResources().getString(
						R.string.noNetworkError));
				networkDialog.setMessage(getResources().getString(
						R.string.noNetworkMsg));
				networkDialog.setCancelable(true);
				
				networkDialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int id) {
								Intent settingsIntent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(settingsIntent);
	
							}
						});
	
				networkDialog.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
	
				AlertDialog alert = networkDialog.create();
				alert.show();
				return;
			}
			// Made visible just before the task starts and hidden again in handleMessage.
			progress.setVisibility(View.VISIBLE);
			// Same condition as the earlier branch, so addrInfo is non-null whenever it is
			// attached here.
			if (validAddrCheckBox.isEnabled() && !validAddrCheckBox.isChecked()){
				userInfo.setAddrBean(addrInfo);
			}
			// The Handler is created on the UI thread with this activity as its callback, so
			// handleMessage runs there.
			new RequiredInfoNetworkTask(new Handler(this)).execute(userInfo);
		}
	}

	private RequiredInfoBean getUserInfo(){

		// Builds the submission bean from the tax choice, the optional Base64 photo, and the fsId
		// encrypted under a fresh key that travels alongside it.
		RequiredInfoBean rInfoBean = new RequiredInfoBean();

		// get the address fields
		// address fields get set here out of convenience in sending data to server in one block
		rInfoBean.setAddrBean(null);

		// get the tax number field
		rInfoBean.setTaxNumber(taxNumber.getText().toString().trim());
		rInfoBean.setHaveTaxNumber(haveTaxNoCheckBox.isChecked());
		rInfoBean.setAllowedToRegisterForTaxNo(registerTaxNoCheckBox.isChecked());

		// The empty string is the "no photo" marker that validateInputs checks; it stays empty
		// when no picture was taken or reading fails.
		rInfoBean.setImageBase64("");
		
		if (tookPic) {
			File mediaStorageDir = new File(
					getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"refer2earn");

			// Must yield the same path as getOutputMediaFile, so it depends on timeStamp still
			// holding the stamp of the last capture.
			File mFileTemp = new File(mediaStorageDir.getPath()
					+ File.separator + "IMG_" + timeStamp + ".jpg");

			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image dimensions without allocating pixels, so the scale
			// can be chosen before the full decode.
			options.inJustDecodeBounds = true;
			FileInputStream fis;
			try {
				fis = new FileInputStream(mFileTemp);
	
				BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				
				final int REQUIRED_SIZE = 800;
				int scaleFactor = 1;
	
				// downsample by a power of two so the larger side fits REQUIRED_SIZE
				if (options.outHeight > REQUIRED_SIZE || options.outWidth > REQUIRED_SIZE) {
					// Example: a 3264×2448 photo gives 800/3264 ≈ 0.245; its log base 0.5 is ≈
					// 2.03, rounded up to 3, so scaleFactor is 8 and the decode is about 408×306.
					// A 1600-pixel side gives exactly 1 and a factor of 2, landing on 800.
					scaleFactor = (int) Math.pow(2.0, (int) Math.ceil(Math.log((double) REQUIRED_SIZE
							/ Math.max(options.outHeight, options.outWidth))
							/ Math.log(0.5)));
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scaleFactor;
	
				fis = new FileInputStream(mFileTemp);
	
				Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();
				// decodeStream returns null for data it cannot decode; turning that into an
				// IOException sends it down the same empty-image path as a missing file.
				if (bitmap == null) {
					throw new IOException("not an image");
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    // Re-encodes the downsampled bitmap at full JPEG quality; the Base64 of these
			    // bytes is what gets submitted.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			    rInfoBean.setImageBase64(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			} catch (IOException e) {
				rInfoBean.setImageBase64("");
			}
		}
		
		Encryption e = new Encryption();
		// The same generated key both encrypts the fsId and is sent in the bean, so the pair must
		// come from this one call.
		String dateTime = e.generateKey();
		
		String encFsId = e.encrypt(dateTime, 
				((Refer2EarnApplication) getApplicationContext())
				.parameterTable.getFsId());
		rInfoBean.setFsId(encFsId);
		rInfoBean.setKey(dateTime);
		
		return rInfoBean;
	
	}
	
	private AddressBean getAddressInfo(){
		
		// Reads the editable address fields; each value is trimmed and runs of spaces collapsed,
		// e.g. "  12   Main  " becomes "12 Main", so a field of only spaces ends up empty and
		// fails validation.
		AddressBean addrBean = new AddressBean();

		// get the address fields
		// address fields get set here out of convenience in sending data to server in one block
		addrBean.setUnitNumber(unitNumber.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setComplexName(complexName.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setStreetNo(streetNumber.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setStreet(streetName.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setSuburb(suburb.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setCity(city.getText().toString().trim().replaceAll(" +", " "));
		addrBean.setPostcode(postalCode.getText().toString().trim().replaceAll(" +", " "));
		
		return addrBean;
	}

	/*
	 * Validate the inputs bean info. returns a string with all the fields that
	 * have an error.
	 */
	private String validateInputs(RequiredInfoBean reqInfoBean) {

		// The photo is always required; the tax rule depends on which checkbox applies.
		StringBuilder errors = new StringBuilder();

		if (reqInfoBean.getImageBase64() == null
				|| reqInfoBean.getImageBase64().equals("")) {
			errors.append("\t- Photo of your ID Document.\n\n");
		}
		
		// Having a tax number requires a non-empty value that passes the Luhn check; not having
		// one requires the permission checkbox to be ticked instead.
		if (reqInfoBean.isHaveTaxNumber()) {

			if (reqInfoBean.getTaxNumber() == null
					|| reqInfoBean.getTaxNumber().equals("")) {
				errors.append("\t- Tax number you say you have.\n\n");
			} else {

				// the tax number must pass the Luhn check
				if (!Luhn.isValid_LuhnCheck(reqInfoBean.getTaxNumber())) {
					errors.append("\t- Tax Number as it is invalid.\n\n");
				}
			}

		} else if (!reqInfoBean.isAllowedToRegisterForTaxNo()) {
			errors.append("\t- Tick to allow Sample Company to register a tax number for you.\n\n");
		}

		return errors.toString();
	}
	
	private String validateInputs(RequiredInfoBean reqInfoBean, AddressBean addrBean) {

		StringBuilder errors = new StringBuilder();

		// Photo and tax errors come first, then address errors, in the order the dialog lists
		// them.
		errors.append(validateInputs(reqInfoBean));
		errors.append(validateAddressInputs(addrBean));
		
		return errors.toString();
	}
	
	private String validateAddressInputs(AddressBean addrBean) {

		StringBuilder errors = new StringBuilder();

		// Street number, street name and postal code are required; unit, complex, suburb and city
		// may be empty.
		if (addrBean.getStreetNo()== null
				|| addrBean.getStreetNo().equals("")) {
			errors.append("\t- Valid street number.\n\n");
		}
		
		if (addrBean.getStreet()== null
				|| addrBean.getStreet().equals("")) {
			errors.append("\t- Valid street name.\n\n");
		}
		
		// The branches are exclusive, so there is at most one postal code error: "" is missing,
		// "80a1" fails digits-only, "801" fails the length, and "8001" passes.
		if (addrBean.getPostcode()== null
				|| addrBean.getPostcode().equals("")) {
			errors.append("\t- Valid postal code.\n\n");
		} else if (!addrBean.getPostcode().matches("[0-9]+")) {
			errors.append("\t- Valid postal code (only digits)\n\n");
		} else if (addrBean.getPostcode().length() < 4) {
			errors.append("\t- Valid postal code (min 4 digits)\n\n");
		}

		return errors.toString();
	}

	/*
	 * -------------------------------------------------------------------------------------------------------------------
	 * Activity Result
	 * -------------------------------------------------------------------------------------------------------------------
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera request is handled; tookPic is cleared on cancel or failure so that
		// getUserInfo skips the file prepared for this capture.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				tookPic = true;
			} else {
				tookPic = false;
				// Image capture failed, advise user
				new ErrorAlertDialog(this).showErrorDialog(getString(R.string.cameraError),
						getString(R.string.cameraErrorMsg));
			}
		}
	}

	/**
	 * Creates an empty file under the external Pictures/refer2earn folder and returns its file
	 * Uri; as a side effect it sets timeStamp, which getUserInfo uses to rebuild the path.
	 */
	private Uri getOutputMediaFile() throws IOException {
		// To be safe, you should check that the SDCard is mEnabled using
		// Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"refer2earn");
		// The app's own folder: the ID photo is not shared with other apps and goes with the
		// app when it is uninstalled.

		// Create a media file name
		timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Two captures within the same second map to the same file name and share one file.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		// Create the storage directory and file if they do not exist
		if (!mediaFile.exists()) {
			// mkdirs creates the refer2earn folder if needed; an IOException from createNewFile
			// propagates to onPhotobutClick, which shows a toast and skips the camera.
			mediaFile.getParentFile().mkdirs();
			mediaFile.createNewFile();
		}

		return Uri.fromFile(mediaFile);
	}

	/**
	 * A null active network and a network that is not yet connected both count as offline.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hidden first so the spinner stops whatever the reply turns out to be.
		progress.setVisibility(View.GONE);
		try {
			// The task puts its raw response under "reqinfo"; malformed JSON or missing keys
			// inside it land in the catch below with a generic error.
			JSONObject jsonAuthentication = new JSONObject(msg.getData()
					.getString("reqinfo"));

			if (jsonAuthentication.getString("success")
					.equalsIgnoreCase("true")) {

				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("id", "ok");
				// Committed synchronously before the dialog is shown, so the value is stored even
				// if the user never taps OK.
				editor.commit();
				AlertDialog.Builder regNewDialog = new AlertDialog.Builder(this);
				regNewDialog.setIcon(R.drawable.tick);
				regNewDialog.setTitle(getResources().getString(
						R.string.requiredInfoComplete));
				regNewDialog.setMessage(getString(R.string.requiredInfoSuccess));
				regNewDialog.setCancelable(true);
				regNewDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent navigateIntent = new Intent(
										getApplicationContext(),
										RedeemRewardsActivity.class);
								startActivity(navigateIntent);
								finish();
							}
						});
				// get an alert instance and display it
				AlertDialog alert = regNewDialog.create();
				alert.show();
			} else {
				// On failure, the server's message is taken from the first element of the "reg"
				// array; OK returns to the home screen and closes this activity.
				JSONArray authArray = jsonAuthentication.getJSONArray("reg");
				JSONObject authJsonObject = authArray.getJSONObject(0);

				// the server rejected the submission, show its message
				AlertDialog.Builder regFailDialog = new AlertDialog.Builder(
						this);
				regFailDialog.setIcon(R.drawable.dialog_warning);
				regFailDialog.setTitle(getResources().getString(
						R.string.regError));
				regFailDialog.setMessage(authJsonObject.getString("msg"));
				regFailDialog.setCancelable(true);
				regFailDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent navigateIntent = new Intent(
										getApplicationContext(),
										MainRefer2EarnHomeActivity.class);
								startActivity(navigateIntent);
								finish();
							}
						});

				// get an alert instance and display it
				AlertDialog alert = regFailDialog.create();
				alert.show();
			}

		} catch (JSONException e) {
			new ErrorAlertDialog(this).showErrorDialog(getString(R.string.regError),
					getString(R.string.regErrorMsg));
		}

		// False lets the Handler's own handleMessage run as well; the plain Handler built in
		// onReqRegClick does nothing more there.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	/**
	 * Fetches the address on file for this user: doInBackground makes the network call off the UI
	 * thread, and onPostExecute updates the views on it.
	 */
	private class AddressDownloadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {

			String jsonStringResponse = "";
			try {
				// Posts to the mobiupdateurl resource with pro=reqa and a JSON body holding the
				// encrypted fsId and the key it was encrypted with, the same pairing getUserInfo
				// uses.
				HttpPost post = new HttpPost(
						Refer2EarnApplication.getContext()
								.getResources()
								.getString(R.string.mobiupdateurl)
								+"?pro=reqa");
				post.setHeader("Content-type", "application/json");
				JSONObject jsonUserInfo = new JSONObject();
				
				Encryption e = new Encryption();
				String dateTime = e.generateKey();
				
				String encFsId = e.encrypt(dateTime, 
						((Refer2EarnApplication) getApplicationContext())
						.parameterTable.getFsId());
				jsonUserInfo.put("fsId", encFsId);
				jsonUserInfo.put("dtm", dateTime);
				
				StringEntity se = new StringEntity(jsonUserInfo.toString());
				post.setEntity(se);
				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) { // only read the body on success
					return EntityUtils.toString(response.getEntity());

				}
				// A non-200 body is consumed so the connection can be released, and the method
				// then falls through to return an empty string.
				EntityUtils.consume(response.getEntity());
			} catch (JSONException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// Every failure path, including each caught exception, yields "", which onPostExecute
			// treats as address not found.
			return jsonStringResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result shows the not-found text; a reply whose success is not "true"
				// leaves the onCreate default; only a fully parsed address fills the fields and
				// enables the checkbox.
				if (result != null && result.length() > 0) {
					JSONObject jsonAddrResponse = new JSONObject(result);

					if (jsonAddrResponse.getString("success")
							.equalsIgnoreCase("true")) {
						AddressBean addrBean = processAddressResponse(jsonAddrResponse);
						
						if (addrBean == null) {
							addressText.setText("Unable to locate your address.");
						} else {
							addressText.setText(processAddressString(addrBean));
							assignDataToAddressEditText(addrBean);
							validAddrCheckBox.setEnabled(true);
						}
						
					}
					
				} else {
					addressText.setText("Unable to locate your address.");
				}

			} catch (JSONException e) {
				addressText.setText("Unable to locate your address.");
			}
		}
		
		/**
		 * Reads the first entry of the "addr" array; any missing key returns null rather than a
		 * partly filled bean.
		 */
		private AddressBean processAddressResponse(JSONObject jsonresponse) {
			AddressBean addrBean;
			try {
				JSONArray authArray = jsonresponse.getJSONArray("addr");
				JSONObject authJsonObject = authArray.getJSONObject(0);
				
				addrBean = new AddressBean();
				addrBean.setUnitNumber(authJsonObject.getString("unitno").trim());
				addrBean.setComplexName(authJsonObject.getString("cpxnm").trim());
				addrBean.setStreetNo(authJsonObject.getString("stno").trim());
				addrBean.setStreet(authJsonObject.getString("stnm").trim());
				addrBean.setSuburb(authJsonObject.getString("sub").trim());
				addrBean.setCity(authJsonObject.getString("city").trim());
				addrBean.setPostcode(authJsonObject.getString("pcode").trim());
			} catch (JSONException e) {
			
				return null;
			}

			return addrBean;
		}
		
	}
		
	
	/**
	 * Joins the non-empty parts in order with commas and no spaces; e.g. unit "", complex "Oak
	 * Court", number "12", street "Main Rd", suburb "", city "Springfield", code "8001" gives "Oak
	 * Court,12,Main Rd,Springfield,8001".
	 */
	private String processAddressString(AddressBean addrBean) {

		StringBuilder addr = new StringBuilder();
		if (addrBean.getUnitNumber() != null
				&& addrBean.getUnitNumber().length() > 0) {
			addr.append(addrBean.getUnitNumber());
		}

		if (addrBean.getComplexName() != null
				&& addrBean.getComplexName().length() > 0) {
			if (addr.length() > 0) {
				addr.append(",");
			}
			addr.append(addrBean.getComplexName());
		}
		if (addrBean.getStreetNo() != null
				&& addrBean.getStreetNo().length() > 0) {
			// The trailing-comma test keeps a separator from being doubled, and the length test
			// means the first part added never gets a leading comma.
			if ((addr.length() > 0)
					&& (addr.charAt(addr.length() - 1) != ',')) {
				addr.append(",");
			}
			addr.append(addrBean.getStreetNo());
		}
		
		if (addrBean.getStreet() != null
				&& addrBean.getStreet().length() > 0) {
			if ((addr.length() > 0)
					&& (addr.charAt(addr.length() - 1) != ',')) {
				addr.append(",");
			}
			addr.append(addrBean.getStreet());
		}
		
		if (addrBean.getSuburb() != null
				&& addrBean.getSuburb().length() > 0) {
			if ((addr.length() > 0)
					&& (addr.charAt(addr.length() - 1) != ',')) {
				addr.append(",");
			}
			addr.append(addrBean.getSuburb());
		}
		
		if (addrBean.getCity() != null
				&& addrBean.getCity().length() > 0) {
			if ((addr.length() > 0)
					&& (addr.charAt(addr.length() - 1) != ',')) {
				addr.append(",");
			}
			addr.append(addrBean.getCity());
		}
		if (addrBean.getPostcode() != null
				&& addrBean.getPostcode().length() > 0) {
			if ((addr.length() > 0)
					&& (addr.charAt(addr.length() - 1) != ',')) {
				addr.append(",");
			}
			addr.append(addrBean.getPostcode());
		}

		return addr.toString();
	}

	/**
	 * Prefills the editable fields with the downloaded address, so an unchecked submission sends
	 * these values as read back by getAddressInfo unless the user edits them.
	 */
	private void assignDataToAddressEditText(AddressBean addrBean){
		unitNumber.setText(addrBean.getUnitNumber());
		complexName.setText(addrBean.getComplexName())  ;
		streetNumber.setText(addrBean.getStreetNo());
		streetName.setText(addrBean.getStreet());
		suburb.setText(addrBean.getSuburb());
		city.setText(addrBean.getCity());
		postalCode.setText(addrBean.getPostcode());
	}

}
