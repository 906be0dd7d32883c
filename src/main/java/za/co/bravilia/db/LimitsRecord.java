/*
 * Holds spending and withdrawal limits as columns of the "limits" table. These cover minimum
 * redeem balance, minimum and maximum cash withdrawal and transfer amounts with their maximum
 * counts, and minimum and maximum airtime and electricity purchase amounts. addAllLimits writes a
 * whole LimitBean as one row, and removeAllLimits clears the table. Each public getter reads one
 * column through getLimitValue and returns it as a string, with "-2" when nothing is stored.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import za.co.bravilia.bean.LimitBean;

public class LimitsRecord extends Refer2EarnData
{
	// Limits table
	public static final String DB_LIMITS_TABLE = "limits"; 
	public static final String C_MIN_REDEEM_BAL						= "minredeembal";
	public static final String C_MIN_CASH_WD						= "mincashwd";
	public static final String C_MAX_CASH_WD						= "maxcashwd";
	public static final String C_MAX_CASH_NUM_WD					= "maxnumcashwd";
	public static final String C_MIN_CASH_XFR						= "mincashxfr";
	public static final String C_MAX_CASH_XFR						= "maxcashxfr";
	public static final String C_MAX_CASH_NUM_XFR					= "maxnumcashxfr";
	public static final String C_MIN_AIRTIME_PURCHASE				= "minairtimepurchase";
	public static final String C_MAX_AIRTIME_PURCHASE				= "maxairtimepurchase";
	public static final String C_MIN_ELECTRICITY_PURCHASE			= "minelectricitypurchase";
	public static final String C_MAX_ELECTRICITY_PURCHASE			= "maxelectricitypurchase";
	
	// Member Variables
	private DatabaseHelper limitsHelper;
	private SQLiteDatabase sqlDB;	
	
	public LimitsRecord(DatabaseHelper helper)
	{
		this.limitsHelper = helper;
	}
	
	public String getMinRedeemBal()
	{
		// Every getter runs its own query, so reading all eleven limits costs eleven separate
		// queries.
		return this.getLimitValue(C_MIN_REDEEM_BAL);
	}
	
	public String getMinCashWithdrawal()
	{
		return this.getLimitValue(C_MIN_CASH_WD);
	}
	
	public String getMaxCashWithdrawal()
	{
		return this.getLimitValue(C_MAX_CASH_WD);
	}
	
	public String getMaxCashNumOfWithdrawals()
	{
		return this.getLimitValue(C_MAX_CASH_NUM_WD);
	}
	
	public String getMinCashTransfer()
	{
		return this.getLimitValue(C_MIN_CASH_XFR);
	}
	
	public String getMaxCashTransfer()
	{
		return this.getLimitValue(C_MAX_CASH_XFR);
	}
	
	public String getMaxCashNumOfTransfers()
	{
		return this.getLimitValue(C_MAX_CASH_NUM_XFR);
	}
	
	public String getMinAirtimePurchaseAmount()
	{
		return this.getLimitValue(C_MIN_AIRTIME_PURCHASE);
	}
	
	public String getMaxAirtimePurchaseAmount()
	{
		return this.getLimitValue(C_MAX_AIRTIME_PURCHASE);
	}
	
	public String getMinElectricityPurchaseAmount()
	{
		return this.getLimitValue(C_MIN_ELECTRICITY_PURCHASE);
	}
	
	public String getMaxElectricityPurchaseAmount()
	{
		return this.getLimitValue(C_MAX_ELECTRICITY_PURCHASE);
	}
	
	private String getLimitValue(String columnName)
	{
		// Returned unchanged when the table has no rows or the cursor is null. Callers get it as a
		// string and must parse it themselves.
		String retId = "-2";
		
		this.sqlDB = this.limitsHelper.getReadableDatabase();
		
		Cursor cursor = this.sqlDB.query(DB_LIMITS_TABLE, 
				new String[] 
				{
					columnName	
				}, 
				null, null, null, null, null);
		
		// Read the value of the last record, if any
		if (cursor != null)
		{
			// Every row is read and each value overwrites the last, so with several rows the final
			// one in SQLite's unordered result wins. With one row, that row's value is returned.
			while (cursor.moveToNext())
			{
				retId = cursor.getString(cursor.getColumnIndex(columnName));
			}
			cursor.close();
		}
		else
		{
			return retId;
		}
		return retId;
	}
	
	public boolean addAllLimits(LimitBean limitBean)
	{
		boolean retVal = false;
		
		this.sqlDB = this.limitsHelper.getWritableDatabase();		
		// The transaction begins before the null check, so a null bean still ends the transaction
		// cleanly in the finally block.
		this.sqlDB.beginTransaction();
		try 
		{
			// If limitBean is null, the transaction is never marked successful, nothing is
			// written, and the method returns false.
			if (limitBean != null)
			{
				// Insert data
				ContentValues cv = new ContentValues();
				cv.put(C_MIN_REDEEM_BAL,limitBean.getMinRedeemBal());
				cv.put(C_MIN_CASH_WD,limitBean.getMinCashWD());
				cv.put(C_MAX_CASH_WD,limitBean.getMaxCashWd());
				cv.put(C_MAX_CASH_NUM_WD,limitBean.getMaxNumOfCashWD());
				cv.put(C_MIN_CASH_XFR,limitBean.getMinCashXFR());
				cv.put(C_MAX_CASH_XFR,limitBean.getMaxCashXFR());
				cv.put(C_MAX_CASH_NUM_XFR,limitBean.getMaxNumOfCashXFR());
				cv.put(C_MIN_AIRTIME_PURCHASE,limitBean.getMinAirtimePurchaseAmount());
				cv.put(C_MAX_AIRTIME_PURCHASE,limitBean.getMaxAirtimePurchaseAmount());
				cv.put(C_MIN_ELECTRICITY_PURCHASE,limitBean.getMinElectricityPurchaseAmount());
				cv.put(C_MAX_ELECTRICITY_PURCHASE,limitBean.getMaxElectricityPurchaseAmount());
				// Whether a repeated call replaces the row or adds another one depends on the
				// table's key constraints. getLimitValue copes with several rows by taking the
				// last one read.
				this.sqlDB.insertWithOnConflict(DB_LIMITS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				
				// Indicate completed Successfully
				this.sqlDB.setTransactionSuccessful();
				// Only reached after the insert and setTransactionSuccessful succeed. Any
				// exception leaves retVal false, and endTransaction rolls the insert back.
				retVal = true;
			}	        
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
	
	public boolean removeAllLimits()
	{
		boolean retVal = false;
		
		this.sqlDB = this.limitsHelper.getWritableDatabase();
		
		try
		{
			// A null where clause removes all stored limits. Afterwards every getter returns "-2"
			// until addAllLimits runs again.
			this.sqlDB.delete(DB_LIMITS_TABLE, null, null);
			retVal = true;
		}
		catch (SQLException sqle)
		{
			Log.e("Delete Limits Error: ", sqle.getMessage());
		}
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		return retVal;
	}
}
