/*
 * Owns a cache directory whose entries are named by id. Every path is built as directory + '/' +
 * id, the same rule FileHandler uses, so files written by handlers from newFileHandler are the
 * ones getFile and delete find.
 */
package com.talretor.onyx.licensing.framework.rest;

import java.io.File;

public class FileHandlerFactory 
{
    private String mCacheDir = null;

    public FileHandlerFactory(String cacheDir)
    {
        mCacheDir = cacheDir;

        init();
    }
    
    private void init()
    {
        //Create the cache dir if it does not exist.
        File cacheDir = new File(mCacheDir);
        if (!cacheDir.exists())
        {
            // mkdir creates only the last path segment, so the parent directory must already
            // exist.
            cacheDir.mkdir();
        }
    }

    public FileHandler newFileHandler(String id)
    {
        return new FileHandler(mCacheDir, id);
    }

    public File getFile(String id)
    {
        String filename = getFileName(id);
        File file = new File(filename);
        if (!file.exists())
        {
            // A missing entry gives null, not a File, so callers must check before use.
            return null;
        }

        return file;
    }

    public void delete(String id)
    {
        String filename = mCacheDir + '/' + id;
        File file = new File(filename);
        if (file.exists())
        {
            file.delete();
        }
    }

    public String getFileName(String fileName)
    {
        return mCacheDir + '/' + fileName;
    }
}
