package com.miui.gallery.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.SyncShareAlbumFromLocal;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureListener;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.provider.ShareAlbumHelper;

import java.util.List;

import miuix.appcompat.app.AlertDialog;

/**
 * Runs the share album's requests ({@link AlbumShareOperations}) off the main thread for the share pages (written from
 * its callers): while a request runs an optional blocking dialog ({@link BlockMessage}) shows, whose cancel cancels
 * the request; the result comes to the caller's {@link OnCompletionListener} on the main thread.
 */
public class AlbumShareUIManager {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The pool the share requests run on. */
    public static final ThreadPool sDefaultJobManager = new ThreadPool("album-share", 2, 4);

    public interface OnCompletionListener<K, V> {
        /** The request's key, its data (null on failure), its error code (0 on success) and whether it was cancelled. */
        void onCompletion(K key, V data, int errorCode, boolean cancelled);
    }

    /** A dialog that blocks the page while a request runs. */
    public static class BlockMessage {
        private final Context mContext;
        private final CharSequence mTitle;
        private final CharSequence mMessage;
        private final boolean mCancelable;
        private final DialogInterface.OnCancelListener mOnCancelListener;

        private BlockMessage(Context context, CharSequence title, CharSequence message, boolean cancelable,
                DialogInterface.OnCancelListener onCancelListener) {
            mContext = context;
            mTitle = title;
            mMessage = message;
            mCancelable = cancelable;
            mOnCancelListener = onCancelListener;
        }

        public static BlockMessage create(Context context, CharSequence title, CharSequence message) {
            return create(context, title, message, true);
        }

        public static BlockMessage create(Context context, CharSequence title, CharSequence message,
                boolean cancelable) {
            return create(context, title, message, cancelable, null);
        }

        public static BlockMessage create(Context context, CharSequence title, CharSequence message, boolean cancelable,
                DialogInterface.OnCancelListener onCancelListener) {
            return new BlockMessage(context, title, message, cancelable, onCancelListener);
        }

        public AlertDialog buildDialog() {
            return buildDialog(mOnCancelListener);
        }

