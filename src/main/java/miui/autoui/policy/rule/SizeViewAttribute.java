/*
 * Holds a view's target width and height as ints, next to the shared state in BaseViewAttribute,
 * and converts them between a colon-separated policy string, XML attributes and a Parcel.
 * parsePolicy fills them from text, and selfPolicyToXML and selfXMLToPolicy write and read the two
 * attributes. The Parcel constructor reads width then height after the base data, matching
 * writeToParcel.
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
 * SizeViewAttribute 继承 BaseViewAttribute
 * 功能：
 *  1. 设置宽高的属性名称
 *  2. 解析云端规则
 *  3. 处理 XML 序列化和反序列化
 *  4. 实现 Parcelable 接口以支持跨进程传递
 */
public class SizeViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "SizeViewPolicy";

    // 宽高属性名称
    public static final String SIZE_WIDTH = "width";
    public static final String SIZE_HEIGHT = "height";

    // 宽 高，默认值 -3
    private int mWidth = -3;
    /**
     * Both start at -3, and that value stays wherever no policy or XML input sets the field.
     */
    private int mHeight = -3;

    // 无参构造器
    public SizeViewAttribute() {
    }

    // 从 Parcel 初始化属性值
    protected SizeViewAttribute(Parcel in) {
        // The base part must be read first and width before height, mirroring writeToParcel, or
        // the values land in the wrong fields.
        super(in);
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    // 使用 Parcelable以达成跨进程传递
    public static final Parcelable.Creator<SizeViewAttribute> CREATOR = new Parcelable.Creator<SizeViewAttribute>() {
        @Override
        public SizeViewAttribute createFromParcel(Parcel in) {
            return new SizeViewAttribute(in);
        }

        @Override
        public SizeViewAttribute[] newArray(int size) {
            return new SizeViewAttribute[size];
        }
    };

    // =================================================================================================================== //
//region ==================================================长宽的getter/setter=============================================
    // 获取高度
    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    // 获取宽度
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }
//endregion=============================================长宽的getter/setter=============================================
    // =================================================================================================================== //

    // =================================================================================================================== //
//region==========重写接口方法
    @Override
    public int describeContents() {
        return 0;// 通常返回 0 表示无描述内容
    }

    // 先写入父类数据，再写入宽高
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
//endregion====================重写接口方法
    // =================================================================================================================== //

    /**
     *  解析宽高策略，格式为 width:height:resetFlag
     * @param policyType 策略类型
     * @param policy 策略内容
     * @param ranges 范围
     */
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // The base class is given the arguments before the format check, so it is updated even
        // when this text is rejected.
        super.parsePolicy(policyType, policy, ranges);
        // For "720:360:1" this gives width 720, height 360 and reset flag true; negative numbers
        // such as "-1:-2:0" parse too.
        String[] sizes = policy.split(":");
        // split drops trailing empty parts, so "720:360:" has two parts and is rejected with both
        // sizes unchanged.
        if (sizes.length != 3) {
            AutoUILogUtil.e(TAG, "parsePolicy :: Invalid policy format: " + policy);
            return;
        }
        // If height fails to parse, width has already been set; a failing flag part leaves both
        // sizes set and the flag untouched. Only 1 sets the flag.
        try {
            setWidth(Integer.parseInt(sizes[0]));
            setHeight(Integer.parseInt(sizes[1]));
            setResetFlag(Integer.parseInt(sizes[2]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parsePolicy :: Error parsing width or height", e);
        }
    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer serializer, String tag) throws IOException {
        // Only width and height are written, in decimal; the reset flag and ranges are not among
        // these attributes.
        serializer.attribute(null, SIZE_WIDTH, Integer.toString(getWidth()));
        serializer.attribute(null, SIZE_HEIGHT, Integer.toString(getHeight()));
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser parser,String tag) {
        // 读取属性
        String width = parser.getAttributeValue(null, SIZE_WIDTH);
        // A missing attribute gives null, which setSizeAttribute skips, keeping the current value,
        // which may still be -3.
        String height = parser.getAttributeValue(null, SIZE_HEIGHT);

        setSizeAttribute(SIZE_WIDTH, width);
        setSizeAttribute(SIZE_HEIGHT, height);
    }

    // 专门的方法来处理各属性的解析，以及赋值
    private void setSizeAttribute(String attributeName, String value) {
        // Empty or null values are ignored silently; text such as "12.5" is not an int, so it is
        // logged and the field is left as it was.
        if (!TextUtils.isEmpty(value)) {
            try {
                int intValue = Integer.parseInt(value);
                switch (attributeName) {
                    case SIZE_WIDTH:
                        setWidth(intValue);
                        break;
                    case SIZE_HEIGHT:
                        setHeight(intValue);
                        break;
                }
                AutoUILogUtil.d(TAG, "xmlToPolicy: " + attributeName + " = " + intValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "Failed to parse xmlToPolicy: " + attributeName + ": " + value, e);
            }
        }
    }

    @Override
    public String toString() {
        return "SizeViewPolicy{" +
                "width=" + mWidth +
                ", height=" + mHeight +
                ", policyType=" + getPolicyType() +
                ", resetFlag=" + isResetFlag() +
                ", range=" + getRange() +
                '}';
    }
}
