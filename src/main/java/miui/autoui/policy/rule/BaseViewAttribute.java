/*
 * Base of the view policy attributes: it keeps the policy type, a range bitmask and a reset flag,
 * and defines the flow that subclasses hook into. parsePolicy stores type and range from cloud
 * data. policyToXML writes one view_policy element, placing the base attributes around the
 * subclass ones from selfPolicyToXML. xmlToPolicy reads them back, calling selfXMLToPolicy before
 * it reads range and reset flag. Subclasses extend the Parcel form by writing their fields after
 * the base ones.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.FastXmlSerializer;

import java.io.IOException;

import miui.thirdappadaptation.autoui.AutoUILogUtil;

import org.apache.miui.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "BaseViewAttribute";
    public static final String ELEMENT_VIEW_POLICY = "view_policy";
    public static final String POLICY_TYPE = "policytype";
    public static final String RANGE = "range";
    public static final String RESET_FLAG = "resetflag";
    private String policyType;
    private int range;
    private boolean resetFlag = false;

    public BaseViewAttribute() {
    }

    /**
     * Reads policy type, the reset flag byte and range in the order writeToParcel writes them.
     */
    protected BaseViewAttribute(Parcel in) {
        this.policyType = in.readString();
        this.resetFlag = in.readByte() != 0;
        this.range = in.readInt();
    }

    public BaseViewAttribute(String policyType) {
        this.policyType = policyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.policyType);
        dest.writeByte(this.resetFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.range);
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }


    public int getRange() {
        return range;
    }


    public void setRange(int range) {
        this.range = range;
    }

    public boolean isResetFlag() {
        return resetFlag;
    }


    public void setResetFlag(boolean resetFlag) {
        this.resetFlag = resetFlag;
    }


    /**
     * 解析云端策略 根据不同的 policyType 对应不同的策略类型
     *
     * @param policyType 策略类型
     * @param policy     策略属性值
     * @param ranges     策略范围
     */
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        setPolicyType(policyType);
        // The range is not stored as given but folded into a bitmask by computeRange.
        setRange(computeRange(ranges));
    }

    @Override
    public void policyToXML(FastXmlSerializer serializer, String prefix) throws IOException {
        // An empty policy type writes nothing at all, not even an empty element.
        if (StringUtils.isEmpty(this.getPolicyType())) {
            AutoUILogUtil.e(TAG, prefix + "parseCloudData :: to XML error  PolicyType is empty " + this);
            return;
        }
        serializer.startTag(null, ELEMENT_VIEW_POLICY);
        serializer.attribute(null, POLICY_TYPE, this.getPolicyType());
        serializer.attribute(null, RANGE, Integer.toString(this.getRange()));
        // Subclass attributes go between range and reset flag, all before endTag, since XML
        // attributes must precede any content of the element.
        selfPolicyToXML(serializer, prefix);
        serializer.attribute(null, RESET_FLAG, this.isResetFlag() ? "1" : "0");
        serializer.endTag(null, ELEMENT_VIEW_POLICY);
    }

    public void selfPolicyToXML(FastXmlSerializer serializer, String prefix) throws IOException {
        //do nothing
    }

    /**
     * 将xml文件解析成对应的策略配置
     */
    @Override
    public void xmlToPolicy(XmlPullParser xmlParser, String prefix) {
        String policyType = xmlParser.getAttributeValue(null, POLICY_TYPE);
        String range = xmlParser.getAttributeValue(null, RANGE);
        String resetFlag = xmlParser.getAttributeValue(null, RESET_FLAG);
        if (!TextUtils.isEmpty(policyType)) {
            AutoUILogUtil.d(TAG, "parser: policyType = " + policyType);
            this.setPolicyType(policyType);
        }
        // The subclass hook runs first; if it throws, the catch skips range and reset flag, which
        // keep their prior values. A missing range attribute makes parseInt throw on null, so the
        // reset flag is then also left unchanged.
        try {
            selfXMLToPolicy(xmlParser, prefix);
            this.setRange(Integer.parseInt(range));
            // Only the value 1 turns the flag on; 0 or any other number turns it off.
            this.setResetFlag(Integer.parseInt(resetFlag) == 1);

        } catch (Exception e) {
            AutoUILogUtil.e(TAG, prefix + " xmlToPolicy error ", e);
        }
    }

    public void selfXMLToPolicy(XmlPullParser xmlParser, String prefix) {
        //do nothing
    }

    /**
     * Each value r sets bit r - 1, because subtraction binds tighter than the shift, so ranges
     * count from 1: {1, 3} gives binary 101, which is 5, and an empty array gives 0. A repeated
     * value sets the same bit again, so it changes nothing.
     */
    public int computeRange(int[] ranges) {
        int range = 0;
        for (int r : ranges) {
            range |= 1 << r - 1;// range从1开始

        }
        return range;
    }

    public static final Creator<BaseViewAttribute> CREATOR = new Creator<BaseViewAttribute>() {
        @Override
        public BaseViewAttribute createFromParcel(Parcel source) {
            return new BaseViewAttribute(source);
        }

        @Override
        public BaseViewAttribute[] newArray(int size) {
            return new BaseViewAttribute[size];
        }
    };

}
