/*
 * Picker base fragment that refreshes the shared thumbnail config whenever the screen layout size
 * changes or the instance is restored.
 */
package com.miui.gallery.picker;

import android.os.Bundle;

import com.miui.gallery.Config.ThumbConfig;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.app.screenChange.IScreenChange;

public class PickerBaseFragment extends GalleryFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners call the same refresh, so thumbnails are sized again after either kind of
        // change.
        addScreenChangeListener((IScreenChange.OnScreenLayoutSizeChangeListener)newConfig -> updateThumbConfig());
        addScreenChangeListener((IScreenChange.OnRestoreInstanceListener)(savedInstanceState1, newConfig) -> updateThumbConfig());
    }

    private void updateThumbConfig() {
        ThumbConfig.get().updateConfig();
    }
}
