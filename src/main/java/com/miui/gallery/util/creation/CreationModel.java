/*
 * Data for one creation entry. It is either a built-in entry with an id, a title resource and an
 * icon, or a media editor function with information text, an icon resource or Uri, and a
 * FunctionModel.
 */
package com.miui.gallery.util.creation;

import android.net.Uri;

import com.miui.mediaeditor.api.FunctionModel;

public class CreationModel {
    public int creationId;
    public FunctionModel functionModel;
    public int iconRes;
    public Uri iconUri;
    public boolean isFunctionAvailableInMediaEditor;
    public boolean isMediaEditorFunction;
    public String informationString;
    public int titleResourceId;

    /**
     * Leaves isMediaEditorFunction false, so CreationCardAdapter uses creationId as this entry's
     * stable id.
     */
    public CreationModel(int creationId, int titleResourceId, int iconRes) {
        this.isFunctionAvailableInMediaEditor = true;
        this.creationId = creationId;
        this.titleResourceId = titleResourceId;
        this.iconRes = iconRes;
    }

    /**
     * creationId is fixed at -1. Stable ids for these entries come from the function tag when one
     * exists.
     */
    public CreationModel(String informationString, int iconRes, Uri iconUri, FunctionModel functionModel, boolean isMediaEditorFunction) {
        this.creationId = -1;
        this.isFunctionAvailableInMediaEditor = true;
        this.informationString = informationString;
        this.iconRes = iconRes;
        this.iconUri = iconUri;
        this.functionModel = functionModel;
        this.isMediaEditorFunction = isMediaEditorFunction;
    }
}
