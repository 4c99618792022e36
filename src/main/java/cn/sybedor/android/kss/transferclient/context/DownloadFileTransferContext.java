package cn.sybedor.android.kss.transferclient.context;

import cn.sybedor.android.kss.transferclient.controller.DownloadController;

/**
 * One download attempt and the app's controller that answers for it.
 */
public class DownloadFileTransferContext extends FileTransferContext {
    public final DownloadController controller;

    public DownloadFileTransferContext(int retryCountDown, DownloadController controller) {
        super(retryCountDown);
        this.controller = controller;
    }
}
