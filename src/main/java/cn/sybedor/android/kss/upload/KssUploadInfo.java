package cn.sybedor.android.kss.upload;

import cn.sybedor.android.kss.IKssUploadRequestResult;

/**
 * The state of one upload: the file as requested, the request step's result and whether the
 * upload is broken (it must be requested anew).
 */
public class KssUploadInfo {
    public final UploadFileInfo mFileInfo;
    public final IKssUploadRequestResult mRequestResult;
    public boolean mBroken;

    public KssUploadInfo(UploadFileInfo fileInfo, IKssUploadRequestResult requestResult) {
        mFileInfo = fileInfo;
        mRequestResult = requestResult;
    }

    public UploadFileInfo getFileInfo() {
        return mFileInfo;
    }

    public IKssUploadRequestResult getRequestResult() {
        return mRequestResult;
    }

    public void markBroken() {
        mBroken = true;
    }

    public boolean isBroken() {
        return mBroken;
    }
}
