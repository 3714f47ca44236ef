/*
 * Collects a download body in memory: onProgress creates the buffer, write appends to it, and
 * isReady copies it into result, which getResult and getBytesOrNull return and decompress gunzips.
 * onFailed closes and drops the buffer, so later writes are discarded until onProgress starts a
 * new one. open and close accept every call.
 */
package me.ixvelin.single.ui.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ByteCollector implements DownloadSink
{
    public ByteArrayOutputStream buffer;
    public byte[] result;

    @Override
    public void onFailed(int code)
    {
        if (buffer != null)
        {
            try
            {
                buffer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            buffer = null;
        }
    }

    @Override
    public boolean onProgress(long bytesWritten, long totalSize)
    {
        // A call at the start of a body (nothing written yet) starts a fresh buffer; later calls
        // keep the bytes collected so far. write stores bytes only once a buffer exists.
        if (buffer == null || bytesWritten == 0)
            buffer = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean open(String url)
    {
        return true;
    }

    @Override
    public boolean write(byte buf[], int written, int size)
    {
        // Bytes that arrive before any onProgress, or after onFailed, are dropped silently, yet
        // the call still reports true.
        if (buffer != null)
        {
            buffer.write(buf, written, size);
        }
        return true;
    }

    public byte[] getResult()
    {
        return result;
    }

    @Override
    public boolean isReady()
    {
        // result changes only while a buffer exists, so after a failure any earlier result stays
        // in place.
        if (buffer != null)
            result = buffer.toByteArray();
        return true;
    }

    @Override
    public boolean close()
    {
        return true;
    }

    public byte[] getBytesOrNull()
    {
        return result;
    }

    /**
     * Inflates result in 1 KB chunks. It returns null if isReady never produced a result, and data
     * that is not gzip makes GZIPInputStream throw IOException.
     */
    public byte[] decompress() throws IllegalStateException, IOException
    {
        if (result == null)
        {
            return null;
        }
        GZIPInputStream zpIS = new GZIPInputStream(new ByteArrayInputStream(result));
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        try
        {
            byte[] buff = new byte[1024];
            int count = 0;
            while ((count = zpIS.read(buff)) != -1)
            {
                byteArrayOS.write(buff, 0, count);
            }
        }
        finally
        {
            // Both streams are closed even when reading throws.
            byteArrayOS.close();
            zpIS.close();
        }
        return byteArrayOS.toByteArray();
    }
}
