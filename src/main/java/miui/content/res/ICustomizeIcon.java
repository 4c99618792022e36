/*
 * Lets a drawable expose its customization parameters; by default it returns null, meaning none.
 */
package miui.content.res;

import android.os.Bundle;

public interface ICustomizeIcon {
    default Bundle getCustomizeParamsAsBundle() {
        return null;
    }
}
