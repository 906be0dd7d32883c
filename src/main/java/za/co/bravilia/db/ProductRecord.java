/*
 * Keeps the product table, keyed by prod_id and grouped by cat_id. batchAddProducts loads a list
 * in one transaction, updateProduct rewrites one product, removeAllProducts empties the table, and
 * getProducts reads one category's products into a list the caller supplies. Each method opens its
 * own database through the helper and closes it before returning.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.bravilia.bean.ProductBean;

public class ProductRecord extends Refer2EarnData{
    public static final String C_PROD_ID="prod_id";
    private SQLiteDatabase sqlDB;
    private DatabaseHelper productHelper;
    public static final String DB_PRODUCT_TABLE="product";
    public static final String C_CAT_ID="cat_id";
    public static final String C_PROD_NAME="prod_name";
    public static final String C_PROD_DESC="prod_desc";
    public static final String C_PROD_END_DATE="prod_end";
    public ProductRecord(DatabaseHelper helper){
        productHelper=helper;
    }

    /**
     * Matches the row on prod_id and rewrites every column, including prod_id with the same value.
     * An id with no row changes nothing, because update does not insert.
     */
    public void updateProduct(ProductBean prodBean){
        ContentValues cv=new ContentValues();
        sqlDB=productHelper.getWritableDatabase();
        cv.put(C_PROD_ID,prodBean.getProdId());
        cv.put(C_CAT_ID,prodBean.getCatId());
        cv.put(C_PROD_NAME,prodBean.getProdName());
        cv.put(C_PROD_DESC,prodBean.getProdDesc());
        cv.put(C_PROD_END_DATE,prodBean.getProdEndDate());
        sqlDB.update(DB_PRODUCT_TABLE,cv,C_PROD_ID+" = ?",new String[]{prodBean.getProdId()});
        if(sqlDB!=null){
            sqlDB.close();
        }
    }

    /**
     * Inserts all products in one transaction. CONFLICT_IGNORE skips a row that breaks a table
     * constraint instead of failing, so an existing product keeps its old values; use
     * updateProduct to change it. Any exception leaves the transaction unmarked, so endTransaction
     * rolls back every insert in the batch and the method returns false.
     */
    public boolean batchAddProducts(ArrayList<ProductBean> products) {
        boolean retVal = false;
        Iterator itrProds = products.iterator();
        ProductBean prodBean=null;
        sqlDB = productHelper.getWritableDatabase();
        sqlDB.beginTransaction();
        try {
            while (itrProds.hasNext()) {
                prodBean=(ProductBean)itrProds.next();
                ContentValues cv = new ContentValues();
                cv.put(C_PROD_ID, prodBean.getProdId());
                cv.put(C_CAT_ID, prodBean.getCatId());
                cv.put(C_PROD_NAME, prodBean.getProdName());
                cv.put(C_PROD_DESC, prodBean.getProdDesc());
                cv.put(C_PROD_END_DATE, prodBean.getProdEndDate());
                sqlDB.insertWithOnConflict(DB_PRODUCT_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            sqlDB.setTransactionSuccessful();
            retVal=true;
        } catch (Exception e) {
            Log.e("PRODUCT DATA ENTRY ERROR ", e.getMessage());
        } finally {
            sqlDB.endTransaction();
            if(sqlDB!=null){
                sqlDB.close();
            }
        }
        return retVal;
    }

    /**
     * Deletes every row because the where clause is null. Returns false only if the delete throws
     * SQLException.
     */
    public boolean removeAllProducts(){
        boolean retVal=false;
        sqlDB=productHelper.getWritableDatabase();
        try{
            sqlDB.delete(DB_PRODUCT_TABLE,null,null);
            retVal=true;
        }catch(SQLException se){
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return retVal;
    }

    /**
     * Clears the caller's list before filling it, so an unknown catId leaves the list empty.
     * prod_end is not selected, and catId is copied from the argument rather than read from the
     * row.
     */
    public void getProducts(String catId, ArrayList<ProductBean> products){
        products.clear();
        sqlDB=productHelper.getReadableDatabase();
        String sqlCatId="cat_id=?";
        String[] columns={C_PROD_NAME,C_PROD_DESC,C_PROD_ID};
        String[] whereArgs={catId};
        Cursor cursor=sqlDB.query(DB_PRODUCT_TABLE,columns,sqlCatId,whereArgs,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                ProductBean product_details=new ProductBean();
                product_details.setProdName(cursor.getString(cursor.getColumnIndex(C_PROD_NAME)));
                product_details.setProdDesc(cursor.getString(cursor.getColumnIndex(C_PROD_DESC)));
                product_details.setProdId(cursor.getString(cursor.getColumnIndex(C_PROD_ID)));
                product_details.setCatId(catId);
                products.add(product_details);
            }
            cursor.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
    }
}
