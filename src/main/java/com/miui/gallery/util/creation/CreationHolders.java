/*
 * Binds the rows of the creation list: a title row shows its heading, and an entry row shows a
 * label and an icon from a CreationModel, the icon coming from the app's drawables or from the
 * media editor.
 */
package com.miui.gallery.util.creation;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.util.StaticContext;
import com.miui.mediaeditor.api.MediaEditorApiHelper;

/**
 * The creation list's holders, joined here from the decompiler's split files
 * CreationHolders$TitleHolder.java and CreationHolders$CreationHolder.java.
 */
public class CreationHolders {

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public final TextView mTitle;

        public TitleHolder(View view) {
            super(view);
            this.mTitle = (TextView) view.findViewById(R.id.creation_title);
        }

        public void bindView(String title) {
            // A null title sets empty text, so a recycled holder never keeps the heading it showed
            // before.
            if (title != null) {
                this.mTitle.setText(title);
            } else {
                this.mTitle.setText("");
            }
        }
    }

    public static class CreationHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView mTitle;

        public CreationHolder(View view) {
            super(view);
            this.mIcon = (ImageView) view.findViewById(R.id.icon);
            this.mTitle = (TextView) view.findViewById(R.id.creation_text);
        }

        public void bindView(CreationModel creationModel) {
            // Text given at run time wins; an empty or null informationString falls back to the
            // label's string resource.
            if (!TextUtils.isEmpty(creationModel.informationString)) {
                this.mTitle.setText(creationModel.informationString);
            } else {
                this.mTitle.setText(creationModel.titleResourceId);
            }
            // An iconRes of -1 marks an icon with no drawable here: the media editor draws it from
            // iconUri, and the return keeps the drawable line from replacing it.
            if (creationModel.iconRes == -1) {
                this.mIcon.setImageBitmap(MediaEditorApiHelper.getFunctionIcon(StaticContext.sGetAndroidContext(), creationModel.iconUri));
                return;
            }
            this.mIcon.setImageDrawable(this.itemView.getResources().getDrawable(creationModel.iconRes));
        }
    }
}
