/*
 * Wires the create-album and QR-code click listeners into two places: a bottom panel found in the
 * host activity's layout, and a custom view placed on the activity's title bar. Orientation
 * decides which one is shown. In landscape the title bar view is shown, and in other orientations
 * the bottom panel is used. updateMenuBarUI must run before the other methods, because it stores
 * both views in fields that the visibility and animation methods check for null and otherwise
 * skip. pageIn and pageOut slide the bottom panel in and out, but only when the device is not in
 * landscape.
 */
package com.miui.gallery.cloud;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.common.Log;
import com.miui.gallery.lib.MiuiGalleryUtils;

// 云相册Tab页，手机界面上的menuBar和TitleBar UI
public class PhoneCloudSetViewMenuBar implements CloudAlbumSetViewController.CloudSetViewBarInterface {
    /**
     * One create-album listener serves both the bottom panel button and the title bar button, so
     * both act the same way.
     */
    private View.OnClickListener mCreateAlbumListener;
    private View.OnClickListener mQRCodeListener;
    private ViewController.PageProvider mPageProvider;
    private View mBottomBarView;
    private View mTitleBarCustomView;
    
    public PhoneCloudSetViewMenuBar(ViewController.PageProvider pageProvider, View.OnClickListener createAlbumListener, View.OnClickListener qrCodeListener) {
        mPageProvider = pageProvider;
        mCreateAlbumListener = createAlbumListener;
        mQRCodeListener = qrCodeListener;
    }
    
    @Override
    public void updateMenuBarUI() {
        // The panel is looked up again on every call and cached for setTitleBarStyle, pageIn and
        // pageOut. If the layout has no panel, the field is null and those methods leave the panel
        // alone.
        mBottomBarView = mPageProvider.providerGetActivity().getAndroidActivity().findViewById(R.id.bottom_panel);
        if (mBottomBarView != null) {
            View createAlbumView = mBottomBarView.findViewById(R.id.create_album);
            createAlbumView.setOnClickListener(mCreateAlbumListener);
            
            View mQRCodeBtn = mBottomBarView.findViewById(R.id.qrcode);
            mQRCodeBtn.setOnClickListener(mQRCodeListener);
            // The QR button is shown only when sharing is supported, and is removed from the
            // layout otherwise.
            mQRCodeBtn.setVisibility(MiuiGalleryUtils.SUPPORT_SHARE ? View.VISIBLE : View.GONE);
        }
        if (mPageProvider.providerGetActivity().getTitleBar() == null) {
            Log.e("TAG", "titleBar is null! Please check this unusual condition.");
        } else {
            // setCustomView installs the layout in the title bar and returns the new view. That
            // view is kept so later calls can hide or show it as a whole.
            mTitleBarCustomView = mPageProvider.providerGetActivity().getTitleBar().setCustomView(
                    R.layout.new_album_set_bar_view);
            mTitleBarCustomView.findViewById(R.id.new_album_set_bar).setOnClickListener(mCreateAlbumListener);
            if (null != mTitleBarCustomView) {
                View mQRCodeBtn = mTitleBarCustomView.findViewById(R.id.qrcode_create);
                mQRCodeBtn.setOnClickListener(mQRCodeListener);
                mQRCodeBtn.setVisibility(MiuiGalleryUtils.SUPPORT_SHARE ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void setTitleBarStyle(boolean isHorizontal) {
        // True shows the title bar view and hides the bottom panel, and false does the reverse. A
        // field that is still null is skipped.
        if (isHorizontal) {
            if (null != mTitleBarCustomView) {
                mTitleBarCustomView.setVisibility(View.VISIBLE);
            }

            if (null != mBottomBarView) {
                mBottomBarView.setVisibility(View.GONE);
            }
        } else {
            if (null != mTitleBarCustomView) {
                mTitleBarCustomView.setVisibility(View.GONE);
            }

            if (null != mBottomBarView) {
                mBottomBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void destroyTitleBar() {
        // Only the title bar view is hidden. The bottom panel keeps its current visibility, and
        // both fields keep their references.
        if (null != mTitleBarCustomView) {
            mTitleBarCustomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleBar() {
        // Refreshes the cached views and listeners before orientation is applied, so the
        // visibility changes below act on the views now installed.
        updateMenuBarUI();
        int orientation = GalleryAppImpl.sGetAndroidContext().getResources().getConfiguration().orientation;
        if (null != mTitleBarCustomView) {
            // In landscape, the buttons inside the title bar view are made visible, and the QR
            // button follows the share flag. In any other orientation, the whole title bar view is
            // hidden and the bottom panel is not touched.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View createNewAlbumView = mTitleBarCustomView.findViewById(R.id.new_album_set_bar);
                View qrCodeView = mTitleBarCustomView.findViewById(R.id.qrcode_create);
                
                if (null != createNewAlbumView) {
                    createNewAlbumView.setVisibility(View.VISIBLE);
                }
                if (null != qrCodeView) {
                    qrCodeView.setVisibility(MiuiGalleryUtils.SUPPORT_SHARE ? View.VISIBLE : View.GONE);
                }
            } else {
                mTitleBarCustomView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu, int phase) {
        // Returns true and adds nothing, so this bar contributes no option items.
        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem item) {
        // Returns false, so no menu selection is handled here.
        return false;
    }

    @Override
    public void pageOut() {
        if (mBottomBarView != null) {
            // In landscape nothing happens, so the panel keeps whatever visibility it had.
            if (GalleryAppImpl.sGetAndroidContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Moves from the panel's place down by its own height. For example, a 120-pixel
                // panel moves from offset 0 to offset 120, so it slides fully off the bottom edge.
                TranslateAnimation translateAnimationToBottom = new TranslateAnimation(0, 0, 0, mBottomBarView.getHeight());
                translateAnimationToBottom.setDuration(GalleryAppImpl.sGetAndroidContext().getResources().getInteger(R.integer.hide_bottom_panel_duration));
                mBottomBarView.startAnimation(translateAnimationToBottom);
                mBottomBarView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void pageIn() {
        if (mBottomBarView != null) {
            if (GalleryAppImpl.sGetAndroidContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // The start offset is the intrinsic height of the top-edge drawable, not the
                // panel's measured height. The panel is made visible before the animation starts,
                // so it is drawn while it slides up to offset 0.
                TranslateAnimation translateAnimationToTop = new TranslateAnimation(0, 0, getBottomPanelHeight(), 0);
                translateAnimationToTop.setDuration(GalleryAppImpl.sGetAndroidContext().getResources().getInteger(R.integer.show_bottom_panel_duration));
                mBottomBarView.setVisibility(View.VISIBLE);
                mBottomBarView.startAnimation(translateAnimationToTop);
            }
        }
    }
    
    /**
     * Drawable.getIntrinsicHeight returns -1 when the drawable has no intrinsic size, which would
     * make the slide-in start one pixel above the panel's place.
     */
    private int getBottomPanelHeight() {
        Drawable topEdge = GalleryAppImpl.sGetAndroidContext().getResources().getDrawable(R.drawable.bottom_panel_topedge);
        return topEdge.getIntrinsicHeight();
    }
}
