/*
 * Maps the AppScenarioStub interface name to a ScenarioRecognitionManager$Provider, so
 * MiuiStubRegistry can build that stub's implementation.
 */
package miui.scenariorecognition;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ScenarioRecognitionManager$$GeneratedMiuiImplManifest
        implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("miui.scenariorecognition.AppScenarioStub", new ScenarioRecognitionManager$Provider());
    }
}
