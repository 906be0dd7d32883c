/*
 * Refreshes the product catalogue and its images from the update service on a background thread.
 * run() parses the reply's imgs array first, adds unseen image names to imageNameTable and runs
 * the image download. It then parses prods and replaces productRecordTable, storing currId only
 * after that table is both cleared and refilled. Parse failures treat the two lists differently:
 * images keep what was read before the error, while products are dropped entirely.
 */
package za.co.bravilia.io.task;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.ImageBean;
import za.co.bravilia.bean.ProductBean;

public class ProductDownloadThread extends Thread {

	private String _URL;
	private Refer2EarnApplication theApp;
	
	public ProductDownloadThread(Refer2EarnApplication theApp) {
		super();
		this.theApp = theApp;
		Resources res = theApp.getResources();
		_URL = res.getString(R.string.mobiupdateurl) + "?pro=prods";
	}
	
	@Override
	public void run() {
		try {
			
			HttpPost request = new HttpPost(_URL);
				
			request.setHeader("Content-type", "application/json");
		    HttpResponse response = Refer2EarnApplication.getHttpClient().execute(request);
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    if (responseCode == HttpStatus.SC_OK) {
		    	
		    	String serverResponse = EntityUtils.toString(response.getEntity());
		    	
		    	if (serverResponse != null && serverResponse.length() > 0) {
			    	
		    		JSONObject jsonProductResponse = new JSONObject(serverResponse);
		    		
		    		// A reply without currId throws here, before any image or product is touched.
		    		String currentUpdateId = jsonProductResponse.getString("currId");
		    		
			    		ArrayList<ImageBean> allImages = processAllImages(jsonProductResponse);
			    		
			    		// Names are inserted only when not already present, so repeated downloads
			    		// do not add the same image twice.
			    		for (ImageBean ib : allImages) {
			    			if (!theApp.imageNameTable.containsImageName(ib))
			    				theApp.imageNameTable.insertImageName(ib);
			    		}
			    		// Calling run() directly performs the image download on this thread, so it
			    		// completes before products are parsed.
			    		new ImageDownloadThread(theApp, allImages).run();
						
		    			ArrayList<ProductBean> allProducts = processAllProducts(jsonProductResponse);
		    		
		    			// An empty list, whether from an empty prods array or a parse error,
		    			// leaves the existing products and currId untouched.
		    			if (!allProducts.isEmpty()) {
			    			// Short-circuit: a failed clear skips the batch add, and the id
			    			// changes only when both return true.
			    			if (theApp.productRecordTable.removeAllProducts() &&
			    				theApp.productRecordTable.batchAddProducts(allProducts)) {
			    				theApp.parameterTable.updateProductId(currentUpdateId);
			    			}
			    		}
		    		
		    		
		    	}
			}
			else {
				System.out.println("HTTP Error(" + responseCode + "): Failed product download. Try again later");
				EntityUtils.consume(response.getEntity());
			}				
		}
		catch(Exception ex) {
			System.out.println("Error: " + ex.getMessage());
		}
	}

	/**
	 * Each entry needs all five string fields; one bad entry clears the whole list, so a partial
	 * catalogue never reaches the table.
	 */
	private ArrayList<ProductBean> processAllProducts(JSONObject jsonresponse) {
		
		ArrayList<ProductBean> alpb = new ArrayList<ProductBean>();
		
		try {
			JSONArray jsonReply = jsonresponse.getJSONArray("prods");
			for (int i = 0; i < jsonReply.length(); i++) {
				JSONObject product = jsonReply.getJSONObject(i);
				alpb.add(new ProductBean(product.getString("prodId"), product.getString("catId"), product.getString("prodName"), product.getString("prodDesc"), product.getString("endDate")));					
			}
		}
    	catch(JSONException je) {
    		Log.e("JSON EXCEPTION", je.getMessage());
    		alpb.clear();
    	}
		
		return alpb;
	}

	/**
	 * imgId and catId must be integers. On a bad entry the images read so far are kept; for
	 * example, a failure at the third entry returns the first two.
	 */
	private ArrayList<ImageBean> processAllImages(JSONObject jsonresponse) {
		
		ArrayList<ImageBean> alib = new ArrayList<ImageBean>();
		
		try {
			JSONArray jsonReply = jsonresponse.getJSONArray("imgs");
			for (int i = 0; i < jsonReply.length(); i++) {
				JSONObject anImage = jsonReply.getJSONObject(i);
				alib.add(new ImageBean(anImage.getInt("imgId"), anImage.getString("img"), anImage.getInt("catId")));					
			}
		}
    	catch(JSONException je) {
    		Log.e("JSON EXCEPTION", je.getMessage());
    	}
		
		return alib;
	}

}
