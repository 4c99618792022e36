/*
 * Copy task that keeps the move task's behaviour and overrides only getTag to report its own tag.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;

/**
 * 作用：完成复制动作
 */
public class CopyRemarkFileTask extends MoveRemarkFileTask {

    public CopyRemarkFileTask(IRemarkInfo remarkInfo) {
        super(remarkInfo);
    }

    @Override
    public String getTag() {
        return "CopyRemarkFileTask";
    }
}
