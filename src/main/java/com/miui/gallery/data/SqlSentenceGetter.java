/*
 * Holds one projection and two WHERE clauses, one for shown items and one for all items, which
 * subclasses set and the getters return unchanged.
 */
package com.miui.gallery.data;

public abstract class SqlSentenceGetter {
    protected String[] mProjection;
    protected String mWhereClauseToShow;
    protected String mWhereClauseAll;

    public String[] getProjection() {
        return this.mProjection;
    }

    public String getWhereClauseToShow() {
        return this.mWhereClauseToShow;
    }

    public String getWhereClauseAll() {
        return this.mWhereClauseAll;
    }
}
