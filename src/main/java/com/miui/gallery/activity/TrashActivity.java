package com.miui.gallery.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.ui.TrashFragment2;

import java.util.List;

/**
 * The trash bin page that {@link com.miui.gallery.util.IntentUtil#gotoTrashBin} opens by its action
 * (GalleryIntent.ACTION_VIEW_TRASH): its layout, trash_activity, holds the trash grid (ui.TrashFragment2), to which
 * the page hands its keyboard shortcuts. Written from that intent, the layout and the fragment's shortcut methods.
 */
public class TrashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trash_activity);
        setTitle(R.string.trash_bin);
    }

    private TrashFragment2 getTrashFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.trash_fragment);
        return fragment instanceof TrashFragment2 ? (TrashFragment2) fragment : null;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
        TrashFragment2 fragment = getTrashFragment();
        if (fragment != null) {
            fragment.onFragmentProvideKeyboardShortcuts(data, menu, deviceId);
        }
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        TrashFragment2 fragment = getTrashFragment();
        if (fragment != null && fragment.onKeyShortcut(keyCode, event)) {
            return true;
        }
        return super.onKeyShortcut(keyCode, event);
    }
}
