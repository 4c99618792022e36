/*
 * Supplies the phone-specific answers to UtilsProviderInterface: resource ids, secure-setting
 * checks, haptic feedback, date and size formatting, storage scanning, popup windows and a table
 * of supported abilities. Most methods delegate straight to platform or vendor helpers and fetch
 * the application context from GalleryAppImpl on each call rather than holding it. The only shared
 * state is a per-thread CharBuffer, which formatTime and formatDate both fill through
 * formatDateTime. No method depends on another having been called first.
 */
package com.miui.gallery.util.deviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExtraRingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListPopupWindow;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.ActivityState;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.HomePage;
import com.miui.gallery.cloud.contact.Contact;
import com.miui.gallery.common.Utils;
import com.miui.gallery.ui.AlbumSetCoverTexture;
import com.miui.gallery.ui.BitmapTexture;
import com.miui.gallery.ui.PhoneSpecialPhotoIndicatorFactory;
import com.miui.gallery.ui.SpecialPhotoUiHandler;
import com.miui.gallery.ui.timeline.ListPopupWindowInterface;
import com.miui.gallery.util.AlbumUtils;

import java.nio.Buffer;
import java.nio.CharBuffer;

import miui.media.MiuiMediaScannerUtil;
import miui.net.FirewallManager;
import miui.provider.ExtraSettings;
import miui.text.util.MiuiFormatter;
import miui.util.ContactPhotoUtils;
import miui.util.HapticFeedbackUtil;
import miui.util.MiuiDateUtils;

public class PhoneUtilsProvider implements UtilsProviderInterface {
    // Per-thread buffer reused when formatting dates and times.
    private static final ThreadLocal<CharBuffer> sTimeBuffer = new ThreadLocal<CharBuffer>();
    /**
     * Lazily creates one 64-char buffer per thread, so concurrent formatting on different threads
     * never shares a buffer, while repeated calls on one thread reuse the same one.
     */
    private static CharBuffer getTimeBuffer() {
        CharBuffer cb = sTimeBuffer.get();
        if (cb == null) {
            cb = CharBuffer.allocate(64);
            sTimeBuffer.set(cb);
        }
        return cb;
    }

    @Override
    public int getCheckBoxNormalDrawable() {
        return 100794661;
    }

    @Override
    public int getCheckBoxDisabledDrawable() {
        return 100794655;
    }

    @Override
    public void vibrate() {
        // A new haptic helper is built on every call, bound to the application context.
        HapticFeedbackUtil hapticFeedBack = new HapticFeedbackUtil(GalleryAppImpl.sGetAndroidContext(), true);
        hapticFeedBack.performHapticFeedback(0, false);
    }

    @Override
    public boolean isNeedInputPassword() {
        final Context context = GalleryAppImpl.sGetAndroidContext();
        // True only when all three hold: the secure setting equals 1 (a missing setting reads as
        // 0, giving false), this package is under access control, and the check has not yet been
        // passed. Short-circuiting skips the firewall calls once an earlier condition is false.
        return (1 == Settings.Secure.getInt(context.getContentResolver(), "access_control_lock_enabled", 0))
                && FirewallManager.isAccessControlProtected(context, context.getPackageName())
                && !FirewallManager.getInstance().checkAccessControlPass(context.getPackageName());
    }

    @Override
    public boolean isPrivacyModeEnabled() {
        // A missing setting defaults to 0, so privacy mode reads as off.
        return 1 == Settings.Secure.getInt(GalleryAppImpl.sGetAndroidContext().getContentResolver(),
                "privacy_mode_enabled", 0);
    }

    @Override
    public int getBottomBarHeight(Activity activity) {
        // The height comes from a placeholder drawable's intrinsic size, not from a laid-out view;
        // a drawable without an intrinsic height yields -1.
        Drawable bottomPlaceHolder = activity.getResources().getDrawable(100794620);
        return bottomPlaceHolder.getIntrinsicHeight();
    }

    @Override
    public int getTopBarHeight(Activity activity, ActivityState.ActivityStateStrategy strategy) {
        View actionBarContainer = activity.findViewById(R.id.action_bar_container);
        // Gives 0 both when the container is absent and before it has been measured by a layout
        // pass.
        return (actionBarContainer == null) ? 0 : actionBarContainer.getMeasuredHeight();
    }

    @Override
    public String formatFileSize(Context context, long number) {
        return MiuiFormatter.formatFileSize(context, number);
    }

    @Override
    public void addStatusBarForegroundExtraFlags(Window window) {
        // Uses the same flag value as clearStatusBarForegroundExtraFlags, so the two calls undo
        // each other.
        window.addExtraFlags(2);
    }

    @Override
    public void clearStatusBarForegroundExtraFlags(Window window) {
        window.clearExtraFlags(2);
    }

    @Override
    public Uri getRingtoneUri(Context context) {
        Uri soundUri = ExtraRingtoneManager.getRingtoneUri(context, 16);
        // A null lookup is returned as null; otherwise the URI is resolved again with the same
        // type value.
        if (soundUri != null) {
            soundUri = ExtraRingtoneManager.getUriForExtraCases(soundUri, 16);
        }
        return soundUri;
    }

    @Override
    public void initContact(Context context) {
        Contact.init(context);
    }

    @Override
    public Bitmap createPhoto(Resources res, Bitmap src, int bgDrawableId, int maskDrawableId, int fgDrawableId) {
        return ContactPhotoUtils.createPhoto(res, src, bgDrawableId, maskDrawableId, fgDrawableId);
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(101318675);
    }

    @Override
    public void addAlbumSetSortMenu(Menu menu) {
        AlbumUtils.addAlbumSetSortMenu(menu);
    }

