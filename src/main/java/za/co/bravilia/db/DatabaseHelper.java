/*
 * Wraps SQLiteOpenHelper for the app database, named and versioned by Refer2EarnData. On the first
 * open of a new database file the helper calls onCreate, which runs the CREATE statements in
 * order; later opens reuse the file. Both getters add a reference to the handle before returning
 * it, so each caller may close its own handle when done.
 */
package za.co.bravilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates the tables the *Record classes use. Ids and values are TEXT
 * as the server sends them (so "5.00" stays "5.00"); image ids and the token stamp are numbers.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * onCreate runs these in array order; no table references another, so the order has no effect
	 * on the result.
	 */
	private static final String[] CREATE_TABLES =
	{
		// One settings row, seeded by ParameterRecord.initParamRow
		"CREATE TABLE parameter (catupdate_id TEXT, produpdate_id TEXT, cellnetworkupdate_id TEXT, "
			+ "eleccodesupdate_id TEXT, airtimevouchupdate_id TEXT, banksupdate_id TEXT, advertupdate_id TEXT, "
			+ "healthTipsUpdate_Id TEXT, financeTipsUpdate_Id TEXT, tandcUpdate_Id TEXT, miscupdate_id TEXT, "
			+ "limitsupdate_id TEXT, fs_msg_id TEXT, fs_id TEXT, initialised TEXT, tandc_accept TEXT, "
			+ "active TEXT, picok TEXT, utube_video_id TEXT)",
		"CREATE TABLE category (cat_id TEXT PRIMARY KEY, cat_name TEXT, cat_desc TEXT, fs_quote_val TEXT, fs_sale_val TEXT)",
		"CREATE TABLE product (prod_id TEXT, cat_id TEXT, prod_name TEXT, prod_desc TEXT, prod_end TEXT)",
		// A product image is replaced by its img_id
		"CREATE TABLE images (img_id INTEGER PRIMARY KEY, img_name TEXT, cat_id INTEGER)",
		"CREATE TABLE cellnetwork (net_id TEXT PRIMARY KEY, net_name TEXT)",
		"CREATE TABLE electricitycode (elec_code TEXT, elec_desc TEXT)",
		"CREATE TABLE airtimevoucher (airtime_network TEXT, airtime_code TEXT, airtime_value TEXT)",
		"CREATE TABLE banks (bank_code TEXT PRIMARY KEY, bank_name TEXT)",
		"CREATE TABLE healthtips (date_tip TEXT, tip TEXT, tip_link TEXT)",
		"CREATE TABLE limits (minredeembal TEXT, mincashwd TEXT, maxcashwd TEXT, maxnumcashwd TEXT, "
			+ "mincashxfr TEXT, maxcashxfr TEXT, maxnumcashxfr TEXT, minairtimepurchase TEXT, "
			+ "maxairtimepurchase TEXT, minelectricitypurchase TEXT, maxelectricitypurchase TEXT)",
		// token_dstamp is epoch millis, compared as a number when old tokens are removed
		"CREATE TABLE tokens (token_cat TEXT, token_elec TEXT, token_airt TEXT, token_airt_voucherno TEXT, "
			+ "token_msg TEXT, token_date TEXT, token_dstamp INTEGER)"
	};

	public DatabaseHelper(Context context)
	{
		// The null factory gives default cursors.
		super(context, Refer2EarnData.DB_NAME, null, Refer2EarnData.DB_VERSION);
	}

	/**
	 * The records close the database after each call, from several threads at once (download
	 * threads, the ping timer, the screens): each handle given out holds its own reference, so one
	 * caller's close does not close it under another.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		// Synchronized on this helper, as is getReadableDatabase, so only one thread at a time
		// opens the file and takes its reference.
		SQLiteDatabase db = super.getWritableDatabase();
		// Each acquire is matched by a caller's close; e.g. the helper's own reference plus two
		// callers' gives three, and one caller's close drops it to two, leaving the database open
		// for the other.
		db.acquireReference();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = super.getReadableDatabase();
		// Same counting as the writable getter; this handle must be closed by its caller too.
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement rolls back
		// the tables created before it.
		for (String sql : CREATE_TABLES)
		{
			db.execSQL(sql);
		}
	}

	/**
	 * onCreate runs only for a new file, so installed databases keep the schema they were made
	 * with unless steps are added here for a higher DB_VERSION.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 is the only schema so far.
	}
}
