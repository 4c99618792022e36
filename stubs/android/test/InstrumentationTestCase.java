package android.test;

import android.app.Instrumentation;

import junit.framework.TestCase;

/**
 * Stand-in for the platform's legacy android.test.InstrumentationTestCase (android.test.base, which
 * no registry serves): a JUnit 3 TestCase that holds the Instrumentation its runner injects.
 */
public class InstrumentationTestCase extends TestCase {
    private Instrumentation mInstrumentation;

    public void injectInstrumentation(Instrumentation instrumentation) {
        mInstrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return mInstrumentation;
    }
}