    @Override
    public void addAlbumSortMenu(Menu menu) {
        AlbumUtils.addAlbumSortMenu(menu);
    }

    @Override
    public String formatTime(long utcTime) {
        // formatTime and formatDate share formatDateTime and differ only in the flag passed.
        return formatDateTime(utcTime, false);
    }

    @Override
    public String formatDate(long utcTime) {
        return formatDateTime(utcTime, true);
    }

    private String formatDateTime(long utcTime, boolean onlyDate) {
        final Context context = GalleryAppImpl.sGetAndroidContext();
        CharBuffer cb = getTimeBuffer();
        ((Buffer) cb).position(0);
        int timeFormatFlag = onlyDate ? 16 : 136469;
        MiuiDateUtils.formatDateTime(context, utcTime, timeFormatFlag, cb);
        // The formatter advances the position past what it wrote, so only that prefix is copied:
        // if it writes 10 chars, position is 10 and the string has 10 chars, ignoring any longer
        // leftover text from an earlier call.
        return new String(cb.array(), 0, cb.position());
    }

    /**
     * Each of these five partial-date formatters returns an empty string for any input.
     */
    @Override
    public String formatDateOnlyUseYear(long utcTime) {
        return "";
    }

    @Override
    public String formatDateOnlyUseMonth(long utcTime) {
        return "";
    }

    @Override
    public String formatDateOnlyUseDay(long utcTime) {
        return "";
    }

    @Override
    public String formatDateOnlyUseYearAndMonth(long utcTime) {
        return "";
    }

    @Override
    public String formatDateOnlyUseMonthAndDay(long utcTime) {
        return "";
    }

    @Override
    public int getLocalAlbumSetTitle() {
        return 2131362311;
    }

    @Override
    public int getPlatformFactor() {
        return 1;
    }

    @Override
    public AlbumSetCoverTexture creatAlbumSetCoverTexture(BitmapTexture mNoCoverBackground, boolean hasExtraSpace) {
        return new AlbumSetCoverTexture(mNoCoverBackground);
    }

    @Override
    public boolean hasSecondaryTab(int tabCount) {
        // For example, one tab gives false and two or more give true.
        return tabCount > 1;
    }

    @Override
    public boolean hasSecondaryTitle(boolean isInPickerMode) {
        return isInPickerMode;
    }

    @Override
    public void inflateMenuForPicker(boolean getMultiple, MenuInflater inflater, Menu menu) {
        // Nothing is inflated for single selection.
        if (getMultiple) {
            inflater.inflate(2131820555, menu);
        }
    }

    @Override
    public void triggerMediaMountedForStorage(String storage) {
        // From KitKat on, the folder is scanned directly; earlier releases get an explicit
        // MEDIA_MOUNTED broadcast to the media provider's receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MiuiMediaScannerUtil.scanFolder(GalleryAppImpl.sGetAndroidContext(), storage);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.parse("file://" + storage));
            GalleryAppImpl.sGetAndroidContext().sendBroadcast(intent);
        }
    }

    @Override
    public int getListPopupWindowItem() {
        return 2130968648;
    }

    @Override
    public ListPopupWindowInterface createListPopupWindow(Context context) {
        // Adapts the platform ListPopupWindow to ListPopupWindowInterface; the noAnim flag has no
        // effect and the plain dismiss is used.
        class MyListPopupWindow extends ListPopupWindow implements ListPopupWindowInterface {
            public MyListPopupWindow(Context context) {
                super(context);
            }

            @Override
            public void dismiss(boolean noAnim) {
                dismiss();
            }
        }
        return new MyListPopupWindow(context);
    }

    @Override
    public String getDeviceName(Context context) {
        String deviceName = ExtraSettings.System.getDeviceName(context);
        // Null and empty names both fall back to a fixed string.
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = "XiaoMi";
        }
        return deviceName;
    }

    @Override
    public boolean needMultiSampleAntiAliasing() {
        return false;
    }

    @Override
    public boolean needInterceptTouchEvent() {
        return false;
    }

    @Override
    public boolean useBlackBackground(boolean isInPickerMode) {
        return false;
    }

    @Override
    public int getExtraActivityStateId(ActivityState state) {
        return -1;
    }

    @Override
    public Class getDefaultPage() {
        return HomePage.class;
    }

    @Override
    public SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory getSpecialPhotoIndicatorFactory() {
        return PhoneSpecialPhotoIndicatorFactory.getPhoneSpecialPhotoIndicatorFactory();
    }

    @Override
    public boolean hasTwoSDCard() {
        // The same build flag also decides ability 12 in checkAbility.
        return miui.os.Build.IS_HONGMI;
    }

    @Override
    public String getSecondaryStorageDirectory() {
        // System.getenv returns null when the variable is not set, so callers receive null then.
        return System.getenv("SECONDARY_STORAGE");
    }

    @Override
    public boolean checkAbility(int abilityType) {
        // Starts as supported; the cases listed first keep it by just breaking.
        boolean abilitySupported = true;
        switch (abilityType) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                break;
            case 3:
                abilitySupported = false;
                break;
            case 4:
                abilitySupported = false;
                break;
            case 8:
                abilitySupported = false;
                break;
            // Ability 12 is false for the old-model storage check and, otherwise, true only when
            // the build flag is set.
            case 12:
                if (StorageUtils.isOldHongMi2()) {
                    abilitySupported = false;
                    break;
                }
                if (!miui.os.Build.IS_HONGMI) {
                    abilitySupported = false;
                }
                break;
            default:
                // Unknown ability types go through Utils.assertTrue(false) and, if that returns,
                // are reported as unsupported.
                Utils.assertTrue(false);
                abilitySupported = false;
                break;
        }
        return abilitySupported;
    }

}
