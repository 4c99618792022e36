package com.miui.gallery.util.creation;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.util.StaticContext;
import com.miui.mediaeditor.api.MediaEditorApiHelper;

public class CreationHolders$CreationHolder extends RecyclerView.ViewHolder {
    public ImageView mIcon;
    public TextView mTitle;

    public CreationHolders$CreationHolder(View view) {
        super(view);
        this.mIcon = (ImageView) view.findViewById(R.id.icon);
        this.mTitle = (TextView) view.findViewById(R.id.creation_text);
    }

    /**
     * informationString takes precedence over titleResourceId.
     */
    public void bindView(CreationModel creationModel) {
        if (!TextUtils.isEmpty(creationModel.informationString)) {
            this.mTitle.setText(creationModel.informationString);
        } else {
            this.mTitle.setText(creationModel.titleResourceId);
        }
        // An iconRes of -1 means the icon is loaded from iconUri through MediaEditorApiHelper
        // instead of from a drawable resource.
        if (creationModel.iconRes == -1) {
            this.mIcon.setImageBitmap(MediaEditorApiHelper.getFunctionIcon(StaticContext.sGetAndroidContext(), creationModel.iconUri));
            return;
        }
        this.mIcon.setImageDrawable(this.itemView.getResources().getDrawable(creationModel.iconRes));
    }
}
