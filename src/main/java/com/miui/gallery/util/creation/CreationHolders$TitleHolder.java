package com.miui.gallery.util.creation;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;

public class CreationHolders$TitleHolder extends RecyclerView.ViewHolder {
    public final TextView mTitle;

    public CreationHolders$TitleHolder(View view) {
        super(view);
        this.mTitle = (TextView) view.findViewById(R.id.creation_title);
    }

    /**
     * A null title clears the text, so a recycled holder never keeps the previous title.
     */
    public void bindView(String str) {
        if (str != null) {
            this.mTitle.setText(str);
        } else {
            this.mTitle.setText("");
        }
    }
}
