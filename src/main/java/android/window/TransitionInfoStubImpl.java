/*
 * Carries extra per-transition state alongside a TransitionInfo, and in the nested MiuiChangeImpl
 * extra per-change state; both are sent across processes by pairing writeToParcel with
 * readFromParcel. Most of the class is plain getters and setters. The logic lies in the parcel
 * order, the debug string, the partial copy in localRemoteCopy, and adjustWallpaperModeIfNeeded,
 * which makes changes carrying flag 2 follow the mode of an opening home task. The surface-info
 * callback is held only locally and is never parceled.
 */
package android.window;

import android.app.ISurfaceInfoUpdateCallback;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Slog;
import android.view.WindowManager;

import java.util.List;

public class TransitionInfoStubImpl extends TransitionInfoStub {

    private boolean mDisableAnim = false;
    private int mFlags;
    private WindowManager.LayoutParams mLayoutParams;

    private boolean mIsControllerAMonkey = false;
    private boolean mInNoAnimationDisplay = false;

    private boolean mIsDisplayFolded = false;
    private boolean mRelateSwapAnimation = false;
    private int mExpectHandlerType = -1;

    private boolean mOnlyActivityRecord = false;
    private int mNavigationBarColor = 0;
    private boolean mIsHomeOpen = false;
    private int mInAppInterruptedSyncId = -1;
    private Bundle mDataForScale = new Bundle();

    /**
     * Never written to the parcel, so an instance filled by readFromParcel keeps whatever callback
     * it already had, null by default.
     */
    public ISurfaceInfoUpdateCallback mSurfaceInfoUpdateCallback = null;

    /**
     * The field order here is the wire format: readFromParcel must read the same types in the same
     * order, so a new field has to go in at the same position in both methods or every later value
     * is read misaligned.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(mDisableAnim);

        dest.writeInt(mFlags);
        dest.writeBoolean(mIsDisplayFolded);
        dest.writeBoolean(mRelateSwapAnimation);
        dest.writeInt(mExpectHandlerType);

        dest.writeBoolean(mOnlyActivityRecord);
        dest.writeInt(mNavigationBarColor);
        dest.writeBoolean(mIsHomeOpen);
        dest.writeInt(mInAppInterruptedSyncId);
        dest.writeBundle(mDataForScale);
        // Written as a typed object, so a null layout params round-trips as null.
        dest.writeTypedObject(mLayoutParams, flags);
        dest.writeBoolean(mIsControllerAMonkey);
        dest.writeBoolean(mInNoAnimationDisplay);
    }

    public void readFromParcel(Parcel in) {
        mDisableAnim = in.readBoolean();

        mFlags = in.readInt();
        mIsDisplayFolded = in.readBoolean();
        mRelateSwapAnimation = in.readBoolean();
        mExpectHandlerType = in.readInt();

        mOnlyActivityRecord = in.readBoolean();
        mNavigationBarColor = in.readInt();
        mIsHomeOpen = in.readBoolean();
        mInAppInterruptedSyncId = in.readInt();
        // readBundle replaces the bundle rather than merging into it, dropping anything the old
        // bundle held.
        mDataForScale = in.readBundle();
        mLayoutParams = in.readTypedObject(WindowManager.LayoutParams.CREATOR);
        mIsControllerAMonkey = in.readBoolean();
        mInNoAnimationDisplay = in.readBoolean();
    }

    /**
     * Each piece opens with "] ", closing a bracket the caller's text is expected to have left
     * open, and the last value is left open for the caller to close. mDisableAnim, mFlags,
     * mExpectHandlerType, the bundle and the layout params are not printed. For example, a
     * monkey-controlled folded transition yields "] mk=[true] noAni=[false] df=[true] ...".
     */
    public void appendToString(StringBuilder sb) {
        sb.append("] mk=[").append(mIsControllerAMonkey);
        sb.append("] noAni=[").append(mInNoAnimationDisplay);
        sb.append("] df=[").append(mIsDisplayFolded);
        sb.append("] rsa=[").append(mRelateSwapAnimation);
        sb.append("] oa=[").append(mOnlyActivityRecord);
        sb.append("] nc=[").append(mNavigationBarColor);
        sb.append("] ho=[").append(mIsHomeOpen);
        sb.append("] iSync=[").append(mInAppInterruptedSyncId);
    }

    public void localRemoteCopy(TransitionInfo out) {
        // The cast assumes the target's extra info is this same implementation; any other type
        // throws ClassCastException.
        TransitionInfoStubImpl outImpl = (TransitionInfoStubImpl) out.getMiuiTransitionInfo();
        // Only these three fields are copied; the target's flags, home state, sync id, scale data
        // and layout params are left as they were.
        outImpl.mRelateSwapAnimation = mRelateSwapAnimation;
        outImpl.mOnlyActivityRecord = mOnlyActivityRecord;
        outImpl.mExpectHandlerType = mExpectHandlerType;
    }

    public ISurfaceInfoUpdateCallback getSurfaceInfoUpdateCallback() {
        return mSurfaceInfoUpdateCallback;
    }

