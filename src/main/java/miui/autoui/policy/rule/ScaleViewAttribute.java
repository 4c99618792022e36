/*
 * Holds a view's scale factors on the x and y axes and the pivot point for scaling, all as floats,
 * alongside the shared state in BaseViewAttribute. Values arrive as a colon-separated policy
 * string through parsePolicy. They go out to XML attributes through selfPolicyToXML and come back
 * through selfXMLToPolicy, and they cross processes through a Parcel in which base data comes
 * before the four floats. Every form uses the order scaleX, scaleY, pivotX, pivotY.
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
 * 缩放规则的属性
 */
public class ScaleViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "ScaleViewPolicy";

    public static final String SCALE_X = "scalex";
    public static final String SCALE_Y = "scaley";
    public static final String PIVOT_X = "pivotx";
    public static final String PIVOT_Y = "pivoty";
    // x y轴缩放比例，0f 代表没赋值
    private float mScaleX = 0f;
    private float mScaleY = 0f;
    // 缩放中心
    private float mPivotX = 0f;
    /**
     * Like the scale fields, both pivots keep 0f until a policy or XML input sets them.
     */
    private float mPivotY = 0f;

    // 无参构造器
    public ScaleViewAttribute() {
    }

// 从 Parcel 初始化属性值
    protected ScaleViewAttribute(Parcel in) {
        // Reads the four floats in the same order writeToParcel writes them, after the base class
        // has consumed its own part.
        super(in);
        mScaleX = in.readFloat();
        mScaleY = in.readFloat();
        mPivotX = in.readFloat();
        mPivotY = in.readFloat();
    }
    // 使用 Parcelable以达成跨进程传递
    public static final Parcelable.Creator<ScaleViewAttribute> CREATOR = new Parcelable.Creator<ScaleViewAttribute>() {
        @Override
        public ScaleViewAttribute createFromParcel(Parcel in) {
            return new ScaleViewAttribute(in);
        }

        @Override
        public ScaleViewAttribute[] newArray(int size) {
            return new ScaleViewAttribute[size];
        }
    };

    // =================================================================================================================== //
//region ==================================================x y轴 和中心点的getter/setter=============================================
    // 获取 x轴缩放比例
    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float mScaleX) {
        this.mScaleX = mScaleX;
    }

    // 获取 y轴缩放比例
    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float mScaleY) {
        this.mScaleY = mScaleY;
    }

    // 获取 x轴中心点
    public float getPivotX() {
        return mPivotX;
    }

    public void setPivotX(float mPivotX) {
        this.mPivotX = mPivotX;
    }

    // 获取 y轴中心点
    public float getPivotY() {
        return mPivotY;
    }

    public void setPivotY(float mPivotY) {
        this.mPivotY = mPivotY;
    }
//endregion==================================================x y轴 和中心点的getter/setter=============================================
    // =================================================================================================================== //

    // =================================================================================================================== //
//region==========重写接口方法
    @Override
    public int describeContents() {
        return 0;
    }

// 先写入父类数据，再写入缩放属性
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mScaleX);
        dest.writeFloat(mScaleY);
        dest.writeFloat(mPivotX);
        dest.writeFloat(mPivotY);
    }
//endregion====================重写接口方法
    // =================================================================================================================== //

    /**
     * 解析缩放策略，格式为 scaleX:scaleY:pivotX:pivotY:resetFlag
     * @param policyType 策略类型
     * @param policy 策略内容
     * @param ranges 范围
     */
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // The base class receives the arguments before the format check, so it is updated even if
        // the scale text is rejected.
        super.parsePolicy(policyType, policy, ranges);
        // For "1.2:1.2:0.5:0:1" the five parts give scaleX 1.2, scaleY 1.2, pivotX 0.5, pivotY 0
        // and reset flag true; a null policy fails here because split is called on it directly.
        String[] split = policy.split(":");
        // Because split drops trailing empty parts, a string ending in ":" such as "1:1:0:0:" has
        // four parts and is rejected with no field changed.
        if (split.length != 5) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseScale policy error " + policy);
            return;
        }
        // Fields are set in sequence, so a bad part, say "1.2:abc:0:0:1", leaves scaleX at 1.2
        // while scaleY and the later values keep what they had. The reset flag must be an int, so
        // "1.0" in that position fails after all four floats are already set.
        try {
            setScaleX(Float.parseFloat(split[0]));
            setScaleY(Float.parseFloat(split[1]));
            setPivotX(Float.parseFloat(split[2]));
            setPivotY(Float.parseFloat(split[3]));
            setResetFlag(Integer.parseInt(split[4]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parseCloudData :: parseScale policy error " + policy);
        }
    }

    /**
     * Writes the four floats with String.valueOf, so 1.5f becomes "1.5", which Float.parseFloat
     * reads back to the same value in selfXMLToPolicy; the reset flag and ranges are not written
     * here.
     */
    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String tag) throws IOException {
        serializer.attribute(null, SCALE_X, String.valueOf(getScaleX()));
        serializer.attribute(null, SCALE_Y, String.valueOf(getScaleY()));
        serializer.attribute(null, PIVOT_X, String.valueOf(getPivotX()));
        serializer.attribute(null, PIVOT_Y, String.valueOf(getPivotY()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser parser, String tag) {
        // 读取属性
        String scaleX = parser.getAttributeValue(null, SCALE_X);
        // An attribute missing from the element yields null, which setScaleAttribute ignores, so
        // that field keeps its current value.
        String scaleY = parser.getAttributeValue(null, SCALE_Y);
        String pivotX = parser.getAttributeValue(null, PIVOT_X);
        String pivotY = parser.getAttributeValue(null, PIVOT_Y);

        setScaleAttribute(SCALE_X, scaleX);
        setScaleAttribute(SCALE_Y, scaleY);
        setScaleAttribute(PIVOT_X, pivotX);
        setScaleAttribute(PIVOT_Y, pivotY);
    }

    // 专门的方法来处理各属性的解析，以及赋值
    private void setScaleAttribute(String attributeName, String value) {
        // Null or empty input is skipped without logging; text that is not a float is logged as an
        // error and leaves the field unchanged.
        if (!TextUtils.isEmpty(value)) {
            try {
                float floatValue = Float.parseFloat(value);
                // A name outside the four keys sets nothing, but still reaches the debug log
                // below.
                switch (attributeName) {
                    case SCALE_X:
                        setScaleX(floatValue);
                        break;
                    case SCALE_Y:
                        setScaleY(floatValue);
                        break;
                    case PIVOT_X:
                        setPivotX(floatValue);
                        break;
                    case PIVOT_Y:
                        setPivotY(floatValue);
                        break;
                }
                AutoUILogUtil.d(TAG, "parser: " + attributeName + " = " + floatValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + attributeName + ": " + value, e);
            }
        }
    }

    @Override
    public String toString() {
        return "ScaleViewPolicy{" +
                "scaleX='" + mScaleX + '\'' +
                ", scaleY='" + mScaleY + '\'' +
                ", pivotX='" + mPivotX + '\'' +
                ", pivotY='" + mPivotY + '\'' +
                ", policyType='" + getPolicyType() + '\'' +
                ", resetFlag=" + isResetFlag() + '\'' +
                ", range=" + getRange() +
                '}';
    }
}
