/*
 * Holds two integer visibility settings for a view rule, on top of the state kept by
 * BaseViewAttribute, and moves them between three forms. parsePolicy reads them from a
 * colon-separated policy string. selfPolicyToXML writes them as XML attributes and selfXMLToPolicy
 * reads them back. writeToParcel and the Parcel constructor carry them through a Parcel. Both
 * values start at 0, and a parse failure leaves the failing value, and in parsePolicy any later
 * one, as it was.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.xmlpull.v1.XmlPullParser;

public class VisibleViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {


    /**
     * Both fields are raw ints copied from policy text, XML or a Parcel; no range is enforced, so
     * any int value can be stored.
     */
    private int visibleOnMeasure;
    private int visibleOnLayout;

    private static final String TAG = "VisibleViewPolicy";
    private static final String VISIBLE_ON_MEASURE = "visibleonmeasure";
    private static final String VISIBLE_ON_LAYOUT = "visibleonlayout";

    public VisibleViewAttribute() {
        visibleOnMeasure = 0;
        visibleOnLayout = 0;
    }

    /**
     * Reads the base fields through super(in) first, then the two ints in the same order
     * writeToParcel writes them; changing either order without the other misaligns every later
     * read.
     */
    protected VisibleViewAttribute(Parcel in) {
        super(in);
        visibleOnMeasure = in.readInt();
        visibleOnLayout = in.readInt();
    }

    public int getVisibleOnMeasure() {
        return visibleOnMeasure;
    }

    public void setVisibleOnMeasure(int visibleOnMeasure) {
        this.visibleOnMeasure = visibleOnMeasure;
    }

    public int getVisibleOnLayout() {
        return visibleOnLayout;
    }

    public void setVisibleOnLayout(int visibleOnLayout) {
        this.visibleOnLayout = visibleOnLayout;
    }

    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        super.parsePolicy(policyType, policy, ranges);
        // split drops trailing empty strings, so "1:" yields one element and is rejected, and
        // "1:0:2" yields three and is rejected too; super.parsePolicy has already run in both
        // cases.
        String[] param = policy.split(":");
        // policy format: visibleOnMeasure:visibleOnLayout
        if (param.length != 2) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parse Visible policy error " + policy);
            return;
        }
        try {
            // Example: "1:0" sets measure to 1 and layout to 0. The two sets happen one after the
            // other, so for "1:x" measure becomes 1 before the second parse throws, and layout
            // keeps its old value.
            setVisibleOnMeasure(Integer.parseInt(param[0]));
            setVisibleOnLayout(Integer.parseInt(param[1]));
        } catch (NumberFormatException nfe) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parse Visible policy error " + policy);
        }
    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String tag) throws IOException {
        // Writes onto whatever start tag the serializer currently has open, using the lower-case
        // attribute names that selfXMLToPolicy reads back.
        serializer.attribute(null, VISIBLE_ON_MEASURE, Integer.toString(getVisibleOnMeasure()));
        serializer.attribute(null, VISIBLE_ON_LAYOUT, Integer.toString(getVisibleOnLayout()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser xmlParser, String tag) {
        // getAttributeValue returns null when the attribute is absent; setVisibleAttribute then
        // skips it, so a missing attribute keeps the current value, which is 0 for a new instance.
        String visibleOnMeasure = xmlParser.getAttributeValue(null, VISIBLE_ON_MEASURE);
        String visibleOnLayout = xmlParser.getAttributeValue(null, VISIBLE_ON_LAYOUT);

        setVisibleAttribute(VISIBLE_ON_MEASURE, visibleOnMeasure);
        setVisibleAttribute(VISIBLE_ON_LAYOUT, visibleOnLayout);
    }

    /**
     * Parses value as a decimal int and stores it in the field chosen by tag. A null or empty
     * value does nothing, and unparsable text is logged and dropped. An unknown tag stores nothing
     * but still logs the parsed number.
     */
    private void setVisibleAttribute(String tag, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                int intValue = Integer.parseInt(value);
                switch (tag) {
                    case VISIBLE_ON_MEASURE:
                        setVisibleOnMeasure(intValue);
                        break;
                    case VISIBLE_ON_LAYOUT:
                        setVisibleOnLayout(intValue);
                        break;
                    default:
                        break;
                }
                AutoUILogUtil.d(TAG, "parser: " + tag + " = " + intValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + tag + ": " + value, e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(visibleOnMeasure);
        dest.writeInt(visibleOnLayout);
    }

    /**
     * Parcelable creator: createFromParcel delegates to the protected Parcel constructor, so the
     * read order there must mirror writeToParcel, including the base fields first.
     */
    public static final Creator<VisibleViewAttribute> CREATOR = new Creator<VisibleViewAttribute>() {
        @Override
        public VisibleViewAttribute createFromParcel(Parcel in) {
            return new VisibleViewAttribute(in);
        }

        @Override
        public VisibleViewAttribute[] newArray(int size) {
            return new VisibleViewAttribute[size];
        }
    };

    @Override
    public String toString() {
        // Debug text only; type, reset flag and range come from the base class getters.
        return "VisibleViewPolicy{" +
                "visibleOnMeasure='" + visibleOnMeasure + '\'' +
                ", visibleOnLayout='" + visibleOnLayout + '\'' +
                ", policyType='" + getPolicyType() + '\'' +
                ", resetFlag=" + isResetFlag() + '\'' +
                ", range=" + getRange() +
                '}';
    }

}
