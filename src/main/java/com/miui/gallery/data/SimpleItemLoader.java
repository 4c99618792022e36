/*
 * Forwards listener registration, load start and change notification to the loader from
 * getMergeItemLoader, which is MergeItemLoader.getInstance() unless a subclass overrides it.
 */
package com.miui.gallery.data;

abstract class SimpleItemLoader implements ItemLoaderInterface {

    protected MergeItemLoader getMergeItemLoader() {
        return MergeItemLoader.getInstance();
    }

    @Override
    public void addContentLoadListener(ContentListener listener) {
        getMergeItemLoader().addContentLoadListener(listener);
    }

    @Override
    public void removeContentLoadListener(ContentListener listener) {
        getMergeItemLoader().removeContentLoadListener(listener);
    }

    @Override
    public  long startLoad() {
        return getMergeItemLoader().startLoad();
    }

    @Override
    public void notifyContentChanged() {
        getMergeItemLoader().notifyContentChanged();
    }
}
