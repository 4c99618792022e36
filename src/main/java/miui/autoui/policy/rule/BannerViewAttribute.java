/*
 * Holds a banner view policy (left and right padding, height and a common type) on top of the
 * policy type, range and reset flag that BaseViewAttribute keeps. Values come in three ways: a
 * colon-separated cloud string through parsePolicy, XML attributes through selfXMLToPolicy when
 * the base xmlToPolicy calls it, and a Parcel. On each path the base class handles its own fields
 * first and this class then handles the four banner fields, so both Parcel sides must keep the
 * same order.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.xmlpull.v1.XmlPullParser;

public class BannerViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "BannerViewPolicy";
    public static final String PADDING_LEFT = "paddingleft";
    public static final String PADDING_RIGHT = "paddingright";
    public static final String SIZE_HEIGHT = "height";
    public static final String COMMON_TYPE = "commontype";

    /**
     * All four banner values start at 0 and keep their current value whenever a parse step skips
     * or fails.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int mHeight = 0;
    private int commonType = 0;

    public BannerViewAttribute() {
    }

    /**
     * Reads the base fields through super, then the four ints in the exact order writeToParcel
     * writes them; changing one side without the other shifts every later value.
     */
    protected BannerViewAttribute(Parcel in) {
        super(in);
        this.paddingLeft = in.readInt();
        this.paddingRight = in.readInt();
        this.mHeight = in.readInt();
        this.commonType = in.readInt();
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getCommonType() {
        return commonType;
    }

    public void setCommonType(int commonType) {
        this.commonType = commonType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.paddingLeft);
        dest.writeInt(this.paddingRight);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.commonType);
    }

    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // Policy type and range are set by the base call before any check, so they are stored even
        // when the banner string is rejected.
        super.parsePolicy(policyType, policy, ranges);
        String[] bannerArray = policy.split(":");
        // A string without exactly five parts is logged and leaves the banner values untouched.
        if (bannerArray.length != 5) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseBanner policy error " + policy);
            return;
        }
        try {
            // The setters run in order, so a bad number partway through keeps the values parsed
            // before it; for "10:x:48:2:1" only the left padding becomes 10.
            setPaddingLeft(Integer.parseInt(bannerArray[0]));
            setPaddingRight(Integer.parseInt(bannerArray[1]));
            setHeight(Integer.parseInt(bannerArray[2]));
            setCommonType(Integer.parseInt(bannerArray[3]));
            setResetFlag(Integer.parseInt(bannerArray[4]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseBanner attribute error ", e);
        }
    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String prefix) throws IOException {
        // Only the banner attributes are written here; the base policyToXML has already opened the
        // tag and written policy type and range, and it writes the reset flag after this returns.
        serializer.attribute(null, PADDING_LEFT, Integer.toString(this.getPaddingLeft()));
        serializer.attribute(null, PADDING_RIGHT, Integer.toString(this.getPaddingRight()));
        serializer.attribute(null, SIZE_HEIGHT, Integer.toString(this.getHeight()));
        serializer.attribute(null, COMMON_TYPE, Integer.toString(this.getCommonType()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser xmlParser, String prefix) {
        String paddingLeft = xmlParser.getAttributeValue(null, PADDING_LEFT);
        String paddingRight = xmlParser.getAttributeValue(null, PADDING_RIGHT);
        String mHeight = xmlParser.getAttributeValue(null, SIZE_HEIGHT);
        String commonType = xmlParser.getAttributeValue(null, COMMON_TYPE);
        setBannerAttribute(PADDING_LEFT, paddingLeft);
        setBannerAttribute(PADDING_RIGHT, paddingRight);
        setBannerAttribute(SIZE_HEIGHT, mHeight);
        setBannerAttribute(COMMON_TYPE, commonType);
    }

    /**
     * Parses one attribute and routes it to the setter chosen by name; a null or empty value is
     * ignored and a non-numeric one is only logged, so nothing is thrown back into the base
     * xmlToPolicy, which still reads range and reset flag afterward.
     */
    private void setBannerAttribute(String attrName, String attrValue) {
        if (!TextUtils.isEmpty(attrValue)) {
            try {
                int value = Integer.parseInt(attrValue);
                switch (attrName) {
                    case PADDING_LEFT:
                        setPaddingLeft(value);
                        break;
                    case PADDING_RIGHT:
                        setPaddingRight(value);
                        break;
                    case SIZE_HEIGHT:
                        setHeight(value);
                        break;
                    case COMMON_TYPE:
                        setCommonType(value);
                        break;
                    default:
                        break;
                }
                // This is logged for any name, including one that no case matches and that
                // therefore sets nothing.
                AutoUILogUtil.d(TAG, "parser: " + attrName + " = " + value);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + attrName + ": " + attrValue, e);
            }
        }
    }

    public static final Creator<BannerViewAttribute> CREATOR = new Creator<BannerViewAttribute>() {
        @Override
        public BannerViewAttribute createFromParcel(Parcel source) {
            return new BannerViewAttribute(source);
        }

        @Override
        public BannerViewAttribute[] newArray(int size) {
            return new BannerViewAttribute[size];
        }
    };

    @Override
    public String toString() {
        return "BannerViewPolicy{" +
                "paddingLeft='" + paddingLeft + '\'' +
                ", paddingRight='" + paddingRight + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", commonType='" + commonType + '\'' +
                ", policyType='" + getPolicyType() + '\'' +
                ", resetFlag=" + isResetFlag() + '\'' +
                ", range=" + getRange() +
                '}';
    }
}
