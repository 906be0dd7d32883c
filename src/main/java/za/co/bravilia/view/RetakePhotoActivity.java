/*
 * Lets the user take a replacement photo and upload it. onTakePicClick creates an empty JPEG file,
 * records its timestamp in timeStamp and starts the camera app with request code 101 to write into
 * that file. onActivityResult then calls sendThePicture, which rebuilds the same path from
 * timeStamp, downsamples the image and Base64-encodes it. After a network check, it hands the
 * encrypted id, its key and the picture to RetakePhotoNetworkTask. The task reports back through a
 * Handler to handleMessage, which marks the photo accepted and returns home on an "ok" reply, or
 * shows the server's message.
 */
package za.co.bravilia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.RetakePhotoNetworkTask;
import za.co.bravilia.security.Encryption;

public class RetakePhotoActivity extends Activity implements Handler.Callback {
	/**
	 * Uri of the file the camera writes to; it is only passed to the camera intent, while reading
	 * the photo back relies on timeStamp.
	 */
	private Uri fileUri;
	/**
	 * Links capture and upload: getOutputMediaFile sets it, and compressPicture reads it to
	 * rebuild the file name.
	 */
	private String timeStamp;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retakephotolayout);
		progress = (ProgressBar) findViewById(R.id.retakePicProgBar);
		// Without a camera the dialog is shown but the screen stays open; onTakePicClick
		// separately catches a missing camera app.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
					getString(R.string.cameraError),
					getString(R.string.noCameraMsg));
		}
	}

	// The camera app may cause this activity to be recreated: timeStamp is kept so that
	// compressPicture finds the photo file again.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("time", timeStamp);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the key written in onSaveInstanceState; if it were absent, compressPicture would
		// look for a file named IMG_null.jpg.
		timeStamp = savedInstanceState.getString("time");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the request code used in onTakePicClick; a cancelled or failed capture leads to
		// the error dialog, a successful one to the upload.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				sendThePicture();
			}
			else {
				new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
						getString(R.string.cameraError),
						getString(R.string.cameraErrorMsg));
			}
		}
	}

	/**
	 * Creates an empty file named IMG_yyyyMMdd_HHmmss.jpg under the app's own Pictures/refer2earn
	 * for the camera app to write into. It also stores timeStamp, which compressPicture uses to find
	 * the same file again.
	 */
	private Uri getOutputMediaFile() throws IOException {
		File mediaStorageDir = new File(
				getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"refer2earn");

		timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		// The name has one-second resolution, so a second tap within the same second reuses the
		// existing file rather than creating another.
		if (!mediaFile.exists()) {
			// mkdirs creates the refer2earn folder on first use; createNewFile can throw
			// IOException, which onTakePicClick reports as a toast.
			mediaFile.getParentFile().mkdirs();
			mediaFile.createNewFile();
		}
		return Uri.fromFile(mediaFile);
	}

	public void onTakePicClick(View view) {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// A storage error stops here before the camera is launched, so no result for request
			// 101 arrives.
			fileUri = getOutputMediaFile();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					"There was an error with the storage media.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// EXTRA_OUTPUT makes the camera app save the full image to this file, so the returned
		// Intent's data is never read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		try {
			startActivityForResult(intent, 101);
		} catch (ActivityNotFoundException e) {
			new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
					getString(R.string.cameraError),
					getString(R.string.noCameraMsg));
		}
	}

	/**
	 * Returns the photo as Base64 JPEG text, or an empty string when the file is missing,
	 * unreadable or not an image; sendThePicture treats an empty string as a camera failure.
	 */
	private String compressPicture() {
		String result = "";
		File mediaStorageDir = new File(
				getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"refer2earn");

		File mFileTemp = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the sample size can be chosen without
		// loading the full bitmap.
		o.inJustDecodeBounds = true;

		try {
			FileInputStream input = new FileInputStream(mFileTemp);
			BitmapFactory.decodeStream(input, null, o);
			input.close();
			int scale = 1;
			int REQUIRED_SIZE = 800;
			// downsample by a power of two so the larger side fits REQUIRED_SIZE
			if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
				// The exponent is ceil(log2(longer side / 800)): a 3264x2448 photo gives
				// log2(4.08), rounded up to 3, so scale 8 and a 408x306 bitmap; a 1600-pixel side
				// gives exactly 1, so scale 2 and 800 pixels.
				scale = (int) Math.pow(
						2,
						(int) Math.ceil(Math.log(REQUIRED_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			// A second stream is opened because the bounds pass has already consumed the first.
			FileInputStream input2 = new FileInputStream(mFileTemp);
			Bitmap srcBitmap = BitmapFactory.decodeStream(input2, null, o2);
			input2.close();
			// decodeStream returns null for data it cannot decode; throwing sends that case into
			// the same empty-result path as a read error.
			if (srcBitmap == null) {
				throw new IOException("not an image");
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100 re-encodes the downsampled bitmap with the least JPEG loss, so the size
			// reduction comes from the sampling alone.
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			result = Base64.encodeToString(stream.toByteArray(),
					Base64.DEFAULT);
		} catch (IOException e) {}
		return result;
	}

	private void sendThePicture() {
		String pic = compressPicture();
		// The checks run in order, first for no picture and then for no network; the upload starts
		// only when both pass.
		if(pic.length() < 1) {
			new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
					getString(R.string.cameraError),
					getString(R.string.retakePicCameraError));
		}
		else if (isOnline() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RetakePhotoActivity.this);
			builder.setTitle(getResources().getString(R.string.noNetworkError))
					.setMessage(getResources().getString(R.string.noNetworkMsg))
					.setCancelable(true)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") DialogInterface dialog,
										@SuppressWarnings("unused") int id) {
									// Yes opens the system wireless settings; nothing in this
									// class resends the picture afterwards, so the user must take
									// it again.
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										@SuppressWarnings("unused") int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			String fsid = ((Refer2EarnApplication) getApplicationContext()).parameterTable
					.getFsId();
			Encryption encryption = new Encryption();
			// A fresh key is made for each upload, and the id encrypted with it is passed along
			// with that key.
			String key = encryption.generateKey();
			String enc = encryption.encrypt(key, fsid);
			// The Handler is built with this activity as its callback, so the task's reply reaches
			// handleMessage.
			new RetakePhotoNetworkTask(new Handler(RetakePhotoActivity.this)).execute(enc, key, pic);
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hides the progress bar whatever the outcome.
		progress.setVisibility(View.GONE);
		// The error dialog shows this default when the reply cannot be parsed as JSON or has no
		// msg field.
		String ans = "Error submitting picture";
		try {
			// The reply is expected as a JSON string under the key picinfo in the message's data
			// bundle.
			JSONObject jobj = new JSONObject(msg.getData().getString("picinfo"));
			ans = jobj.getString("msg");
			// Only a msg of ok, in any letter case, counts as success: picOk is set to 1, the home
			// screen opens and this screen finishes; any other msg becomes the error text.
			if(ans.equalsIgnoreCase("ok")) {
				((Refer2EarnApplication) getApplication()).parameterTable.setPicOk("1");
				startActivity(new Intent(getApplicationContext(),
						MainRefer2EarnHomeActivity.class));
				finish();
			}
			else {
				new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
						getString(R.string.retakePicError),
						ans);
			}
		} catch (JSONException e) {
			new ErrorAlertDialog(RetakePhotoActivity.this).showErrorDialog(
					getString(R.string.retakePicError),
					ans);
		}
		// Returning false lets the Handler go on to its own handleMessage as well.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the launcher home screen rather than the previous screen, and this activity
		// is not finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
