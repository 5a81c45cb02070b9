/*
 * Builds an HTTP POST for the license server that carries the key, device id and usage count as
 * form fields, with a Basic Authorization header. build returns null unless the host and all three
 * values are non-null. Otherwise it creates a fresh parameter list, fills it through
 * addPostParameters and sets a URL-encoded form entity.
 */
package com.talretor.onyx.licensing.framework.rest;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostBuilder
{
    private static final String LOG_CLASS = 
            HttpPostBuilder.class.getSimpleName();

    private static String 		LICENSE_KEY_PARAM = "key";
    private static String 		UDID_PARAM = "udid";
    private static String 		USAGE_COUNT_PARAM = "use_count";

    private String mHost = null;
    private String mKey = null;
    private String mUdid = null;
    private String mUsageCount = null;
    private ArrayList<NameValuePair> postParameters;

    public HttpPostBuilder(String host, String key, String udid, String count)
    {
        mHost = host;
        mKey = key;
        mUdid = udid;
        mUsageCount = count;
    }

    /**
     * Relies on build having created postParameters first; called before any build, the list is
     * still null.
     */
    public void addPostParameters()
    {
        //Set the licensing parameters
        postParameters.add(new BasicNameValuePair(LICENSE_KEY_PARAM, mKey));
        postParameters.add(new BasicNameValuePair(UDID_PARAM, mUdid));
        postParameters.add(new BasicNameValuePair(USAGE_COUNT_PARAM, mUsageCount));
    }

    public HttpPost build()
    {
        //Build the post
        HttpPost post = null;

        if(mHost != null && mKey != null && mUdid != null && mUsageCount != null)
        {
            post = new HttpPost(mHost);

            //Add username/password auth
            String auth = "USERNAME:PASSWORD";
            // The credentials are Base64-encoded with the URL-safe alphabet and no line wrapping,
            // then prefixed with "Basic ".
            post.setHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));

            //Add the post params
            postParameters = new ArrayList<NameValuePair>();
            addPostParameters();

            try
            {
                // If encoding fails, the post is still returned, only without a body.
                post.setEntity(new UrlEncodedFormEntity(postParameters));
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(LOG_CLASS, "UnsupportedEncodingException creating post parameters");
                e.printStackTrace();
            }
        }

        return post;
    }
}
