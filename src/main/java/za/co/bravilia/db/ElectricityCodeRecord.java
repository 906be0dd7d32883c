/*
 * Stores electricity codes paired with municipality descriptions in the "electricitycode" SQLite
 * table, using connections from a shared DatabaseHelper. Each public method gets its own database
 * (writable for changes, readable for queries), does one operation, and closes it before
 * returning. The sqlDB field only holds that handle for the length of a single call.
 * batchAddElectricityCodes loads a list in one transaction, getMunicipalities supplies the
 * descriptions in sorted order, and getMunicipalityCode maps a chosen description back to its
 * code.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import za.co.bravilia.bean.ElectricityBean;

public class ElectricityCodeRecord extends Refer2EarnData
{
	// Constants
	
	// Electricity Code table
	public static final String DB_ELEC_CODE_TABLE = "electricitycode"; 
	public static final String C_VCODE			= "elec_code";
	public static final String C_VDESC			= "elec_desc";
	
	// Member Variables
	private DatabaseHelper electricityHelper;
	private SQLiteDatabase sqlDB;	
	
	public ElectricityCodeRecord(DatabaseHelper helper)
	{
		this.electricityHelper = helper;
	}
	
	public void updateElectricityCodes(ElectricityBean electricityBean)
	{
		// Update record with new details
		ContentValues cv = new ContentValues();
		this.sqlDB = this.electricityHelper.getWritableDatabase();		
		
		// Update data
		cv.put(C_VCODE, electricityBean.getElecCode());
		cv.put(C_VDESC, electricityBean.getElecDesc());
		// Rows are matched on elec_code, so in effect only the description can change. A bean
		// whose code is not already in the table updates nothing and adds no row.
		this.sqlDB.update(DB_ELEC_CODE_TABLE, cv, C_VCODE + " = ?", new String[] {electricityBean.getElecCode()});		
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
	}
	
	public boolean batchAddElectricityCodes(ArrayList<ElectricityBean> elecCodes)
	{
		boolean retVal = false;
		// An empty list still begins and commits an empty transaction, so the method returns true.
		Iterator<ElectricityBean> it = elecCodes.iterator();
		
		this.sqlDB = this.electricityHelper.getWritableDatabase();
		
	    this.sqlDB.beginTransaction();
	    try 
	    {
	    	// Loop Through List of electricity codes to add
	        while (it.hasNext()) 
	        {
	        	ElectricityBean elecBean = it.next();
	        	
    			// Insert electricity code data
    			ContentValues cv = new ContentValues();
    			cv.put(C_VCODE, elecBean.getElecCode());
    			cv.put(C_VDESC, elecBean.getElecDesc());
    			// CONFLICT_REPLACE deletes and replaces an existing row instead of failing, when
    			// the new row clashes with it on a unique or primary key constraint in the table.
    			this.sqlDB.insertWithOnConflict(DB_ELEC_CODE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	        } // End loop
	        
	        // Indicate completed Successfully
	        this.sqlDB.setTransactionSuccessful();
	        // retVal only becomes true after the transaction is marked successful. If anything in
	        // the loop throws, endTransaction in the finally block rolls back every row inserted
	        // so far. For example, if the second of three beans fails, none of the three are kept
	        // and the method returns false.
	        retVal = true;
	        
	    } 
	    catch (Exception e) 
	    {
	    	Log.e("CELL ELECTRICITY DATA ENTRY ERROR ", e.getMessage());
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
	
	public boolean removeAllElectricityCodes()
	{
		boolean retVal = false;
		
		this.sqlDB = this.electricityHelper.getWritableDatabase();
		
		try
		{
			// A null where clause deletes every row. The method returns true even when the table
			// was already empty.
			this.sqlDB.delete(DB_ELEC_CODE_TABLE, null, null);
            retVal = true;
		}
        catch (SQLException sqle)
        {
        	
        }
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
        return retVal;
	}
	
	public ArrayList<String> getMunicipalities()
	{
		ArrayList<String> municipality = new ArrayList<String>();		
		
		this.sqlDB = this.electricityHelper.getReadableDatabase();		
		Cursor cursor = this.sqlDB.query(DB_ELEC_CODE_TABLE, 
				new String[] 
				{
					C_VDESC
				}, 
				null, null, null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{	
				municipality.add(cursor.getString(cursor.getColumnIndex(C_VDESC)));
			}
			cursor.close();
			// Sorting is done in Java after reading, using natural String order, which is
			// case-sensitive. Duplicate descriptions are kept.
			Collections.sort(municipality);
		}
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		return municipality;
	}
	
	public String getMunicipalityCode(String municipality)
	{
		// "unknown" is returned for null or empty input, and also when no row has that
		// description.
		String code = "unknown";		
		if (!(municipality == null || municipality.equals("")))
		{
			this.sqlDB = this.electricityHelper.getReadableDatabase();	
			
			Cursor cursor = this.sqlDB.query(DB_ELEC_CODE_TABLE, 
					new String[] 
					{
						C_VCODE
					}, 
					C_VDESC + "=?", 
					new String[] 
					{
						municipality
					} , null, null, null);
					
					if (cursor != null)
					{
						// If several rows share the description, the loop overwrites the code each
						// time, so the last row read wins.
						while (cursor.moveToNext())
						{	
							code = cursor.getString(cursor.getColumnIndex(C_VCODE));
						}					
						cursor.close();
					}
					
					if (this.sqlDB != null)
					{
						this.sqlDB.close();
					}
		}
		
		return code;
	}
}