        AlertDialog buildDialog(DialogInterface.OnCancelListener onCancelListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mMessage)
                    .setCancelable(mCancelable).setOnCancelListener(onCancelListener);
            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            return builder.create();
        }
    }

    /**
     * Runs a job on a pool: the block message's dialog shows until it ends (cancelling the dialog cancels the job);
     * then the future listener hears of it on the worker thread and the completion listener on the main thread.
     */
    public static <K, V> Future<AsyncResult<V>> submit(ThreadPool pool, final K key,
            final FutureListener<AsyncResult<V>> futureListener, ThreadPool.Job<AsyncResult<V>> job,
            final OnCompletionListener<K, V> listener, BlockMessage blockMessage) {
        final AlertDialog[] dialog = new AlertDialog[1];
        final Future<AsyncResult<V>>[] holder = new Future[1];
        if (blockMessage != null) {
            dialog[0] = blockMessage.buildDialog(d -> {
                if (holder[0] != null) {
                    holder[0].cancel();
                }
                if (blockMessage.mOnCancelListener != null) {
                    blockMessage.mOnCancelListener.onCancel(d);
                }
            });
            dialog[0].show();
        }
        holder[0] = pool.submit(job, future -> {
            if (futureListener != null) {
                futureListener.onFutureDone(future);
            }
            sMainHandler.post(() -> {
                if (dialog[0] != null && dialog[0].isShowing()) {
                    dialog[0].dismiss();
                }
                if (listener == null) {
                    return;
                }
                AsyncResult<V> result = future.get();
                if (future.isCancelled()) {
                    listener.onCompletion(key, null, CheckResultCodes.CANCELLED, true);
                } else if (result == null) {
                    listener.onCompletion(key, null, CheckResultCodes.NO_RESULT, false);
                } else {
                    listener.onCompletion(key, result.mData, result.mError, false);
                }
            });
        });
        return holder[0];
    }

    private static <K, V> Future<AsyncResult<V>> submit(K key, ThreadPool.Job<AsyncResult<V>> job,
            OnCompletionListener<K, V> listener, BlockMessage blockMessage) {
        return submit(sDefaultJobManager, key, null, job, listener, blockMessage);
    }

    /** The codes a completion gets when the job gave no result. */
    static final class CheckResultCodes {
        static final int CANCELLED = -1;
        static final int NO_RESULT = -2;
    }

    /** Asks for the invitation link that a QR code shows. */
    public static Future<AsyncResult<AlbumShareOperations.OutgoingInvitation>> requestUrlForBarcodeAsync(
            String albumId, OnCompletionListener<Void, AlbumShareOperations.OutgoingInvitation> listener,
            String serverId, String creatorId) {
        return submit(null, jc -> AlbumShareOperations.requestInvitation(serverId != null ? serverId : albumId,
                creatorId), listener, null);
    }

    /** Asks for the invitation link that a message sends (the recipient's details go with the message itself). */
    public static Future<AsyncResult<AlbumShareOperations.OutgoingInvitation>> requestInvitationForOthersSmsAsync(
            String albumId, String phone, String email, String name, String message,
            OnCompletionListener<Void, AlbumShareOperations.OutgoingInvitation> listener, BlockMessage blockMessage,
            String serverId, String creatorId) {
        return submit(null, jc -> AlbumShareOperations.requestInvitation(serverId != null ? serverId : albumId,
                creatorId), listener, blockMessage);
    }

    /** Removes users from an album: the ids removed and those that could not be. */
    public static Future<AsyncResult<Pair<List<String>, List<String>>>> kickSharersAsync(String albumId,
            List<String> userIds, OnCompletionListener<Void, Pair<List<String>, List<String>>> listener,
            BlockMessage blockMessage) {
        return submit(null, jc -> AlbumShareOperations.kickSharers(albumId, userIds), listener, blockMessage);
    }

    /** Leaves the album of a path; once the server took it, an album that someone else shares goes from here. */
    public static Future<AsyncResult<Void>> exitAlbumShareAsync(Path path,
            OnCompletionListener<Path, Void> listener, BlockMessage blockMessage) {
        return submit(path, jc -> {
            AsyncResult<Void> result = AlbumShareOperations.exitAlbumShare(path.getMediaSet().getAlbumServerId());
            if (result.mError == 0 && path.isOtherShared()) {
                SyncShareAlbumFromLocal.deleteLocalAlbum(GalleryApp.sGetAndroidContext().getContentResolver(),
                        String.valueOf(ShareAlbumHelper.getOriginalAlbumId(path.getAlbumId())));
            }
            return result;
        }, listener, blockMessage);
    }

    /** Ends the share of an album that no one shares any more. */
    public static Future<AsyncResult<Void>> exitEmptyAlbumShareAsync(Path path,
            OnCompletionListener<Path, Void> listener, BlockMessage blockMessage) {
        return exitAlbumShareAsync(path, listener, blockMessage);
    }

    /** Shares an album to a kind of device, or stops; the names of the devices it is shared to. */
    public static Future<AsyncResult<List<String>>> requestSwitchShareDevice(String albumId, String deviceType,
            boolean share, OnCompletionListener<Void, List<String>> listener) {
        return submit(null, jc -> AlbumShareOperations.switchShareDevice(albumId, deviceType, share), listener, null);
    }

    /** Reports images of a share album; the ids of the images the server took. */
    public static Future<AsyncResult<List<String>>> tipOffImages(String albumId, String reason, List<String> imageIds,
            OnCompletionListener<Void, List<String>> listener) {
        return submit(null, jc -> AlbumShareOperations.tipOffImages(albumId, reason, imageIds), listener, null);
    }

    /** Makes a local album a share album; the listener gets the local id and the server id. */
    public static Future<AsyncResult<String>> tryToCreateCloudAlbumAsync(String localId,
            OnCompletionListener<String, String> listener) {
        return submit(localId, jc -> AlbumShareOperations.tryToCreateCloudAlbum(localId), listener, null);
    }
}
