/*
 * Defines the on-device SQLite schema for expense data and a base adapter that subclasses use to
 * open the database and work on one table. DatabaseHelper creates all seven tables on a fresh
 * install. On an existing install it applies cumulative per-version migrations from the stored
 * version up to DATABASE_VERSION. open() must run before deleteAll() or any use of mDb, because it
 * builds the helper and obtains the writable database. Migrations report side effects through
 * static state: HomeActivity.intDbOldVersion, the company-data refresh flag and
 * requireReceiptClearDown.
 */
package com.tellatec.WebexpensesUI3.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;

/**
 * Base for per-table adapters: the subclass passes its table name, then callers use open(), the
 * table operations and close().
 */
public abstract class AbstractDbAdapter {

	protected static final String TAG = "DbAdapter";
	/**
	 * Null until open() runs; each open() replaces it with a new helper.
	 */
	protected DatabaseHelper mDbHelper;
	/**
	 * Null until open() runs, which is why isDbOpen checks for null before calling isOpen().
	 */
	protected SQLiteDatabase mDb;
	/**
	 * Name of the one table this adapter works on; deleteAll uses it directly as the table
	 * argument.
	 */
	final String DATABASE_TABLE;
	
	protected final Context mCtx;

	protected static final String DATABASE_NAME = "webex.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored one is lower, so raising it must come with a new "oldVersion < N" block whose N
	 * equals the new value.
	 */
	protected static final int DATABASE_VERSION = 26;

	/**
	 * SQLite does not enforce declared lengths such as varchar(50) or float(10,5); they only set
	 * the column's type affinity.
	 */
	protected static final String TABLE_CREATE_TRIPMASTER = "create table tripmaster("
			+ "_id integer primary key autoincrement,"
			+ "start varchar(50),"
			+ "end varchar(50),"
			+ "start_time varchar(50),"
			+ "type varchar(50),"
			+ "lat_start float(10,5),"
			+ "long_start float(10,5),lat_end float(10,5),"
			+ "long_end float(10,5),active varchar(20),"
			+ "distance varchar(20),"
			+ "return_journey varchar(20));";

	protected static final String TABLE_CREATE_TRIPS = "create table trips("
			+ "_id integer primary key autoincrement,"
			+ "tripmasterpk integer,"
			+ "segment integer,"
			+ "trip_from varchar(50),"
			+ "trip_to varchar(50),"
			+ "lat_start float(10,5),"
			+ "long_start float(10,5),"
			+ "lat_end float(10,5),"
			+ "long_end float(10,5),"
			+ "type integer);";

	/**
	 * Columns that migrations add to claim, such as the multiapprover set and syncError, are also
	 * listed here, so fresh and upgraded databases end up with the same column names. A new column
	 * must be added both here and in a new migration block.
	 */
	protected static final String TABLE_CREATE_CLAIM = "create table claim("
			+ "_id integer primary key autoincrement,"
			+ "reportstatus varchar(10), "
			+ "si_claimid varchar(50),"
			+ "name varchar(50),"
			+ "description varchar(50),"
			+ "datesubmitted varchar(50),"
			+ "dateapproved varchar(50),"
			+ "daterejected varchar(50),"
			+ "claimstatus varchar(10), "
			+ "submittedby varchar(20),"
			+ "claimnumber integer, "
			+ "expensetotal float(10,5), "
			+ "currencytype varchar(10), "
			+ "type varchar(2),"
			+ "hasattachment varchar(20), "
			+ "ownerid varchar(50), "
			+ "attachmentlevelatclaim varchar(50), "
			+ "attachmentlevelatclaimitem varchar(50), "
			+ "notes varchar(50), "
			+ "datemodified varchar(50),"
			+ "draft varchar(50) default 0, "
			+ "receiptdirectory varchar(50), "
			+ "datecreated varchar(50), "
			+ "datepaid varchar(50), "
			+ "costcenterid varchar(50), "
			+ "approverid varchar(50), "
			+ "accountsclerkid varchar(50), "
			+ "isdatauploaded varchar(20) default 0, "
			+ "receipts varchar(50), "
			+ "limitexceed varchar(50) default 0, "
			+ "lineitemapproveenabled varchar(50), "
			+ " multiapproverid1 long, multiapproverid2 long, multiapproverid3 long, multiapproverid4 long, multiapproverid5 long, multiapproverid6 long,"
			+ "multiapprovername1 varchar(70), multiapprovername2 varchar(70), multiapprovername3 varchar(70), multiapprovername4 varchar(70), multiapprovername5 varchar(70), multiapprovername6 varchar(70), "
			+ "approvername varchar(70),"
			+ "startMileageUnits varchar(20), endMileageUnits varchar(20), fuelCost varchar(20), vehicleId varchar(19), syncError integer(20), outOfPolicyDescription text)";

