/*
 * Shared verify and prepare for tasks on gallery media: ids below 1 are rejected, then the media's
 * params are loaded, and the original's params are loaded too when the original differs.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;

/**
 * 作用: 处理相册存放的真实文件
 */
public abstract class CloudRemarkFileTask extends BaseRemarkFileTask {

    public CloudRemarkFileTask(IRemarkInfo remarkInfo) {
        super(remarkInfo);
    }

    @Override
    public void verify() throws IllegalArgumentException {
        if (mCloudId < 1 || mParentCloudId < 1) {
            throw new IllegalArgumentException(String.format("illegal cloudId[%s] or parentCloudId[%s]", mCloudId, mParentCloudId));
        }
    }

    @Override
    public void prepare() throws IllegalArgumentException {
        mCloudParam = initRemarkTaskParam(mCloudId);
        // Equal ids reuse one param object and skip a second query.
        if (mParentCloudId == mCloudId) {
            mParentCloudParam = mCloudParam;
        } else {
            mParentCloudParam = initRemarkTaskParam(mParentCloudId);
        }
    }
}