    public void setSurfaceInfoUpdateCallback(ISurfaceInfoUpdateCallback surfaceInfoUpdateCallback) {
        mSurfaceInfoUpdateCallback = surfaceInfoUpdateCallback;
    }

    public boolean getRelateSwapAnimation() {
        return mRelateSwapAnimation;
    }

    public void setRelateSwapAnimation(boolean relateSwapAnimation) {
        mRelateSwapAnimation = relateSwapAnimation;
    }

    public int getExpectHandlerType() {
        return mExpectHandlerType;
    }

    public void setExpectHandlerType(int expectHandlerType) {
        mExpectHandlerType = expectHandlerType;
    }

    public boolean isOnlyActivityRecord() {
        return mOnlyActivityRecord;
    }

    public void setOnlyActivityRecord(boolean onlyActivityRecord) {
        mOnlyActivityRecord = onlyActivityRecord;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public void setNavigationBarColor(int navigationBarColor) {
        mNavigationBarColor = navigationBarColor;
    }

    public void setDisplayFolded(boolean isDisplayFolded) {
        mIsDisplayFolded = isDisplayFolded;
    }

    public boolean isDisplayFolded() {
        return mIsDisplayFolded;
    }

    public boolean isHomeOpen() {
        return mIsHomeOpen;
    }

    public void setHomeOpen(boolean homeOpen) {
        mIsHomeOpen = homeOpen;
    }

    public int getInAppInterruptedSyncId() {
        return mInAppInterruptedSyncId;
    }

    public void setInAppInterruptedSyncId(int syncId) {
        mInAppInterruptedSyncId = syncId;
    }

    public Bundle getDataForScale() {
        // Returns the stored bundle itself, so edits by the caller change this transition's data.
        return mDataForScale;
    }

    public void setDataForScale(Bundle data) {
        // Copies the entries into a new bundle, so later changes to the caller's bundle are not
        // seen here; the copy is shallow, so mutable values inside it are still shared.
        Bundle bundle = new Bundle();
        bundle.putAll(data);
        mDataForScale = bundle;
    }

    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public boolean isControllerAMonkey() {
        return mIsControllerAMonkey;
    }

    public void setControllerAMonkey(boolean controllerAMonkey) {
        mIsControllerAMonkey = controllerAMonkey;
    }

    public boolean isInNoAnimationDisplay() {
        return mInNoAnimationDisplay;
    }

    public void setInNoAnimationDisplay(boolean inNoAnimationDisplay) {
        this.mInNoAnimationDisplay = inNoAnimationDisplay;
    }

    public void setMiuiFlags(int flags) {
        mFlags = flags;
    }

    public int getMiuiFlags() {
        return mFlags;
    }

    public void adjustWallpaperModeIfNeeded(TransitionInfo info) {
        // Gives wallpaper changes the mode of an opening home task in close/to-back transitions.
        if (info.getType() == WindowManager.TRANSIT_CLOSE
                || info.getType() == WindowManager.TRANSIT_TO_BACK) {
            final List<TransitionInfo.Change>  changes = info.getChanges();
            // TRANSIT_NONE means no opening home change has been seen yet, so changes that come
            // before one in list order are left alone.
            int homeMode = WindowManager.TRANSIT_NONE;
            for (TransitionInfo.Change change: changes) {
                // activity type 2 is home
                if (change.getTaskInfo() != null
                        && change.getTaskInfo().topActivityType == 2
                        && change.hasFlags(1)) {
                    // The last matching home change seen wins; if its mode is close or to-back,
                    // later changes stop being adjusted.
                    homeMode = change.getMode();
                } else if (change.hasFlags(2)
                        && (homeMode == WindowManager.TRANSIT_OPEN || homeMode == WindowManager.TRANSIT_TO_FRONT)
                        && (change.getMode() == WindowManager.TRANSIT_CLOSE
                        || change.getMode() == WindowManager.TRANSIT_TO_BACK)) {
                    Slog.d("TransitionInfo", "adjustWallpaperMode from "
                            + WindowManager.transitTypeToString(change.getMode())
                            + " to " + WindowManager.transitTypeToString(homeMode));
                    change.setMode(homeMode);
                }
            }
        }
    }

    public void setDisableAnim(boolean value) {
        mDisableAnim = value;
    }

    public boolean isDisableAnim() {
        return mDisableAnim;
    }

    /**
     * Extra per-change state carried with each transition change; the scale fields default to 1.0
     * and the radii to 0, and it parcels its fields in a fixed order just as the outer class does.
     */
    public static class MiuiChangeImpl extends MiuiChange {
        private int mMiuiFlags;
        private boolean mMiuiEmbedding = false;
        private float mScale = 1.0f;
        private boolean mIsEmbeddedFillParent = false;
        private float mWindowCornerRadius = 0;
        private boolean mAllowModifyAnimation = false;
        private float mFloatWindowTaskScale = 1.0f;
        private float mFloatWindowActivityRecordScale = 1.0f;
        private float mCornerRadius = 0;
        private float mCompatScale = 1.0f;
        private Rect mAppBounds = new Rect();

        private boolean mVisibleRequested = false;

        public MiuiChangeImpl() {
            mMiuiFlags = 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMiuiFlags);
            dest.writeBoolean(mMiuiEmbedding);
            dest.writeFloat(mScale);
            dest.writeBoolean(mIsEmbeddedFillParent);
            dest.writeFloat(mWindowCornerRadius);
            dest.writeBoolean(mAllowModifyAnimation);
            dest.writeFloat(mCornerRadius);
            dest.writeBoolean(mVisibleRequested);
            dest.writeFloat(mFloatWindowTaskScale);
            dest.writeFloat(mFloatWindowActivityRecordScale);
            dest.writeFloat(mCompatScale);
            // The bounds go last, after every scalar field, using the Rect's own parceling.
            mAppBounds.writeToParcel(dest, flags);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            mMiuiFlags = in.readInt();
            mMiuiEmbedding = in.readBoolean();
            mScale = in.readFloat();
            mIsEmbeddedFillParent = in.readBoolean();
            mWindowCornerRadius = in.readFloat();
            mAllowModifyAnimation = in.readBoolean();
            mCornerRadius = in.readFloat();
            mVisibleRequested = in.readBoolean();
            mFloatWindowTaskScale = in.readFloat();
            mFloatWindowActivityRecordScale = in.readFloat();
            mCompatScale = in.readFloat();
            // Reads into the existing Rect in place, so a Rect obtained earlier from getAppBounds
            // or passed to setAppBounds sees the new values.
            mAppBounds.readFromParcel(in);
        }

        @Override
        public void setMiuiFlags(int flags) {
            mMiuiFlags = flags;
        }

        public int getMiuiFlags() {
            return mMiuiFlags;
        }

        @Override
        public boolean hasMiuiFlags(int flags) {
            // True when any of the given bits is set, not all of them: with flags 0b0101,
            // hasMiuiFlags(0b0110) is true through the shared bit 0b0100, and hasMiuiFlags(0) is
            // always false.
            return (mMiuiFlags & flags) != 0;
        }

        public void setMiuiEmbedding(boolean value) {
            mMiuiEmbedding = value;
        }

        public boolean isMiuiEmbedding() {
            return mMiuiEmbedding;
        }

        public void setScale(float scale) {
            mScale = scale;
        }

        public float getScale() {
            return mScale;
        }

        public float getCornerRadius() {
            return mCornerRadius;
        }

        public void setCornerRadius(float cornerRadius) {
            mCornerRadius = cornerRadius;
        }

        public boolean isVisibleRequested() {
            return mVisibleRequested;
        }

        public void setVisibleRequested(boolean visibleRequested) {
            mVisibleRequested = visibleRequested;
        }

        public float getCompatScale() {
            return mCompatScale;
        }

        public void setCompatScale(float compatScale) {
            this.mCompatScale = compatScale;
        }

        public Rect getAppBounds() {
            // Returns the live Rect, so changes made by the caller alter what gets parceled.
            return mAppBounds;
        }

        public void setAppBounds(Rect appBounds) {
            // Stores the caller's Rect itself, not a copy.
            this.mAppBounds = appBounds;
        }

        public void setIsEmbeddedFillParent(boolean embeddedFillParent) {
            mIsEmbeddedFillParent = embeddedFillParent;
        }

        public boolean isEmbeddedFillParent() {
            return mIsEmbeddedFillParent;
        }

        public void setWindowCornerRadius(float windowCornerRadius) {
            mWindowCornerRadius = windowCornerRadius;
        }

        public float getWindowCornerRadius() {
            return mWindowCornerRadius;
        }

        public void setAllowModifyAnimation(boolean allowModifyAnimation) {
            mAllowModifyAnimation = allowModifyAnimation;
        }

        public boolean isAllowModifyAnimation() {
            return mAllowModifyAnimation;
        }

        public float getFloatWindowActivityRecordScale() {
            return mFloatWindowActivityRecordScale;
        }

        public void setFloatWindowActivityRecordScale(float floatWindowActivityRecordScale) {
            this.mFloatWindowActivityRecordScale = floatWindowActivityRecordScale;
        }

        public float getFloatWindowTaskScale() {
            return mFloatWindowTaskScale;
        }

        public void setFloatWindowTaskScale(float floatWindowTaskScale) {
            this.mFloatWindowTaskScale = floatWindowTaskScale;
        }

        @Override
        public void appendString(StringBuilder sb) {
            if (mCornerRadius != 0) {
                sb.append(" cr=").append(mCornerRadius);
            }
            sb.append(" v=").append(mVisibleRequested);
            // this is appended through toString with no separator, so the output runs together,
            // e.g. " v=trueMiuiChangeImpl {miuiEmbedding:false, scale:1.0}".
            sb.append(this);
        }

        @Override
        public String toString() {
            // Only the embedding flag and the scale are shown; the other fields are left out.
            return "MiuiChangeImpl {miuiEmbedding:" + mMiuiEmbedding
                    + ", scale:" + mScale + "}";
        }
    }

}
