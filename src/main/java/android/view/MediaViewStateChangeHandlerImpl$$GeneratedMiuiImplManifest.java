/*
 * Maps the MediaViewStateChangeHandlerStub interface name to a new
 * MediaViewStateChangeHandlerImpl$Provider in the map that collectImplProviders is given to fill.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MediaViewStateChangeHandlerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
      @Override
      public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap){
            outMap.put("android.view.MediaViewStateChangeHandlerStub", new android.view.MediaViewStateChangeHandlerImpl$Provider());
      }
}
