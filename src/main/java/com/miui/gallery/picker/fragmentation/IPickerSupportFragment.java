/*
 * Contract for fragments that open wrapped child fragments under a request code and receive their
 * result back through onFragmentResult.
 */
package com.miui.gallery.picker.fragmentation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface IPickerSupportFragment {

    void startWrapperFragment(Fragment toFragment, String tag, int requestCode);

    void onFragmentResult(int requestCode, int resultCode, Intent intent);

}
