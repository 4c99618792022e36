/*
 * Fills the map handed in by MiuiStubRegistry with two providers, each keyed by its stub's fully
 * qualified name, so each stub resolves to its matching Impl.
 */
package android.permission;

import android.content.ClipboardManagerStubImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MutablePermissionControllerManagerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
    map.put("android.permission.MutablePermissionControllerManagerStub", new MutablePermissionControllerManagerImpl$Provider());
    map.put("android.content.ClipboardManagerStub", new ClipboardManagerStubImpl$Provider());
  }
}
