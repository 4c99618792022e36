package cn.sybedor.android.kss;

/**
 * What the request step of a download hands back (IKssRequestor.requestDownload). Nothing in the
 * project reads its members, so none are written.
 */
public interface IKssDownloadRequestResult {
}
