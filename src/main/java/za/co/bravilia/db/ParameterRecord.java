/*
 * Stores the app's settings in the parameter table, which the methods treat as a single row: most
 * readers scan every row and keep the last value seen, and writers update with no where clause, so
 * they change every row. initParamRow seeds that row, parameterRowExists tells whether it exists,
 * and queryNewInstall with activateNewUser track first-time setup. Most columns hold update ids;
 * the paired update* and get* methods route them through setUpdateId and getUpdateId. Flags are
 * stored as text: "1"/"0" for active and picture, and "true"/"false" for initialised and terms
 * acceptance. Each method opens the database through the helper and stores it in sqlDB first, so
 * that field carries nothing from one call to the next.
 */
package za.co.bravilia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ParameterRecord extends Refer2EarnData{
    private SQLiteDatabase sqlDB;
    private DatabaseHelper parameterHelper;
    public static final String DB_PARAM_TABLE="parameter";
    /**
     * Column names of the parameter table. initParamRow seeds the *_UPDATE_ID columns with text
     * ids, mostly "-1".
     */
    public static final String C_CAT_UPDATE_ID="catupdate_id";
    public static final String C_PROD_UPDATE_ID="produpdate_id";
    public static final String C_CELL_NETWORK_UPDATE_ID="cellnetworkupdate_id";
    public static final String C_ELEC_CODES_UPDATE_ID="eleccodesupdate_id";
    public static final String C_AIRTIME_VOUCH_UPDATE_ID="airtimevouchupdate_id";
    public static final String C_BANKS_UPDATE_ID="banksupdate_id";
    public static final String C_ADVERT_UPDATE_ID="advertupdate_id";
    public static final String C_HEALTHTIPS_UPDATE_ID="healthTipsUpdate_Id";
    public static final String C_FINANCIALTIPS_UPDATE_ID="financeTipsUpdate_Id";
    public static final String C_TANDC_UPDATE_ID="tandcUpdate_Id";
    public static final String C_MISC_UPDATE_ID="miscupdate_id";
    public static final String C_LIMITS_UPDATE_ID="limitsupdate_id";
    public static final String C_FS_NEW_MSG_ID="fs_msg_id";
    public static final String C_FS_ID="fs_id";
    public static final String C_INITIALIZED="initialised";
    public static final String C_TANDC_ACCEPT="tandc_accept";
    public static final String C_ACTIVE="active";
    public static final String C_PICOK="picok";
    public static final String C_UTUBE_VID="utube_video_id";
    public ParameterRecord(DatabaseHelper helper){
        parameterHelper=helper;
    }
    /**
     * Returns the last non-null fs_id across the rows, or "0" when the table is empty or every
     * value is null. After initParamRow it returns the seeded "-1" until activateNewUser stores
     * another value.
     */
    public String getFsId(){
        String fsId="0";
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={C_FS_ID};
        Cursor cursor=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                String value=cursor.getString(cursor.getColumnIndex(C_FS_ID));
                if(value!=null){
                    fsId=value;
                }
            }
            cursor.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return fsId;
    }

    /**
     * Reports a new install unless some row has initialised equal to "true" in any letter case. An
     * empty table and the seeded "false" both give true.
     */
    public boolean queryNewInstall(){
        boolean isNewInstall=true;
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={C_INITIALIZED};
        Cursor cursor=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                String value=cursor.getString(cursor.getColumnIndex(C_INITIALIZED));
                if((value!=null)&&(value.equalsIgnoreCase("true"))){
                    isNewInstall=false;
                }
            }
            cursor.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return isNewInstall;
    }

    /**
     * count(*) yields exactly one row, so the loop runs once: a count of 1 gives true and a count
     * of 0 gives false.
     */
    public boolean parameterRowExists(){
        boolean retVal=false;
        sqlDB=parameterHelper.getReadableDatabase();
        String query="count(*)";
        String[] columns={query};
        Cursor c=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(c!=null){
            while(c.moveToNext()){
                if(c.getInt(0)!=0){
                    retVal=true;
                }else{
                    retVal=false;
                }
            }
            c.close();
        }
        if(sqlDB!=null){
            sqlDB.close();
        }
        return retVal;
    }
    /**
     * Inserts a fresh row on every call without looking for an existing one. Check
     * parameterRowExists first, because a second row would also be changed by every writer and
     * read by every reader.
     */
    public void initParamRow(){
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(C_CAT_UPDATE_ID,"-1");
        cv.put(C_PROD_UPDATE_ID,"-1");
        cv.put(C_CELL_NETWORK_UPDATE_ID,"-1");
        cv.put(C_ELEC_CODES_UPDATE_ID,"-1");
        cv.put(C_AIRTIME_VOUCH_UPDATE_ID,"-1");
        cv.put(C_BANKS_UPDATE_ID,"-1");
        // fs_msg_id and the terms update id start at "0", while the other update ids start at
        // "-1".
        cv.put(C_FS_NEW_MSG_ID,"0");
        cv.put(C_ADVERT_UPDATE_ID,"-1");
        cv.put(C_HEALTHTIPS_UPDATE_ID,"-1");
        cv.put(C_FINANCIALTIPS_UPDATE_ID,"-1");
        cv.put(C_TANDC_UPDATE_ID,"0");
        cv.put(C_MISC_UPDATE_ID,"-1");
        cv.put(C_LIMITS_UPDATE_ID,"-1");
        cv.put(C_FS_ID,"-1");
        // initialised starts as "false", so queryNewInstall keeps returning true until
        // activateNewUser writes "true".
        cv.put(C_INITIALIZED,"false");
        cv.put(C_TANDC_ACCEPT,"true");
        cv.put(C_ACTIVE,"1");
        cv.put(C_PICOK,"1");
        // Fixed default for the video id column, replaced through updateUtubeVideoId.
        cv.put(C_UTUBE_VID,"C9kqI6miKLM");

        sqlDB.insert(DB_PARAM_TABLE,null,cv);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }

    /**
     * Writes the three values as given, without converting them. queryNewInstall only recognises
     * "true" for initialised, and the active checks only recognise "1".
     */
    public void activateNewUser(String fsid, String initialised, String userActive){
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(C_FS_ID,fsid);
        cv.put(C_INITIALIZED,initialised);
        cv.put(C_ACTIVE,userActive);

        sqlDB.update(DB_PARAM_TABLE,cv,null,null);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }

    /**
     * Maps true to "1" and false to "0", the text form that isActive and isUserActive compare
     * against.
     */
    public void activateUser(boolean userActiveBool){
        String userActive="0";

        if(userActiveBool){
            userActive="1";
        }

        activateUser(userActive);
    }

    /**
     * Stores the string as given, so any value other than "1" (ignoring case) reads back as
     * inactive.
     */
    public void activateUser(String userActive){
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(C_ACTIVE,userActive);

        sqlDB.update(DB_PARAM_TABLE,cv,null,null);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }

    /**
     * isPicOk treats only "1", ignoring case, as a good picture, so other values read back as
     * false.
     */
    public void setPicOk(String pictureOk){
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(C_PICOK,pictureOk);

        sqlDB.update(DB_PARAM_TABLE,cv,null,null);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }

    /**
     * Stores "true" or "false" as text; isAcceptTandCActive compares it with "true" ignoring case.
     */
    public void activateTandCaccept(boolean acceptTandC){
        String retVal="false";
        if(acceptTandC){
            retVal="true";
        }
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(C_TANDC_ACCEPT,retVal);

        sqlDB.update(DB_PARAM_TABLE,cv,null,null);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }
    /**
     * Takes C_ACTIVE from the last row the cursor returns. With no rows, the default "0" makes the
     * result false.
     */
    public boolean isUserActive(){
        String retVal="0";
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={C_ACTIVE};
        Cursor c=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(c!=null){
            while(c.moveToNext()){
                retVal=c.getString(c.getColumnIndex(C_ACTIVE));
            }
            c.close();
        }
        return retVal.equalsIgnoreCase("1");
    }
    /**
     * Same pattern as isUserActive for the picok column: no rows gives false.
     */
    public boolean isPicOk(){
        String retVal="0";
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={C_PICOK};
        Cursor c=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(c!=null){
            while(c.moveToNext()){
                retVal=c.getString(c.getColumnIndex(C_PICOK));
            }
            c.close();
        }
        return retVal.equalsIgnoreCase("1");
    }
    /**
     * Reads tandc_accept from the last row. With no rows, the default "false" gives false.
     */
    public boolean isAcceptTandCActive(){
        String retVal="false";
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={C_TANDC_ACCEPT};
        Cursor c=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(c!=null){
            while(c.moveToNext()){
                retVal=c.getString(c.getColumnIndex(C_TANDC_ACCEPT));
            }
            c.close();
        }
        return retVal.equalsIgnoreCase("true");
    }
    public void updateCategoryId(String newUpdateId){
        setUpdateId(ParameterRecord.C_CAT_UPDATE_ID,newUpdateId);
    }
    public void updateProductId(String newUpdateId){
        setUpdateId(ParameterRecord.C_PROD_UPDATE_ID,newUpdateId);
    }
    public void updateCellNetworkId(String newUpdateId){
        setUpdateId(ParameterRecord.C_CELL_NETWORK_UPDATE_ID,newUpdateId);
    }
    public void updateElectricityCodeId(String newUpdateId){
        setUpdateId(ParameterRecord.C_ELEC_CODES_UPDATE_ID,newUpdateId);
    }
    public void updateAirtimeVoucherId(String newUpdateId){
        setUpdateId(ParameterRecord.C_AIRTIME_VOUCH_UPDATE_ID,newUpdateId);
    }
    public void updateBankId(String newUpdateId){
        setUpdateId(ParameterRecord.C_BANKS_UPDATE_ID,newUpdateId);
    }

    public void updateAdvertId(String newUpdateId){
        setUpdateId(ParameterRecord.C_ADVERT_UPDATE_ID,newUpdateId);
    }
    public void updateHealthTipsId(String newUpdateId){
        setUpdateId(ParameterRecord.C_HEALTHTIPS_UPDATE_ID,newUpdateId);
    }
    public void updateFinancialTipsId(String newUpdateId){
        setUpdateId(ParameterRecord.C_FINANCIALTIPS_UPDATE_ID,newUpdateId);
    }
    public void updateTandCId(String newUpdateId){
        setUpdateId(ParameterRecord.C_TANDC_UPDATE_ID,newUpdateId);
    }
    public void updateMiscId(String newUpdateId){
        setUpdateId(ParameterRecord.C_MISC_UPDATE_ID,newUpdateId);
    }
    public void updateLimitsId(String newUpdateId){
        setUpdateId(ParameterRecord.C_LIMITS_UPDATE_ID,newUpdateId);
    }
    public void updateFsNewMsg(String newUpdateId){
        setUpdateId(ParameterRecord.C_FS_NEW_MSG_ID,newUpdateId);
    }
    public void updateUtubeVideoId(String newUtubeVidId){
        setUpdateId(ParameterRecord.C_UTUBE_VID,newUtubeVidId);
    }

    /**
     * columnName is the column to write and idValue its new text. All update* methods share this path.
     */
    private void setUpdateId(String columnName,String idValue){
        ContentValues cv=new ContentValues();
        sqlDB=parameterHelper.getWritableDatabase();

        cv.put(columnName,idValue);

        // With no row yet, this update touches nothing and the value is not kept, so initParamRow
        // must run before any setter.
        sqlDB.update(DB_PARAM_TABLE,cv,null,null);
        if(sqlDB!=null){
            sqlDB.close();
        }
    }
    public String getCategoryId(){
        return getUpdateId(ParameterRecord.C_CAT_UPDATE_ID);
    }
    public String getProductId(){
        return getUpdateId(ParameterRecord.C_PROD_UPDATE_ID);
    }
    public String getCellNetworkId(){
        return getUpdateId(ParameterRecord.C_CELL_NETWORK_UPDATE_ID);
    }
    public String getElectricityCodeId(){
        return getUpdateId(ParameterRecord.C_ELEC_CODES_UPDATE_ID);
    }
    public String getAirtimeVoucherId(){
        return getUpdateId(ParameterRecord.C_AIRTIME_VOUCH_UPDATE_ID);
    }
    public String getBankId(){
        return getUpdateId(ParameterRecord.C_BANKS_UPDATE_ID);
    }

    public String getAdvertId(){
        return getUpdateId(ParameterRecord.C_ADVERT_UPDATE_ID);
    }
    public String getHealthTipsId(){
        return getUpdateId(ParameterRecord.C_HEALTHTIPS_UPDATE_ID);
    }
    public String getFinancialTipsId(){
        return getUpdateId(ParameterRecord.C_FINANCIALTIPS_UPDATE_ID);
    }
    public String getTandCId(){
        return getUpdateId(ParameterRecord.C_TANDC_UPDATE_ID);
    }
    public String getMiscId(){
        return getUpdateId(ParameterRecord.C_MISC_UPDATE_ID);
    }
    public String getLimitsId(){
        return getUpdateId(ParameterRecord.C_LIMITS_UPDATE_ID);
    }
    public String getFsNewMsg(){
        return getUpdateId(ParameterRecord.C_FS_NEW_MSG_ID);
    }

    /**
     * Returns the stored text, or "-2" when the table has no rows.
     */
    public String getActiveId(){
        return getUpdateId(ParameterRecord.C_ACTIVE);
    }
    public String getPicOk(){
        return getUpdateId(ParameterRecord.C_PICOK);
    }

    /**
     * Same test as isUserActive but through getUpdateId, so an empty table yields "-2" and the
     * result is false.
     */
    public boolean isActive(){
        return getUpdateId(ParameterRecord.C_ACTIVE).equalsIgnoreCase("1");
    }

    public String getUtubeVideoId(){
        return getUpdateId(ParameterRecord.C_UTUBE_VID);

    }
    /**
     * The method returns "-2" only when the table has no
     * rows, which keeps "no row" apart from the "-1" seed. A null column comes back as null.
     */
    private String getUpdateId(String columnName){
        String retId="-2";
        sqlDB=parameterHelper.getReadableDatabase();
        String[] columns={columnName};
        Cursor cursor=sqlDB.query(DB_PARAM_TABLE,columns,null,null,null,null,null);
        if(cursor!=null){
            // Only the last row's value survives the loop.
            while(cursor.moveToNext()){
                retId=cursor.getString(cursor.getColumnIndex(columnName));
            }
            cursor.close();
        }
        return retId;
    }
}
