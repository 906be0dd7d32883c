/*
 * Acts as a launch router that shows no screen of its own: it asks the parameter table whether
 * this is a new install, then forwards to either registration or the home screen and finishes
 * itself in both cases. On a new install it also makes sure the single parameter row exists and
 * starts a background thread that downloads all reference data, one set after another. Otherwise
 * it starts the ping service once, tracked through a flag on the application object.
 */
package za.co.bravilia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.bravilia.init.NewUserRegistrationActivity;
import za.co.bravilia.io.task.AirtimeVouchersDownloadThread;
import za.co.bravilia.io.task.BankDownloadThread;
import za.co.bravilia.io.task.CatalogDownloadThread;
import za.co.bravilia.io.task.CellNetworkDownloadThread;
import za.co.bravilia.io.task.ElectricityCodeDownloadThread;
import za.co.bravilia.io.task.LimitsDownloadThread;
import za.co.bravilia.io.task.ProductDownloadThread;
import za.co.bravilia.service.PingService;
import za.co.bravilia.view.MainRefer2EarnHomeActivity;

public class MainRefer2earnActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if ((((Refer2EarnApplication)getApplication()).parameterTable.queryNewInstall()))
		{
			//1. Create parameter row (one and only)
			if (!(((Refer2EarnApplication)getApplication()).parameterTable.parameterRowExists()))
			{
				((Refer2EarnApplication)getApplication()).parameterTable.initParamRow();
			}
			
			//2. go to Registration activity
			Intent initialIntent = new Intent(this, NewUserRegistrationActivity.class);
			
			startActivity(initialIntent);
			// finish() removes this activity from the back stack, so Back from registration does
			// not return here; the download thread started below keeps running afterwards.
			finish();
			
			//3. Do all downloads, off the UI thread
			new Thread(new Runnable()
			{
				public void run()
				{
					downloadAllData();
				}
			}).start();
		}
		else
		{				
			//If Ping service not active, start it
			if (!(((Refer2EarnApplication)getApplication()).isPingServiceRunning()))
			{
				Intent intent = new Intent(this, PingService.class);      
				// The flag set next stays true for the life of the process, so later launches skip
				// starting the service.
				startService(intent);		
				
				((Refer2EarnApplication)getApplication()).setPingService(true);
			}
			
			//go to Home activity
			Intent initialIntent = new Intent(this, MainRefer2EarnHomeActivity.class);
			
			startActivity(initialIntent);
			finish();
		}		
	}
	
	private void downloadAllData()
	{
		// With one worker thread the seven tasks run strictly in the order they are queued, each
		// starting only after the previous one ends.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		
		//1. Category & Catalog
		Runnable worker = new CatalogDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//2. Prod & ProdPricing
		worker = new ProductDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//3. Cell Network
		worker = new CellNetworkDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//4. Electricity Code
		worker = new ElectricityCodeDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//5. Airtime Vouchers
		worker = new AirtimeVouchersDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//6. Bank Data
		worker = new BankDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		//7. Limits Data
		worker = new LimitsDownloadThread((Refer2EarnApplication)getApplication());
		executor.execute(worker);
		
		// shutdown() accepts no new tasks but still runs all queued ones, and the loop below spins
		// until the last has finished, so downloadAllData returns only after every download
		// completes.
		executor.shutdown();
		
		//Wait until all threads are finished
        while (!executor.isTerminated()) 
        {
        	
        }
	}
}
