/*
 * Carries a compat state, bounds and scale to an app client as a client transaction item.
 * preExecute applies them through handleBoundsCompatInfoChanged, and execute does nothing. The
 * three fields travel through a Parcel in a fixed order that the private constructor reads back.
 */
package android.app.servertransaction;

import android.app.ClientTransactionHandler;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BoundsCompatInfoChangeItem extends ClientTransactionItem {
    /**
     * Rebuilds items from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<BoundsCompatInfoChangeItem> CREATOR = new Parcelable.Creator<BoundsCompatInfoChangeItem>() {
        @Override
        public BoundsCompatInfoChangeItem createFromParcel(Parcel in) {
            return new BoundsCompatInfoChangeItem(in);
        }

        @Override
        public BoundsCompatInfoChangeItem[] newArray(int size) {
            return new BoundsCompatInfoChangeItem[size];
        }
    };
    private final int mState;
    private final Rect mBounds;
    private final float mScale;

    public BoundsCompatInfoChangeItem(int state, Rect bounds, float scale) {
        this.mState = state;
        this.mBounds = bounds;
        this.mScale = scale;
    }

    private BoundsCompatInfoChangeItem(Parcel in) {
        // Reads an int, a typed Rect and a float, which is exactly the order writeToParcel writes
        // them; changing one side without the other misreads every field after the change.
        this(in.readInt(), in.readTypedObject(Rect.CREATOR), in.readFloat());
    }

    @Override
    public void execute(ClientTransactionHandler client, PendingTransactionActions pendingActions) {
    }

    @Override
    public void preExecute(ClientTransactionHandler client) {
        client.handleBoundsCompatInfoChanged(this.mState, this.mBounds, this.mScale);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mState);
        // writeTypedObject records whether the value is null, so a null mBounds comes back as null
        // from readTypedObject.
        dest.writeTypedObject(this.mBounds, flags);
        dest.writeFloat(this.mScale);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BoundsCompatInfoChangeItem that = (BoundsCompatInfoChangeItem)o;
            return this.mState == that.mState && Objects.equals(this.mBounds, that.mBounds) && this.mScale == that.mScale;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.mState;
        result = 31 * result + Objects.hashCode(this.mBounds);
        // The scale is truncated to int, so scales of 1.0 and 1.5 hash alike; equal items still
        // get equal hashes because equals compares the exact float.
        result = 31 * result + (int)this.mScale;
        return result;
    }

    @Override
    public String toString() {
        // Shows the state in hex, so a state of 8 prints as 0x8.
        String content = "0x" + Integer.toHexString(this.mState);
        return "BoundsCompatInfoChangeItemStub{mState=" + content + ",mBounds=" + this.mBounds + ",mScale=" + this.mScale + "}";
    }
}
