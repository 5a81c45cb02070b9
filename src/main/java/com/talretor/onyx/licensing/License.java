package com.talretor.onyx.licensing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talretor.onyx.licensing.provider.LicenseAPI;
import com.talretor.onyx.licensing.provider.LicenseContentProvider;

/**
 * License class abstracts away details regarding the Onyx Licensing library,
 * and provides Android clients a readable interface to the licensing library
 */
public class License
{
    
    /**
     * Tag used for every log message from this class.
     */
    public static final String TAG = License.class.getSimpleName();

    /**
     * 86,400 seconds. It is added to a seconds timestamp to schedule the next trial check one day
     * ahead.
     */
    private static final long NUM_SECS_PER_DAY = 60 * 60 * 24;
    /**
     * Singleton. The context, provider and database below are static and are set once, by the
     * first getInstance call.
     */
    private static License instance = null;
    private static Context mContext = null;

    /**
     * LicenseStatus enum contains the possible license statuses ready for the
     * client app to receive
     */
    public enum LicenseStatus
    {
        DEFAULT, VALID, INVALID, EXPIRED
    }
    
    private static SQLiteDatabase mDb = null;
    private static LicenseContentProvider 	mLicenseContentProvider;

    private License()
    {

    }

    /**
     * Creates the instance and the provider on the first call only. Later calls ignore their
     * context, so every preference read and write uses the first context passed in.
     */
    public static License getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new License();
            mContext = context;
            mLicenseContentProvider = new LicenseContentProvider(mContext);
            mDb = mLicenseContentProvider.getDatabase();
        }

        return instance;
    }

    /**
     * To be called by the client app prior to calling anything else
     * @param licenseKey The license key
     * @throws LicenseException If the license key is malformed
     */
    public void validate(String licenseKey) throws LicenseException
    {
        //Save the licensing key
        setLicenseKey(licenseKey);

        // The key is saved before renewing because the lookups done during renewal read the key
        // back from preferences, not from this argument.
        renewLicenseStatus(licenseKey);
    }

    /**
     * Internal method used to renew the licensing check
     * @param licenseKey The license key to check
     * @throws LicenseException If the license key is malformed
     */
    private void renewLicenseStatus(String licenseKey) throws LicenseException
    {
        // Seconds since the epoch, cut to int so it can be compared with the int timestamps kept
        // in preferences.
        int currentTimeSecs = (int) (System.currentTimeMillis() / 1000);

        // A malformed key still sends one server request before the exception is thrown.
        if(!isLicenseFormatCorrect(licenseKey))
        {
            updateLicenseStatus();

            throw new LicenseException("This license key is malformed. Did you call validate?");
        }
        else
        {
            // The last digit of the key picks the license type: 0 is trial, 1 is per use, 2 is per
            // device. The format check guarantees a single digit, so valueOf cannot fail here.
            String licenseGroup = licenseKey.substring(licenseKey.length() - 1);

            //Need to check period for validation after 1st app run
            switch(Integer.valueOf(licenseGroup))
            {
                //Trial
                case 0:
                    //Checking every 24 hrs
                    if(currentTimeSecs > getNextUpdateTime())
                    {
                        // Schedules the next check one day out. For example, now = 1,000,000
                        // stores 1,086,400. The stored time defaults to 0, so the first run always
                        // polls.
                        setNextUpdateTime(currentTimeSecs + (int)NUM_SECS_PER_DAY);
                        updateLicenseStatus();
                    }
                    Log.d(TAG, "License type is trial.");
                    break;
                //Per use
                case 1:
                    //Check threshold
                    if(0 == getThreshold() || 0 == (getUsageCount() % getThreshold()))
                    {
                        // Reached when the threshold is 0 or the usage count is a multiple of it.
                        // The zero test comes first so the modulo never divides by zero. With
                        // threshold 10, counts 0, 10 and 20 poll.
                        updateLicenseStatus();
                    }
                    Log.d(TAG, "License type is per-use.");
                    break;
                //Per device
                case 2:
                    //Check threshold
                    if(currentTimeSecs > getNextUpdateTime())
                    {
                        // Here the threshold is a number of seconds. For example, a threshold of
                        // 3600 moves the next check one hour out.
                        setNextUpdateTime(currentTimeSecs + getThreshold());
                        updateLicenseStatus();
                    }
                    Log.d(TAG, "License type is per-device.");
                    break;
                // Type digits 3 to 9 poll on every call.
                default:
                    updateLicenseStatus();
                    break;
            }

            //Set the retry parameters in case of un-validated license
            if (LicenseStatus.DEFAULT == getCachedLicenseStatus() ||
                LicenseStatus.INVALID == getCachedLicenseStatus() ||
                LicenseStatus.EXPIRED == getCachedLicenseStatus())
            {
                // Count 0 records the start time and polls. Count 1 polls only once the delay has
                // passed since that start. Any higher count adds 30 s to the delay and resets the
                // count to 0, and the increment below then leaves it at 1. After the first pass
                // the count alternates between 1 and 2. The start time is therefore not reset, and
                // the delay grows 30, 60, 90. Each getCachedLicenseStatus call in the condition
                // above can itself request an update while the status is DEFAULT.
                switch (getRetryCount())
                {
                    case 0:
                        //Reset retry variables
                        setRetryIntialTime(currentTimeSecs);
                        updateLicenseStatus();
                    break;

                    case 1:
                        if(getRetryInitialTime() + getRetryTimeoutDelay() 
                                < currentTimeSecs)
                        {
                            updateLicenseStatus();
                        }
                    break;

                    default:
                        setRetryTimeoutDelay(getRetryTimeoutDelay() + 30);

                        //Reset retry count
                        setRetryCount(0);
                }

                //Increment the retry count
                setRetryCount((getRetryCount() + 1));
            }
        }
    }

    /**
     * Internal check to make sure the format of the license key is correct
     * @param licenseKey The license key to verify
     * @return True if format correct, false if not
     */
    private boolean isLicenseFormatCorrect(String licenseKey)
    {
        // The whole string must match 4-4-4-1-1 digits joined by hyphens, e.g.
        // "1234-5678-9012-3-0". A null key throws NullPointerException here, not LicenseException.
        return licenseKey.matches("\\d{4}-\\d{4}-\\d{4}-\\d-\\d");
    }


    /**
     * Get the current cached value of the license status of the app
     * @return LicenseStatus Denotes state of  licensing status for easy viewing by client app
     */
    public LicenseStatus getCachedLicenseStatus()
    {
        LicenseStatus result = LicenseStatus.DEFAULT;
        
        if(mLicenseContentProvider != null)
        {	
            //Query for licensing details
            String whereClause = "license_key_name=?";
            Cursor cursor = mLicenseContentProvider.
                    query(LicenseAPI.License.CONTENT_LICENSE_DETAILS_URI, 
                            new String[] {"license_status_name"},
                            whereClause,
                            new String[] {getLicenseKey()},
                            null);
            
            if(cursor.getCount() != 0)
            {
                // The stored int follows the enum order: 0 DEFAULT, 1 VALID, 2 INVALID, 3 EXPIRED.
                // Any other value reads as DEFAULT. Each branch closes the cursor itself because
                // it returns directly.
                if(cursor.moveToFirst())
                {
                    //Translate the DB int value to a License Status
                    switch(cursor.getInt(cursor.getColumnIndex("license_status_name")))
                    {
                        case 0:
                            Log.d(TAG, "License status = " + LicenseStatus.DEFAULT);
                            cursor.close();
                            return LicenseStatus.DEFAULT;
                        
                        case 1:
                            Log.d(TAG, "License status = " + LicenseStatus.VALID);
                            cursor.close();
                            return LicenseStatus.VALID;
                        
                        case 2:
                            Log.d(TAG, "License status = " + LicenseStatus.INVALID);
                            cursor.close();
                            return LicenseStatus.INVALID;

                        case 3:
                            Log.d(TAG, "License status = " + LicenseStatus.EXPIRED);
                            cursor.close();
                            return LicenseStatus.EXPIRED;
                        
                        default:
                            Log.d(TAG, "Default case.");
                            cursor.close();
                            return LicenseStatus.DEFAULT;
                    }
                }
                else
                {
                    Log.i(TAG, "Unable to move to first row of cursor.");
                }
            }
            else
            {
                Log.i(TAG, "No rows returned from query.");
            }
            //Must close the cursor
            cursor.close();
        }
        else
        {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }

        //If on first run, start initial 30sec check time
        long currentTime = (long)(System.currentTimeMillis() / 1000);
        // Reached only when no row was read or the provider is null, since every row that is read
        // returns from the switch above. The first call stamps the time and polls once. Later
        // calls within 30 s store INVALID, and after that each call polls again.
        if(LicenseStatus.DEFAULT == result)
        {
            //Check to see if there is a pending request
            Log.d(TAG, "getInitialLicenseStatusCheck() = " + getInitialLicenseStatusCheck());
            if(!getInitialLicenseStatusCheck())
            {
                // The stamp is written only while it is still 0, so the window counts from the
                // very first check. For example, stamped at 1000, calls up to 1030 store INVALID
                // and calls from 1031 poll.
                if(0 == getInitialLicenseCheckTime())
                {
                    //Set the timestamp
                    setIntialLicenseCheckTime(currentTime);
                }

                //Set this to true so hopefully it only tries once
                setInitialLicenseStatusCheck(true);

                //Poll the server because we want to check imediately
                updateLicenseStatus();
            }
            else if(currentTime - getInitialLicenseCheckTime() > 30)
            {
                //More than 30 seconds since the initial check, poll the server again
                updateLicenseStatus();
            }
            else
            {
                //Check is still within first 30 seconds.  Store INVALID
                SQLiteDatabase db = mLicenseContentProvider.getDatabase();
                ContentValues values = new ContentValues();
                values.put("license_key_name", getLicenseKey());
                values.put("license_status_name", LicenseStatus.INVALID.ordinal());
                mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, values, db);
            }
        }
        return result;
    }

    /**
     * Updates the license status from the license server
     */
    public void updateLicenseStatus()
    {
        // The returned cursor is ignored. Only the side effect of querying this URI is used.
        if(mLicenseContentProvider != null)
        {
            //Request the license status
            mLicenseContentProvider.query(LicenseAPI.License.CONTENT_REQUEST_LICENCE_STATUS_URI, 
                    new String[] {"usage_count_name"}, 
                    null, null, null);
        }
        else
        {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }
    }

    /**
     * Increments the usage count variabled denoting how many times the app has been used
     */
    public void incrementUsageCount() throws LicenseException
    {   	
        // Writes the stored count plus one under the stored key, then renews. Renewal runs even
        // when the provider is null, and it throws LicenseException if no well-formed key is
        // stored.
        if(mLicenseContentProvider != null)
        {
            //Insert usage count
            ContentValues values = new ContentValues();
            values.put("license_key_name", getLicenseKey());
            // This is a read followed by a write. With nothing stored, getUsageCount returns 0, so
            // the first write is 1.
            values.put("usage_count_name", getUsageCount() + 1);
            mLicenseContentProvider.insert(LicenseAPI.License.CONTENT_UPDATE_LICENSE_URI, values, mDb);
        }
        else
        {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }

        //Now renew the licensing check
        renewLicenseStatus(getLicenseKey());
    }

    /**
     * @return int The current usage count
     */
    public int getUsageCount()
    {
        return getIntFromContentProvider("usage_count_name");
    }

    /**
     * @return int The numeric threshold (either time length or number of uses)
     */
    public int getThreshold()
    {
        return  getIntFromContentProvider("usage_threshold_name");
    }
    
    /**
     * Returns an integer value from the ContentProvider
     * @param columnName Column name of the desired value
     * @return Desired value from the cursor
     */
    public int getIntFromContentProvider(String columnName)
    {
        // Returns 0 when the provider is null, no row matches the key, or the row cannot be read.
        // Callers cannot tell any of these from a stored 0. A 0 threshold makes per-use keys poll
        // on every renewal.
        int result = 0;
        
        if(mLicenseContentProvider != null)
        {
            //Query for the column value
            String whereClause = "license_key_name=?";
            Cursor cursor = mLicenseContentProvider.
                    query(LicenseAPI.License.CONTENT_LICENSE_DETAILS_URI, 
                            new String[] {columnName},
                            whereClause,
                            new String[] {getLicenseKey()},
                            null);
            
            if(cursor.getCount() != 0)
            {
                if(cursor.moveToFirst())
                {
                    result = cursor.getInt(cursor.getColumnIndex(columnName));
                }
                else
                {
                    Log.i(TAG, "Unable to move to first row of cursor.");
                }
            }
            else
            {
                Log.i(TAG, "No rows returned from query.");
            }
            //Must close the cursor
            cursor.close();
            
        }
        else
        {
            Log.i(TAG, "LicenseContentProvider is null.  Did you call License.validate() first?");
        }
        
        Log.d(TAG, "getIntFromContentProvider(): result = " + result);
        return result;
    }

    //********************************************************************************************************
    //License shared prefs getters/setters
    //********************************************************************************************************
    //Static strings
    private static final String SHARED_PREFS_LICENSE = "shared_prefs_license";

    private static final String PREF_LICENSE_KEY = "pref_license_key";
    private static final String PREF_LICENSE_INIT = "pref_license_init";
    private static final String PREF_LICENSE_NEXT_UPDATE_TIME = "pref_license_next_update_time";
    private static final String PREF_LICENSE_RETRY_COUNT = "pref_license_retry_count";
    private static final String PREF_LICENSE_RETRY_INITIAL_TIME = "pref_license_retry_initial_time";
    private static final String PREF_LICENSE_RETRY_TIMEOUT_DELAY = "pref_license_retry_timeout_delay";
    //Flag to denote if we've checked once after install
    private static final String PREF_LICENSE_INITIAL_LICENSE_DEFAULT_STATUS = "pref_license_initial_license_default_status";
    //This variable will hold the time at which the timestamp was started
    private static final String PREF_LICENSE_INITIAL_CHECK_TIME = "pref_license_initial_check_time";

    /**
     * Returns the shared prefs holder
     * @param context The context used to open the preferences
     * @return The license shared preferences
     */
    public static SharedPreferences getLicensePrefs(Context context)
    {
        // All license state lives in this one private preferences file. apply() writes to disk in
        // the background but updates the in-memory values at once, so the getters see new values
        // immediately.
        return context.getSharedPreferences(SHARED_PREFS_LICENSE, Context.MODE_PRIVATE);
    }

    /**
     * Setter for user supplied serial key
     * @param key The license key
     */
    private void setLicenseKey(String key)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putString(PREF_LICENSE_KEY, key);
        editor.apply();
    }

    /** 
     * Getter for user supplied serial key
     * @return String The previously stored serial
     */
    public String getLicenseKey()
    {
        return getLicensePrefs(mContext).getString(PREF_LICENSE_KEY, "");
    }

    /**
     * Setter for checker that keeps track of how often we should check validity
     * @param val The next timestamp we should check
     */
    private void setNextUpdateTime(int val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putInt(PREF_LICENSE_NEXT_UPDATE_TIME, val);
        editor.apply();
    }

    /**
     * Getter for next time to check licensing validity
     * @return int The next timestamp we should hit the network to check validity
     */
    public int getNextUpdateTime()
    {
        // Defaults to 0, so the first trial or per-device renewal always polls.
        return getLicensePrefs(mContext).getInt(PREF_LICENSE_NEXT_UPDATE_TIME, 0);
    }

    /**
     * Sets retry count for failed request attempts
     * @param val number of retries to attempt
     */
    public void setRetryCount(int val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putInt(PREF_LICENSE_RETRY_COUNT, val);
        editor.apply();
    }

    /**
     * Getter for retry count of failed attempts
     * @return int Number of failed retries
     */
    public int getRetryCount()
    {
        return getLicensePrefs(mContext).getInt(PREF_LICENSE_RETRY_COUNT, 0);
    }

    /**
     * Initial timer to start delta of retries
     * @param val Timestamp of first retry
     */
    private void setRetryIntialTime(int val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putInt(PREF_LICENSE_RETRY_INITIAL_TIME, val);
        editor.apply();
    }

    /**
     * Getter for initial timer for retries
     * @return int Timestamp representing the initial retry
     */
    public int getRetryInitialTime()
    {
        return getLicensePrefs(mContext).getInt(PREF_LICENSE_RETRY_INITIAL_TIME, 0);
    }

    /**
     * Setter for Timeout delay
     * @param val Number of seconds to delay before retrying
     */
    public void setRetryTimeoutDelay(int val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putInt(PREF_LICENSE_RETRY_TIMEOUT_DELAY, val);
        editor.apply();
    }

    /**
     * Getter for timeout delay
     * @return int Number of seconds to wait before retrying
     */
    public int getRetryTimeoutDelay()
    {
        // The delay is 30 s until the retry logic first raises it.
        return getLicensePrefs(mContext).getInt(PREF_LICENSE_RETRY_TIMEOUT_DELAY, 30);
    }

    /**
     * Setter for first app install flag
     * @param val True if we've already queried the server for initial check and got a result
     */
    public void setInit(boolean val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putBoolean(PREF_LICENSE_INIT, val);
        editor.apply();
    }

    /**
     * Getter for first app install flag
     * @return Boolean True if first app install and haven't queried server yet to obtain initial status
     */
    public boolean getInit()
    {
        return getLicensePrefs(mContext).getBoolean(PREF_LICENSE_INIT, false);
    }

    /**
     * Setter to denote if there is curently a pending initial license status check
     * @param val True if it's already been requested, otherwise false
     */
    public void setInitialLicenseStatusCheck(boolean val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putBoolean(PREF_LICENSE_INITIAL_LICENSE_DEFAULT_STATUS, val);
        editor.apply();
    }

    /**
     * getter to denote if there is curently a pending initial license status check
     * @return Boolean True if it's already been requested, otherwise false
     */
    public boolean getInitialLicenseStatusCheck()
    {
        return getLicensePrefs(mContext).getBoolean(PREF_LICENSE_INITIAL_LICENSE_DEFAULT_STATUS, false);
    }

    /**
     * Setter to denote when the initial app check vs the server has occurred
     * @param val The timestamp when the check occurred
     */
    public void setIntialLicenseCheckTime(long val)
    {
        SharedPreferences.Editor editor = getLicensePrefs(mContext).edit();
        editor.putLong(PREF_LICENSE_INITIAL_CHECK_TIME, val);
        editor.apply();
    }

    /**
     * Getter for the time of the initial app check vs the server
     * @return long The timestamp when the check occurred, or 0 if none
     */
    public long getInitialLicenseCheckTime()
    {
        // 0 means no check time has been stamped yet; getCachedLicenseStatus relies on this.
        return getLicensePrefs(mContext).getLong(PREF_LICENSE_INITIAL_CHECK_TIME, 0);
    }
}
