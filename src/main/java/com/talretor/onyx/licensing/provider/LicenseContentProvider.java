/*
 * Serves license rows from a local SQLite table and starts network license checks. A status query
 * reads the stored usage count, builds a GET URL from the license key, device ID, that count and
 * an init flag, and hands it to the inherited async request machinery; the response is parsed by a
 * LicenseHandler created through newResponseHandler, which writes the result back through
 * insert(uri, values, db). That insert tries an update by license key first and adds a row only
 * when nothing matched. The Context constructor and onCreate both call init, which must run before
 * any query or write because it opens the shared database.
 */
package com.talretor.onyx.licensing.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.talretor.onyx.licensing.License;
import com.talretor.onyx.licensing.framework.rest.FileHandlerFactory;
import com.talretor.onyx.licensing.framework.rest.HttpPostBuilder;
import com.talretor.onyx.licensing.framework.rest.RESTfulContentProvider;
import com.talretor.onyx.licensing.framework.rest.ResponseHandler;
import com.talretor.onyx.licensing.util.GenerateUDID;

public class LicenseContentProvider extends RESTfulContentProvider
{
	private Context mContext;
	private License mLicense;

	/**
	 * Each path under the authority maps to one of the int codes below; a URI that matches none
	 * returns NO_MATCH, so every switch on it falls to its default branch.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String LICENSE_TABLE_NAME = "license_table_name";

	private static final int QUERY_LICENSE_DETAILS = 1;
	private static final int LICENSES = 2;
	private static final int LICENSE_ID = 3;
	private static final int QUERY_LICENSE_STATUS = 4;
	private static final int UPDATE_LICENSE_DETAILS = 5;

	private static final String POST_URI = "https://licensing.vendor.example/api/v1/licenses";
	private static final String VALIDATE_URI = "https://licensing.vendor.example/api/v1/validate?";
	public static final String KEY = "key";
	public static final String UDID = "udid";
	public static final String USE_COUNT = "use_count";
	public static final String LICENSE = "license";
	public static final String ONYX_INIT = "onyx_init";

	/**
	 * encodeLicenseQuery reads this array by position, so the order key, udid, use_count,
	 * onyx_init fixes the order of the query parameters.
	 */
	public static final String[] queryParams = new String[] { KEY, UDID, USE_COUNT, ONYX_INIT };

