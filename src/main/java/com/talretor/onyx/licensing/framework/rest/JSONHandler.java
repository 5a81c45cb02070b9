/*
 * Base ResponseHandler that reads a response body into mJSONResponse as text and then hands
 * control to subclasses through deleteOld. handleResponse parses only when the response has an
 * entity, but deleteOld runs either way. A subclass may therefore see mJSONResponse still null, or
 * still holding an earlier response.
 */
package com.talretor.onyx.licensing.framework.rest;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public abstract class JSONHandler implements ResponseHandler
{
    protected String mJSONResponse = null;
    
    protected RESTfulContentProvider mLicenseContentProvider = null;

    /**
     * The collection argument is accepted but not stored.
     */
    public JSONHandler(RESTfulContentProvider provider, String collection)
    {
        mLicenseContentProvider = provider;
    }

    public void handleResponse(HttpResponse resp, Uri uri) throws IOException
    {
        if(resp.getEntity() != null)
        {
            parseJSONEntity(resp.getEntity());
        }

        deleteOld();
    }


    /**
     * Reads the JSON string from the entity and stores it for the inheriting class
     * @param entity The HTTP response entity
     */
    private void parseJSONEntity(HttpEntity entity)
    {
        //Holds the json, if any
        InputStream is = null;
        try
        {
            is = entity.getContent();
        }
        catch (IllegalStateException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        BufferedReader reader = null;
        try
        {
            // Decodes the body as UTF-8 through an 8-character buffer.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        //Get the JSON string
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line endings, so a newline is appended after each line and
                // non-empty text always ends with one.
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        //Store the JSON response temporarily
        mJSONResponse = sb.toString();
    }

    /**
     * Runs after every handled response, after parsing when there is a body.
     */
    public abstract void deleteOld();
}
