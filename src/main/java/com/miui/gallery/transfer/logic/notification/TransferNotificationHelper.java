/*
 * Turns transfer states into one status-bar notification and records analytics for how users meet
 * and open it. sendNotification is the usual entry: it takes a TransferInfo, drops repeats of the
 * last state shown, and maps the type to one of the builder methods. Each builder method calls
 * showNotification. Every notification is posted under id 115, so each one replaces the previous
 * one, and cancelTransferNotification removes it. The type is stored on the tap intent, and
 * judgeNotificationSource later reads it back when the home page is opened from the notification.
 */
package com.miui.gallery.transfer.logic.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.miui.gallery.R;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.TransferInfo;
import com.miui.gallery.util.logger.DefaultLogger;

public class TransferNotificationHelper {


    /**
     * Channel id shared by the channel registration and the builder; both must use the same id or
     * the notification has no valid channel.
     */
    private static final String TRANSFER_NOTIFICATION_CHANNEL = "messages";

    /**
     * Ongoing, non-report notification with no progress bar, so the user cannot swipe it away
     * while the transfer is preparing.
     */
    public static void preparing(int type, Context context) {
        showNotification(type, context, GoogleSyncUtils.getString(R.string.tran_notification_preparing_title),
                GoogleSyncUtils.getString(R.string.tran_notification_preparing_msg), false, 0, false, true);
    }

    /**
     * A zero or negative total posts nothing, which also keeps the division below from dividing by
     * zero.
     */
    public static void updateStatus(int type, Context context, int successCount, int allCount) {
        if (allCount <= 0)
            return;
        // Integer percent rounded down, e.g. 3 of 8 done gives 300 / 8 = 37.
        int progress = successCount * 100 / allCount;
        showNotification(type, context, GoogleSyncUtils.getString(R.string.tran_notification_update_title),
                GoogleSyncUtils.getString(R.string.tran_notification_update_msg, successCount, allCount, progress),
                true, progress, false, true);
    }

    /**
     * allCount is passed twice because the message shows it as both the done count and the total.
     */
    public static void success(int type, Context context, int allCount) {
        showNotification(type, context, GoogleSyncUtils.getString(R.string.tran_notification_succeeded_title),
                GoogleSyncUtils.getString(R.string.tran_notification_succeeded_msg, allCount, allCount), false, 0, true, false);
    }

    /**
     * Plural resource chosen by failCount, which also fills the placeholder. The exposure event is
     * recorded before the notification is posted.
     */
    public static void fileFiled(int type, Context context, int failCount) {
        String title = GoogleSyncUtils.getString(R.string.tran_notification_complete_title);
        String msg = GoogleSyncUtils.getQuantityString(R.plurals.tran_notification_complete_msg, failCount, failCount);
        GoogleSyncTrackUtils.trackExpose("403.86.9.1.23292");
        showNotification(type, context, title, msg, false, 0, true, false);
    }

    /**
     * Keeps the progress bar at the last percent reached, but as a report notification rather than
     * an ongoing one, so it can be dismissed.
     */
    public static void paused(int type, Context context, int successCount, int allCount) {
        if (allCount <= 0)
            return;
        int progress = successCount * 100 / allCount;
        String title = GoogleSyncUtils.getString(R.string.tran_notification_paused_title);
        String msg = GoogleSyncUtils.getString(R.string.tran_notification_paused_msg);
        GoogleSyncTrackUtils.trackExpose("403.86.11.1.23296");
        showNotification(type, context, title, msg, true, progress, true, false);
    }

    public static void outOfStorage(int type, Context context) {
        String title = GoogleSyncUtils.getString(R.string.tran_notification_storage_title);
        String msg = GoogleSyncUtils.getString(R.string.tran_notification_storage_msg);
        GoogleSyncTrackUtils.trackExpose("403.86.13.1.23300");
        showNotification(type, context, title, msg, false, 0, true, false);
    }

    /**
     * Uses source tag 0, which no case in judgeNotificationSource handles, so a tap records no
     * click.
     */
    public static void sendCommonNotification(Context context, String title, String msg) {
        showNotification(0, context, title, msg, false, 0,  true, false);
    }

