/*
 * Sets the inherited where clauses for all and for shown cloud media sets from CloudMediaSet, with
 * CloudMediaItem's projection.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.data.SqlSentenceGetter;

class CloudMediaSetSqlSentenceGetter extends SqlSentenceGetter {
    public CloudMediaSetSqlSentenceGetter() {
        this.mWhereClauseAll = CloudMediaSet.sGetWhereClauseAll();
        this.mWhereClauseToShow = CloudMediaSet.sGetWhereClauseToShow();
        this.mProjection = CloudMediaItem.PROJECTION;
    }
}
