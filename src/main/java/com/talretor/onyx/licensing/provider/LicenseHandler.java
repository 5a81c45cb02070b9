/*
 * Turns a license server response into a stored license row. handleResponse lets the JSON
 * superclass read the HTTP response, then updateRestfulProvider parses the body, marks the license
 * initialised on a "200" request status, and upserts the key, status ordinal and cycle interval
 * through the provider's insert. If parsing any field fails, the values read so far are kept and
 * the rest stay at their defaults before writing; an unparsable body writes nothing.
 */
package com.talretor.onyx.licensing.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talretor.onyx.licensing.License;
import com.talretor.onyx.licensing.framework.rest.JSONHandler;
import com.talretor.onyx.licensing.framework.rest.RESTfulContentProvider;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseHandler extends JSONHandler
{
	private final static String TAG = LicenseHandler.class.getSimpleName();
	
	/**
	 * JSON keys expected in the response: a top-level request status and data object, with the
	 * license status and a cycle object holding the interval inside data.
	 */
	private final static String REQUEST_STATUS = "request_status";
	private final static String DATA = "data";
	private final static String LICENSE_STATUS = "license_status";
	private final static String INTERVAL = "interval";
	private final static String CYCLE = "cycle";
	private final static String TYPE = "type";

	public LicenseHandler(RESTfulContentProvider provider, String filename)
	{
		super(provider, filename);
	}

	@Override
	public void deleteOld()
	{
		
	}
	
	@Override
	public void handleResponse(HttpResponse httpResp, Uri uri)
	{
		Log.d( TAG, "LicenseHandler.handleResponse()" );
		try
		{
			super.handleResponse(httpResp, uri);
			// Runs only when the superclass call did not throw an IOException, and it reads the
			// body that call left in mJSONResponse.
			updateRestfulProvider();	
				
		}
		catch (IOException e)
		{
			Log.e(TAG, "I/O Exception parsing http response.");
			e.printStackTrace();
		}
	}
	
	private void updateRestfulProvider() 
	{
		Context context = mLicenseContentProvider.getContext();
		String request_status = null;
        String license_status = null;
        int interval = 0;
        License license;
        SQLiteDatabase database;
        ContentValues values = new ContentValues();
        
		if ( mJSONResponse != null ){
		
			try {
				final JSONObject jsonObject = new JSONObject(mJSONResponse); 
				try {
					
					request_status = jsonObject.getString(REQUEST_STATUS);
					
					// A substring check, so any status text containing "200" counts. On success
					// the license is marked initialised and the stored usage count is reset to 0;
					// otherwise no count is put, and updating an existing row leaves its count
					// unchanged.
					if(request_status.contains("200")){
						
						License.getInstance(context).setInit(true);
						
			        	//update use count
			        	values.put(LicenseAPI.License.USAGE_COUNT_NAME, 0);
					}
					
					JSONObject j = jsonObject.getJSONObject(DATA);
					license_status = j.getString(LICENSE_STATUS);
					
					interval = j.getJSONObject(CYCLE).getInt(INTERVAL);
					
				} catch (JSONException e) {
					Log.e(TAG, "JSON Exception parsing JSON Object.");
					e.printStackTrace();
					// On a parse error inside data, the threshold is written as 0; if
					// license_status was never read, it stays null and is stored as INVALID.
					interval = 0;
				}
				
				 //database
		        database = mLicenseContentProvider.getDatabase();
		               
		        license = License.getInstance(context);
		    	values.put(LicenseAPI.License.LICENSE_KEY_NAME, license.getLicenseKey());
		    	values.put(LicenseAPI.License.LICENSE_STATUS_NAME, licenseStatusToInt(license_status));
		    	values.put(LicenseAPI.License.USAGE_THRESHOLD_NAME, interval);

		        // Reuses the provider's upsert, so a row with this license key is updated, and a
		        // row is inserted only when none exists.
		        mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, values, database);
		        
		        values.clear();
				
			} catch (JSONException e) {
				Log.e(TAG, "JSON Exception parsing JSON Object.");
				e.printStackTrace();
			}
		}
	}

	private int licenseStatusToInt(String license_status) 
	{
		// Matches the text case-insensitively against the enum names, e.g. "valid" gives
		// VALID.ordinal(); null or an unknown name gives the INVALID ordinal. Only ordinals are
		// stored, so reordering the enum changes what existing rows mean.
		int retVal = License.LicenseStatus.INVALID.ordinal();

		if(license_status != null)
	        if(License.LicenseStatus.DEFAULT.toString().equalsIgnoreCase( license_status ) )
	              retVal = License.LicenseStatus.DEFAULT.ordinal();
	        else if( License.LicenseStatus.VALID.toString().equalsIgnoreCase( license_status ) )
	              retVal = License.LicenseStatus.VALID.ordinal();
	        else if( License.LicenseStatus.INVALID.toString().equalsIgnoreCase( license_status ) )
	              retVal = License.LicenseStatus.INVALID.ordinal();
	        else if(License.LicenseStatus.EXPIRED.toString().equalsIgnoreCase( license_status ) )
	        	  retVal = License.LicenseStatus.EXPIRED.ordinal();
		
		return retVal;
	}

}
