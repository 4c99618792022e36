/*
 * Holds a blur scale, 1 by default, as a view policy on top of BaseViewAttribute's type, range and
 * reset flag. The cloud form is a single float string, and the XML form is a scale attribute
 * inside the base view_policy element. The Parcel form appends the float after the base fields.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.xmlpull.v1.XmlPullParser;

public class BlurViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "BlurViewPolicy";

    private static final String BLUR_SCALE = "scale";
    private float blurScale = 1;

    public BlurViewAttribute() {
    }

    protected BlurViewAttribute(Parcel in) {
        super(in);
        this.blurScale = in.readFloat();
    }

    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        super.parsePolicy(policyType, policy, ranges);
        if (TextUtils.isEmpty(policy)) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseBanner policy error " + policy);
            return;
        }
        try {
            setBlurScale(Float.parseFloat(policy));
        } catch (Exception e) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseBanner policy error " + policy);
        }

    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String prefix) throws IOException {
        serializer.attribute(null, BLUR_SCALE, Float.toString(this.getBlurScale()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser xmlParser, String prefix) {
        // A missing or non-numeric scale attribute makes parseFloat throw; the base xmlToPolicy
        // catches it, so range and reset flag are then not read either.
        String blurScale = xmlParser.getAttributeValue(null, BLUR_SCALE);
        setBlurScale(Float.parseFloat(blurScale));
    }

    public float getBlurScale() {
        return blurScale;
    }

    public void setBlurScale(float blurScale) {
        this.blurScale = blurScale;
    }

    public static final Creator<BlurViewAttribute> CREATOR = new Creator<BlurViewAttribute>() {
        @Override
        public BlurViewAttribute createFromParcel(Parcel source) {
            return new BlurViewAttribute(source);
        }

        @Override
        public BlurViewAttribute[] newArray(int size) {
            return new BlurViewAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The float goes after the base fields, matching the Parcel constructor, which reads it
        // after super.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.blurScale);
    }

    @Override
    public String toString() {
        return "BlurViewAttribute{" +
                "blurScale=" + blurScale +
                "policyType=" + this.getPolicyType() +
                '}';
    }
}
