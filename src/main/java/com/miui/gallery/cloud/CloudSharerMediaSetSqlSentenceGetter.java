/*
 * Configures a SqlSentenceGetter for sharer media sets, setting its inherited where clauses and
 * projection from CloudSharerMediaSet and CloudMediaItem.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.data.SqlSentenceGetter;

class CloudSharerMediaSetSqlSentenceGetter extends SqlSentenceGetter {
    public CloudSharerMediaSetSqlSentenceGetter() {
        mWhereClauseAll = CloudSharerMediaSet.sGetWhereClauseAll();
        mWhereClauseToShow = CloudSharerMediaSet.sGetWhereClauseToShow();
        mProjection = CloudMediaItem.PROJECTION;
    }
}
