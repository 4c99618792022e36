/*
 * Holds per-window extras: a three-state split-screen mode and three boolean flags (letterboxed,
 * Fo-scaled, specific-embedded). setTo copies another instance, updateFrom merges a delta into
 * this one, and writeToParcel and readFromParcel carry the state across processes, so those two
 * must keep the same field order. getMiuiWindowMode uses the split mode to relabel the
 * multi-window windowing mode.
 */
package android.app;

import android.os.Parcel;

public class MiuiWindowConfiguration implements IMiuiWindowConfiguration {
    public static final int MIUI_SPLITMODE_NO = 0;
    public static final int MIUI_SPLITMODE_UNDEFINED = -1;
    public static final int MIUI_SPLITMODE_YES = 1;
    /**
     * Starts as UNDEFINED (-1) so that updateFrom can tell a delta with no split value apart from
     * one with an explicit NO (0).
     */
    private int mMiuiSplitMode = MIUI_SPLITMODE_UNDEFINED;
    private boolean mLetterBoxed = false;
    private boolean mFoScaled = false;

    private boolean mIsSpecificEmbedded = false;

    public MiuiWindowConfiguration() {
    }

    public void setToDefaults() {
        mMiuiSplitMode = MIUI_SPLITMODE_UNDEFINED;
        mLetterBoxed = false;
        mFoScaled = false;
        mIsSpecificEmbedded = false;
    }

    public void setTo(IMiuiWindowConfiguration o) {
        // Null or any other implementation leaves this object unchanged, because instanceof is
        // false for both.
        if (!(o instanceof MiuiWindowConfiguration)) return;
        this.mMiuiSplitMode = ((MiuiWindowConfiguration) o).mMiuiSplitMode;
        this.mLetterBoxed = ((MiuiWindowConfiguration) o).mLetterBoxed;
        this.mFoScaled = ((MiuiWindowConfiguration) o).mFoScaled;
        this.mIsSpecificEmbedded = ((MiuiWindowConfiguration) o).mIsSpecificEmbedded;
    }

    public int updateFrom(IMiuiWindowConfiguration delta) {
        int changes = 0;
        if (delta instanceof MiuiWindowConfiguration) {
            // The split mode is merged only when the delta defines one: with this at YES, a delta
            // of UNDEFINED keeps YES, while a delta of NO turns it into NO. The three flags below
            // are overwritten from the delta every time.
            if (((MiuiWindowConfiguration) delta).mMiuiSplitMode != MIUI_SPLITMODE_UNDEFINED
                && mMiuiSplitMode != ((MiuiWindowConfiguration) delta).mMiuiSplitMode) {
                mMiuiSplitMode = ((MiuiWindowConfiguration) delta).mMiuiSplitMode;
            }
            mLetterBoxed = ((MiuiWindowConfiguration) delta).mLetterBoxed;
            mFoScaled = ((MiuiWindowConfiguration) delta).mFoScaled;
            mIsSpecificEmbedded = ((MiuiWindowConfiguration) delta).mIsSpecificEmbedded;
            changes = 0;
        }
        return changes;
    }

    public int diff(IMiuiWindowConfiguration delta) {
        int changes = 0;
        return changes;
    }

    public void readFromParcel(Parcel source) {
        // Reads one int and then three booleans, exactly as writeToParcel writes them; changing
        // one side without the other misreads every later field.
        mMiuiSplitMode = source.readInt();
        mLetterBoxed = source.readBoolean();
        mFoScaled = source.readBoolean();
        mIsSpecificEmbedded = source.readBoolean();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMiuiSplitMode);
        dest.writeBoolean(mLetterBoxed);
        dest.writeBoolean(mFoScaled);
        dest.writeBoolean(mIsSpecificEmbedded);
    }

    public String toMiuiString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" mInSplitScreen=");
        // Prints true only for YES, so NO and UNDEFINED both show as false.
        sb.append(mMiuiSplitMode == MIUI_SPLITMODE_YES);
        sb.append(" letterBoxed=");
        sb.append(mLetterBoxed);
        sb.append(" foScaled=");
        sb.append(mFoScaled);
        sb.append(" isSpecificEmbedded=");
        sb.append(mIsSpecificEmbedded);
        return sb.toString();
    }

    @Override
    public int compareTo(IMiuiWindowConfiguration configuration) {
        return 0;
    }

    public String getMiuiWindowMode(int windowState, String defaultWindowStateStr) {
        // Multi-window mode is reported as "miui-magic-windows" unless the split mode is YES, so
        // NO and UNDEFINED both take this branch; every other windowing mode returns the caller's
        // default string.
        if (windowState == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
                              && mMiuiSplitMode != MIUI_SPLITMODE_YES) {
            return "miui-magic-windows";
        }
        return defaultWindowStateStr;
    }

    public void setSplitScreenState(int mode) {
        // Stores the value as given, with no range check; only 1 (YES) makes isInSplitScreen
        // return true.
        mMiuiSplitMode = mode;
    }

    public boolean isInSplitScreen() {
        return (mMiuiSplitMode == MIUI_SPLITMODE_YES);
    }

    public void setLetterBoxed(boolean letterboxed) {
        mLetterBoxed = letterboxed;
    }

    @Override
    public boolean isLetterBoxed() {
        return mLetterBoxed;
    }

    public void setFoScaled(boolean foScaled) {
        mFoScaled = foScaled;
    }

    @Override
    public boolean isFoScaled() {
        return mFoScaled;
    }

    public void setSpecificEmbedded(boolean isSpecificEmbedded) {
        mIsSpecificEmbedded = isSpecificEmbedded;
    }

    public boolean isSpecificEmbedded() {
        return mIsSpecificEmbedded;
    }

}
