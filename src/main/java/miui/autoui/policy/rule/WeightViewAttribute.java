/*
 * Holds a width weight and a height weight as floats for a view rule, adding them to the state
 * kept by BaseViewAttribute. parsePolicy reads the two weights plus the reset flag from a
 * colon-separated string. selfPolicyToXML and selfXMLToPolicy store and restore only the two
 * weights as XML attributes. writeToParcel and the Parcel constructor carry them across a Parcel.
 * Both weights start at -3.0F until one of these paths replaces them.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.xmlpull.v1.XmlPullParser;

public class WeightViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {

    private static final String TAG = "WeightViewAttribute";

    public static final String WEIGHT_WIDTH = "widthW";
    public static final String WEIGHT_HEIGHT = "heightW";

    public WeightViewAttribute() {
    }

    /**
     * Field initializers run after super(in) and before this body, so the -3.0F defaults are set
     * first. They are then overwritten by the two floats, read width then height, exactly as
     * writeToParcel writes them.
     */
    protected WeightViewAttribute(Parcel in) {
        super(in);
        mWidthW = in.readFloat();
        mHeightW = in.readFloat();
    }

    public float getHeightW() {
        return mHeightW;
    }

    public void setHeightW(float heightW) {
        mHeightW = heightW;
    }

    /**
     * Declared below its accessors; position in the class does not matter to Java, and the
     * initializer still applies in both constructors.
     */
    private float mHeightW = -3.0F;
    public float getWidthW() {
        return mWidthW;
    }

    public void setWidthW(float widthW) {
        mWidthW = widthW;
    }

    private float mWidthW = -3.0F;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mWidthW);
        dest.writeFloat(mHeightW);
    }

    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        super.parsePolicy(policyType, policy, ranges);
        // policy format: widthW:heightW:resetFlag
        String[] param = policy.split(":");
        // String.split drops trailing empty parts, so "0.5:1.0:" has two parts and is rejected
        // with the fields unchanged, after super.parsePolicy has already run.
        if (param.length != 3) {
            AutoUILogUtil.e(TAG, "parsePolicy :: Invalid policy format: " + policy);
            return;
        }
        try {
            // Example: "0.5:1.0:1" gives width 0.5, height 1.0 and resetFlag true; any flag other
            // than 1, such as 0 or 2, gives false. Values are set one by one, so "0.5:bad:1"
            // changes width only.
            setWidthW(Float.parseFloat(param[0]));
            setHeightW(Float.parseFloat(param[1]));
            setResetFlag(Integer.parseInt(param[2]) == 1);
        } catch (NumberFormatException nfe) {
            AutoUILogUtil.e(TAG, "parsePolicy :: Error parsing width or height", nfe);
        }
    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String tag) throws IOException {
        // Float.toString output such as "-3.0" is what setSizeAttribute later parses back with
        // Float.parseFloat, so the weights round-trip through XML.
        serializer.attribute(null, WEIGHT_WIDTH, Float.toString(getWidthW()));
        serializer.attribute(null, WEIGHT_HEIGHT, Float.toString(getHeightW()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser xmlParser, String tag) {
        String width = xmlParser.getAttributeValue(null, WEIGHT_WIDTH);
        String height = xmlParser.getAttributeValue(null, WEIGHT_HEIGHT);

        setSizeAttribute(WEIGHT_WIDTH, width);
        setSizeAttribute(WEIGHT_HEIGHT, height);
    }

    /**
     * A null or empty value is skipped. Bad text is logged and the field keeps its value. The tag
     * picks which setter runs, and an unrecognised tag sets nothing but still logs the parsed
     * float.
     */
    private void setSizeAttribute(String tag, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                float floatValue = Float.parseFloat(value);
                switch (tag) {
                    case WEIGHT_WIDTH:
                        setWidthW(floatValue);
                        break;
                    case WEIGHT_HEIGHT:
                        setHeightW(floatValue);
                        break;
                    default:
                        break;
                }
                AutoUILogUtil.d(TAG, "xmlToPolicy: " + tag + " = " + floatValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + tag + ": " + value, e);
            }
        }
    }

    public static final Creator<WeightViewAttribute> CREATOR = new Creator<WeightViewAttribute>() {
        @Override
        public WeightViewAttribute createFromParcel(Parcel in) {
            return new WeightViewAttribute(in);
        }

        @Override
        public WeightViewAttribute[] newArray(int size) {
            return new WeightViewAttribute[size];
        }
    };

    @Override
    public String toString() {
        return "SizeViewPolicy{" +
                "widthWeight=" + mWidthW +
                ", heightWeight=" + mHeightW +
                ", policyType=" + getPolicyType() +
                ", resetFlag=" + isResetFlag() +
                ", range=" + getRange() +
                '}';
    }

}
