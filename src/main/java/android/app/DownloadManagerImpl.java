package android.app;

/**
 * Impl of the host stub android.app.DownloadManagerStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class DownloadManagerImpl implements android.app.DownloadManagerStub {
    public static class RequestStub implements android.app.DownloadManagerStub.RequestStub {
    }
    public static class QueryStub implements android.app.DownloadManagerStub.QueryStub {
    }
}
