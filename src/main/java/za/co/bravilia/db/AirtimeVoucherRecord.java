/*
 * Keeps a local SQLite table of airtime vouchers, each row holding a network, a code and a value.
 * Callers fill it with addAirtimeVouchers or, in one transaction, with batchAddAirtimeVouchers,
 * and empty it with removeAllAirtimeVouchers. Reads go by network: first the list of values for a
 * network, then the code for a chosen network and value. Each method opens a database from the
 * helper into the shared sqlDB field and, on its normal path, closes it before returning. The
 * write methods are synchronized on the instance; the two reads are not.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.bravilia.bean.AirtimeVoucherBean;

public class AirtimeVoucherRecord extends Refer2EarnData
{	
	//Airtime Voucher Table
	public static final String DB_AIRTIME_VOUCHER_TABLE = "airtimevoucher";
	
	//Airtime Voucher Table Column Names
	public static final String C_AIRTIME_NETWORK = "airtime_network";
    public static final String C_AIRTIME_CODE = "airtime_code";
    public static final String C_AIRTIME_VALUE = "airtime_value";

	/**
	 * Supplies the database for every call and is set once, in the constructor.
	 */
	private DatabaseHelper airtimeHelper;
    /**
     * Reassigned by every method to the database it has just opened, so its value only matters
     * within a single call.
     */
    private SQLiteDatabase sqlDB;
    
    public AirtimeVoucherRecord(DatabaseHelper airtimeHelper)
    {
    	this.airtimeHelper = airtimeHelper;
    }
    
    public synchronized void addAirtimeVouchers(AirtimeVoucherBean airtimeBean)
    {
		ContentValues cv = new ContentValues();
		sqlDB = airtimeHelper.getWritableDatabase();

		cv.put(C_AIRTIME_NETWORK, airtimeBean.getAirtimeNetwork());
		cv.put(C_AIRTIME_CODE, airtimeBean.getAirtimeCode());
        cv.put(C_AIRTIME_VALUE, airtimeBean.getAirtimeValue());
        
        // A plain insert. If a row breaks a table constraint, it is not stored and insert returns
        // -1 instead of throwing.
        sqlDB.insert(DB_AIRTIME_VOUCHER_TABLE, null, cv);

        if (this.sqlDB != null)
        {
            sqlDB.close();
        }
    }
    
    public synchronized boolean batchAddAirtimeVouchers(ArrayList<AirtimeVoucherBean> airtimeVouchers)
    {
    	boolean retVal = false;
    	
    	Iterator<AirtimeVoucherBean> it = airtimeVouchers.iterator();
    	
    	sqlDB = airtimeHelper.getWritableDatabase();
    	// All inserts share this transaction, so the whole list is committed together, or none of
    	// it is if any step throws.
    	sqlDB.beginTransaction();
    	
    	try
    	{
	    	while (it.hasNext())
	    	{
	    		AirtimeVoucherBean airtimeBean = it.next();
	    		
	    		ContentValues cv = new ContentValues();
	    		
	    		cv.put(C_AIRTIME_NETWORK, airtimeBean.getAirtimeNetwork());
	    		cv.put(C_AIRTIME_CODE, airtimeBean.getAirtimeCode());
	    		cv.put(C_AIRTIME_VALUE, airtimeBean.getAirtimeValue());
	    		
	    		// CONFLICT_IGNORE skips a row that would break a table constraint and carries on,
	    		// so sending vouchers that are already stored does not abort the batch.
	    		sqlDB.insertWithOnConflict(DB_AIRTIME_VOUCHER_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	    	} 
	    	
	    	// endTransaction in the finally block commits only if this line was reached; otherwise
	    	// it rolls back every insert in the batch.
	    	sqlDB.setTransactionSuccessful();
	    	
	    	retVal = true;
    	}
    	catch (Exception e)
    	{
    		Log.e("AIRTIME DATA ENTRY ERROR ",e.getMessage());
    	}
    	finally
    	{
    		sqlDB.endTransaction();
    		if (sqlDB != null)
    		{
    			sqlDB.close();
    		}
    	}
    	
    	// True only when every bean was processed without an exception. An empty list also gives
    	// true.
    	return retVal;
    }
    
    public synchronized boolean removeAllAirtimeVouchers()
    {
    	boolean retVal = false;
    	
    	String whereClause = null;
    	String[] whereArgs = null;
    	
    	sqlDB = airtimeHelper.getWritableDatabase();
    	
    	try
    	{
    		// A null where clause deletes every row in the table.
    		sqlDB.delete(DB_AIRTIME_VOUCHER_TABLE, whereClause, whereArgs);
    		retVal = true;
    	}
    	catch (SQLException sqlE)
    	{
    		
    	}
    	
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return retVal;
    }
    
    public ArrayList<String> getAirtimeVouchersAsPerNetwork(String networkCode)
    {
    	ArrayList<String> values = new ArrayList<String>();
    	Cursor cursor;
    	
    	// "0" is what getCellNetworkCode returns when no network name matched. In that case no
    	// query runs and the list holds a single placeholder entry instead of voucher values.
    	if (networkCode.equals("0"))
    	{
    		values.add("No Vouchers");
    	}
    	else
    	{
    		sqlDB = airtimeHelper.getReadableDatabase();
        	cursor = sqlDB.query(DB_AIRTIME_VOUCHER_TABLE, 
        			new String[] {C_AIRTIME_VALUE}, 
        			C_AIRTIME_NETWORK+"=?", 
        			new String[] {networkCode},
        			null, 
        			null,
        			null);
        	if(cursor != null)
        	{
        		while (cursor.moveToNext())
    			{
    				// Values are added in cursor order, and duplicates are kept.
    				values.add(cursor.getString(cursor.getColumnIndex(C_AIRTIME_VALUE)));
    			}
    			cursor.close();
        	}
        	if (sqlDB != null)
        	{
        		sqlDB.close();
        	}	    		
    	}
    	
    	return values;
    }
    
    public String getAirtimeVouchersCode(String networkCode, String airtimeValue)
    {
    	// Returned unchanged when the network is "0" or when no row matches both the network and
    	// the value.
    	String code = "No Vouchers";
    	Cursor cursor;
    	
    	if (!networkCode.equals("0"))
    	{
    		sqlDB = airtimeHelper.getReadableDatabase();
        	cursor = sqlDB.query(DB_AIRTIME_VOUCHER_TABLE, 
        			new String[] {C_AIRTIME_CODE}, 
        			C_AIRTIME_NETWORK+"=? AND "+C_AIRTIME_VALUE+"=?", 
        			new String[] {networkCode, airtimeValue},
        			null, 
        			null,
        			null);
        	if(cursor != null)
        	{
        		// If several rows match, each one overwrites code, so the last row the cursor
        		// returns wins.
        		while (cursor.moveToNext())
    			{
    				code = cursor.getString(cursor.getColumnIndex(C_AIRTIME_CODE));
    			}
    			cursor.close();
        	}
        	if (sqlDB != null)
        	{
        		sqlDB.close();
        	}	    		
    	}
    	
    	return code;
    }
}
