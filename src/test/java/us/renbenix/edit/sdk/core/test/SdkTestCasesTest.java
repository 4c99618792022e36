/*
 * Runs the JUnit 3 style InstrumentationTestCase classes EftDbTest, EftPkgDbTest and ParamDbTest
 * inside one Robolectric test, by reflection. It makes a fresh instance for each public method
 * whose name starts with "test".
 */
package us.renbenix.edit.sdk.core.test;

import static org.junit.Assert.assertTrue;

import android.test.InstrumentationTestCase;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;

import junit.framework.TestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.edit.sdk.core.resource.db.DbManager;

/** Runs the edit SDK's own effect and package table test cases on Robolectric's instrumentation. */
@RunWith(RobolectricTestRunner.class)
public class SdkTestCasesTest {

    @After
    public void closeDb() {
        DbManager.getInstance().close();
    }

    @Test
    public void effectAndPackageTableCasesPass() throws Exception {
        for (Class<?> type : new Class<?>[] {EftDbTest.class, EftPkgDbTest.class, ParamDbTest.class}) {
            // getMethods lists public methods, inherited ones included, so an inherited public
            // method whose name starts with "test" is run as well.
            for (Method method : type.getMethods()) {
                if (!method.getName().startsWith("test")) {
                    continue;
                }
                InstrumentationTestCase testCase = (InstrumentationTestCase) type.getDeclaredConstructor().newInstance();
                // The instrumentation comes from the registry that Robolectric sets up and is
                // injected into the case before it runs.
                testCase.injectInstrumentation(InstrumentationRegistry.getInstrumentation());
                testCase.setName(method.getName());
                TestResult result = testCase.run();
                // The message names the class and the method, so a failing case can be told apart
                // from the others.
                assertTrue(type.getSimpleName() + "." + method.getName(), result.wasSuccessful());
            }
        }
    }
}
