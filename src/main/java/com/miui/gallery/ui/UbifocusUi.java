/*
 * Handles tap-free refocusing of an ubifocus photo by long press. A press on a photo that cannot
 * be refocused yet shows a toast chosen from its ubifocus state. Otherwise the press records the
 * focus point as percentages and posts STATE_REFOCUS to the main handler, which restarts
 * RefocusAnimation and asks RefocusHandler to refocus; RefocusHandler is given the same handler.
 * Render draws the refocus animation and then the first-use guide. Pause and switch-out clear
 * state, persist the focus index and finish the guide.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.data.CloudUbifocusInterface;
import com.miui.gallery.data.UbifocusInterface;

public class UbifocusUi {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFOCUS = 1;
    private static final int STATE_CANCEL = 2;

    /** State of the refocus */
    private int mFocusState = 0;

    /** The UbifocusInterface of current refocusing image **/
    private UbifocusInterface mPhoto;

    /** Focus point on image */
    private float[] mFocusPointOnImage = new float[2];

    private Activity mActivity;
    private PhotoViewProvider mPhotoViewProvider;
    private RefocusHandler mRefocusHandler;
    private RefocusAnimation mRefocusAnimation;

    /** The guide use for ubifocus photo */
    private final UbifocusAnimation mUbiFocusAnimation;

    private boolean mFromMergeMediaSet;

    /**
     * A Handler built without a looper binds to the looper of the constructing thread. Every
     * message's what value is stored as mFocusState, so the message codes are the focus states
     * themselves.
     */
    private Handler mMainHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
                mFocusState = msg.what;
                switch (msg.what) {
                    case STATE_REFOCUS:
                        // Any running animation is stopped before restarting, so repeated presses
                        // restart it from the beginning.
                        mRefocusAnimation.forceStop();
                        mRefocusAnimation.start();
                        mRefocusHandler.refocus(mFocusPointOnImage[0], mFocusPointOnImage[1]);
                        break;
                    case STATE_CANCEL:
                        mPhotoViewProvider.notifyDirty();
                        break;
                    default:
                        break;
                }
                mPhotoViewProvider.invalidate();
            };
    };

    public UbifocusUi(Activity activity, PhotoViewProvider photoViewProvider,
                      UbifocusInterface ubifocusPhoto, boolean fromMergeMediaSet) {
        this.mActivity = activity;
        this.mPhotoViewProvider = photoViewProvider;
        mRefocusHandler = new RefocusHandler(mMainHandler, ubifocusPhoto);
        mPhoto = ubifocusPhoto;
        mFromMergeMediaSet = fromMergeMediaSet;
        mRefocusAnimation = new RefocusAnimation(this, activity, mMainHandler);
        this.mUbiFocusAnimation = new UbifocusAnimation(photoViewProvider, activity,
                RefocusAnimation.getFocusFrameNormalSize(),
                RefocusAnimation.getFocusCrossNormalSize(),
                RefocusAnimation.getFocusFrameFocusing(),
                RefocusAnimation.getFocusFrameFocused(),
                RefocusAnimation.getFocusCrossFocusing(),
                RefocusAnimation.getFocusCrossFocused());
    }

    public void onLongPress(float xPercent, float yPercent) {
        // State 1 gives a processing toast that differs for cloud and local photos, and state 2 an
        // error toast. Any other state only logs, leaving res at -1, so no toast appears.
        if (mPhoto.isRefocusAllowed()) {
            if (!mPhoto.isValidUbifocus()) {
                int res = -1;
                if (mPhoto.getUbifocusState() == 1) {
                    if (mPhoto instanceof CloudUbifocusInterface) {
                        res = R.string.download_ubifocus_processing_toast;}else {
                        res = R.string.auto_upload_ubifocus_processing_toast;}
                } else if (mPhoto.getUbifocusState() == 2) {
                    res = R.string.ubifocus_error;
                } else {
                    Log.e("TAG", "ubifocus is not valid, state=" + mPhoto.getUbifocusState());
                }
                if (res != -1) {
                    Toast.makeText(mActivity, res, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Tells the guide that focusing has started, which finishes it and clears the
                // need-guide preference.
                mUbiFocusAnimation.onEvent(UbifocusAnimation.Event.StartFocus);
                // A refocus still in progress is cancelled and its queued messages removed before
                // the new point overwrites the shared array.
                if(mFocusState != STATE_NORMAL){
                    // in refocus state
                    clearRefocusState();
                }
                mFocusPointOnImage[0] = xPercent;
                mFocusPointOnImage[1] = yPercent;
                // Posted rather than run directly, so the refocus starts on the handler's thread
                // after the clear above. The boolean object is not read by handleMessage.
                mMainHandler.obtainMessage(STATE_REFOCUS, false).sendToTarget();
            }
        }
    }

    public void render(GLCanvas canvas, RectF displayRect) {
        // calculate returning true asks for another frame. The guide is drawn afterwards, so it
        // sits above the refocus animation.
        if (mRefocusAnimation.isActive()) {
            if (mRefocusAnimation.calculate(SystemClock.uptimeMillis())) {
                mPhotoViewProvider.invalidate();
            }
            mRefocusAnimation.renderAnimation(canvas, displayRect);
        }
        mUbiFocusAnimation.onRender(canvas, displayRect);
    }

    public void onPause() {
        clearStateAndPersistent();
    }

    public void onResume() {
        mUbiFocusAnimation.onEvent(UbifocusAnimation.Event.Resume);
    }

    public void onSwitchOut() {
        clearStateAndPersistent();
    }


    /**
     * Clearing comes before persisting, and the guide is finished last.
     */
    private void clearStateAndPersistent() {
        clearRefocusState();
        mRefocusHandler.persistentFocusIndex(mFromMergeMediaSet);
        mUbiFocusAnimation.onEvent(UbifocusAnimation.Event.Finish);
    }

    /**
     * All three message codes are removed, so no queued message can reapply a state after the
     * reset to normal.
     */
    public void clearRefocusState(){
        mRefocusAnimation.forceStop();
        mRefocusHandler.cancel();
        mMainHandler.removeMessages(STATE_REFOCUS);
        mMainHandler.removeMessages(STATE_CANCEL);
        mMainHandler.removeMessages(STATE_NORMAL);
        mFocusState = STATE_NORMAL;
    }

    /**
     * Returns the live array, so a caller's writes change the point that the next refocus uses.
     */
    float[] getFocusPointOnImage(){
        return mFocusPointOnImage;
    }

    int getFocusState(){
        return mFocusState;
    }

    public interface PhotoViewProvider {
        void invalidate();
        void notifyDirty();
    }
}
