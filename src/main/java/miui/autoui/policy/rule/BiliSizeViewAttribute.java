/*
 * A SizeViewAttribute whose Parcel form appends width, height, policy type and reset flag after
 * everything the superclass writes. The Parcel constructor reads that tail in the same order and
 * applies it through the setters after super(in), so these four values end as the ones read last.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;

public class BiliSizeViewAttribute extends SizeViewAttribute implements Parcelable {
    public static final Creator<BiliSizeViewAttribute> CREATOR = new Creator<BiliSizeViewAttribute>() {
        @Override
        public BiliSizeViewAttribute createFromParcel(Parcel source) {
            return new BiliSizeViewAttribute(source);
        }

        @Override
        public BiliSizeViewAttribute[] newArray(int size) {
            return new BiliSizeViewAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.getWidth());
        dest.writeInt(this.getHeight());
        dest.writeString(this.getPolicyType());
        dest.writeByte(this.isResetFlag() ? (byte) 1 : (byte) 0);
    }

    public BiliSizeViewAttribute() {
    }

    protected BiliSizeViewAttribute(Parcel in) {
        super(in);
        // These reads must stay in step with the four writes in writeToParcel.
        this.setWidth(in.readInt());
        this.setHeight(in.readInt());
        this.setPolicyType(in.readString());
        this.setResetFlag(in.readByte() != 0);
    }
}
