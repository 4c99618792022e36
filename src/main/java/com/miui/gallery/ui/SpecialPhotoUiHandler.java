/*
 * Chooses and wraps the indicator drawn over a special photo in the photo view.
 * createSpecialPhotoUi gets the indicator factory from ApplicationHelper and picks by item. A
 * refocusable UbifocusInterface item gets a UbifocusPhotoUiHandler, any other UbifocusInterface
 * item gets a plain handler with the ubifocus indicator, and a file name containing "_HDR." gets
 * the HDR indicator. An image with a related DNG file gets the raw indicator, and everything else
 * gets the normal one. The base handler forwards render and top-bar changes to its indicator and
 * leaves the other hooks empty.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.UbifocusInterface;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import miui.os.ExtraFileUtils;

public class SpecialPhotoUiHandler {
    private AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator mIndicator;
    
    SpecialPhotoUiHandler(AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator indicator){
        mIndicator = indicator;
    }
    
    public void render(GLCanvas canvas, RectF inner, int outX, int outY, int stackIndex) {
        mIndicator.render(canvas, inner, outX,outY, stackIndex);
    }

    /**
     * Empty hooks that subclasses such as UbifocusPhotoUiHandler can override; the base handler
     * ignores these events.
     */
    public void onLongPress(float xInPhotoView, float yInPhotoView){
    }

    public void onPause() {}
    public void onResume() {}
    public void onSwitchPhoto() {}
    public void onTopBarStatusChanged(boolean showing) {
        mIndicator.onTopBarStatusChanged(showing);
    }
    
    public static SpecialPhotoUiHandler createSpecialPhotoUi(Activity activity,
            UbifocusUi.PhotoViewProvider photoViewProvider, MediaItem item, View topbar, boolean isAlbumListModel) {

        AbsSpecialPhotoIndicatorFactory factory = ApplicationHelper.getUtilsProvider()
                .getSpecialPhotoIndicatorFactory();
        if (item instanceof UbifocusInterface) {
            UbifocusInterface ubifocusItem = (UbifocusInterface) item;
            if (ubifocusItem.isRefocusAllowed()) {
                return new UbifocusPhotoUiHandler(activity, photoViewProvider,
                        (UbifocusInterface) item, factory.createUbifocusPhotoIndicator(activity,
                                photoViewProvider, topbar, (UbifocusInterface) item),
                        isAlbumListModel);
            } else {
                return new SpecialPhotoUiHandler(factory.createUbifocusPhotoIndicator(activity,
                        photoViewProvider, topbar, (UbifocusInterface) item));
            }
        } else {
            // The HDR test looks only at the file name. It comes before the DNG lookup, so an
            // HDR-named file that also has a DNG gets the HDR indicator.
            if (ExtraFileUtils.getFileName(item.getFilePath()).contains("_HDR.")) {
                return new SpecialPhotoUiHandler(factory.createHdrSpecialPhotoIndicator(activity,
                        photoViewProvider, topbar));
            } else if (GalleryUtils.getImageRelativeDngFile(item.getFilePath()) != null) {
                return new SpecialPhotoUiHandler(factory.createRawSpecialPhotoIndicator(activity,
                        photoViewProvider, topbar));
            } else {
                return new SpecialPhotoUiHandler(factory.createNormalPhotoIndicator(activity,
                        photoViewProvider, topbar));
            }
        }
    }
    /**
     * Implementations come from ApplicationHelper.getUtilsProvider(), and each method returns the
     * indicator for one kind of photo.
     */
    public static abstract class AbsSpecialPhotoIndicatorFactory {
        /**
         * Default indicator that draws nothing and ignores top-bar changes; factories may return
         * it or a subclass.
         */
        public static class SpecialPhotoIndicator{
            public void render(GLCanvas canvas, RectF inner, int outX, int outY, int stackIndex) {}
            public void onTopBarStatusChanged(boolean shown) {}
        }

        public abstract SpecialPhotoIndicator createUbifocusPhotoIndicator(Activity activity,
                UbifocusUi.PhotoViewProvider photoViewProvider, View topbar,
                UbifocusInterface ubifocusInterface);
        public abstract SpecialPhotoIndicator createHdrSpecialPhotoIndicator(Activity activity,
                UbifocusUi.PhotoViewProvider photoViewProvider, View topbar);
        public abstract SpecialPhotoIndicator createRawSpecialPhotoIndicator(Activity activity,
                UbifocusUi.PhotoViewProvider photoViewProvider, View topbar);
        public abstract SpecialPhotoIndicator createNormalPhotoIndicator(Activity activity,
                UbifocusUi.PhotoViewProvider photoViewProvider, View topbar);
    }


}