	/**
	 * ALTER TABLE ADD COLUMN appends at the end, so on an upgraded device claimitem's column order
	 * differs from this statement. Columns must therefore be read by name, not by position.
	 */
	protected static final String TABLE_CREATE_CLAIMITEM = "create table claimitem("
			+ "_id integer primary key autoincrement ,"
			+ "claimpk integer(20),"
			+ "expensedate varchar(50), "
			+ "categoryid varchar(20), "
			+ "categoryname varchar(40), "
			+ "amount varchar(20), "
			+ "mileageunits varchar(20),"
			+ "currencyid varchar(50), "
			+ "currencyname varchar(20), "
			+ "description varchar(100), "
			+ "clientid varchar(50), "
			+ "clientname varchar(30), "
			+ "subclientid varchar(50), "
			+ "subclientname varchar(30), "
			+ "vendorid varchar(50), "
			+ "vendorname varchar(30), "
			+ "subvendorid varchar(50), "
			+ "subvendorname varchar(30),"
			+ "receipts varchar(50),"
			+ "tripmasterpk varchar(50), "
			+ "type varchar(50),"
			+ "isdatauploaded varchar(20) default 0,"
			+ "isreceiptuploaded varchar(20) default 0,"
			+ "receiptdirectory varchar(50),"
			+ "hasattachment varchar(20),"
			+ "si_claimitemid varchar(50), "
			+ "datemodified varchar(50), "
			+ "draft varchar(50) default 0, "
			+ "countryid varchar(50), "
			+ "countryname varchar(30), "
			+ "vatrate varchar(50), "
			+ "vatamount varchar(50), "
			+ "vatrateid varchar(50), "
			+ "vatratename varchar(255), "
			+ "fxrate varchar(50), "
			+ "deletion varchar(50) default 0, "
			+ "limitexceed varchar(50) default 0, "
			+ "split varchar(50) default 0, "
			+ "splititemnumber varchar(50),"
			+ "noofspentunits varchar(20), "
			+ "parentclaimitemid varchar(50), "
			+ "parentclaimitempk varchar(50), "
			+ "approverid varchar(50), "
			+ "accountsclerkid varchar(50), "
			+ "clientapprovalenabled varchar(50), "
			+ "mileagerateid varchar(19), "
			+ "mileageratename varchar(30), "
			+ "mileageratedurationid varchar(19), "
			+ "mileageuirate varchar(10), "
			+ "mileageuirateVatable varchar(10), "
			+ "source varchar(10), "
			+ "extraDetail varchar(30), "
			+ "additionalDescription varchar(1000), "
			+ "travelfrom varchar(90), "
			+ "travelto varchar(90), "
			+ "travelvia varchar(1000), "
			+ "travelreturn integer default 0, "
			+ "distanceChanged integer default 0, "
			+ "actualDistance varchar(20), "
			+ "invalidClient varchar(1) default 0, "
			+ "privateMileage varchar(1) default 0, "
			+ "carbonEmission varchar(19) default 0.0, "
			+ "vehiculeSizeAndFuel varchar (19) default null, "
			+ "airDistance varchar(19) default 0.0, "
			+ "perdiemUnits varchar(19) default 0.0, "
			+ "perdiemRate varchar(19) default 0.0, "
			+ "perdiemCode varchar(5), " 
			+ "perdiemId varchar(50), "
			+ "perdiemStartTime varchar(25), "
			+ "perdiemEndTime varchar(25), "
			+ "perdiemBreakfast integer, "
			+ "perdiemLunch integer, "
			+ "perdiemDinner integer, "
			+ "perdiemVersion integer, "
			+ "itemNumber Integer, "
			+ "syncError integer(20), "
			+ "firstReceiptAdded boolean NOT NULL default 0, "
			+ "travelDetails text, "
			+ "outOfPolicyDescription text, "
			+ "receiptAvailable text, "
			+ "offsetMiles REAL, "
			+ "offsetMileageType INTEGER, "
			+ "approvername varchar(70), " 
			+ "accountsclerkname varchar(70), "
			+ "bingmileageunits varchar(20), "
			+ "co2DatasetName varchar(20), "
			+ "co2DatasetYear long);";

