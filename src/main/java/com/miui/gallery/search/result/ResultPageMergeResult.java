/*
 * Carries one merged result page together with its paging state: an index hash, a title,
 * completion and invalid flags, and a map of parameters for loading the next page. It is built
 * from a QueryInfo alone; the base class receives null as its second argument.
 */
package com.miui.gallery.search.result;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.Suggestion;
import com.miui.gallery.search.core.impl.BaseSuggestionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果页融合一页展示的数据
 */
public class ResultPageMergeResult<S extends Suggestion> extends BaseSuggestionResult<S> {
    private String mIndexHash;
    private String mTitle;
    /**
     * Created empty and never replaced. getNextLoadParams returns this same map, so callers fill
     * it in place.
     */
    private Map<String, String> mNextLoadParams = new HashMap<>();
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean mLoadCompleted = false;
    private boolean mInvalid = false;

    public ResultPageMergeResult(QueryInfo info) {
        super(info, null);
    }

    public boolean isInvalid() {
        return mInvalid;
    }

    public void setInvalid(boolean mInvalid) {
        this.mInvalid = mInvalid;
    }

    public String getIndexHash() {
        return mIndexHash;
    }

    public void setIndexHash(String indexHash) {
        this.mIndexHash = indexHash;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean loadCompleted() {
        return mLoadCompleted;
    }

    public void setLoadCompleted(boolean loadCompleted) {
        this.mLoadCompleted = loadCompleted;
    }

    public Map<String, String> getNextLoadParams() {
        return mNextLoadParams;
    }
}
