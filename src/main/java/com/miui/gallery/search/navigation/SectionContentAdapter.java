/*
 * Binds each entry of one SectionContent to a list row through the search context's shared view
 * factory. The adapter moves the content cursor to a position before every factory call, since the
 * factory is given that position together with the same cursor. Rows open the content's intent
 * URI, tagged with the caller's "from" value, through the action click listener.
 */
package com.miui.gallery.search.navigation;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.gallery.search.core.OnActionClickListener;
import com.miui.gallery.search.core.SearchContext;
import com.miui.gallery.search.core.SuggestionViewFactory;
import com.miui.gallery.search.core.display.BaseSuggestionViewHolder;

public class SectionContentAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private SectionContent mContent;
    private String mFrom;
    private OnActionClickListener mActionClickListener;

    public SectionContentAdapter(Context context, SectionContent content, String from) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mContent = content;
        mFrom = from;
    }

    public void setActionClickListener(OnActionClickListener actionClickListener) {
        mActionClickListener = actionClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewFactory factory = SearchContext.getInstance().getSuggestionViewFactory();
        BaseSuggestionViewHolder holder;
        // Positioning first matters because getItem also moves this same cursor.
        mContent.moveToPosition(position);
        // The view type is computed only when a row is inflated; a recycled row reuses the holder
        // stored in its tag below.
        if (convertView == null) {
            String viewType = factory.getViewType(mContent.getQueryInfo(), mContent, position);
            holder = factory.createViewHolder(parent, viewType);
            holder.itemView.setTag(holder);
        } else {
            holder = (BaseSuggestionViewHolder) convertView.getTag();
        }
        // The URI is the same for every row, and the listener field is read at click time, so a
        // listener set after binding still applies; clicks always report position 0.
        if (mContent.getIntentActionURI() != null && holder.getClickView() != null) {
            final Uri uri = Uri.parse(mContent.getIntentActionURI()).buildUpon().appendQueryParameter("from", mFrom).build();
            holder.getClickView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionClickListener != null) {
                        mActionClickListener.onClick(view, 0, uri);
                    }
                }
            });
        }
        factory.bindViewHolder(mContent.getQueryInfo(), mContent, position, holder, mActionClickListener);
        return holder.itemView;
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the positions.
        return i;
    }

    @Override
    public Object getItem(int i) {
        // Moves the shared cursor, so later reads that do not reposition see this entry.
        mContent.moveToPosition(i);
        return mContent.getCurrentSuggestion();
    }

    @Override
    public int getCount() {
        return mContent.getCount();
    }
}
