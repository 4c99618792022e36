/*
 * Describes one entry of the photo editor's navigation menu (label and icon resources, a fragment
 * tag, and the editor fragment class it opens) and picks which entries to show. resolveMenu builds
 * the list from the launch bundle: screenshots get a reduced set, long screenshots swap in their
 * own crop fragment, and international builds drop the sticker entry. Each entry creates its
 * fragment lazily in get() and keeps it, while restore() rebinds it to one the FragmentManager
 * already holds under the same tag. onInflate renders the entry's menu cell.
 */
package com.miui.gallery.editor.photo;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.editors.AdjustFragment;
import com.miui.gallery.editor.photo.editors.FilterFragment;
import com.miui.gallery.editor.photo.editors.crop.CropFragment;
import com.miui.gallery.editor.photo.editors.doodle.DoodleFragment;
import com.miui.gallery.editor.photo.editors.longscreenshotcrop.LongScreenshotCropFragment;
import com.miui.gallery.editor.photo.editors.sticker.StickerFragment;
import com.miui.gallery.editor.photo.editors.text.TextEditorFragment;
import com.miui.gallery.editor.photo.widget.menu.MenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import miui.os.Build;

class NaviItem implements MenuItem {
    private int mName;
    private int mIcon;
    private String mTag;
    /**
     * Cached editor instance; null until get() creates it or restore() finds one, and restore()
     * can set it back to null.
     */
    private EditorFragment mFragment;
    /**
     * Must be instantiable through Class.newInstance, which needs an accessible no-argument
     * constructor.
     */
    private Class<? extends EditorFragment> mClass;

    private NaviItem(int name, int icon, String tag, Class<? extends EditorFragment> clx) {
        mClass = clx;
        mName = name;
        mIcon = icon;
        mTag = tag;
    }

    /**
     * Every later call returns the same instance; reflection failures are rethrown as
     * IllegalStateException naming the class, so callers never receive null.
     */
    EditorFragment get() {
        if (mFragment == null) {
            try {
                mFragment = mClass.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException(String.format(Locale.US,
                        "could not initialize the fragment [%s]", mClass.getName()), e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(String.format(Locale.US,
                        "could not initialize the fragment [%s]", mClass.getName()), e);
            }
        }
        return mFragment;
    }

    String getTag() {
        return mTag;
    }

    /**
     * Overwrites the cache with whatever is registered under mTag, or null if nothing is, so a
     * following get() reuses the existing fragment or builds a new one.
     */
    void restore(FragmentManager fm) {
        mFragment = (EditorFragment) fm.findFragmentByTag(mTag);
    }

    @Override
    public View onInflate(Context context, ViewGroup container) {
        View renderView = LayoutInflater.from(context).inflate(
                R.layout.navigator_item_view, container, false);
        TextView labelView = (TextView) renderView.findViewById(R.id.label_view);
        labelView.setText(mName);
        // Places the icon above the label at its intrinsic size.
        labelView.setCompoundDrawablesWithIntrinsicBounds(0, mIcon, 0, 0);
        return renderView;
    }

    static List<NaviItem> resolveMenu(Bundle bundle) {
        // A null bundle or missing key reads as false and falls through to the full menus.
        if (bundle != null && bundle.getBoolean("IsScreenshot")) {
            // Long screenshots get two entries; ordinary screenshots three. Both crop variants
            // share the tag "Crop", which only works because one list is used at a time.
            return bundle.getBoolean("IsLongScreenshot") ? Arrays.asList(
                    new NaviItem(R.string.crop, R.drawable.crop, "Crop", LongScreenshotCropFragment.class),
                    new NaviItem(R.string.doodle, R.drawable.doodle, "Doodle", DoodleFragment.class))
                    : Arrays.asList(
                    new NaviItem(R.string.crop_and_rotate, R.drawable.crop_and_rotate, "Crop", CropFragment.class),
                    new NaviItem(R.string.doodle, R.drawable.doodle, "Doodle", DoodleFragment.class),
                    new NaviItem(R.string.text_append, R.drawable.text, "Text", TextEditorFragment.class));
        }
        // Five entries: the default set minus Sticker.
        if (Build.IS_INTERNATIONAL_BUILD) {
            return Arrays.asList(
                    new NaviItem(R.string.filter, R.drawable.filter, "Filter", FilterFragment.class),
                    new NaviItem(R.string.crop_and_rotate, R.drawable.crop_and_rotate, "Crop", CropFragment.class),
                    new NaviItem(R.string.adjust, R.drawable.adjust, "Adjust", AdjustFragment.class),
                    new NaviItem(R.string.doodle, R.drawable.doodle, "Doodle", DoodleFragment.class),
                    new NaviItem(R.string.text_append, R.drawable.text, "Text", TextEditorFragment.class));
        }
        // Six entries, in the order they appear in the menu.
        return Arrays.asList(
                new NaviItem(R.string.filter, R.drawable.filter, "Filter", FilterFragment.class),
                new NaviItem(R.string.crop_and_rotate, R.drawable.crop_and_rotate, "Crop", CropFragment.class),
                new NaviItem(R.string.adjust, R.drawable.adjust, "Adjust", AdjustFragment.class),
                new NaviItem(R.string.sticker, R.drawable.sticker, "Sticker", StickerFragment.class),
                new NaviItem(R.string.doodle, R.drawable.doodle, "Doodle", DoodleFragment.class),
                new NaviItem(R.string.text_append, R.drawable.text, "Text", TextEditorFragment.class));
    }
}
