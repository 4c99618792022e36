package cn.sybedor.android.kss.transferclient.context;

import cn.sybedor.android.kss.transferclient.controller.UploadController;

/**
 * One upload attempt and the app's controller that answers for it.
 */
public class UploadFileTransferContext extends FileTransferContext {
    public final UploadController controller;

    public UploadFileTransferContext(int retryCountDown, UploadController controller) {
        super(retryCountDown);
        this.controller = controller;
    }
}
