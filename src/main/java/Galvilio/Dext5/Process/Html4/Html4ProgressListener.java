package Galvilio.Dext5.Process.Html4;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;

// Progress of an HTML4 upload (uh4s): bytes read of the whole request, "bytesRead|contentLength" (-1 when unknown)
public class Html4ProgressListener implements ProgressListener, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Volatile because update runs on the thread parsing the request, and the message may be read
     * from another thread.
     */
    private volatile long lBytesRead = 0;
    private volatile long lContentLength = -1;

    /**
     * pItems is not kept.
     */
    public void update(long pBytesRead, long pContentLength, int pItems)
    {
        this.lBytesRead = pBytesRead;
        this.lContentLength = pContentLength;
    }

    /**
     * Before the first update this gives "0|-1".
     */
    public String getMessage()
    {
        return this.lBytesRead + "|" + this.lContentLength;
    }
}
