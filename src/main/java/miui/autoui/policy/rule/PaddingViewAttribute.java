/*
 * Holds a view's left, top, right and bottom padding as ints on top of the shared state in
 * BaseViewAttribute, and moves it between three forms. The forms are a colon-separated policy
 * string read by parsePolicy, XML attributes written by selfPolicyToXML and read back by
 * selfXMLToPolicy, and a Parcel for passing between processes. Each form keeps the order left,
 * top, right, bottom, and in the Parcel the base class's data always comes first.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * 里面保存了view 的Padding规则的解析
 */
public class PaddingViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "PaddingViewPolicy";

    // 不同属性的key
    public static final String PADDING_LEFT = "paddingleft";
    public static final String PADDING_TOP = "paddingtop";
    public static final String PADDING_RIGHT = "paddingright";
    public static final String PADDING_BOTTOM = "paddingbottom";

    // 各个方向的padding
    private int paddingLeft = 0;
    /**
     * All four start at 0, so any side that no policy or XML input sets stays at 0.
     */
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    // 无参构造器
    public PaddingViewAttribute() {
    }

    // 从 Parcel 创建对象，用作传递
    protected PaddingViewAttribute(Parcel in) {
        // The base class reads its part first, then the four ints are read in exactly the order
        // writeToParcel writes them; changing either order here or there shifts every later value
        // into the wrong field.
        super(in);
        paddingLeft = in.readInt();
        paddingTop = in.readInt();
        paddingRight = in.readInt();
        paddingBottom = in.readInt();
    }
    // 使用 Parcelable以达成跨进程传递
    public static final Creator<PaddingViewAttribute> CREATOR = new Creator<PaddingViewAttribute>() {
        @Override
        public PaddingViewAttribute createFromParcel(Parcel in) {
            return new PaddingViewAttribute(in);
        }

        @Override
        public PaddingViewAttribute[] newArray(int size) {
            return new PaddingViewAttribute[size];
        }
    };

    // =================================================================================================================== //
    //region ==================================================各方向的getter/setter=============================================
    // 获取 Padding Right
    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    // 获取 Padding Left
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    // 获取 Padding Top
    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    // 获取 Padding Bottom
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }
    //endregion=============================================各方向的getter/setter=============================================
    // =================================================================================================================== //

    // =================================================================================================================== //
    //region ===========================================================下面就是为Parcelable设置的===========================================
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base data goes out first so that it lines up with the Parcel constructor, which calls
     * super(in) before reading the padding.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
    }
    //endregion===========================================================下面就是为Parcelable设置的===========================================
    // =================================================================================================================== //

    // 策略格式：left:top:right:bottom:resetFlag
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // The base class gets the arguments before the format is checked, so its part is updated
        // even when the padding text is rejected below.
        super.parsePolicy(policyType, policy, ranges);
        // policy must not be null, since split is called on it directly. For "8:16:8:16:1" this
        // yields five parts: left 8, top 16, right 8, bottom 16 and reset flag true.
        String[] split = policy.split(":");
        // String.split drops trailing empty parts, so "8:16:8:16:" gives only four parts and is
        // rejected here, leaving all padding values unchanged.
        if (split.length != 5) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parsePadding policy error " + policy);
            return;
        }
        // Values are set one by one, so if a later part fails to parse, the sides set before it
        // keep their new values while the rest keep their old ones.
        try {
            setPaddingLeft(Integer.parseInt(split[0]));
            setPaddingTop(Integer.parseInt(split[1]));
            setPaddingRight(Integer.parseInt(split[2]));
            setPaddingBottom(Integer.parseInt(split[3]));
            // Only the value 1 turns the reset flag on; 0, 2 or -1 all turn it off.
            setResetFlag(Integer.parseInt(split[4]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parsePadding attribute error ", e);
        }
    }

    /**
     * Writes only the four padding values as decimal strings; the reset flag and ranges are not
     * among these attributes.
     */
    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String endTag) throws IOException {
        serializer.attribute(null, PADDING_LEFT, Integer.toString(getPaddingLeft()));
        serializer.attribute(null, PADDING_TOP, Integer.toString(getPaddingTop()));
        serializer.attribute(null, PADDING_RIGHT, Integer.toString(getPaddingRight()));
        serializer.attribute(null, PADDING_BOTTOM, Integer.toString(getPaddingBottom()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser xmlParser, String endTag) {
        // getAttributeValue returns null for an absent attribute, which setPaddingAttribute then
        // skips.
        final String paddingLeft = xmlParser.getAttributeValue(null, PADDING_LEFT);
        final String paddingTop = xmlParser.getAttributeValue(null, PADDING_TOP);
        final String paddingRight = xmlParser.getAttributeValue(null, PADDING_RIGHT);
        final String paddingBottom = xmlParser.getAttributeValue(null, PADDING_BOTTOM);

        setPaddingAttribute(PADDING_LEFT, paddingLeft);
        setPaddingAttribute(PADDING_TOP, paddingTop);
        setPaddingAttribute(PADDING_RIGHT, paddingRight);
        setPaddingAttribute(PADDING_BOTTOM, paddingBottom);
    }

    /**
     * Parses one XML value and stores it in the field chosen by attributeName. A null or empty
     * value is ignored and leaves the field as it was. A value that is not an int, such as "8.5",
     * is logged and also leaves the field unchanged.
     */
    private void setPaddingAttribute(String attributeName, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                int intValue = Integer.parseInt(value);
                // A name other than the four keys matches no case, so nothing is set, though the
                // debug line below is still logged.
                switch (attributeName) {
                    case PADDING_LEFT:
                        setPaddingLeft(intValue);
                        break;
                    case PADDING_TOP:
                        setPaddingTop(intValue);
                        break;
                    case PADDING_RIGHT:
                        setPaddingRight(intValue);
                        break;
                    case PADDING_BOTTOM:
                        setPaddingBottom(intValue);
                        break;
                }
                AutoUILogUtil.d(TAG, "parser: " + attributeName + " = " + intValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + attributeName + ": " + value, e);
            }
        }
    }

    @Override
    public String toString() {
        return "PaddingViewPolicy{" +
                "paddingLeft='" + paddingLeft + '\'' +
                ", paddingTop='" + paddingTop + '\'' +
                ", paddingRight='" + paddingRight + '\'' +
                ", paddingBottom='" + paddingBottom + '\'' +
                ", policyType='" + getPolicyType() + '\'' +
                ", resetFlag=" + isResetFlag() + '\'' +
                ", range=" + getRange() +
                '}';
    }
}
