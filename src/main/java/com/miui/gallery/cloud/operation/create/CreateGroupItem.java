package com.miui.gallery.cloud.operation.create;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.R;

/**
 * Making an album (a cloud group) on the device. Written from its callers: the name check that the album and
 * baby album name dialogs run before they let a name through, with the rules of VerifyAlbumNameUtil (blank,
 * leading '.' or '_', more than 255 bytes, a character that a folder name can't hold).
 */
public class CreateGroupItem {

    private CreateGroupItem() {
    }

    /** The message that tells why the name can't be an album's; null for a good name. */
    public static String checkFileNameValid(Context context, String name) {
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return context.getString(R.string.new_album_invalid_char, ' ');
        }
        if ("._".indexOf(name.charAt(0)) >= 0) {
            return context.getString(R.string.new_album_invalid_prefix);
        }
        if (name.getBytes().length > 255) {
            return context.getString(R.string.new_album_invalid_byte);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ("/\\:@*?<>\"|\r\n\t".indexOf(c) >= 0) {
                return context.getString(R.string.new_album_invalid_char, "\r\n\t".indexOf(c) >= 0 ? ' ' : c);
            }
        }
        return null;
    }
}