	/**
	 * draft is NOT NULL with a default. SQLite only allows adding a NOT NULL column through ALTER
	 * TABLE when a non-null default is given, and the version-14 migration supplies one.
	 */
	protected static final String TABLE_CREATE_RECEIPT = "create table receipt("
			+ "_id integer primary key autoincrement,"
			+ "receiptid integer(20),"
			+ "claimpk integer(20),"
			+ "claimitempk integer(20),"
			+ "receiptpath varchar(100),"
			+ "receiptorientation float(10,5),"
			+ "receiptdatetaken varchar(50),"
			+ "receiptimage BLOB,"
			+ "receiptfullimage BLOB,"
			+ "receiptname varchar(50),"
			+ "receiptuploaded varchar(20) default 0, "
			+ "receiptamazonpath varchar(100),"
			+ "receipttype varchar(20),"
			+ "resourceroottype varchar(20), "
			+ "deletion varchar(50) default 0,"
			+ "guid varchar(32), "
			+ "paymentMethod varchar(15), "
			+ "acrAmount float(13,2), "
			+ "acrDate long, "
			+ "acrDescription text, "
			+ "acrData text, "
			+ "receiptDescription text, "
			+ "draft boolean NOT NULL default 0, " 
			+ "syncError integer(20), "
			+ "hasSIPInformation boolean default 0," 
			+ "galleryImage boolean NOT NULL default 0, "
			+ "acrLogoDescription text, "
			+ "acrLogoConfidence float(13,2), "
			+ "acrCategory varchar(255), "
			+ "acrCurrency long); ";

	/**
	 * No migration block alters this table; its schema exists only in this statement.
	 */
	protected static final String TABLE_CREATE_TRIPSUGGESTION = 
			"create table tripsuggestion("
		   + "_id integer primary key autoincrement,"
		   + "frequenttrip nvarchar);";

	/**
	 * Like tripsuggestion, this table is never altered by onUpgrade.
	 */
	protected static final String TABLE_CREATE_ATTENDEE = "create table attendee("
			+ "_id integer primary key autoincrement,"
			+ "name varchar(50),"
			+ "job_title varchar(50),"
			+ "notes varchar(50),"
			+ "claimitempk varchar(50),"
			+ "type varchar(50), "
			+ "si_attendee_id varchar(50), "
			+ "deletion varchar(50) default 0);";

