/*
 * Abstract ContentProvider base that runs HTTP GET or POST requests on background threads, keyed
 * by a collection name, with at most one request per collection in flight. requestThread checks
 * mRequestsInProgress under its lock. Only when no task exists does it build a UriRequestTask with
 * a handler from the subclass and start it on a new Thread. requestComplete removes the entry so
 * the next request for that collection can start. Subclasses supply the database, a three-argument
 * insert and the handlers, and the file helpers pass through to the FileHandlerFactory.
 */
package com.talretor.onyx.licensing.framework.rest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public abstract class RESTfulContentProvider extends ContentProvider
{
    private static final String TAG = "RESTfulContentProvider";

    /**
     * Names of collections requested at least once; nothing in this class removes them.
     */
    private List<String> inProgressList = new ArrayList<String>();
    /**
     * Holds one task per collection; while a key is present, new requests for that collection are
     * skipped.
     */
    private Map<String, UriRequestTask> mRequestsInProgress = new HashMap<String, UriRequestTask>();
    protected FileHandlerFactory mFileHandlerFactory = null;

    public RESTfulContentProvider(FileHandlerFactory factory)
    {
        mFileHandlerFactory = factory;
    }

    private UriRequestTask getRequestTask(String collection)
    {
        return mRequestsInProgress.get(collection);
    }

    /**
     * Until this runs for a collection, requestThread keeps skipping new requests for it.
     */
    public void requestComplete(String collection)
    {
        synchronized(mRequestsInProgress)
        {
            mRequestsInProgress.remove(collection);
        }
    }

    UriRequestTask newQueryTask(Context context,
            String collection, String query)
    {
        HttpGet request = new HttpGet(query);

        ResponseHandler handler = newResponseHandler(collection);

        UriRequestTask requestTask = new UriRequestTask(collection, this, 
                request, handler, context);

        // Registered before the thread starts, so a request for the same collection made in the
        // meantime is skipped.
        mRequestsInProgress.put(collection, requestTask);
        mRequestsInProgress.put(collection, requestTask);
        return requestTask;
    }

    UriRequestTask newPostTask(Context context,
            String collection, HttpPost request)
    {
        ResponseHandler handler = newResponseHandler(collection);

        UriRequestTask requestTask = new UriRequestTask(collection, this, 
                request, handler, context);

        mRequestsInProgress.put(collection, requestTask);
        mRequestsInProgress.put(collection, requestTask);
        return requestTask;
    }

    public void asyncQueryRequest(Context context,
        String collection, String operationType, String query)
    {
        requestThread(context, collection, operationType, null, query);
    }

    public void asyncPostRequest(Context context,
            String collection, String operationType, HttpPost request)
    {
        requestThread(context, collection, operationType, request, null);
    }

    private void requestThread(Context context, String collection, String optType, HttpPost request, String query)
    {
        synchronized(mRequestsInProgress)
        {
            // Empty names are not recorded in inProgressList, but unlike null they still get a
            // request.
            if (collection!= null && !collection.isEmpty())
            {
                if (!inProgressList.contains(collection))
                {
                    inProgressList.add(collection);
                }
            }

            if (collection != null)
            {
                UriRequestTask  requestTask = getRequestTask(collection);
                if (requestTask ==  null)
                {
                    // optType is compared ignoring case; any value other than get or post leaves
                    // requestTask null, and a Thread with a null target runs nothing.
                    if (optType.equalsIgnoreCase("get"))
                    {
                        requestTask = newQueryTask(context, collection, query);
                    }
                    else if (optType.equalsIgnoreCase("post"))
                    {
                        requestTask = newPostTask(context, collection, request);
                    }

                    // Started while the lock is still held; the request runs on its own thread and
                    // the caller returns at once.
                    new Thread(requestTask).start();
                }
            }
        }

        return;
    }


    public abstract SQLiteDatabase getDatabase();

    /**
     * Takes the database explicitly, unlike the standard two-argument insert.
     */
    public abstract Uri insert(Uri uri, ContentValues values, SQLiteDatabase db);

    protected abstract ResponseHandler newResponseHandler(String collection);
    
    /**
     * Deletes a file from the cachedir with the given filename
     * @param filename Name of the file to delete
     */
    public void deleteFile(String filename)
    {
        mFileHandlerFactory.delete(filename);
    }

    /**
     * Gets the path to file with the given filename in the cache dir
     * @param filename Name of the file
     * @return The path of the file in the cache dir
     */
    public String getCacheName(String filename)
    {
        return mFileHandlerFactory.getFileName(filename);
    }

    /**
     * URL-encodes the given string using UTF-8
     * @param str The string to encode
     * @return The encoded string, or null if UTF-8 is not supported
     */
    public static String encode(String str)
    {
        try
        {
            // Uses form encoding, so a space becomes '+' rather than %20.
            return URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.d(TAG, "could not decode UTF-8, this should not happen");
            return null;
        }
    }
}
