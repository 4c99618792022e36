/*
 * Supplies MiuiStubRegistry with one shared ScenarioRecognitionManager or a new one per call. The
 * shared instance is created once, when the JVM first initializes the nested SINGLETON holder, not
 * when this provider loads.
 */
package miui.scenariorecognition;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ScenarioRecognitionManager instances to MiuiStubRegistry, registered under "miui.scenariorecognition.AppScenarioStub".
 */
public final class ScenarioRecognitionManager$Provider implements MiuiStubRegistry.ImplProvider<ScenarioRecognitionManager> {
  public static final class SINGLETON {
      public static final ScenarioRecognitionManager INSTANCE = new ScenarioRecognitionManager();
  }

  @Override
  public ScenarioRecognitionManager provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ScenarioRecognitionManager provideNewInstance() {
      return new ScenarioRecognitionManager();
  }
}
