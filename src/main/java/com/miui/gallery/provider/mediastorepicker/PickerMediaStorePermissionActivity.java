/*
 * Requests the external-storage runtime permission through the permission injector and waits for
 * its callback. The callback does not look at the grant results. It runs first-use CTA
 * initialization, then either shows the user-agreement dialog or finishes at once; only an agreed
 * dialog sets a result.
 */
package com.miui.gallery.provider.mediastorepicker;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.agreement.core.OnAgreementInvokedListener;
import com.miui.gallery.permission.core.Permission;
import com.miui.gallery.permission.core.PermissionCheckCallback;
import com.miui.gallery.permission.core.PermissionInjector;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.picker.PickerBaseActivity;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.CTACheckedUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class PickerMediaStorePermissionActivity extends PickerBaseActivity implements PermissionCheckCallback{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        DefaultLogger.i(PickerMediaStorePermissionActivity.class.getSimpleName(), " onCreate");
        Bundle showArgs = new Bundle();
        // isShowWhenLocked() is passed to the injector under the SHOW_WHEN_LOCKED key; this class
        // returns false, and a subclass can override it.
        showArgs.putBoolean("SHOW_WHEN_LOCKED", isShowWhenLocked());
        PermissionInjector.injectIfNeededIn(this, this, showArgs);
    }

    @Override
    public void onPermissionsChecked(Permission[] permissions, int[] grantResults, boolean[] rationaleMayNeed) {
        // If the CTA network key has never been stored, a media scan is forced and the
        // auto-download dialog is flagged to show later.
        if (!BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey()) {
            ScannerEngine.getInstance().triggerScan(true);
            GalleryPreferences.Sync.setNeedShowAutoDownloadDialog(true);
        }
        CTACheckedUtil.onCTAAllowedInit();
        // The agreement dialog is considered only when neither offline global use nor network
        // access is allowed, and then only on international builds, before the networking
        // agreements were ever shown, or when reminding every time is on.
        if (!BaseGalleryPreferences.CTA.allowUseOnOfflineGlobal() && !BaseGalleryPreferences.CTA.canConnectNetwork()) {
            if ((BaseBuildUtil.isInternational() ||
                    !BaseGalleryPreferences.CTA.hasShownNetworkingAgreements() ||
                    BaseGalleryPreferences.CTA.remindConnectNetworkEveryTime())) {
                if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
                    AgreementsUtils.showUserAgreements(this, new OnAgreementInvokedListener() {
                        @Override
                        public void onAgreementInvoked(boolean agreed) {
                            if (agreed) {
                                DefaultLogger.i(PickerMediaStorePermissionActivity.class.getSimpleName(), "PickerMediaStorePermissionActivity  agreed = true");
                                Intent intent = getIntent();
                                // Android grants URI permissions from these flags on a result
                                // intent, so clearing all four keeps the returned intent from
                                // passing grants on to the caller.
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                // A ClipData with null label and null text is attached when none
                                // exists, so the result intent always carries one.
                                if (intent.getClipData() == null) {
                                    intent.setClipData(ClipData.newPlainText(null, null));
                                }
                                // Result code 273 is set only on agreement; a declined dialog or
                                // the direct path below finishes without setting a result here.
                                setResult(273, intent);
                            }
                            finish();
                        }
                    });
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public Permission[] getRuntimePermissions() {
        // The zero-length array only supplies the element type; toArray allocates a correctly
        // sized Permission array.
        return PermissionUtils.getExternalStoragePermission().toArray(new Permission[] {});
    }

    public boolean isShowWhenLocked() {
        return false;
    }
}
