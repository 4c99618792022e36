/*
 * Converts the parsed server response into a BaseSourceResult that carries the response's list of
 * sections, and leaves the rest of the server-source behavior to ServerSource and its concrete
 * subclasses.
 */
package com.miui.gallery.search.core.impl;

import android.content.Context;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.SourceResult;
import com.miui.gallery.search.server.SectionedResponseData;
import com.miui.gallery.search.server.ServerSearchRequest;
import com.miui.gallery.search.server.ServerSource;

import java.util.List;

public abstract class SectionedServerSource extends ServerSource {

    public SectionedServerSource(Context context) {
        super(context);
    }

    @Override
    protected SourceResult onResponse(QueryInfo query, ServerSearchRequest request, Object responseData) {
        List<SectionedSuggestion> sections = null;
        // Any other response type, including null, yields a result built with a null section list
        // rather than an error.
        if (responseData instanceof SectionedResponseData) {
            sections = ((SectionedResponseData) responseData).getSections();
        }

        return new BaseSourceResult(this, query, sections);
    }
}