	/**
	 * Only stores the context and table name; nothing touches the database until open().
	 */
	AbstractDbAdapter(Context ctx, String DATABASE_TABLE) {
		this.mCtx = ctx;
		this.DATABASE_TABLE = DATABASE_TABLE;
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema and onUpgrade when the stored
	 * version is lower. Either call runs inside a transaction, so an exception from any migration
	 * rolls it back and leaves the stored version unchanged.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// A null factory means the default cursor factory is used.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Zero marks a fresh install, as distinct from an upgrade, where the previous version
			// is stored instead.
			HomeActivity.intDbOldVersion = 0;

			// Each CREATE statement already holds every current column, so a fresh install needs
			// none of the migrations.
			db.execSQL(TABLE_CREATE_TRIPMASTER);
			db.execSQL(TABLE_CREATE_TRIPS);
			db.execSQL(TABLE_CREATE_CLAIM);
			db.execSQL(TABLE_CREATE_CLAIMITEM);
			db.execSQL(TABLE_CREATE_RECEIPT);
			db.execSQL(TABLE_CREATE_TRIPSUGGESTION);
			db.execSQL(TABLE_CREATE_ATTENDEE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Recorded before any migration runs, so the stored value is the starting version even
			// if a later step fails.
			HomeActivity.intDbOldVersion = oldVersion;

			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will update old data");

			// The blocks test "<" rather than "==", so they run in sequence from the stored
			// version. For example, oldVersion 9 skips every block up to "< 9" and runs each one
			// from "< 10" through "< 26".
			if (oldVersion < 2) {

				db.execSQL("ALTER TABLE claimitem ADD COLUMN approverid varchar(50)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN accountsclerkid varchar(50)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN clientapprovalenabled varchar(50)");
				db.execSQL("ALTER TABLE claim ADD COLUMN lineitemapproveenabled varchar(50)");
			}

			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE claimitem ADD COLUMN source varchar(10)");
			}

			if (oldVersion < 4) {
				db.execSQL("ALTER TABLE claimitem ADD COLUMN mileagerateid varchar(19)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN mileageratename varchar(30)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN mileageratedurationid varchar(19)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN mileageuirate varchar(10)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN extraDetail varchar(30)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN additionalDescription varchar(1000)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN travelfrom varchar(90)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN travelto varchar(90)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN travelvia varchar(1000)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN travelreturn integer default 0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN distanceChanged integer default 0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN actualDistance varchar(20)");

				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid1 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid2 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid3 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid4 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid5 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapproverid6 long");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername1 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername2 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername3 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername4 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername5 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN multiapprovername6 varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN approvername varchar(70)");
				db.execSQL("ALTER TABLE claim ADD COLUMN startMileageUnits varchar(20)");
				db.execSQL("ALTER TABLE claim ADD COLUMN endMileageUnits varchar(20)");
				db.execSQL("ALTER TABLE claim ADD COLUMN fuelCost varchar(20)");
				db.execSQL("ALTER TABLE claim ADD COLUMN vehicleId varchar(19)");

				db.execSQL("ALTER TABLE claimitem ADD COLUMN clientname varchar(30)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN subclientname varchar(30)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN vendorname varchar(30)");
				
				//set the isCompanyDataRefreshRequired true
				ScreenCredentialsSp.setIsCompanyDataRefreshRequired(true);
			}

			// Schema is unchanged at this version; the block only asks for company data to be
			// refreshed.
			if (oldVersion < 5) {
				ScreenCredentialsSp.setIsCompanyDataRefreshRequired(true);
			}

			if (oldVersion < 6) {
				db.execSQL("ALTER TABLE claimitem ADD COLUMN invalidClient varchar(1) default 0");
			}

