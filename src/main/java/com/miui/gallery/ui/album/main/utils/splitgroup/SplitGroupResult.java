/*
 * Holds items grouped under string keys, plus an optional list of items kept out of the groups.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import java.util.List;
import java.util.Map;

public class SplitGroupResult<T> {
    public Map<String, List<T>> mGroups;
    public List<T> mIllegalDatas;

    /**
     * This constructor leaves mIllegalDatas null, so callers of getIllegalDatas must handle null.
     */
    public SplitGroupResult(Map<String, List<T>> groups) {
        this.mGroups = groups;
    }

    public SplitGroupResult(Map<String, List<T>> groups, List<T> illegalDatas) {
        this.mGroups = groups;
        this.mIllegalDatas = illegalDatas;
    }

    public Map<String, List<T>> getGroups() {
        return mGroups;
    }

    public List<T> getIllegalDatas() {
        return mIllegalDatas;
    }
}
