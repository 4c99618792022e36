/*
 * Pairs a row's type and title with an optional CreationModel. CreationCardAdapter groups cards by
 * type and falls back to the position as id when the model is null.
 */
package com.miui.gallery.util.creation;

public class CreationModelAndTitle {
    public CreationModel mCreationModel;
    public String title;
    public int type;

    public CreationModelAndTitle(int type, String title, CreationModel creationModel) {
        this.type = type;
        this.title = title;
        this.mCreationModel = creationModel;
    }

    public int getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public CreationModel getCreationModel() {
        return this.mCreationModel;
    }
}
