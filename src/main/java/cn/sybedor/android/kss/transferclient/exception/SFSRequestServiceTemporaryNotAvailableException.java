package cn.sybedor.android.kss.transferclient.exception;

/**
 * HTTP request failed because the service is temporary not available.
 * 
 * This exception carries a retry delay hint.
 *
 */
@SuppressWarnings("serial")
public class SFSRequestServiceTemporaryNotAvailableException extends Exception
{
    /**
     * Stays 0 unless the thrower sets it. Units are milliseconds.
     */
    public long retryDelayHintMillis;
}