			if (oldVersion < 7) {
				db.execSQL("ALTER TABLE claimitem ADD COLUMN privateMileage varchar(1) default 0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN mileageuirateVatable varchar(10) default 0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN carbonEmission varchar(19) default 0.0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN vehiculeSizeAndFuel varchar (19) default null");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN airDistance varchar(19) default 0.0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemUnits varchar(19) default 0.0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemRate varchar(19) default 0.0");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemCode varchar(5)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemId varchar(50)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemStartTime varchar(25)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemEndTime varchar(25)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemBreakfast integer");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemLunch integer");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemDinner integer");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN perdiemVersion integer");
				
				//set the isCompanyDataRefreshRequired true
				ScreenCredentialsSp.setIsCompanyDataRefreshRequired(true);
			}

			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE claimitem ADD COLUMN subvendorid varchar(50)");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN subvendorname varchar(30)");
				
				//set the isCompanyDataRefreshRequired true
				ScreenCredentialsSp.setIsCompanyDataRefreshRequired(true);
			}

			// Like the version-5 block, this only sets the refresh flag.
			if (oldVersion < 9) {
				//set the isCompanyDataRefreshRequired true
				ScreenCredentialsSp.setIsCompanyDataRefreshRequired(true);
			}

			// Raises the static clear-down flag, which outlives the helper and is read later
			// through getRequireReceiptClearDown.
			if (oldVersion < 10) {
				db.execSQL("ALTER TABLE receipt ADD COLUMN guid varchar(32)");
				db.execSQL("ALTER TABLE receipt ADD COLUMN paymentMethod varchar(15)");
				
				// flag that the stored receipts need clearing down
				requireReceiptClearDown = true;
			}

			if (oldVersion < 11) {
				db.execSQL("ALTER TABLE receipt ADD COLUMN acrAmount float(13,2)");
				db.execSQL("ALTER TABLE receipt ADD COLUMN acrDate long");
				db.execSQL("ALTER TABLE receipt ADD COLUMN acrDescription text");
				db.execSQL("ALTER TABLE receipt ADD COLUMN acrData text");
			}

			if (oldVersion < 12) {
				// Rewrites rows whose resourceroottype is 3 to the text '2'.
				db
						.execSQL("UPDATE receipt set resourceroottype = '2' where resourceroottype = 3");
				db.execSQL("ALTER TABLE claimitem ADD COLUMN itemNumber Integer");
				// Casts each datemodified to a number, subtracts one and stores it back as text.
				// For example, '1500' becomes '1499'. SQLite casts non-numeric text to 0, so such
				// a value becomes '-1', while NULL stays NULL.
				db.execSQL("UPDATE claim SET datemodified = cast((cast(datemodified as NUMERIC) - 1) as varchar(50))");
			}

			if (oldVersion < 13) {
				db
						.execSQL("ALTER TABLE receipt ADD COLUMN receiptDescription text");
			}

			if (oldVersion < 14) {
				// The default of 0 is what allows NOT NULL on an existing table with rows.
				db
						.execSQL("ALTER TABLE receipt ADD COLUMN draft boolean NOT NULL default 0");
				db
						.execSQL("ALTER TABLE receipt ADD COLUMN syncError integer(20)");
				db
						.execSQL("ALTER TABLE claim ADD COLUMN syncError integer(20)");
				db
						.execSQL("ALTER TABLE claimitem ADD COLUMN syncError integer(20)");
			}

			// From here on, each ADD COLUMN is guarded by checkColumnExists. SQLite rejects adding
			// a column that already exists, and that error would abort the whole upgrade
			// transaction.
			if (oldVersion < 15) {
				
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "hasSIPInformation"))
				{
					db.execSQL("ALTER TABLE receipt ADD COLUMN hasSIPInformation boolean default 0");
				}
			}

			if (oldVersion < 16) {
				
				// Both checks are independent, so a database that already has one of the two
				// columns still gets the other.
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "firstReceiptAdded"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN firstReceiptAdded boolean default 0");
				
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "galleryImage"))
					db.execSQL("ALTER TABLE receipt ADD COLUMN galleryImage boolean default 0");
			}

			if (oldVersion < 17) {
				
				// travelDetails
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "travelDetails"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN travelDetails text");
			}
			
			if (oldVersion < 18) {
				
				// OutOfPolicyDescription
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "outOfPolicyDescription"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN outOfPolicyDescription text");
				
				if (!AbstractDbAdapter.checkColumnExists(db, "claim", "outOfPolicyDescription"))
					db.execSQL("ALTER TABLE claim ADD COLUMN outOfPolicyDescription text");
			}
			
			if (oldVersion < 19) {
				
				// receiptAvailable
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "receiptAvailable"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN receiptAvailable text");
				
			}
			
			// No blocks exist for 20 or 21, so a device stored at 19, 20 or 21 goes straight to
			// this step.
			if (oldVersion < 22) {
				
				// OffsetMiles
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "offsetMiles"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN offsetMiles REAL");
				
				// OffsetMileageType
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "offsetMileageType"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN offsetMileageType INTEGER");
			}
			
			// These name columns also appear in the claimitem CREATE statement. The guard skips
			// any that an earlier install already has.
			if (oldVersion < 23) {
				
				// categoryname
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "categoryname"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN categoryname varchar(40)");
				// currencyname
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "currencyname"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN currencyname varchar(20)");
				// countryname
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "countryname"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN countryname varchar(30)");
				// vatratename
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "vatratename"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN vatratename varchar(255)");
				// approvername
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "approvername"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN approvername varchar(70)");
				// accountsclerkname
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "accountsclerkname"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN accountsclerkname varchar(70)");
			}

			if (oldVersion < 24) {
				
				// bingmileageunits
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "bingmileageunits"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN bingmileageunits varchar(20)");
			}

			if (oldVersion < 25) {
				
				// acrLogoDescription
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "acrLogoDescription"))
					db.execSQL("ALTER TABLE receipt ADD COLUMN acrLogoDescription text");

				// acrLogoConfidence
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "acrLogoConfidence"))
					db.execSQL("ALTER TABLE receipt ADD COLUMN acrLogoConfidence float(13,2)");

				// acrCategory
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "acrCategory"))
					db.execSQL("ALTER TABLE receipt ADD COLUMN acrCategory varchar(255)");
				// acrCurrency
				if (!AbstractDbAdapter.checkColumnExists(db, "receipt", "acrCurrency"))
					db.execSQL("ALTER TABLE receipt ADD COLUMN acrCurrency long");
			}

			// The last block, matching DATABASE_VERSION 26; the next schema change needs a "< 27"
			// block and a version bump.
			if (oldVersion < 26) {
				
				// add co2datasetname/year to claimitem
				
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "co2DatasetName"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN co2DatasetName varchar(20)");
				
				if (!AbstractDbAdapter.checkColumnExists(db, "claimitem", "co2DatasetYear"))
					db.execSQL("ALTER TABLE claimitem ADD COLUMN co2DatasetYear long");

			}
		}
	}

	/**
	 * getWritableDatabase triggers onCreate or onUpgrade on first access and throws if the file
	 * cannot be opened. Returning this lets callers chain open() with a table call.
	 */
	public AbstractDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened. mDb keeps its reference, and isDbOpen then
	 * reports false through isOpen().
	 */
	public void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}
	
	public boolean isDbOpen()
	{
		// True only after open() has succeeded and before close(), because both conditions must
		// hold.
		return ((mDb != null) && (mDb.isOpen()));
	}

	/**
	 * Static, so every adapter instance shares it. onUpgrade sets it before any adapter reads it,
	 * and it stays true until setRequireReceiptClearDown(false) is called.
	 */
	protected static boolean requireReceiptClearDown;
	public boolean getRequireReceiptClearDown() { return requireReceiptClearDown; }
	public void setRequireReceiptClearDown(final boolean value) { requireReceiptClearDown = value; }

	/**
	 * Returns true only when the query succeeds and the named column is present. Any exception,
	 * such as a missing table, is logged and gives false, so the caller then tries the ALTER.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		
		boolean colExists = false;
	    Cursor cursor = null;
	    
	    try {
	      // LIMIT 0 returns no rows, but the cursor still carries the table's column names, which
	      // is all that getColumnIndex needs.
	      cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

	      // look up field position by name
	      if (cursor != null && cursor.getColumnIndex(columnName) != -1)
	    	  colExists = true;
	    } catch (Exception ex) {
	      Log.e(TAG, "checkColumnExists for "+tableName+ex.getMessage());
	    } finally {
	      // Runs on both success and failure, so the cursor is released even when the query
	      // throws.
	      if (cursor != null && !cursor.isClosed()) {
	        cursor.close();
	      }
	    }
	    return colExists;
	}

	/**
	 * A null where-clause deletes every row of DATABASE_TABLE. mDb is null until open() runs, so
	 * calling this first throws NullPointerException.
	 */
	public void deleteAll() {

		Log.d("DB ADAPTER", "Deleting all records from " + DATABASE_TABLE);
	
		mDb.delete(DATABASE_TABLE, null, null);
	}	
}
