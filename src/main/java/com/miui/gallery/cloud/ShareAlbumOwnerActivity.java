/*
 * Lets the owner of a shared cloud album manage it: turn a local album that has no valid album id
 * into a cloud album, switch public sharing on or off, show a QR link, invite members by SMS,
 * email or link, and remove members. Each network action is started through AlbumShareUIManager
 * and answered in a completion listener that updates preferences or shows a toast. Four of these
 * requests keep their Future in a field so the code can tell whether one is still running, and
 * onDestroy can cancel them. updateStatus switches between the create-album screen and the
 * preference list, and it runs again once album creation has reloaded the media set. mAlbumId,
 * mCloudSingleMediaSet, mPublicPreference and the user grid adapter are shared with the base
 * activity.
 */
package com.miui.gallery.cloud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.ui.GridPreference;
import com.miui.gallery.ui.PublishProgressPreference;
import com.miui.gallery.ui.QRPreference;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.UIHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShareAlbumOwnerActivity extends ShareAlbumBaseActivity {
    private static final String TAG = "ShareAlbumOwnerActivity";

    private QRPreference mQRCodePreference;
    private CheckBoxPreference mOpenPublicPreference;

    /**
     * Progress row that sits in the public-share section only while a public-status change is
     * running; it is created on first use and reused after that.
     */
    private PublishProgressPreference mProgressPreference;
    /**
     * Handles of the running public-status, SMS-invitation, QR-link and album-creation requests;
     * any that are set are cancelled in onDestroy.
     */
    private Future<?> mFuturePublic;
    private Future<?> mFutureSms;
    private Future<?> mFutureQR;
    private Future<?> mFutureCreateItem;

    /**
     * Rate limit for the public-share checkbox: at most CLICK_PUBLIC_LIMIT (10) accepted clicks
     * within CLICK_PUBLIC_INTERNAL milliseconds (60 000, one minute).
     */
    private static long CLICK_PUBLIC_INTERNAL = 60 * 1000;
    private static long CLICK_PUBLIC_LIMIT = 10;
    /**
     * Times of accepted public-share clicks, oldest first. The list is static, so the limit covers
     * every instance of this activity in the process, and canClickPublic creates it lazily.
     */
    private static LinkedList<Long> sClickTimes;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The base onCreate may already have finished the activity, in which case no layout is
        // inflated and no request is started.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_share_album);

        findViewById(R.id.activity_share_album_create_album_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry after a failed or finished creation starts a new request, and
                // updateStatus then shows the spinner in place of the button.
                tryToCreateCloudItem();
                updateStatus();
            }
        });
        // Creation is started before updateStatus so that, when the album has no valid id,
        // updateStatus sees a running mFutureCreateItem and shows the progress state right away
        // instead of the create button.
        tryToCreateCloudItem();
        updateStatus();
    }

    @Override
    protected CloudUserCache getUserCache() {
        return CloudUserCache.getOwnerUserCache();
    }

    @Override
    protected int getPreferencesResourceId() {
        return R.xml.share_album_for_owner;
    }

    @Override
    protected void initPreferences() {
        super.initPreferences();
        mQRCodePreference = (QRPreference) findPreference("qr_code");
        // Retry on a failed QR request fetches the link again without opening the share chooser.
        mQRCodePreference.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToRequestBarcodeUrl(false);
            }
        });
        mOpenPublicPreference = (CheckBoxPreference) findPreference("open_public_share");
    }

    @Override
    protected void onDestroy() {
        // Cancelling pending requests before the base teardown keeps late completion listeners
        // from working on preferences of a destroyed activity.
        if (mFutureQR != null) {
            mFutureQR.cancel();
        }
        if (mFutureSms != null) {
            mFutureSms.cancel();
        }
        if (mFuturePublic != null) {
            mFuturePublic.cancel();
        }
        if (mFutureCreateItem != null) {
            mFutureCreateItem.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one startEmailPicker uses. Only a RESULT_OK return is tracked
            // and handled; a cancelled picker is ignored.
            case 1:
                if (resultCode == RESULT_OK) {
                    GalleryAnalyticsUtils.trackEvent("\u6210\u529f\u53d1\u9001\u5206\u4eab\u8bf7\u6c42_\u90ae\u4ef6");
                    handleEmailPickerResult(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void updateSharers() {
        // Without a valid album id there is no server-side member list, so the new-user flag is
        // not cleared and the grid is not refreshed.
        if (CloudUtils.isValidAlbumId(mAlbumId)) {
            CloudNewFlagMediator.getInstance().removeNewUserFlag(mAlbumId);
            super.updateSharers();
        }
    }

    @Override
    protected List<CloudUserCacheEntry> getShareUsers() {
        // Participants from the cache are sorted with the descending comparator, and only then is
        // an entry for the current account inserted at index 0. For example, cached users B and A
        // give [owner, B, A], so the owner always comes first whatever the sort does.
        List<CloudUserCacheEntry> users = Lists.newArrayList();
        List<CloudUserCacheEntry> participants = getUserCache().getCloudUserListByAlbumId(mAlbumId);
        users.addAll(participants);
        Collections.sort(users, new CloudUtils.UserCacheDescComparator());
        users.add(0, new CloudUserCacheEntry(mAlbumId, GalleryCloudUtils.getAccountName(), 0));
        return users;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled;
        String key = preference.getKey();
        if ("open_public_share".equals(key)) {
            tryToChangePublicStatus();
            handled = true;
        } else {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }

    /**
     * Sliding-window limiter. While fewer than ten clicks are stored, each click is recorded and
     * allowed. Once ten are stored, a click more than 60 000 ms after the oldest drops the oldest
     * and records itself. A click within 60 000 ms is refused.
     */
    private boolean canClickPublic() {
        long current = System.currentTimeMillis();
        if (sClickTimes == null) {
            // The first click ever creates the history with that single time and is always
            // allowed.
            sClickTimes = new LinkedList<>();
            sClickTimes.addLast(current);
            return true;
        } else {
            if (sClickTimes.size() < CLICK_PUBLIC_LIMIT) {
                sClickTimes.addLast(current);
                return true;
            } else if (current - sClickTimes.getFirst() > CLICK_PUBLIC_INTERNAL) {
                sClickTimes.removeFirst();
                sClickTimes.addLast(current);
                return true;
            } else if (current - sClickTimes.getFirst() <= CLICK_PUBLIC_INTERNAL && current - sClickTimes.getFirst() >= 0
                    && sClickTimes.size() >= CLICK_PUBLIC_LIMIT) {
                Log.w(TAG, "click too often, interval:" + (current - sClickTimes.getFirst()) + ", size: " + sClickTimes.size());
                return false;
            } else {
                sClickTimes.clear();
                return true;
            }
        }
    }

    private void tryToChangePublicStatus() {
        // A new public-status request starts only when none is running; otherwise the click
        // cancels the running one.
        if (mFuturePublic == null || mFuturePublic.isDone() || mFuturePublic.isCancelled()) {
            if (!canClickPublic()) {
                UIHelper.toast(R.string.click_too_often);
                // The click has already toggled the checkbox, so a refused click flips it back to
                // undo the change.
                mOpenPublicPreference.setChecked(mOpenPublicPreference.isChecked() ? false : true);
            } else {
                if (mProgressPreference == null) {
                    mProgressPreference = new PublishProgressPreference(this);
                }
                // The progress row is added before the request starts and is removed first in the
                // listener, whatever the outcome.
                mPublicPreference.addPreference(mProgressPreference);
                mProgressPreference.setProgress(true, mOpenPublicPreference.isChecked());
                AlbumShareUIManager.OnCompletionListener<Void, String> publicListenr = new AlbumShareUIManager.OnCompletionListener<Void, String>() {
                    @Override
                    public void onCompletion(Void key, String data, int errorCode, boolean cancel) {
                        mPublicPreference.removePreference(mProgressPreference);
                        if (!cancel) {
                            Log.d(TAG, "public url=" + data);
                            if (errorCode == 0) {
                                // On success the public section takes the requested state and the
                                // returned URL. The setChecked call that follows passes the value
                                // the checkbox already has.
                                updatePublicPreference(mOpenPublicPreference.isChecked(), data);
                                UIHelper.toast(mOpenPublicPreference.isChecked() ? R.string.toast_open_public_share
                                        : R.string.toast_close_public_share);
                                mOpenPublicPreference.setChecked(mOpenPublicPreference.isChecked());
                            } else {
                                // On failure the section shows the previous state, the inverse of
                                // the checkbox, and then the checkbox is flipped back to match it.
                                updatePublicPreference(!mOpenPublicPreference.isChecked(), data);
                                UIHelper.toast(mOpenPublicPreference.isChecked() ? R.string.operation_open_public_share_failed
                                        : R.string.operation_close_public_share_failed);
                                mOpenPublicPreference.setChecked(mOpenPublicPreference.isChecked() ? false : true);
                            }
                        }
                    }
                };
                // The checkbox already shows the state the user asked for, so its current value is
                // sent as the new public status.
                mFuturePublic = AlbumShareUIManager.changePublicStatusAsync(mAlbumId, mOpenPublicPreference.isChecked(),
                        publicListenr);
            }
        } else {
            // A click while a request is running removes the progress row and cancels the request;
            // the checkbox keeps the value the click gave it.
            mPublicPreference.removePreference(mProgressPreference);
            if (mFuturePublic != null) {
                mFuturePublic.cancel();
            }
        }
    }

    private void tryToRequestBarcodeUrl(final boolean sendByOthers) {
        // The link is fetched only when no QR text is cached yet and no earlier fetch is still
        // running, so at most one request is in flight and a known link is never fetched again.
        if (mQRCodePreference.getQRText() == null
                && (mFutureQR == null || mFutureQR.isDone() || mFutureQR.isCancelled())) {
            mQRCodePreference.setStatus(QRPreference.Status.REQUESTING);
            AlbumShareUIManager.OnCompletionListener<Void, String> qrListenr = new AlbumShareUIManager.OnCompletionListener<Void, String>() {
                @Override
                public void onCompletion(Void key, String data, int errorCode, boolean cancel) {
                    if (!cancel) {
                        Log.d(TAG, "bar code=" + data);
                        if (errorCode == 0 && data != null) {
                            mQRCodePreference.setQRText(data);
                            mQRCodePreference.setStatus(QRPreference.Status.SUCCESS);
                            // When the fetch was started from the add-member dialog, the share
                            // chooser opens as soon as the link arrives.
                            if (sendByOthers) {
                                startActivity(getShareUrlIntent(data));
                            }
                        } else {
                            mQRCodePreference.setStatus(QRPreference.Status.FAILED);
                        }
                    }
                }
            };
            mFutureQR = AlbumShareUIManager.requestUrlForBarcodeAsync(mAlbumId, qrListenr);
        } else {
            if (sendByOthers) {
                // Reached when the link is already cached or a fetch is still running. In the
                // second case the text is still null, so the user sees a toast instead of a share
                // chooser.
                if (TextUtils.isEmpty(mQRCodePreference.getQRText())) {
                    UIHelper.toast(R.string.album_share_url_not_exists);
                } else {
                    startActivity(getShareUrlIntent(mQRCodePreference.getQRText()));
                }
            }
        }
    }

    private void startDialogForAddSharer() {
        String[] shareDialogItems = ApplicationHelper.getShareAlbumProvider().getAddSharerDialogItems(this);
        // With no items from the provider, no add-member option is offered.
        if (shareDialogItems == null || shareDialogItems.length < 1) {
            return;
        }

        // A single option runs at once without showing a chooser.
        if (shareDialogItems.length == 1) { // Only one item
            handleAddShareOperation(0);
        } else {
            new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_select_add_share_operation)
                .setSingleChoiceItems(shareDialogItems, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAddShareOperation(which);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
        }
    }

    private void handleAddShareOperation(int which) {
        // The provider maps the dialog index to an operation type: 1 is SMS, 2 is email, 3 is
        // sharing the album link through other apps. Any other type throws.
        int checkedShareType = ApplicationHelper.getShareAlbumProvider().getCheckedAddSharerType(which);
        switch (checkedShareType) {
            case 1:
                GalleryAnalyticsUtils.trackEvent("\u6dfb\u52a0\u6210\u5458_\u77ed\u4fe1");
                requestSmsInvitation();
                break;
            case 2:
                GalleryAnalyticsUtils.trackEvent("\u6dfb\u52a0\u6210\u5458_\u90ae\u4ef6");
                startEmailPicker();
                break;
            case 3:
                GalleryAnalyticsUtils.trackEvent("\u6dfb\u52a0\u6210\u5458_\u5176\u4ed6");
                tryToRequestBarcodeUrl(true);
                break;
            default:
                throw new UnsupportedOperationException("Bad category, which=" + which);
        }
    }

    void requestSmsInvitation() {
        AlbumShareUIManager.OnCompletionListener<Void, AlbumShareOperations.OutgoingInvitation> smsUrlRequestListener =
            new AlbumShareUIManager.OnCompletionListener<Void, AlbumShareOperations.OutgoingInvitation>() {
                @Override
                public void onCompletion(Void key, AlbumShareOperations.OutgoingInvitation data,
                                         int errorCode, boolean cancel) {
                    if (cancel) {
                        UIHelper.toast(R.string.cancel_operation);
                    } else {
                        if (errorCode == 0 && data != null) {
                            ApplicationHelper.getShareAlbumProvider().shareBySms(data.toMessage(), ShareAlbumOwnerActivity.this);
                        } else {
                            UIHelper.toast(R.string.operation_get_invitation_failed);
                        }
                    }
                }
            };
        // The block message uses the same waiting text for its title and its message while the
        // invitation request runs.
        AlbumShareUIManager.BlockMessage msg = AlbumShareUIManager.BlockMessage
                .create(this, getString(R.string.waiting_title),
                        getString(R.string.waiting_title));
        // The SMS composer is opened from the listener only when the request returns an invitation
        // and errorCode is 0.
        mFutureSms = AlbumShareUIManager.requestInvitationForSmsAsync(mAlbumId, smsUrlRequestListener, msg);
    }

    void startEmailPicker() {
        Intent intent = new Intent("com.miui.gallery.intent.action.EMAIL_PICKER");
        try {
            // If no activity handles the picker action, the exception is caught and nothing
            // happens.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {}
    }

    private void handleEmailPickerResult(Intent intent) {
        // The picker returns the chosen accounts under EMAIL_PICKER_RESULT. A null or empty list
        // gives an error toast and sends no invitation.
        ArrayList<String> selectedAccounts = intent.getStringArrayListExtra("EMAIL_PICKER_RESULT");
        if (selectedAccounts != null && !selectedAccounts.isEmpty()) {
            // The inviting toast is shown before the request, and the listener shows a second
            // toast with the result unless the request was cancelled.
            UIHelper.toast(getString(R.string.toast_format_inviting_users,
                    getString(R.string.album_name, getAlbumName())));
            AlbumShareUIManager.OnCompletionListener<Void, Void> l = new AlbumShareUIManager.OnCompletionListener<Void, Void>() {
                @Override
                public void onCompletion(Void key, Void data, int errorCode, boolean cancel) {
                    if (!cancel) {
                        if (errorCode == 0) {
                            UIHelper.toast(getString(R.string.operation_invite_sharer_succeeded_format_text,
                                    getString(R.string.album_name, getAlbumName())));
                        } else {
                            UIHelper.toast(R.string.operation_get_invitation_failed);
                        }
                    }
                }
            };
            AlbumShareUIManager.inviteByEmailAsync(mAlbumId, selectedAccounts, l);
        } else {
            UIHelper.toast(R.string.email_picker_result_invalid);
        }
    }

    String getAlbumName() {
        DBImage item = CloudUtils.getItemByServerID(getApplication(), mAlbumId);
        // If the album has no local item for this server id, the name is an empty string, so the
        // toasts show an empty album name.
        return (item != null ? item.getFileName() : "");
    }

    private void showKickUserDialog(final CloudUserCacheEntry entry) {
        if (entry == null) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.operation_kick_user)
                .setCancelable(true)
                .setPositiveButton(R.string.operation_button_kickout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the user id of the chosen entry is sent; the dialog does nothing
                        // else.
                        kickUser(entry.mUserId);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void kickUser(String kickedUserId) {
        AlbumShareUIManager.OnCompletionListener<Void, Pair<List<String>, List<String>>> l = new AlbumShareUIManager.OnCompletionListener<Void, Pair<List<String>, List<String>>>() {
            @Override
            public void onCompletion(Void key, Pair<List<String>, List<String>> data, int errorCode, boolean cancel) {
                if (cancel) {
                    UIHelper.toast(R.string.cancel_operation);
                } else {
                    // A kick counts as successful only when errorCode is 0, the first list in the
                    // result is non-empty and the second is empty; anything else shows the failure
                    // toast.
                    if (errorCode == 0 && data != null && !data.first.isEmpty() && data.second.isEmpty()) {
                        UIHelper.toast(R.string.operation_kickout_succeeded);
                    } else {
                        UIHelper.toast(R.string.operation_kickout_failed);
                    }
                }
            }
        };
        AlbumShareUIManager.BlockMessage msg = AlbumShareUIManager
                .BlockMessage.create(this, getString(R.string.waiting_kickout_user),
                getString(R.string.waiting_kickout_user), false);
        // The server call takes a list, so the single id is wrapped in a one-element list.
        List<String> kickedUserIds = Lists.newArrayList();
        kickedUserIds.add(kickedUserId);
        AlbumShareUIManager.kickSharersAsync(mAlbumId, kickedUserIds, l, msg);
    }

    @Override
    protected void doSyncFromServer(AlbumShareUIManager.OnCompletionListener<Void, Void> l) {
        // Sync is skipped until the album has a valid id, because before that there is nothing on
        // the server to read.
        if (CloudUtils.isValidAlbumId(mAlbumId)) {
            getUserCache().syncFromServer(mAlbumId, l);
        }
    }

    private void updateStatus() {
        if (isFinishing()) {
            return;
        }
        // The id is read again from the media set because album creation may have given the album
        // an id since the last call.
        mAlbumId = mCloudSingleMediaSet.getAlbumId();
        if (CloudUtils.isValidAlbumId(mAlbumId)) {
            CloudNewFlagMediator.getInstance().removeNewUserFlag(mAlbumId);
            // Once the album exists, the QR link is fetched quietly so the QR preference is filled
            // without opening a share chooser.
            tryToRequestBarcodeUrl(false);
            findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_share_album_create_album_container).setVisibility(View.GONE);
            // The public section and the checkbox are set from the media set, so a stale checkbox
            // state is replaced each time the status is refreshed.
            updatePublicPreference(mCloudSingleMediaSet.isPublic(), mCloudSingleMediaSet.getPublicUrl());
            mOpenPublicPreference.setChecked(mCloudSingleMediaSet.isPublic());
            updateSharers();
            syncFromServer();
        } else {
            findViewById(android.R.id.list).setVisibility(View.GONE);
            findViewById(R.id.activity_share_album_create_album_container).setVisibility(View.VISIBLE);
            // With no creation request, or one that has finished, the create button and the plain
            // tip are shown. While a request is running, the spinner and the wait text are shown
            // instead.
            if (mFutureCreateItem == null || mFutureCreateItem.isDone()) {
                findViewById(R.id.activity_share_album_create_album_progress).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.activity_share_album_create_album_tip)).setText(R.string.activity_share_album_text);
                findViewById(R.id.activity_share_album_create_album_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.activity_share_album_create_album_progress).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.activity_share_album_create_album_tip)).setText(R.string.activity_share_album_wait_text);
                findViewById(R.id.activity_share_album_create_album_btn).setVisibility(View.GONE);
            }
            // Without a cloud album the public section is reset to closed with no URL.
            updatePublicPreference(false, null);
            mOpenPublicPreference.setChecked(false);
        }
    }

    private void tryToCreateCloudItem() {
        // Creation is requested only while the media set has no valid album id; the local bucket
        // id, as a string, names the album to create.
        if (!CloudUtils.isValidAlbumId(mCloudSingleMediaSet.getAlbumId())) {
            String cloudId = String.valueOf(mCloudSingleMediaSet.mBucketEntry.id);
            AlbumShareUIManager.OnCompletionListener<Void, String> l = new AlbumShareUIManager.OnCompletionListener<Void, String>() {
                @Override
                public void onCompletion(Void key, String data, int errorCode, boolean cancel) {
                    // Whatever the error code or cancel flag, the listener waits for the media set
                    // at this path to reload and then runs updateStatus, which either shows the
                    // new album or shows the create button again.
                    AlbumShareUIManager.doAfterCloudMediaSetSetReload(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus();
                        }
                    }, mCloudSingleMediaSet.getPath(), true);
                }
            };
            mFutureCreateItem = AlbumShareUIManager.tryToCreateCloudAlbumAsync(cloudId, l);
        }
    }

    private void addSharers() {
        // The add-member dialog opens only if the quota check passes for the current mSharerCount.
        if (CloudUtils.QuotaLimit.checkSharerQuotaInAnAlbum(this, mSharerCount)) {
            startDialogForAddSharer();
        }
    }

    @Override
    public void onItemClick(GridPreference preference, int index) {
        // Indexes outside the adapter are ignored. The last grid cell is treated as the add-member
        // cell, and every other cell is a member.
        if (mShareUserGridAdapter != null && index < mShareUserGridAdapter.getCount()) {
            if (index == mShareUserGridAdapter.getCount() - 1) {
                addSharers();
            } else {
                CloudUserCacheEntry entry = mShareUserGridAdapter.getItem(index);
                // The creator cannot be removed, so tapping the creator only shows a toast.
                if (TextUtils.equals(mCreatorId, entry.mUserId)) {
                    UIHelper.toast(R.string.cannot_kickout_owner);
                } else {
                    showKickUserDialog(entry);
                }
            }
        }
    }

    @Override
    protected ShareAlbumBaseActivity.ShareUserAdapter createShareUserAdapter() {
        return new ShareUserAdapter(this, true, GalleryCloudUtils.getAccountName());
    }

    /**
     * Counts sent SMS share invitations: on the album-share send action, the analytics event
     * carries the recipient count from the intent, or 0 if the extra is missing.
     */
    public static class SendMmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.miui.gallery.ACTION_ALBUM_SHARE_MMS_SEND".equals(intent.getAction())) {
                int recipientsCount = intent.getIntExtra("sms-recipients-count", 0);
                GalleryAnalyticsUtils.trackEvent("\u6210\u529f\u53d1\u9001\u5206\u4eab\u8bf7\u6c42_\u77ed\u4fe1", recipientsCount);
            }
        }
    }
}
