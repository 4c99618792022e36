/*
 * Maps each policy kind to the exact string that ViewAttributeFactory compares, case-sensitively,
 * against the incoming policy type.
 */
package miui.autoui.policy.rule;

/**
 * Policy的实现枚举
 */
enum PolicyEnum {
    Padding("padding"),
    Scale("scale"),
    Size("size"),
    BiliSize("biliSize"),
    Column("column"),
    Banner("banner"),
    Blur("blur"),
    Visible("visible"),
    Margin("margin"),
    Weight("weight");

    final String type;

    PolicyEnum(String s) {
        this.type = s;
    }
}
