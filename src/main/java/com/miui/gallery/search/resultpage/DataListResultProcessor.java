/*
 * Picks the first DataListSourceResult from the source results as the merged result, ignoring all
 * other results; an empty list or one without a match yields null.
 */
package com.miui.gallery.search.resultpage;

import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.resultprocessor.ResultProcessor;

import java.util.List;

public class DataListResultProcessor extends ResultProcessor<DataListSourceResult> {

    @Override
    public DataListSourceResult getMergedResult(List<SourceResult> sourceResults) {
        DataListSourceResult dataListSourceResult = null;
        for (SourceResult sourceResult : sourceResults) {
            if (sourceResult instanceof DataListSourceResult) {
                dataListSourceResult = (DataListSourceResult) sourceResult;
                // Stopping here means a later DataListSourceResult never replaces the first one.
                break;
            }
        }
        return dataListSourceResult;
    }
}
