/*
 * Keeps a local copy of health tips (date, text and link) in the "healthtips" table.
 * batchAddhealthTips writes a list of tips in one transaction, removeAllHealthTips clears the
 * table, and getHealthTips reads the tip text back newest-first. Each method gets its own
 * connection from the shared helper and closes it before returning.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.bravilia.bean.HealthTipBean;

public class HealthTipsRecord extends Refer2EarnData
{
	// Constants
	
	// Health tips table
	public static final String DB_HEALTHTIPS_TABLE = "healthtips"; 
	public static final String C_TIP_DATE		= "date_tip";
	public static final String C_TIP			= "tip";
	public static final String C_TIP_LINK		= "tip_link";
	
	// Member Variables
	private DatabaseHelper healthTipHelper;
	private SQLiteDatabase sqlDB;	
	
	public HealthTipsRecord(DatabaseHelper helper)
	{
		this.healthTipHelper = helper;
	}

	public boolean batchAddhealthTips(ArrayList<HealthTipBean> healthTip)
	{
		boolean retVal = false;
		Iterator<HealthTipBean> it = healthTip.iterator();
		
		this.sqlDB = this.healthTipHelper.getWritableDatabase();
		
	    this.sqlDB.beginTransaction();
	    try 
	    {
	    	// Loop Through List of health tips to add
	        while (it.hasNext()) 
	        {
	        	HealthTipBean htb = it.next();
	        	
    			// Insert health tip data
    			ContentValues cv = new ContentValues();
    			cv.put(C_TIP_DATE, htb.getTipDate());
    			cv.put(C_TIP, htb.getTip());
    			cv.put(C_TIP_LINK, htb.getTipLink());
    			// A new row that clashes with an existing row on a unique or primary key
    			// constraint replaces that row instead of aborting the batch.
    			this.sqlDB.insertWithOnConflict(DB_HEALTHTIPS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	        } // End loop
	        
	        // Indicate completed Successfully
	        this.sqlDB.setTransactionSuccessful();
	        // retVal is only set after the commit is marked. An exception anywhere in the loop
	        // makes endTransaction roll back all inserted tips, and the method returns false. An
	        // empty list commits nothing and returns true.
	        retVal = true;
	        
	    } 
	    catch (Exception e) 
	    {
	    	Log.e("HEALTH TIPS DATA ENTRY ERROR ", e.getMessage());
	    }
	    finally 
	    {
	        this.sqlDB.endTransaction();
	        if (this.sqlDB != null)
	    	{
	    		this.sqlDB.close();
	    	}
	    }//end of try/finally
    
	    return retVal;
	}
	
	public boolean removeAllHealthTips()
	{
		boolean retVal = false;
		
		this.sqlDB = this.healthTipHelper.getWritableDatabase();
		
		try
		{
            // A null where clause removes every tip. The result is true even if there were no
            // rows.
            this.sqlDB.delete(DB_HEALTHTIPS_TABLE, null, null);
            retVal = true;
		}
        catch (SQLException sqle)
        {
        	Log.e("Delete Error: ", sqle.getMessage());
        }
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
        return retVal;
	}
	public ArrayList<String> getHealthTips()
	{
		ArrayList<String> tips = new ArrayList<String>();
		this.sqlDB = this.healthTipHelper.getReadableDatabase();
		
		Cursor cursor = this.sqlDB.query(DB_HEALTHTIPS_TABLE, 
				new String[] 
				{
					C_TIP_DATE,
					C_TIP
				}, 
				null, null, null, null, C_TIP_DATE + " DESC");
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{	
				// Only the tip text is returned. The date column is selected just to support the
				// ordering, and the link is never read.
				tips.add(cursor.getString(cursor.getColumnIndex(C_TIP)));
			}
			cursor.close();
		}
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		return tips;
	}
}
