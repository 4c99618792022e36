package miuix.animation.listener;

import java.util.Collection;

/**
 * Stand-in for the vendor UI SDK's update of one animated property: the property and its current value.
 */
public class UpdateInfo {
    public final Object property;
    public final float floatValue;

    public UpdateInfo(Object property, float floatValue) {
        this.property = property;
        this.floatValue = floatValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public static UpdateInfo findBy(Collection<UpdateInfo> updateList, Object property) {
        if (updateList != null) {
            for (UpdateInfo info : updateList) {
                if (info.property == property) {
                    return info;
                }
            }
        }
        return null;
    }
}
