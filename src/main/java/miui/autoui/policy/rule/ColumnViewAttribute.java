/*
 * Holds a column-count adjustment for a view: an old and a new column count, an item-decoration
 * flag and a multi-set flag, on top of the base attribute's type, range and reset flag. Values
 * come in from a colon-separated policy string through parsePolicy, or from XML attributes through
 * selfXMLToPolicy. They go out as XML attributes or through a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, after the base class has handled its
 * own part.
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
 * ColumnViewAttribute 是一个用于处理列数的视图属性策略类，
 * 它继承了 BaseViewAttribute 类。
 * </p>
 * <p>
 * 策略格式（以 ":" 分隔）：
 * oldcolumns:newcolumns:itemdecorationflag:multisetflag:resetflag
 * </p>
 */
public class ColumnViewAttribute extends BaseViewAttribute implements ViewAttribute, Parcelable {
    private static final String TAG = "ColumnViewPolicy";

    /** 是否启用多列模式的标志 */
    private boolean multiSetFlag;

    /** 旧的列数 */
    private int oldColumns = -1;

    /** 新的列数 */
    private int newColumns = -1;

    /** ItemDecoration 标志 */
    private int itemDecorationFlag = 0;

    /**
     * These four names are the XML attribute keys used both by selfPolicyToXML when writing and by
     * setColumnAttribute when reading, so renaming one stops saved XML from loading into that
     * field.
     */
    public static final String MULTISET_FLAG = "multisetflag";

    public static final String OLD_COLUMNS = "oldcolumns";

    public static final String NEW_COLUMNS = "newcolumns";

    public static final String ITEMDECORATION_FLAG = "itemdecorationflag";

    /**
     * Leaves both column counts at -1, the decoration flag at 0 and multi-set false until a
     * well-formed policy string or XML attribute replaces them.
     */
    public ColumnViewAttribute() {
    }

    /**
     * 是否启用多列模式的标志。
     *
     * @return 如果启用多列模式，则为 true；否则为 false。
     */
    public boolean isMultiSetFlag() {
        return multiSetFlag;
    }

    /**
     * 设置是否启用多列模式的标志。
     *
     * @param multiSetFlag 如果启用多列模式，则为 true；否则为 false。
     */
    public void setMultiSetFlag(boolean multiSetFlag) {
        this.multiSetFlag = multiSetFlag;
    }


    /**
     * 获取旧的列数。
     *
     * @return 旧的列数。
     */
    public int getOldColumns() {
        return oldColumns;
    }

    /**
     * 获取新的列数。
     *
     * @return 新的列数。
     */
    public int getNewColumns() {
        return newColumns;
    }

    /**
     * 设置旧的列数。
     *
     * @param columns 旧的列数。
     */
    public void setOldColumns(int columns) {
        this.oldColumns = columns;
    }

    /**
     * 设置新的列数。
     *
     * @param columns 新的列数。
     */
    public void setNewColumns(int columns) {
        this.newColumns = columns;
    }

    /**
     * 获取 ItemDecoration 标志。
     *
     * @return ItemDecoration 标志。
     */
    public int getItemDecorationFlag() {
        return itemDecorationFlag;
    }

    /**
     * 设置 ItemDecoration 标志。
     *
     * @param itemDecorationFlag ItemDecoration 标志。
     */
    public void setItemDecorationFlag(int itemDecorationFlag) {
        this.itemDecorationFlag = itemDecorationFlag;
    }


    /**
     * 解析列配置数据。
     *
     * @param policyType 策略类型。
     * @param policy     策略数据。
     * @param ranges     范围。
     */
    @Override
    public void parsePolicy(String policyType, String policy, int[] ranges) {
        // The base parse runs before any validation here, so it takes effect even when the string
        // below is rejected.
        super.parsePolicy(policyType, policy, ranges);
        String[] policies = policy.split(":");
        // Exactly five fields are required. For example, "2:3:0:1:0" gives old 2, new 3,
        // decoration 0, multi-set true and reset false. String.split drops trailing empty parts,
        // so "2:3:0:1:" has four parts and is rejected, leaving every field as it was.
        if (policies.length != 5) {
            AutoUILogUtil.e(TAG, "parsePolicy :: parseColumn policy error " + policy);
            return;
        }

        // Setters run in order, so a non-numeric field stops the rest: with "2:x:0:1:0" old
        // columns becomes 2 while the other fields keep their previous values. The two flags are
        // true only for exactly 1; values such as 2 or -1 count as false.
        try {
            // 设置旧的列数
            setOldColumns(Integer.parseInt(policies[0]));
            // 设置新的列数
            setNewColumns(Integer.parseInt(policies[1]));
            // 设置 ItemDecoration 标志
            setItemDecorationFlag(Integer.parseInt(policies[2]));
            // 设置是否启用多列模式的标志
            setMultiSetFlag(Integer.parseInt(policies[3]) == 1);
            // 设置是否重置的标志
            setResetFlag(Integer.parseInt(policies[4]) == 1);
        } catch (NumberFormatException e) {
            AutoUILogUtil.e(TAG, "parsePolicy :: parseColumn attribute error ", e);
        }
    }

