/*
 * Fixed set of plugin classes handed one by one to a consumer by forAll. ArraySet iteration need
 * not follow the listed order, so plugin creation order is not that order.
 */
package miui.scenariorecognition.appcustomscenario;

import android.util.ArraySet;

import java.util.Arrays;
import java.util.function.Consumer;

public class AppCustomScenarios {
    private static final ArraySet<Class<?>> ALL_SCENARIOS = new ArraySet<>(
            Arrays.asList(
                    DouyinContentPageScenario.class,
                    WechatAppletScenario.class,
                    VideoStreamScenario.class
            ));

    public static void forAll(Consumer<Class> consumer) {
        ALL_SCENARIOS.forEach(consumer);
    }
}
