package cn.sybedor.android.kss.transferclient.exception;

/**
 * HTTP request is executed successfully, but the response is bad.
 */
@SuppressWarnings("serial")
public class SFSRequestBadResponseException extends Exception
{
    /**
     * The message becomes cause.toString(), as with Exception(Throwable).
     */
    public SFSRequestBadResponseException(Throwable cause)
    {
        super(cause);
    }
}
