package com.miui.gallery.ui.renameface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.gallery.model.PeopleContactInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The page on which the user names a new person. Only the reading of its result and the face
 * display options of its people list are in this build: the name ({@link #EXTRA_NAME}) and the
 * relation value ({@link #EXTRA_RELATION}) that the page returns.
 */
public class InputFaceNameFragment {
    public static final String EXTRA_NAME = "peopleName";
    public static final String EXTRA_RELATION = "relationWithMe";
    /** How the people lists of the naming and merging pages show a person's face. */
    public static final DisplayImageOptions sDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /** The person that the page's result names; null when it names none. */
    public static PeopleContactInfo getContactInfo(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        String name = data.getStringExtra(EXTRA_NAME);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return new PeopleContactInfo(name, data.getStringExtra(EXTRA_RELATION));
    }
}
