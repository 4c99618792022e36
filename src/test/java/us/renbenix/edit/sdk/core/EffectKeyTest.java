package us.renbenix.edit.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK licence check stays in force: the manifest holds no EDIT_SDK_KEY, so the licence is refused
 * and the SDK gets no effect key, no functions and no pixel allowance; a text that is no licence is
 * refused the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectKeyTest {

    @Test
    public void withoutALicenceTheSdkGetsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PGEditCoreAPI.getEffectKey(context));
        assertNull(PGEditCoreAPI.getFunctionList(context));
        assertEquals(0, PGEditCoreAPI.getPixel(context));
        assertEquals("", new EffectKeyValidator().getEffectKeyOrEmpty("bm90IGEgbGljZW5jZQ==", context));
    }
}
