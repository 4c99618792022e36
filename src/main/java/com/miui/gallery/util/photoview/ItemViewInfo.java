package com.miui.gallery.util.photoview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Where a grid item shows on screen when the photo page opens from it: the item's window position and size, the
 * touch offset from the item's pivot and the item's position in the list. The photo page's enter animation starts
 * from this rectangle. Written from its callers.
 */
public class ItemViewInfo implements Parcelable {
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final int mOffsetX;
    private final int mOffsetY;
    private final int mPosition;

    public ItemViewInfo(int x, int y, int width, int height, int offsetX, int offsetY, int position) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mPosition = position;
    }

    /** The gallery activity that the view is shown in (through its context's wrappers), or null. */
    public static com.miui.gallery.app.activity.GalleryActivity getActivityFromView(View view) {
        android.content.Context context = view != null ? view.getContext() : null;
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof com.miui.gallery.app.activity.GalleryActivity) {
                return (com.miui.gallery.app.activity.GalleryActivity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The info of an item view: its location in the window, its size, the touch offset and its list position. */
    public static ItemViewInfo getImageInfo(int offsetX, int offsetY, View view, int position) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new ItemViewInfo(location[0], location[1], view.getWidth(), view.getHeight(), offsetX, offsetY,
                position);
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public int getPosition() {
        return mPosition;
    }

    protected ItemViewInfo(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mOffsetX);
        dest.writeInt(mOffsetY);
        dest.writeInt(mPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemViewInfo> CREATOR = new Creator<ItemViewInfo>() {
        @Override
        public ItemViewInfo createFromParcel(Parcel in) {
            return new ItemViewInfo(in);
        }

        @Override
        public ItemViewInfo[] newArray(int size) {
            return new ItemViewInfo[size];
        }
    };
}