	static
	{
		sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.QUERY_LICENSE_DETAILS, QUERY_LICENSE_DETAILS);
		sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.CONTENT_LICENSE_DIR_TYPE, LICENSES);
		sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.CONTENT_SINGLE_LICENSE_TYPE + "/#", LICENSE_ID);
		sUriMatcher
		        .addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.QUERY_LICENSE_STATUS, QUERY_LICENSE_STATUS);
		sUriMatcher.addURI(LicenseAPI.AUTHORITY, LicenseAPI.License.UPDATE_LICENSE_DETAILS, UPDATE_LICENSE_DETAILS);
	}

	/**
	 * Raising this number makes DatabaseHelper.onUpgrade drop and recreate the table, which
	 * discards every stored license row.
	 */
	static int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "onyx_License.db";
	private static final String FILE_CACHE_DIR = "/Android/data/com.talretor.onyx.licensing.provider.licenseapi/file_cache";

	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase mDb;

	// Fully qualified constructor
	public LicenseContentProvider(Context context)
	{
		super(new FileHandlerFactory(FILE_CACHE_DIR));

		// This constructor sets up the license and database at once; the no-argument one below
		// leaves them null until the platform calls onCreate.
		mContext = context;
		mLicense = License.getInstance(mContext);
		init();
	}

	// Default constructor.
	public LicenseContentProvider()
	{
		super(new FileHandlerFactory(FILE_CACHE_DIR));
	}

	@Override
	public boolean onCreate()
	{
		mContext = getContext();
		mLicense = License.getInstance(mContext);
		init();
		return true;
	}

	private void init()
	{
		mOpenHelper = new DatabaseHelper(mContext, DATABASE_NAME, null);
		mDb = mOpenHelper.getWritableDatabase();
		mDb.execSQL("PRAGMA foreign_keys = ON;");
		// Replaces the factory given to the superclass constructor with a new one for the same
		// cache directory.
		mFileHandlerFactory = new FileHandlerFactory(FILE_CACHE_DIR);
	}

	@Override
	public SQLiteDatabase getDatabase()
	{
		return mDb;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;

		// Only the details and status paths are readable; the list and single-item paths throw
		// here.
		switch (sUriMatcher.match(uri))
		{
		case QUERY_LICENSE_DETAILS:
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(LICENSE_TABLE_NAME);
			c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
			// Tell the cursor what uri to watch, so it knows when its source
			// data changes.
			c.setNotificationUri(mContext.getContentResolver(), uri);
		}
			break;
		case QUERY_LICENSE_STATUS:
		{
			// No cursor is returned for a status request.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(LICENSE_TABLE_NAME);
			Cursor statusCursor = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
			String licenseKey;
			String udid;
			String init;
			String usageCount;

			// Stays 0 when the table is empty; otherwise it is taken from the first row in the
			// caller's sort order.
			int usgCount = 0;
			if (statusCursor.getCount() != 0 && statusCursor.moveToFirst())
				usgCount = statusCursor.getInt(statusCursor.getColumnIndex(LicenseAPI.License.USAGE_COUNT_NAME));
			statusCursor.close();

			// Request LICENSE status. If lic is not initialized send true
			// otherwise false
			licenseKey = mLicense.getLicenseKey();
			udid = GenerateUDID.getID(mContext);
			// Inverted flag: a license that is already initialised sends "false", and one that is
			// not yet initialised sends "true".
			init = mLicense.getInit() ? "false" : "true";
			usageCount = Integer.toString(usgCount);
			sendAsyncQueryRequest(licenseKey, udid, usageCount, init);

			// Tell the cursor what uri to watch, so it knows when its source
			// data changes.
			statusCursor.setNotificationUri(mContext.getContentResolver(), uri);
		}
			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return c;
	}

	public void sendAsyncPostRequest(String licenseKey, String udid, String usageCount)
	{
		// Joins the three values with no separator, e.g. key "K1", device "D9" and count "3" give
		// "K1D93", so identical requests share a name.
		String filename = licenseKey + udid + usageCount;
		asyncPostRequest(mContext, filename, "post",
		        new HttpPostBuilder(POST_URI, licenseKey, udid, usageCount).build());
	}

	public void sendAsyncQueryRequest(String licenseKey, String udid, String usageCount, String init)
	{
		String filename = licenseKey + udid + usageCount;
		asyncQueryRequest(mContext, filename, "get",
		        VALIDATE_URI + encodeLicenseQuery(licenseKey, udid, Integer.valueOf(usageCount), init));
	}

	/**
	 * Only the key passes through encode; the device ID, count and flag are appended as they are.
	 * Key "K1", device "D9", count 3 and init "true" give "key=" + encode("K1") +
	 * "&udid=D9&use_count=3&onyx_init=true", which is appended to VALIDATE_URI.
	 */
	public static String encodeLicenseQuery(String licenseKey, String udid, int usageCount, String init)
	{
		String license = queryParams[0] + "=" + encode(licenseKey) + "&";
		license += (queryParams[1] + "=" + udid + "&");
		license += (queryParams[2] + "=" + usageCount + "&");
		license += (queryParams[3] + "=" + init);
		return license;
	}

	@Override
	protected ResponseHandler newResponseHandler(String filename)
	{
		// Each response gets its own handler bound to this provider and to the request's filename.
		return new LicenseHandler(this, filename);
	}

	/**
	 * The SQLite Helper
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
		{
			super(context, name, factory, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createTable(db);
		}

		private void createTable(SQLiteDatabase db)
		{
			String qs = "CREATE TABLE " + LICENSE_TABLE_NAME + " ("
			        + LicenseAPI.License._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			        + LicenseAPI.License.LICENSE_KEY_NAME + " TEXT,"
			        + LicenseAPI.License.LICENSE_STATUS_NAME + " INTEGER,"
			        + LicenseAPI.License.USAGE_COUNT_NAME + " INTEGER,"
			        + LicenseAPI.License.USAGE_THRESHOLD_NAME + " INTEGER" + ");";
			db.execSQL(qs);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// There is no migration: an upgrade drops the table and rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + LICENSE_TABLE_NAME);
			createTable(db);
		}

	}

	@Override
	public String getType(Uri uri)
	{
		// Only the list and single-item paths have MIME types; the query and update paths throw
		// here.
		switch (sUriMatcher.match(uri))
		{
		case LICENSES:
			return LicenseAPI.License.CONTENT_LICENSE_DIR_TYPE;
		case LICENSE_ID:
			return LicenseAPI.License.CONTENT_SINGLE_LICENSE_TYPE;
		default:
			throw new IllegalArgumentException("Unknown content type: " + uri);
		}
	}

	private void verifyValues(Uri uri, ContentValues initialValues)
	{
		// Defaults are added only for the LICENSES match; for any other URI, including the
		// update-details path used by both insert methods, the values pass through unchanged.
		switch (sUriMatcher.match(uri))
		{
		case LICENSES:
			// set the default values if the default values
			// do not already exist
			if (!initialValues.containsKey(LicenseAPI.License.LICENSE_KEY_NAME))
				initialValues.put(LicenseAPI.License.LICENSE_KEY_NAME, mLicense.getLicenseKey());
			if (!initialValues.containsKey(LicenseAPI.License.USAGE_COUNT_NAME))
				initialValues.put(LicenseAPI.License.USAGE_COUNT_NAME, 0);
			if (!initialValues.containsKey(LicenseAPI.License.USAGE_THRESHOLD_NAME))
				initialValues.put(LicenseAPI.License.USAGE_THRESHOLD_NAME, 0);

			break;
		default:
			// Do nothing
		} // end switch
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db)
	{
		// ensure that the default values exist
		verifyValues(uri, initialValues);
		// Read before the switch so that the lookup below can fall back to the current license key
		// when the values carry none.
		String licenseNumber = (String) initialValues.get(LicenseAPI.License.LICENSE_KEY_NAME);

		switch (sUriMatcher.match(uri))
		{
		case UPDATE_LICENSE_DETAILS:

			long rowId = 0;
			// Check to see if the license key exists

			int count = update(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, initialValues,
			        LicenseAPI.License.LICENSE_KEY_NAME + " = ?",
			        new String[] { (licenseNumber != null ? licenseNumber : mLicense.getLicenseKey()) });

			// On an update, the returned URI carries id 0, not the updated row's id.
			if (count == 0)
				rowId = db.insert(LICENSE_TABLE_NAME, null, initialValues);
			else
				return ContentUris.withAppendedId(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, 0);

			// SQLiteDatabase.insert returns -1 on failure, so any id of 0 or more is the new row.
			if (rowId >= 0)
			{
				return ContentUris.withAppendedId(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, rowId);
			}
			if (-1 == rowId)
			{
				// formulate an error if the record was not able to be inserted
				throw new IllegalStateException("could not insert or update content values: " + initialValues);
			}

			throw new IllegalArgumentException("Unknown URI " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}// end switch
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		int match = sUriMatcher.match(uri);
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (match)
		{
		case LICENSES:
			// An empty or null selection becomes "", which is passed as the where clause for this
			// delete.
			count = db.delete(LICENSE_TABLE_NAME, !TextUtils.isEmpty(selection) ? selection : "",
			        selectionArgs);
			mContext.getContentResolver().notifyChange(uri, null);

			break;
		default:
			throw new IllegalArgumentException("Unknown device element: " + uri);
		}
		return count;
	}

	/**
	 * Inserts license details.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		switch (sUriMatcher.match(uri))
		{
		case UPDATE_LICENSE_DETAILS:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Copying keeps the caller's ContentValues from being changed by the insert path; a null
		// argument becomes an empty set of values.
		ContentValues v = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		return insert(uri, v, getDatabase());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri))
		{

		case UPDATE_LICENSE_DETAILS:
			// Only the columns present in values are written, and rows that would break a
			// constraint are skipped rather than aborting the update.
			count = db.updateWithOnConflict(LICENSE_TABLE_NAME, values, selection, selectionArgs,
			        SQLiteDatabase.CONFLICT_IGNORE);
			break;
		case LICENSE_ID:
			// The second path segment is taken as the row id and combined with any caller
			// selection using AND.
			String noteId = uri.getPathSegments().get(1);
			count = db.updateWithOnConflict(LICENSE_TABLE_NAME, values,
			        LicenseAPI.License._ID + "=" + noteId
			                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs,
			        SQLiteDatabase.CONFLICT_IGNORE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Runs for either matched path, even when no row changed.
		mContext.getContentResolver().notifyChange(uri, null);
		return count;
	}
}
