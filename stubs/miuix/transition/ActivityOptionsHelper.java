package miuix.transition;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the vendor UI SDK's activity scale transition helper. The scale up/down window
 * animation is the vendor system's; here the activity keeps the framework's transition and the data
 * changes nothing.
 */
public class ActivityOptionsHelper {

    public static void updateScaleUpDownData(Activity activity, Bundle data) {
    }
}