    @Override
    public void selfPolicyToXML(FastXmlSerializer out, String tagPrefix) throws IOException {
        // Writes four attributes with no namespace, and the multi-set flag is written as "1" or
        // "0". setColumnAttribute tests for 1, so reading it back restores the same boolean.
        out.attribute(null, OLD_COLUMNS, Integer.toString(getOldColumns()));
        out.attribute(null, NEW_COLUMNS, Integer.toString(getNewColumns()));
        out.attribute(null, ITEMDECORATION_FLAG, Integer.toString(getItemDecorationFlag()));
        out.attribute(null, MULTISET_FLAG,  isMultiSetFlag() ? "1" : "0");
    }

    @Override
    public void selfXMLToPolicy(XmlPullParser parser, String tagPrefix) {
        // A missing attribute yields null here, and setColumnAttribute then skips it, so the field
        // keeps its current value, for example -1 for the column counts on a fresh instance.
        String oldColumnsStr = parser.getAttributeValue(null, OLD_COLUMNS);
        String newColumnsStr = parser.getAttributeValue(null, NEW_COLUMNS);
        String itemDecorationFlagStr = parser.getAttributeValue(null, ITEMDECORATION_FLAG);
        String multiSetFlagStr = parser.getAttributeValue(null, MULTISET_FLAG);

        setColumnAttribute(OLD_COLUMNS, oldColumnsStr);
        setColumnAttribute(NEW_COLUMNS, newColumnsStr);
        setColumnAttribute(ITEMDECORATION_FLAG, itemDecorationFlagStr);
        setColumnAttribute(MULTISET_FLAG, multiSetFlagStr);
    }

    /**
     * 统一处理列属性的设置。
     *
     * @param attributeName  属性名称
     * @param attributeValue 属性值
     */
    private void setColumnAttribute(String attributeName, String attributeValue) {
        // Null or empty values are ignored rather than treated as zero.
        if (!TextUtils.isEmpty(attributeValue)) {
            try {
                // A value that is not an int, such as "3.0", is logged and the field stays
                // unchanged. An attribute name that matches no case is still parsed and logged,
                // but it sets nothing.
                int intValue = Integer.parseInt(attributeValue);
                switch (attributeName) {
                    case OLD_COLUMNS:
                        setOldColumns(intValue);
                        break;
                    case NEW_COLUMNS:
                        setNewColumns(intValue);
                        break;
                    case ITEMDECORATION_FLAG:
                        setItemDecorationFlag(intValue);
                        break;
                    case MULTISET_FLAG:
                        setMultiSetFlag(intValue == 1);
                        break;
                }
                AutoUILogUtil.d(TAG, "setColumnAttribute: " + attributeName + " = " + intValue);
            } catch (NumberFormatException e) {
                AutoUILogUtil.e(TAG, "setColumnAttribute: Failed to parse " + attributeName + ": " + attributeValue, e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then the four values in this order, and the Parcel constructor
        // reads them back in the same order. The boolean travels as a byte of 1 or 0, and any
        // other byte reads back as false.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.oldColumns);
        dest.writeInt(this.newColumns);
        dest.writeInt(this.itemDecorationFlag);
        dest.writeByte(this.multiSetFlag ? (byte) 1 : (byte) 0);
    }

    protected ColumnViewAttribute(Parcel in) {
        super(in);
        this.oldColumns = in.readInt();
        this.newColumns = in.readInt();
        this.itemDecorationFlag = in.readInt();
        this.multiSetFlag = in.readByte() == 1;
    }

    /**
     * Required by the Parcelable contract; each call builds a new instance from the Parcel's
     * current read position.
     */
    public static final Parcelable.Creator<ColumnViewAttribute> CREATOR = new Parcelable.Creator<ColumnViewAttribute>() {
        @Override
        public ColumnViewAttribute createFromParcel(Parcel source) {
            return new ColumnViewAttribute(source);
        }

        @Override
        public ColumnViewAttribute[] newArray(int size) {
            return new ColumnViewAttribute[size];
        }
    };

    @Override
    public String toString() {
        return "ColumnViewPolicy{" +
                "oldColumns=" + oldColumns +
                ", newColumns=" + newColumns +
                ", itemDecorationFlag=" + itemDecorationFlag +
                ", multiSetFlag=" + isMultiSetFlag() +
                ", resetFlag=" + isResetFlag() +
                ", policyType=" + getPolicyType() +
                ", range=" + getRange() + "}";
    }
}
