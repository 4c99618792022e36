/*
 * Registers seven graphics stub implementations with the stub registry, keying each provider by
 * the fully qualified name of the stub it implements. Entries go into the caller's map, so this
 * put overwrites any key already present there.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> out) {
        out.put("android.graphics.MutableLayoutStub", new MutableLayoutStubImpl$Provider());
        out.put("android.graphics.FontManagerStub", new FontManagerStubImpl$Provider());
        out.put("android.graphics.MutablePaintStub", new MutablePaintStubImpl$Provider());
        out.put("android.graphics.ImageDecoderStub", new ImageDecoderImpl$Provider());
        out.put("android.graphics.BitmapFactoryStub", new BitmapFactoryImpl$Provider());
        out.put("android.graphics.LayoutEngineStub", new LayoutEngineStubImpl$Provider());
        out.put("android.graphics.MutableTypefaceBuilderStub", new MutableTypefaceBuilderStubImpl$Provider());
    }
}
