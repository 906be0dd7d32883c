/*
 * Keeps a local SQLite table of categories, each with an id, a name, a description and two reward
 * amounts: one per quote and one per sale. batchAddCategories fills it in one transaction,
 * updateCategory rewrites a row by id, and removeAllCategories empties it. Reads work from the
 * name: getCategories builds the list of names plus fixed labels, getCategoryID turns a chosen
 * name into its id, and getRewardString turns that id into a reward sentence. Each method opens a
 * database from the helper into the shared sqlDB field and, on its normal path, closes it before
 * returning.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.CategoryBean;

public class CategoryRecord extends Refer2EarnData
{	
	//Categories Table
	public static final String DB_CATEGORY_TABLE = "category";
	
	//Categories Table Column Names
	public static final String C_CAT_ID = "cat_id";
    public static final String C_CAT_NAME = "cat_name";
    public static final String C_CAT_DESC = "cat_desc";
    public static final String C_CAT_FSQUOTE_VAL = "fs_quote_val";
    public static final String C_CAT_FSSALE_VAL = "fs_sale_val";

	/**
	 * Supplies the database for every call and is set once, in the constructor.
	 */
	private DatabaseHelper categoryHelper;
    /**
     * Reassigned by each method to the database it has just opened, so it only matters within a
     * single call.
     */
    private SQLiteDatabase sqlDB;
    
    public CategoryRecord(DatabaseHelper categoryHelper)
    {
    	this.categoryHelper = categoryHelper;
    }
    
    public void updateCategory(CategoryBean catBean)
    {
		ContentValues cv = new ContentValues();
		sqlDB = categoryHelper.getWritableDatabase();

		cv.put(C_CAT_ID, catBean.getCatId());
        cv.put(C_CAT_NAME, catBean.getCatName());
        cv.put(C_CAT_DESC, catBean.getCatDesc());
        cv.put(C_CAT_FSQUOTE_VAL, catBean.getCatFsQuoteVal());
        cv.put(C_CAT_FSSALE_VAL, catBean.getCatFsSaleVal());
        
        // The row is matched by the bean's id. If no row has that id, zero rows change and nothing
        // is inserted.
        sqlDB.update(DB_CATEGORY_TABLE, cv, C_CAT_ID + " = ?", new String[] {catBean.getCatId()});

        if (this.sqlDB != null)
        {
            sqlDB.close();
        }
    }
    
    public boolean batchAddCategories(ArrayList<CategoryBean> categories)
    {
    	boolean retVal = false;
    	
    	Iterator<CategoryBean> it = categories.iterator();
    	
    	sqlDB = categoryHelper.getWritableDatabase();
    	// All category inserts are committed together, or rolled back together if any step throws.
    	sqlDB.beginTransaction();
    	
    	try
    	{
	    	while (it.hasNext())
	    	{
	    		CategoryBean catBean = it.next();
	    		
	    		ContentValues cv = new ContentValues();
	    		
	    		cv.put(C_CAT_ID, catBean.getCatId());
	            cv.put(C_CAT_NAME, catBean.getCatName());
	            cv.put(C_CAT_DESC, catBean.getCatDesc());
	            cv.put(C_CAT_FSQUOTE_VAL, catBean.getCatFsQuoteVal());
	            cv.put(C_CAT_FSSALE_VAL, catBean.getCatFsSaleVal());
	    		
	    		// CONFLICT_IGNORE skips a category that would break a table constraint, so the
	    		// rest of the list is still stored.
	    		sqlDB.insertWithOnConflict(DB_CATEGORY_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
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
    
    public boolean removeAllCategories()
    {
    	boolean retVal = false;
    	
    	String whereClause = null;
    	String[] whereArgs = null;
    	
    	sqlDB = categoryHelper.getWritableDatabase();
    	
    	try
    	{
    		// With a null where clause every category row is deleted. True means the delete did
    		// not throw.
    		sqlDB.delete(DB_CATEGORY_TABLE, whereClause, whereArgs);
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
    
    /**
     * Database names come first, sorted ascending by the query. The eight fixed menu entries are
     * always appended after them in this set order, unsorted, so they stay at the end.
     */
    public String[] getCategories()
    {
    	ArrayList<String> cat = new ArrayList<String>();
    	Cursor cursor;
    	
    	// Sorting is done by SQLite inside the query, not afterwards in Java.
    	String orderBy = C_CAT_NAME + " ASC";
    	
    	sqlDB = categoryHelper.getReadableDatabase();
    	cursor = sqlDB.query(DB_CATEGORY_TABLE, new String[] {C_CAT_NAME}, null, null, null, null, orderBy);
    	if(cursor != null)
    	{
    		while (cursor.moveToNext())
			{
    			cat.add(cursor.getString(cursor.getColumnIndex(C_CAT_NAME)));
			}
    		cursor.close();
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catReward));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catStatement));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catLeadsStatus));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catVoucherToken));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catVideo));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catHealthTips));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catFaq));
    	cat.add(Refer2EarnApplication.getContext().getString(R.string.catTac));
    	
    	// Because the eight labels are always added, an empty table still gives an array of length
    	// eight.
    	return cat.toArray(new String[cat.size()]);
    }
    
    public String getCategoryID(String catName)
    {
    	// "0" is returned when no row has this name. That includes the eight fixed labels, unless
    	// a table row happens to share one of those names.
    	String id = "0";
    	Cursor cursor;
    	
    	sqlDB = categoryHelper.getReadableDatabase();
    	cursor = sqlDB.query(DB_CATEGORY_TABLE, new String[] {C_CAT_ID}, C_CAT_NAME+"=?", new String[] {catName}, null, null, null);
    	if(cursor != null)
    	{
    		// When several rows share the name, the last one the cursor returns decides the id.
    		while (cursor.moveToNext())
			{
    			id = cursor.getString(cursor.getColumnIndex(C_CAT_ID));
			}
    		cursor.close();
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	return id;
    }
    
    public String getRewardString(String catId)
    {
    	// These defaults stay in place when no row has this id, which makes the method return an
    	// empty string.
    	String quote = "0.00";
    	String sale = "0.00";
    	Cursor cursor;
    	
    	sqlDB = categoryHelper.getReadableDatabase();
    	cursor = sqlDB.query(DB_CATEGORY_TABLE, 
    			new String[] {C_CAT_FSQUOTE_VAL, C_CAT_FSSALE_VAL}, 
    			C_CAT_ID+"=?", 
    			new String[] {catId}, 
    			null, null, null);
    	if (cursor !=null)
    	{
    		while (cursor.moveToNext())
	    	{
    			quote = cursor.getString(cursor.getColumnIndex(C_CAT_FSQUOTE_VAL));
    			sale = cursor.getString(cursor.getColumnIndex(C_CAT_FSSALE_VAL));
	    	}
    		cursor.close();
    	}
    	if (sqlDB != null)
    	{
    		sqlDB.close();
    	}
    	
    	Boolean created = false;
    	
    	StringBuilder sb = new StringBuilder("Earn: ");
    	
    	// This is a text comparison: only the exact string "0.00" counts as no reward, so a stored
    	// "0" or "0.0" would still be printed.
    	if(!quote.equals("0.00"))
    	{
    		sb.append("R").append(quote).append(" per quote. ");
    		created = true;
    	}
    	
    	if(!sale.equals("0.00"))
    	{
    		sb.append("R").append(sale).append(" per sale.");
    		created = true;
    	}
    	
    	// Worked example: quote "50.00" with sale "0.00" gives "Earn: R50.00 per quote. ",
    	// including the trailing space. Adding sale "200.00" gives "Earn: R50.00 per quote.
    	// R200.00 per sale.". When both are "0.00" the result is "".
    	return (created) ? sb.toString() : "";
    }
}
