/*
 * Keeps serialized objects as files in a private app directory and reads them back. Callers name
 * an entry, and that name is cleaned of unsafe filename characters and prefixed to form the file
 * path. Saving serializes to bytes and overwrites the file, while loading reads the whole file and
 * decodes it into the requested class. Failures are logged or swallowed and show up as null
 * results rather than exceptions. Deleting files runs on a background task, so it may still be in
 * progress when the call returns.
 */
package cache;

import serialization.BinarySerializer;
import serialization.BinaryDecoder;

import app.util2.AppLog;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCache
{
    public FileCache(Context context)
    {
        this.context = context;
    }

    protected Context context;

    /**
     * Returns null if any step throws; callers must check for null. For example, suffix
     * "Layout_a/b" maps to file "UrCache_Layout_a_b" inside the directory.
     */
    private File cacheFile(String suffix) {
        try {
            File dir = context.getDir("UrCache", Context.MODE_PRIVATE);

            if (dir != null)
                dir.mkdirs();

            return new File(dir, "UrCache_" + toSafeFileName(suffix));
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Yields null on any exception, such as a missing file, so callers can treat "not cached" and
     * "unreadable" the same way.
     */
    private byte[] readBytes(String cacheFileName)
    {
        try {
            FileInputStream stream = new FileInputStream(cacheFile(cacheFileName));
            try {
                return readStream(stream);
            } finally {
                stream.close();
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Replaces each listed character with an underscore so a key cannot form a subdirectory or an
     * invalid name, e.g. "x:y/z" becomes "x_y_z". Different keys can therefore map to the same
     * file.
     */
    private String toSafeFileName(String input)
    {
        char[] chars = "|\\?*<\":>+[]/'".toCharArray();

        for(char c : chars)
            input = input.replace(c, '_');

        return input;
    }

    /**
     * Reads until end of stream in 1024-byte chunks and returns all bytes; an empty stream gives
     * an empty array, not null.
     */
    private byte[] readStream(InputStream ins) throws IOException
    {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

        //Read in the bytes
        int numRead;
        byte[] buffer = new byte[1024];
        while ((numRead = ins.read(buffer)) != -1) {
            bytesOut.write(buffer, 0, numRead);
        }

        byte[] data = bytesOut.toByteArray();
        bytesOut.close();

        return data;
    }

    public void clear()
    {
        deleteFiles(true);
    }

    /**
     * When the flag is false, files whose name contains "QuickActions" survive. Deletion happens
     * asynchronously, so a load made right after this call may still find old files.
     */
    public void deleteFiles(boolean includeQuickActions)
    {
        // Clear cache in another task
        new AsyncTask<Void, Void, Void>() {
            protected Void clearFiles(Void... params) {

                File dir = context.getDir("UrCache", Context.MODE_PRIVATE);

                if(dir != null) {
                    File[] files = dir.listFiles();

                    if(files != null)
                        for(File file : files)
                            if(file != null && (includeQuickActions || !file.getName().contains("QuickActions")))
                                file.delete();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return clearFiles(params);
            }
        }.execute();
    }

    /**
     * Sums file lengths synchronously on the calling thread, so the result can include files that
     * a pending background delete has not removed yet.
     */
    public long getCacheSize()
    {
        long result = 0;

        File dir = context.getDir("UrCache", Context.MODE_PRIVATE);

        if(dir != null)
        {
            File[] files = dir.listFiles();

            if (files != null)
                for (File file : files)
                    if (file != null)
                        result += file.length();
        }

        return result;
    }

    public long getCacheSizeKb()
    {
        // Floors to whole kilobytes, e.g. 2047 bytes gives 1.
        return (long)(getCacheSize() / 1024d);
    }

    /**
     * Returns null both when the file is absent and when decoding fails; only the decode failure
     * and exceptions are logged.
     */
    protected Object loadObject(String filename, Class objectClass)
    {
        try {
            byte[] data = readBytes(filename);

            if (data == null)
                return null;

            //Deserialize the object
            Object result = BinaryDecoder.decode(data, objectClass);

            if (result == null) {
                AppLog.logMessage(context, "Cache", "Could not deserialize object.");
                return null;
            }

            return result;
        } catch (Exception e) {
            AppLog.logException(context, "Cache", e);
        }

        return null;
    }

    protected void deleteObject(String filename)
    {
        File file = cacheFile(filename);

        if (file != null)
            file.delete();
    }

    /**
     * Overwrites any existing file for this name, and errors are logged rather than thrown, so
     * callers cannot tell whether the write succeeded.
     */
    protected void saveObject(String filename, Object object)
    {
        try
        {
            // Serialize the object to bytes
            byte[] data = BinarySerializer.toBytes(object);

            if(data == null) {
                AppLog.logMessage(context, "Cache", "Could not serialize object.");
                return;
            }

            File file = cacheFile(filename);

            if (file == null) {
                AppLog.logMessage(context, "Cache", "Could not get cache file.");
                return;
            }

            // Write the data to the file
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        }
        catch(Exception e) {
            AppLog.logException(context, "Cache", e);
        }
    }
}
