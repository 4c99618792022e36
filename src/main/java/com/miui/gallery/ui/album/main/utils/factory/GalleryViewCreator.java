package com.miui.gallery.ui.album.main.utils.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the album pages' most common views by their tag name with a constructor call, so a layout inflater that
 * asks it first skips the reflective lookup; any other name gives null and the inflater makes the view itself.
 */
public class GalleryViewCreator implements IViewCreator {
    private static final GalleryViewCreator sViewFactory = new GalleryViewCreator();

    public static IViewCreator getViewFactory() {
        return sViewFactory;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "TextView":
                return new TextView(context, attrs);
            case "ImageView":
                return new ImageView(context, attrs);
            case "FrameLayout":
                return new FrameLayout(context, attrs);
            case "LinearLayout":
                return new LinearLayout(context, attrs);
            case "RelativeLayout":
                return new RelativeLayout(context, attrs);
            case "androidx.recyclerview.widget.RecyclerView":
                return new RecyclerView(context, attrs);
            default:
                return null;
        }
    }
}
