/*
 * Base for a named loading job: subclasses implement load(), getId returns the id given at
 * construction, and postResult does nothing unless overridden.
 */
package com.miui.gallery.StorageExplorer;

public abstract class AsyncLoadTask {
    private String mId;

    public abstract void load();

    public final String getId() {
        return this.mId;
    }

    protected AsyncLoadTask(String id) {
        this.mId = id;
    }

    public void postResult(AsyncLoadTask task) {
    }
}
