/*
 * Keeps a local SQLite table of bank names and codes. batchAddBanks fills it inside one
 * transaction, updateBank rewrites the row that has a given code, removeAllBanks empties it, and
 * getBanks returns every name in ascending order. Each method opens a database from the helper
 * into the shared sqlDB field and, on its normal path, closes it before returning.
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

import za.co.bravilia.bean.BankBean;

public class BankRecord extends Refer2EarnData
{	
	//Banks Table
	public static final String DB_BANK_TABLE = "banks";
	
	//Banks Table Column Names
	public static final String C_BANK_NAME = "bank_name";
	public static final String C_BANK_CODE = "bank_code";

	private DatabaseHelper bankHelper;
    private SQLiteDatabase sqlDB;
    
    public BankRecord(DatabaseHelper bankHelper)
    {
    	this.bankHelper = bankHelper;
    }
    
    public void updateBank(BankBean bankBean)
    {
		ContentValues cv = new ContentValues();
		sqlDB = bankHelper.getWritableDatabase();

		cv.put(C_BANK_CODE, bankBean.getBankCode());
        cv.put(C_BANK_NAME, bankBean.getBankName());
        
        // The row is matched on the bean's own code, so in effect only the name changes. If no row
        // has that code, nothing is written and no row is added.
        sqlDB.update(DB_BANK_TABLE, cv, C_BANK_CODE + " = ?", new String[] {bankBean.getBankCode()});

        if (this.sqlDB != null)
        {
            sqlDB.close();
        }
    }
    
    public boolean batchAddBanks(ArrayList<BankBean> banks)
    {
    	boolean retVal = false;
    	
    	Iterator<BankBean> it = banks.iterator();
    	
    	sqlDB = bankHelper.getWritableDatabase();
    	// Either every bank in the list is committed, or, if anything throws, the whole batch
    	// rolls back.
    	sqlDB.beginTransaction();
    	
    	try
    	{
	    	while (it.hasNext())
	    	{
	    		BankBean bankBean = it.next();
	    		
	    		ContentValues cv = new ContentValues();
	    		
	    		cv.put(C_BANK_CODE, bankBean.getBankCode());
	            cv.put(C_BANK_NAME, bankBean.getBankName());
	    		
	    		// A bank that would break a table constraint is skipped rather than failing the
	    		// batch.
	    		sqlDB.insertWithOnConflict(DB_BANK_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	    	} 
	    	
	    	sqlDB.setTransactionSuccessful();
	    	
	    	retVal = true;
    	}
    	catch (Exception e)
    	{
    		Log.e("CATEGORY DATA ENTRY ERROR ",e.getMessage());
    	}
    	finally
    	{
    		sqlDB.endTransaction();
    		if (sqlDB != null)
    		{
    			sqlDB.close();
    		}
    	}
    	
    	return retVal;
    }
    
    public boolean removeAllBanks()
    {
    	boolean retVal = false;
    	
    	String whereClause = null;
    	String[] whereArgs = null;
    	
    	sqlDB = bankHelper.getWritableDatabase();
    	
    	try
    	{
    		// A null where clause removes all rows. retVal becomes true only if delete did not
    		// throw.
    		sqlDB.delete(DB_BANK_TABLE, whereClause, whereArgs);
    		retVal = true;
    	}
    	catch (SQLException sqlE)
    	{
    		Log.d("BankRecord", sqlE.getMessage());
    	}
    	
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return retVal;
    }
    
    public ArrayList<String> getBanks()
    {
    	ArrayList<String> banks = new ArrayList<String>();
    	Cursor cursor;
    	
    	sqlDB = bankHelper.getReadableDatabase();
    	// No order is requested, so the names are sorted afterwards in Java with case-sensitive
    	// String order. For example, "Zeta" sorts before "alpha".
    	cursor = sqlDB.query(DB_BANK_TABLE, new String[] {C_BANK_NAME}, null, null, null, null, null);
    	if(cursor != null)
    	{
    		while (cursor.moveToNext())
			{
    			banks.add(cursor.getString(cursor.getColumnIndex(C_BANK_NAME)));
			}
			cursor.close();
			//Sort the array of Strings, Ascending  
			Collections.sort(banks);
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return banks;
    }
}