    /**
     * Registers the channel, builds a tap intent that opens HomePageActivity with the type as its
     * source tag, and posts under the fixed id 115. isReport controls whether a re-post alerts
     * again. ongoing pins the notification and turns off auto-cancel on tap.
     */
    public static void showNotification(int type, Context context, String title, String msg, boolean progressIsVisible, int progress, boolean isReport, boolean ongoing) {
        String des = context.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(TRANSFER_NOTIFICATION_CHANNEL, des, NotificationManager.IMPORTANCE_HIGH);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TRANSFER_NOTIFICATION_CHANNEL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, HomePageActivity.class);
        intent.putExtra("NOTIFICATION_SOURCE_TAG", type);
        // Request code 0 is reused for every call and FLAG_UPDATE_CURRENT replaces the extras, so
        // the pending intent always carries the type of the latest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing notifications (preparing, progress) stay after a tap. Report notifications are
        // removed when tapped and may alert again on each post.
        builder.setSmallIcon(R.drawable.magic_gallery)
                .setAutoCancel(!ongoing)
                .setOnlyAlertOnce(!isReport)
                .setOngoing(ongoing)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(msg);
        if (progressIsVisible)
            builder.setProgress(100, progress, false);

        // A fixed id means each call replaces whatever transfer notification is showing instead of
        // stacking a new one.
        notificationManager.notify(115, builder.build());
    }

    /**
     * Cancels the same id 115 that showNotification posts under.
     */
    public static void cancelTransferNotification(Context context) {
        DefaultLogger.d("TransferNotificationHelper", "cancelTransferNotification -> ");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(115);
    }

    /**
     * Does nothing for a null info or when the transfer service is turned off in preferences. The
     * type is saved after the switch even when no case matches it, so an unhandled type still
     * becomes the last type shown.
     */
    public static void sendNotification(Context context, TransferInfo transferInfo) {
        if (transferInfo == null)
            return;
        DefaultLogger.d("TransferNotificationHelper", "sendNotification -> " + transferInfo.type);
        if (!GoogleSyncSPHelper.useTransferService())
            return;

        // Progress updates are always re-sent; other states only when they change
        if (transferInfo.type != 4
                && GoogleSyncSPHelper.getLastNotificationType() == transferInfo.type)
            return;

        // Types 6 and 9 share the paused layout. Types 153 and 2 clear the notification rather
        // than post one.
        switch (transferInfo.type) {
            case 3:
                TransferNotificationHelper.preparing(transferInfo.type, context);
                break;

            case 4:
                TransferNotificationHelper.updateStatus(transferInfo.type, context, transferInfo.successCount, transferInfo.allCount);
                break;

            case 7:
                TransferNotificationHelper.success(transferInfo.type, context, transferInfo.allCount);
                break;

            case 6:
            case 9:
                TransferNotificationHelper.paused(transferInfo.type, context, transferInfo.successCount, transferInfo.allCount);
                break;

            case 16:
                TransferNotificationHelper.outOfStorage(transferInfo.type, context);
                break;

            case 8:
                TransferNotificationHelper.fileFiled(transferInfo.type, context, transferInfo.failCount);
                break;

            case 153:
                TransferNotificationHelper.cancelTransferNotification(context);
                break;

            case 2:
                TransferNotificationHelper.cancelTransferNotification(context);
                break;

        }

        // Saving the type is what lets the duplicate check above skip the same state next time.
        GoogleSyncSPHelper.saveLastNotificationType(transferInfo.type);
    }

    /**
     * Reads the tag that showNotification stored. A missing tag gives -1, and like every type
     * other than 4, 8, 16 and 6 it records no click.
     */
    public static void judgeNotificationSource(Intent intent) {
        if (intent == null)
            return;

        int source = intent.getIntExtra("NOTIFICATION_SOURCE_TAG", -1);
        DefaultLogger.d("TransferNotificationHelper", "judgeNotificationSource -> " + source);
        switch (source) {
            case 4:
                GoogleSyncTrackUtils.trackClick("403.86.7.1.23289");
                break;

            case 8:
                GoogleSyncTrackUtils.trackClick("403.86.9.1.23293");
                break;

            case 16:
                GoogleSyncTrackUtils.trackClick("403.86.13.1.23301");
                break;

            case 6:
                GoogleSyncTrackUtils.trackClick("403.86.11.1.23297");
                break;
        }
    }

}
