/*
 * Writes an HTTP response body to a file named by the handler's id inside a cache directory. The
 * constructor fixes both values; handleResponse copies the entity in 256-byte chunks until read
 * reports end of stream, then closes both streams.
 */
package com.talretor.onyx.licensing.framework.rest;

import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class FileHandler implements ResponseHandler
{
    private String mCacheDir = null;
    private String mId = null;

    public FileHandler(String cacheDir, String id)
    {
        mCacheDir = cacheDir;
        mId = id;
    }

    public String getFileName(String fileName)
    {
        return mCacheDir + '/' + fileName;
    }
    
    public void handleResponse(HttpResponse resp, Uri uri) throws IOException 
    {
        InputStream is = resp.getEntity().getContent();
        FileOutputStream fos = new FileOutputStream(getFileName(mId));
        byte buf[] = new byte[256];

        int size = 0;
        do
        {
            size = is.read(buf);
            // read returns -1 at end of stream; a zero-length read writes nothing and the loop
            // keeps going.
            if (size >= 0)
            {
                fos.write(buf, 0, size);
            }
        } 
        while(size >= 0);

        is.close();
        fos.close();
    }
}
