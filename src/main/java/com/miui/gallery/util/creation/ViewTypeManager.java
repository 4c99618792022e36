package com.miui.gallery.util.creation;

/**
 * The view type of a creation row: the title rows (type 1 above the single-photo creations, 3
 * above the multi-photo ones) get the title holder, every other row a creation holder.
 */
public class ViewTypeManager {
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_CREATION = 1;

    public int determineViewType(CreationModelAndTitle creationModelAndTitle) {
        int type = creationModelAndTitle.getType();
        if (type == 1 || type == 3) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_CREATION;
    }
}
