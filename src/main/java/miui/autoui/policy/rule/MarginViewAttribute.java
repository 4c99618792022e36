/*
 * Holds six margin values for a view (left, top, right, bottom, start and end), on top of the base
 * attribute's type, range and reset flag. A colon-separated policy string fills them through
 * parsePolicy, and XML attributes fill them through selfXMLToPolicy and setMarginAttribute.
 * writeToParcel and the Parcel constructor write and read them through a Parcel. Every margin
 * defaults to 0, so a rejected string or a missing attribute leaves 0 unless an earlier call set
 * it. The Parcel order differs from the policy-string order, and the two Parcel methods must stay
 * in step.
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
 * <p>
 * MarginViewAttribute 是一个用于处理 margin 的视图属性策略类，
 * 它继承了 BaseViewAttribute 类。
 * </p>
 * <p>
 * 策略格式（以 ":" 分隔）：
 * marginleft:margintop:marginright:marginbottom:marginstart:marginend:resetflag
 * </p>
 */
public class MarginViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "marginViewPolicy";

    /**
     * These are the XML attribute keys shared by writing and reading; renaming one stops existing
     * XML from loading into that field.
     */
    public static final String MARGIN_LEFT = "marginleft";

    public static final String MARGIN_START = "marginstart";

    public static final String MARGIN_END = "marginend";

    public static final String MARGIN_TOP = "margintop";

    public static final String MARGIN_RIGHT = "marginright";

    public static final String MARGIN_BOTTOM = "marginbottom";

    private int marginLeft = 0;   //View 的左 margin
    private int marginStart = 0;
    private int marginEnd = 0;
    private int marginTop = 0;   //View 的上 margin
    private int marginRight = 0;   //View 的右 margin
    private int marginBottom = 0;   //View 的下 margin

    public MarginViewAttribute() {
    }

    /**
     * 解析 margin 数据。
     *
     * @param policyType 策略类型。
     * @param policy     margin 的数据。
     * @param ranges     范围。
     */
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // The base parse runs first and takes effect even if the margin fields below are rejected.
        super.parsePolicy(policyType, policy, ranges);
        String[] margin = policy.split(":");
        // Seven fields are required, in the order left, top, right, bottom, start, end, reset. For
        // example, "8:0:8:0:16:16:1" sets left and right to 8, top and bottom to 0, start and end
        // to 16, and reset to true. Six fields, or a trailing empty field, is rejected without
        // changing anything.
        if (margin.length != 7) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parsemargin policy error " + policy);
            return;
        }

        // A non-numeric field aborts the remaining setters, while earlier margins keep their new
        // values: "8:x:8:0:16:16:1" changes only the left margin. Only a final 1 sets the reset
        // flag.
        try {
            //参数名跟 View 的 margin 参数名是对应的
            setMarginLeft(Integer.parseInt(margin[0]));
            setMarginTop(Integer.parseInt(margin[1]));
            setMarginRight(Integer.parseInt(margin[2]));
            setMarginBottom(Integer.parseInt(margin[3]));
            setMarginStart(Integer.parseInt(margin[4]));
            setMarginEnd(Integer.parseInt(margin[5]));
            setResetFlag(Integer.parseInt(margin[6]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parsemargin attribute error ", e);
        }
    }


    @Override
    public void selfPolicyToXML(FastXmlSerializer out, String tagPrefix) throws IOException {
        // Writes the six margins as decimal strings under no namespace, which setMarginAttribute
        // parses back with Integer.parseInt.
        out.attribute(null, MARGIN_LEFT, Integer.toString(getMarginLeft()));
        out.attribute(null, MARGIN_TOP, Integer.toString(getMarginTop()));
        out.attribute(null, MARGIN_RIGHT, Integer.toString(getMarginRight()));
        out.attribute(null, MARGIN_BOTTOM, Integer.toString(getMarginBottom()));
        out.attribute(null, MARGIN_START, Integer.toString(getMarginStart()));
        out.attribute(null, MARGIN_END, Integer.toString(getMarginEnd()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser parser, String tagPrefix) {
        // Absent attributes come back as null and are skipped in setMarginAttribute, so reading
        // partial XML only overwrites the margins it names.
        String marginLeftStr = parser.getAttributeValue(null, MARGIN_LEFT);
        String marginTopStr = parser.getAttributeValue(null, MARGIN_TOP);
        String marginRightStr = parser.getAttributeValue(null, MARGIN_RIGHT);
        String marginBottomStr = parser.getAttributeValue(null, MARGIN_BOTTOM);
        String marginStartStr = parser.getAttributeValue(null, MARGIN_START);
        String marginEndStr = parser.getAttributeValue(null, MARGIN_END);

        setMarginAttribute(MARGIN_LEFT, marginLeftStr);
        setMarginAttribute(MARGIN_TOP, marginTopStr);
        setMarginAttribute(MARGIN_RIGHT, marginRightStr);
        setMarginAttribute(MARGIN_BOTTOM, marginBottomStr);
        setMarginAttribute(MARGIN_START, marginStartStr);
        setMarginAttribute(MARGIN_END, marginEndStr);
    }

    /**
     * 统一处理MARGIN属性的设置。
     *
     * @param attributeName  属性名称
     * @param attributeValue 属性值
     */
    private void setMarginAttribute(String attributeName, String attributeValue) {
        // Null or empty strings are ignored, leaving the current margin.
        if (!TextUtils.isEmpty(attributeValue)) {
            try {
                // Negative numbers such as "-4" parse and are stored, while text like "4dp" fails,
                // is logged and leaves the margin unchanged. A name that matches no case sets
                // nothing but is still logged.
                int intValue = Integer.parseInt(attributeValue);
                switch (attributeName) {
                    case MARGIN_LEFT:
                        setMarginLeft(intValue);
                        break;
                    case MARGIN_TOP:
                        setMarginTop(intValue);
                        break;
                    case MARGIN_RIGHT:
                        setMarginRight(intValue);
                        break;
                    case MARGIN_BOTTOM:
                        setMarginBottom(intValue);
                        break;
                    case MARGIN_START:
                        setMarginStart(intValue);
                        break;
                    case MARGIN_END:
                        setMarginEnd(intValue);
                        break;
                }
                AutoUILogUtil.d(TAG, "parser: " + attributeName + " = " + intValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + attributeName + ": " + attributeValue, e);
            }
        }
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, margins go out as left, start, end, top, right, bottom, which is
        // not the policy-string order. The Parcel constructor reads exactly this sequence, so
        // reordering one side alone swaps values between fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.marginLeft);
        dest.writeInt(this.marginStart);
        dest.writeInt(this.marginEnd);
        dest.writeInt(this.marginTop);
        dest.writeInt(this.marginRight);
        dest.writeInt(this.marginBottom);
    }

    protected MarginViewAttribute(Parcel in) {
        super(in);
        this.marginLeft = in.readInt();
        this.marginStart = in.readInt();
        this.marginEnd = in.readInt();
        this.marginTop = in.readInt();
        this.marginRight = in.readInt();
        this.marginBottom = in.readInt();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor, as the Parcelable
     * contract requires.
     */
    public static final Parcelable.Creator<MarginViewAttribute> CREATOR = new Parcelable.Creator<MarginViewAttribute>() {
        @Override
        public MarginViewAttribute createFromParcel(Parcel source) {
            return new MarginViewAttribute(source);
        }

        @Override
        public MarginViewAttribute[] newArray(int size) {
            return new MarginViewAttribute[size];
        }
    };

    @Override
    public String toString() {
        // The debug text lists the margins in Parcel order, followed by the base reset flag,
        // policy type and range.
        return "MarginViewAttribute{" +
                "marginLeft=" + marginLeft +
                ", marginStart=" + marginStart +
                ", marginEnd=" + marginEnd +
                ", marginTop=" + marginTop +
                ", marginRight=" + marginRight +
                ", marginBottom=" + marginBottom +
                ", resetFlag=" + isResetFlag() +
                ", policyType='" + getPolicyType() +
                ", range=" + getRange() + "}";

    }

}
