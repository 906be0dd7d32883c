/*
 * Fetches named images from the server one at a time and writes each to the app's private file
 * storage. The constructor takes the ImageBean list whose names are to be requested. run sends one
 * POST per name with {"imageName": name} as its body. For each 200 reply whose "success" is
 * "true", processAllImages Base64-decodes every entry of the "image" array, and
 * persistImageInternal writes each to a file named by its "imgNm". Errors are handled per image,
 * so one failed request does not stop the rest.
 */
package za.co.bravilia.io.task;

import android.content.Context;
import android.util.Log;

import com.lormedex.encryption.base64.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
import za.co.bravilia.bean.ImageBean;

public class ImageDownloadThread extends Thread {
	
	private String _URL;
	private Refer2EarnApplication theApp;
	/**
	 * Only getImageName is read from these beans; a null list makes run throw a
	 * NullPointerException at the loop.
	 */
	private ArrayList<ImageBean> images;
	
	public ImageDownloadThread(Refer2EarnApplication theApp, ArrayList<ImageBean> images) {
		this.theApp = theApp;
		this.images = images;
		_URL = theApp.getResources().getString(R.string.mobiupdateurl) + "?pro=img";
	}
	
	@Override
	public void run() {
		// A single request object serves every image; only its entity is replaced on each
		// iteration.
		HttpPost httppost = new HttpPost(_URL);
		
		//make POST request to the given URL
		httppost.setHeader("Content-type", "application/json");
		
		for(ImageBean ib : images) {
			try {
				// The body names one image, but the reply may hold several entries in "image", and
				// all of them are saved.
				JSONObject json = new JSONObject();
				json.put("imageName", ib.getImageName());	
				
				StringEntity stringEntity = new StringEntity(json.toString());
				httppost.setEntity(stringEntity);
				
		    	// Execute HTTP Post Request
			    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(httppost);
			    int statusCode = response.getStatusLine().getStatusCode();
		
			    if (statusCode == HttpStatus.SC_OK) {
			    	// get reply string
			    	String returnedReplyString = EntityUtils.toString(response.getEntity());
		
			    	if (returnedReplyString != null && returnedReplyString.length() > 0) {
			    		JSONObject jsonImageResponse = new JSONObject(returnedReplyString);
			    		String isOK = jsonImageResponse.getString("success");
			    		
			    		// Any value other than "true" skips saving without a message.
			    		if (isOK.equalsIgnoreCase("true")) {
				    		ArrayList<ImageBean> allImages = processAllImages(jsonImageResponse);
							if (!allImages.isEmpty()) {
								for(ImageBean daImage : allImages) {
									persistImageInternal(daImage);
								}
					    	}
			    		}
			    	}
			    } else {
			    	System.out.println("HTTP Error("+statusCode+"): Failed image download. Try again later");
			    	EntityUtils.consume(response.getEntity());
			    }
			} catch (JSONException jx) {
			    // Each catch ends only the current image's attempt, and the loop moves on to the
			    // next name.
			    System.out.println("Error: " + jx.getMessage());
			} catch (UnsupportedEncodingException use) {
				System.out.println("Error: " + use.getMessage());
			} catch (IOException iox) {
				System.out.println("Error: " + iox.getMessage());
			}
		}
	}
	
	private ArrayList<ImageBean> processAllImages(JSONObject jsonresponse) {
		ArrayList<ImageBean> images = new ArrayList<ImageBean>();
		try {
			// imageBin is assigned in both branches on every iteration, so a failed decode never
			// carries an earlier image forward.
			byte[] imageBin = null;
			// get JSON data array
	        JSONArray jsonReply = jsonresponse.getJSONArray("image");
       
	        for(int i = 0; i < jsonReply.length(); i++) {
	            JSONObject image = jsonReply.getJSONObject(i);
	            try {
					// A decode failure drops only this entry.
					imageBin = Base64.decode(image.getString("img"));
				} catch (IOException e) {
					imageBin = null;
				}
				
				if (imageBin != null) {
		            // process image object 
			        images.add(new ImageBean(image.getString("imgNm"),imageBin));
				}
	        }
		} catch (JSONException je) {
			// A JSON error stops the loop, but entries already added are still returned and saved,
			// unlike the download threads that clear their list.
			Log.e("JSON EXCEPTION", je.getMessage());
		}        
       
		return images;
	}
	
	//Persist internally
	private void persistImageInternal(ImageBean image) {
		FileOutputStream outs = null;

		try {

			// Trying to persist the image file - this is a re-write 
			outs = theApp.openFileOutput(image.getImageName(), Context.MODE_PRIVATE);
			outs.write(image.getImage());
			outs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 // outs stays null if opening failed, so close is called only on a stream that was
			 // opened.
			 if (outs != null) {
				 try {
					outs.close();
				} catch (IOException e) {
					//nothing to do
				}
			 }
		}
	}
		
}
