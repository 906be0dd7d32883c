/*
 * Stores electricity and airtime tokens in the tokens table, split by the token_cat value 'ELEC'
 * or 'AIRT'. batchAddTokens inserts a list with one shared timestamp in token_dstamp, and
 * removeOldTokens deletes rows stamped more than ten days ago. The two getters each read one
 * category into a new list. Each method opens the database through the helper and closes it before
 * returning.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import za.co.bravilia.bean.TokenBean;

public class TokenRecord extends Refer2EarnData {
    private SQLiteDatabase sqlDB;
    private DatabaseHelper tokenHelper;
    public static final String DB_TOKEN_TABLE="tokens";
    public static final String C_TOKEN_CAT="token_cat";
    public static final String C_TOKEN_ELEC="token_elec";
    public static final String C_TOKEN_AIRT="token_airt";
    public static final String C_TOKEN_AIRT_VOUCH="token_airt_voucherno";
    public static final String C_TOKEN_MSG="token_msg";
    public static final String C_TOKEN_DATE="token_date";
    public static final String C_TOKEN_STAMP="token_dstamp";
    public TokenRecord(DatabaseHelper helper){
        tokenHelper=helper;
    }

    /**
     * Returns only rows whose token_cat is exactly 'ELEC', in no set order, and fills only the
     * electricity fields; the airtime columns are not read. An empty table gives an empty list.
     */
    public ArrayList<TokenBean> getElecTokens(){
        ArrayList<TokenBean> tokens = new ArrayList<TokenBean>();
        sqlDB=tokenHelper.getReadableDatabase();
        String[] columns={C_TOKEN_CAT,C_TOKEN_ELEC,C_TOKEN_MSG,C_TOKEN_DATE};
        Cursor cursor=sqlDB.query(DB_TOKEN_TABLE,columns,"token_cat='ELEC'",null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                TokenBean tb=new TokenBean();
                tb.setTokenCat(cursor.getString(cursor.getColumnIndex(C_TOKEN_CAT)));
                tb.setTokenElec(cursor.getString(cursor.getColumnIndex(C_TOKEN_ELEC)));
                tb.setTokenMsg(cursor.getString(cursor.getColumnIndex(C_TOKEN_MSG)));
                tb.setTokenDate(cursor.getString(cursor.getColumnIndex(C_TOKEN_DATE)));
                tokens.add(tb);
            }
            cursor.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return tokens;
    }

    /**
     * Works like getElecTokens for 'AIRT' rows, ordered by token_dstamp oldest first. Rows from
     * one batch share a stamp, so their order relative to each other is not fixed.
     */
    public ArrayList<TokenBean> getAirtTokens(){
        ArrayList<TokenBean> tokens = new ArrayList<TokenBean>();
        sqlDB=tokenHelper.getReadableDatabase();
        String[] columns={C_TOKEN_CAT,C_TOKEN_AIRT,C_TOKEN_AIRT_VOUCH,C_TOKEN_MSG,C_TOKEN_DATE};
        Cursor cursor=sqlDB.query(DB_TOKEN_TABLE,columns,"token_cat='AIRT'",null,null,null,"token_dstamp ASC");
        if(cursor!=null){
            while(cursor.moveToNext()){
                TokenBean tb=new TokenBean();
                tb.setTokenCat(cursor.getString(cursor.getColumnIndex(C_TOKEN_CAT)));
                tb.setTokenAirt(cursor.getString(cursor.getColumnIndex(C_TOKEN_AIRT)));
                tb.setTokenAirtVoucherNo(cursor.getString(cursor.getColumnIndex(C_TOKEN_AIRT_VOUCH)));
                tb.setTokenMsg(cursor.getString(cursor.getColumnIndex(C_TOKEN_MSG)));
                tb.setTokenDate(cursor.getString(cursor.getColumnIndex(C_TOKEN_DATE)));
                tokens.add(tb);
            }
            cursor.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return tokens;
    }

    /**
     * The cutoff is now minus ten days, in epoch milliseconds. For example, run at noon, the
     * cutoff is noon ten days earlier, and Calendar carries the change across month ends. Rows
     * stamped before the cutoff are deleted; the method returns false only when delete throws
     * SQLException.
     */
    public boolean removeOldTokens(){
        boolean retVal=false;
        int rangeInDays=-10;
        Calendar range=Calendar.getInstance();
        range.add(Calendar.DAY_OF_MONTH,rangeInDays);
        sqlDB=tokenHelper.getWritableDatabase();
        long epoch=range.getTimeInMillis();
        try{
            sqlDB.delete(DB_TOKEN_TABLE,C_TOKEN_STAMP+" < '"+epoch+"'",null);
            retVal=true;
        }catch(SQLException se){
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return retVal;
    }

    /**
     * Reads the clock once, so every token in the call gets the same token_dstamp and they age out
     * of removeOldTokens together. Inserts run in one transaction, with CONFLICT_IGNORE skipping
     * rows that break a constraint, and an exception rolls back the whole batch. The caller is not
     * told whether the batch succeeded.
     */
    public void batchAddTokens(ArrayList<TokenBean> tokens){
        TokenBean tokenBean;
        Calendar cal=Calendar.getInstance();
        long epoch=cal.getTimeInMillis();
        Iterator itrTokens=tokens.iterator();
        sqlDB=tokenHelper.getWritableDatabase();
        sqlDB.beginTransaction();
        try{
            while(itrTokens.hasNext()){
                tokenBean=(TokenBean)itrTokens.next();
                ContentValues cv=new ContentValues();
                cv.put(C_TOKEN_CAT,tokenBean.getTokenCat());
                cv.put(C_TOKEN_ELEC,tokenBean.getTokenElec());
                cv.put(C_TOKEN_AIRT,tokenBean.getTokenAirt());
                cv.put(C_TOKEN_AIRT_VOUCH,tokenBean.getTokenAirtVoucherNo());
                cv.put(C_TOKEN_MSG,tokenBean.getTokenMsg());
                cv.put(C_TOKEN_DATE,tokenBean.getTokenDate());
                cv.put(C_TOKEN_STAMP,epoch);
                sqlDB.insertWithOnConflict(DB_TOKEN_TABLE,null,cv,SQLiteDatabase.CONFLICT_IGNORE);
            }
            sqlDB.setTransactionSuccessful();
        }catch(Exception e){
            Log.e("CATEGORY DATA ENTRY ERROR ", e.getMessage());
        }finally{
            sqlDB.endTransaction();
            if(sqlDB!=null){
                sqlDB.close();
            }
        }
    }
}
