/*
 * Records image file names with their id and category in the "images" table. insertImageName adds
 * or replaces one row. The two query methods build ImageBean objects from the id and name only,
 * and containsImageName checks for an exact match on id, name and category. Rows can be removed by
 * id, by name, or all at once. Each method opens and closes its own connection from the shared
 * helper.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import za.co.bravilia.bean.ImageBean;

public class ImageNameRecord extends Refer2EarnData
{
	// Constants
	
	// Image File Name table
	public static final String DB_IMAGENAME_TABLE = "images"; 
	public static final String C_IMAGE_ID		= "img_id";
	public static final String C_IMAGE_NAME		= "img_name";
	public static final String C_CAT_ID			= "cat_id";
	
	// Member Variables
	private DatabaseHelper imageHelper;
	private SQLiteDatabase sqlDB;	
	
	public ImageNameRecord(DatabaseHelper helper)
	{
		this.imageHelper = helper;
	}
	
	public void insertImageName(ImageBean imageBean)
	{
		// Insert or replace record with new details
		ContentValues cv = new ContentValues();
		this.sqlDB = this.imageHelper.getWritableDatabase();		
		
		// Insert data
		cv.put(C_IMAGE_ID, imageBean.getImageId());
		cv.put(C_IMAGE_NAME, imageBean.getImageName());
		cv.put(C_CAT_ID, imageBean.getCatId());
		// Replaces any existing row that clashes on a unique or primary key constraint, so calling
		// this again with the same key updates the entry instead of failing.
		this.sqlDB.insertWithOnConflict(DB_IMAGENAME_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
	}
	
	public ArrayList<ImageBean> getAllImageNames()
	{
		ArrayList<ImageBean> images = new ArrayList<ImageBean>();		
		
		this.sqlDB = this.imageHelper.getReadableDatabase();		
		Cursor cursor = this.sqlDB.query(DB_IMAGENAME_TABLE, 
				new String[] 
				{
					C_IMAGE_ID,
					C_IMAGE_NAME
				}, 
				null, null, null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{	
				// The category column is not selected, so the returned beans carry only id and
				// name.
				images.add(new ImageBean(cursor.getInt(cursor.getColumnIndex(C_IMAGE_ID)), cursor.getString(cursor.getColumnIndex(C_IMAGE_NAME))));
			}
			cursor.close();
		}
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		return images;
	}
	
	public void getImageNamePerCategory(int catId, ArrayList<ImageBean> images)
	{
		// The caller's list is cleared first, so it ends up holding exactly this category's rows.
		// Results are returned through the list, and any earlier contents are lost.
		images.clear();
		this.sqlDB = this.imageHelper.getReadableDatabase();		
		Cursor cursor = this.sqlDB.query(DB_IMAGENAME_TABLE, 
				new String[] 
				{
					C_IMAGE_ID,
					C_IMAGE_NAME
				}, 
				C_CAT_ID + "=?", new String[] {catId + ""}, null, null, null);
		
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{	
				images.add(new ImageBean(cursor.getInt(cursor.getColumnIndex(C_IMAGE_ID)), cursor.getString(cursor.getColumnIndex(C_IMAGE_NAME))));
			}
			cursor.close();
		}
		
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		
	}
	
	public boolean containsImageName(ImageBean ib)
	{
		boolean retVal = false;
		this.sqlDB = this.imageHelper.getReadableDatabase();
		
		// A null column array selects all columns. All three fields must match. For example, the
		// same id and name under a different cat_id gives false.
		Cursor cursor = this.sqlDB.query(DB_IMAGENAME_TABLE, null, C_IMAGE_ID + "=? AND " + C_IMAGE_NAME + "=? AND " + C_CAT_ID + "=?", 
				new String[] {ib.getImageId() + "", ib.getImageName(), ib.getCatId() + ""}, null, null, null);
		
		if (cursor != null)
		{
			// Only the first row is needed to prove the entry exists.
			if (cursor.moveToNext())
			{
				retVal = true;
			}
			
			cursor.close();
		}
		if (this.sqlDB != null)
		{
			this.sqlDB.close();
		}
		return retVal;
	}
	
	public boolean removeImageName(int imgId)
	{
		boolean retVal = false;
		this.sqlDB = this.imageHelper.getWritableDatabase();
		try
		{
			// The count returned by delete is ignored, so true means only that no SQLException was
			// thrown, even if no row had this id.
			this.sqlDB.delete(DB_IMAGENAME_TABLE, C_IMAGE_ID +"=?", new String[] {imgId + ""});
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
	
	public boolean removeImageName(String imgName)
	{
		boolean retVal = false;
		this.sqlDB = this.imageHelper.getWritableDatabase();
		try
		{
			// Removes every row with this name, whatever its id or category.
			this.sqlDB.delete(DB_IMAGENAME_TABLE, C_IMAGE_NAME +"=?", new String[] {imgName});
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
	
	public boolean removeAllImageNames()
	{
		boolean retVal = false;		
		this.sqlDB = this.imageHelper.getWritableDatabase();
		
		try
		{
			// A null where clause deletes every image row.
			this.sqlDB.delete(DB_IMAGENAME_TABLE, null, null);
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
}
