/*
 * Implements album-sharing actions for the phone through one shared instance. It can send an
 * invitation by SMS, put its link on the clipboard or open the system share chooser. It builds the
 * add-sharer dialog labels and maps each chosen row to a sharer type. SMS goes to a messaging
 * package picked by the device's user mode.
 */
package com.miui.gallery.util.deviceprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.share.AlbumShareOperations;

import com.miui.gallery.common.Log;
import com.miui.gallery.util.ToastUtils;

import miui.os.Build;

public class PhoneShareAlbumProvider implements ShareAlbumProviderInterface{
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final PhoneShareAlbumProvider sInstance = new PhoneShareAlbumProvider();

    public static PhoneShareAlbumProvider getInstance() {
        return sInstance;
    }

    /**
     * Sends an invitation by the way the user chose (the invite page's method types): 1 by SMS, 2 the link copied
     * to the clipboard, any other as a text through the system share.
     */
    public void shareOperation(Activity activity, int type, AlbumShareOperations.OutgoingInvitation invitation,
            String albumName) {
        if (type == 1) {
            shareBySms(invitation.toMessage(), activity);
        } else if (type == 2) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is labelled with the album name and holds only the invitation URL, not the
            // full message.
            clipboard.setPrimaryClip(ClipData.newPlainText(albumName, invitation.getUrl()));
            ToastUtils.makeText(activity, R.string.copy_to_clipboard_success);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, albumName);
            send.putExtra(Intent.EXTRA_TEXT, invitation.toMessage());
            // The chooser is titled with the album name and the subject is set to it.
            activity.startActivity(Intent.createChooser(send, albumName));
        }
    }

    @Override
    public String[] getAddSharerDialogItems(Context context) {
        // The order of these three labels must match the which-to-type mapping in
        // getCheckedAddSharerType.
        return new String[] {
                context.getString(2131362568),
                context.getString(2131362569),
                context.getString(2131362570)
        };
    }

    @Override
    public int getCheckedAddSharerType(int which) {
        int shareByWechatType;
        // Maps the dialog rows 0, 1 and 2 to the types 1, 2 and 3. Any other row throws.
        switch (which) {
            case 0:
                shareByWechatType = 1;
                break;
            case 1:
                shareByWechatType = 2;
                break;
            case 2:
                shareByWechatType = 3;
                break;
            default:
                throw new UnsupportedOperationException("Bad category, which=" + which);
        }
        return shareByWechatType;
    }

    @Override
    public void shareBySms(String shareMessage, Activity activity) {
        String body = shareMessage;

        // An empty or null message shows a toast instead of starting an intent.
        if (TextUtils.isEmpty(body)) {
            ToastUtils.makeText(activity, 2131362588);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/*");
            send.putExtra(Intent.EXTRA_TEXT, body);
            send.putExtra("miui-gallery-identification", true);
            // In user mode 1 the intent goes to a different messaging package than
            // com.android.mms.
            if (Build.getUserMode() == 1) {
                send.setPackage("com.jeejen.family.miui");
            } else {
                send.setPackage("com.android.mms");
            }
            try {
                activity.startActivity(send);
            } catch (ActivityNotFoundException e){
                Log.e("PhoneShareAlbumProvider","shareBySms",e);
            }
        }
    }
}
