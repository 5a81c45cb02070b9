/*
 * Callback contract for consuming an HTTP response fetched for a content Uri; reading may throw
 * IOException.
 */
package com.talretor.onyx.licensing.framework.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface ResponseHandler
{
    public void handleResponse(HttpResponse response, Uri uri)
            throws IOException;
}
