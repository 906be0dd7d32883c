/*
 * Keeps a local SQLite table of cell networks, each with an id and a name. batchAddCellNetwork
 * fills it in one transaction, updateCellNetwork rewrites a row by id, and removeAllCellNetworks
 * empties it. getCellNetworks lists the names in ascending order, and getCellNetworkCode maps a
 * chosen name back to its id. It returns "0" when no name matches, and AirtimeVoucherRecord treats
 * that "0" as a network with no vouchers. Each method opens a database from the helper into the
 * shared sqlDB field and, on its normal path, closes it before returning.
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

import za.co.bravilia.bean.CellNetworkBean;

public class CellNetworkRecord extends Refer2EarnData 
{
	//Cell Networks Table
	public static final String DB_CELL_NETWORK_TABLE = "cellnetwork";
	
	//Cell Networks Table Column Names
	public static final String C_NET_ID = "net_id";
    public static final String C_NET_NAME = "net_name";
    
	private DatabaseHelper cellNetworkHelper;
    private SQLiteDatabase sqlDB;
    
    public CellNetworkRecord(DatabaseHelper cellNetworkHelper)
    {
    	this.cellNetworkHelper = cellNetworkHelper;
    }
    
    public void updateCellNetwork(CellNetworkBean cellNetworkBean)
    {
		ContentValues cv = new ContentValues();
		sqlDB = cellNetworkHelper.getWritableDatabase();

		cv.put(C_NET_ID, cellNetworkBean.getCellnetwork_id());
        cv.put(C_NET_NAME, cellNetworkBean.getCellnetwork_name());
        
        // The row is matched by the bean's id. An id with no row changes nothing and adds no row.
        sqlDB.update(DB_CELL_NETWORK_TABLE, cv, C_NET_ID + " = ?", new String[] {cellNetworkBean.getCellnetwork_id()});

        if (this.sqlDB != null)
        {
            sqlDB.close();
        }
    }
    
    public boolean batchAddCellNetwork(ArrayList<CellNetworkBean> network)
    {
    	boolean retVal = false;
    	
    	Iterator<CellNetworkBean> it = network.iterator();
    	
    	sqlDB = cellNetworkHelper.getWritableDatabase();
    	// The whole list goes in as one transaction. If any insert throws, all of them roll back.
    	sqlDB.beginTransaction();
    	
    	try
    	{
	    	while (it.hasNext())
	    	{
	    		CellNetworkBean netBean = it.next();
	    		
	    		ContentValues cv = new ContentValues();
	    		
	    		cv.put(C_NET_ID, netBean.getCellnetwork_id());
	            cv.put(C_NET_NAME, netBean.getCellnetwork_name());
	    		
	    		// A network that would break a table constraint is skipped instead of stopping the
	    		// batch.
	    		sqlDB.insertWithOnConflict(DB_CELL_NETWORK_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	    	} 
	    	
	    	sqlDB.setTransactionSuccessful();
	    	
	    	retVal = true;
    	}
    	catch (Exception e)
    	{
    		Log.e("CELL NETWORK DATA ENTRY ERROR ",e.getMessage());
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
    
    public boolean removeAllCellNetworks()
    {
    	boolean retVal = false;
    	
    	String whereClause = null;
    	String[] whereArgs = null;
    	
    	sqlDB = cellNetworkHelper.getWritableDatabase();
    	
    	try
    	{
    		// A null where clause clears every network row. The method returns true only if delete
    		// did not throw.
    		sqlDB.delete(DB_CELL_NETWORK_TABLE, whereClause, whereArgs);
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
    
    public ArrayList<String> getCellNetworks()
    {
    	ArrayList<String> cn = new ArrayList<String>();
    	Cursor cursor;
    	
    	sqlDB = cellNetworkHelper.getReadableDatabase();
    	// The query asks for no order, so the names are sorted in Java afterwards,
    	// case-sensitively. For example, "Zulu" comes before "alpha".
    	cursor = sqlDB.query(DB_CELL_NETWORK_TABLE, new String[] {C_NET_NAME}, null, null, null, null, null);
    	if(cursor != null)
    	{
    		while (cursor.moveToNext())
			{
    			cn.add(cursor.getString(cursor.getColumnIndex(C_NET_NAME)));
			}
			cursor.close();
			//Sort the array of Strings, Ascending  
			Collections.sort(cn);
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return cn;
    }
    
    public String getCellNetworkCode(String netName)
    {
    	// Stays "0" when no network has this name. That value makes both airtime voucher lookups
    	// skip their query.
    	String cnCode = "0";
    	Cursor cursor;
    	
    	sqlDB = cellNetworkHelper.getReadableDatabase();
    	cursor = sqlDB.query(DB_CELL_NETWORK_TABLE, 
    			new String[] {C_NET_ID}, 
    			C_NET_NAME+"=?", 
    			new String[] {netName},
    			null, 
    			null,
    			null);
    	if(cursor != null)
    	{
    		// If several rows share the name, the last row the cursor returns supplies the code.
    		while (cursor.moveToNext())
			{
    			cnCode = cursor.getString(cursor.getColumnIndex(C_NET_ID));
			}
			cursor.close();
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return cnCode;
    }
}
