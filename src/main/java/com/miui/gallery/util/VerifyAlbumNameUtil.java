/*
 * Checks a proposed album name in a fixed order: it must not be blank, must not start with '.' or
 * '_', must fit in 255 encoded bytes, must contain none of a set of forbidden characters, and must
 * not be listed by either server strategy. The first check that fails shows a toast, logs the tip
 * and returns false, and only a name that passes every check returns true. One overload reads an
 * EditText and uses the activity for strings and selection, while the other takes a plain string
 * and the application context.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloudcontrol.strategies.ServerReservedAlbumNamesStrategy;
import com.miui.gallery.cloudcontrol.strategies.ServerUnModifyAlbumsStrategy;
import com.miui.gallery.util.logger.DefaultLogger;

public class VerifyAlbumNameUtil {


    /**
     * Any null argument returns false without a toast.
     */
    public static boolean verifyAlbumName(Activity activity, EditText albumNameEdT, ServerReservedAlbumNamesStrategy reservedStrategy, ServerUnModifyAlbumsStrategy unModifyStrategy) {
        if (albumNameEdT == null || activity == null || unModifyStrategy == null || reservedStrategy == null) {
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName contains null param");
            return false;
        }

        String albumName = albumNameEdT.getText().toString();
        DefaultLogger.i("VerifyAlbumNameUtil", "verifyAlbumName：" + albumName);
        // Trimming is used only for the blank test, so the untrimmed name, with its spaces, is
        // what the later checks see.
        if (TextUtils.isEmpty(albumName.trim())) {
            //创建相册非法字符弹窗
            albumNameEdT.selectAll();
            // A blank name reuses the invalid-character message with a space as the character
            // argument.
            String tip = activity.getString(R.string.new_album_invalid_char, ' ');
            ToastUtils.makeText(activity, tip);
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName:" + tip);
            return false;
        }
        // charAt(0) cannot fail here because the blank check guarantees at least one character,
        // but a leading space lets " .a" pass this test.
        if ("._".indexOf(albumName.charAt(0)) >= 0) {
            //创建相册以.和_开头弹窗
            String tip = activity.getString(R.string.new_album_invalid_prefix);
            ToastUtils.makeText(activity, tip);
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName:" + tip);

            return false;
        }
        // The limit counts bytes in the platform default charset, not characters; under UTF-8, 86
        // three-byte characters (258 bytes) fail while 255 ASCII characters pass.
        if (albumName.getBytes().length > 255) {
            //创建相册文件名过长弹窗
            String tip = activity.getString(R.string.new_album_invalid_byte);
            ToastUtils.makeText(activity, tip);
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName:" + tip);
            return false;
        }
        for (int i = 0; i < albumName.length(); i++) {
            char c = albumName.charAt(i);
            if ("/\\:@*?<>\"|\r\n\t".indexOf(c) >= 0) {
                //创建相册含特殊字段弹窗
                String tip = activity.getString(R.string.new_album_invalid_char, "\r\n\t".indexOf(c) >= 0 ? ' ' : c);
                ToastUtils.makeText(activity, tip);
                DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName:" + tip);
                return false;
            }
        }
        // The server lists are checked last, against the exact untrimmed name.
        if (reservedStrategy.containsName(albumName) || unModifyStrategy.containsName(albumName)) {
            //创建相册名称含特殊字段
            String tip = activity.getString(R.string.new_album_invalid_name, albumName);
            ToastUtils.makeText(activity, tip);
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName:" + tip);
            // Setting the same text again and then selecting all leaves the whole name highlighted
            // so the user can type over it.
            albumNameEdT.setText(albumNameEdT.getText());
            albumNameEdT.selectAll();
            return false;
        }
        DefaultLogger.i("VerifyAlbumNameUtil", "verifyAlbumName：success");
        return true;

    }

    /**
     * Null strategies return false, and a null name is treated the same as a blank name.
     */
    public static boolean verifyAlbumName(String albumName, ServerReservedAlbumNamesStrategy reservedStrategy, ServerUnModifyAlbumsStrategy unModifyStrategy) {
        if (unModifyStrategy == null || reservedStrategy == null) {
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName contains null param");
            return false;
        }
        // Without an activity, both toasts and message strings come from the application context.
        Context context = GalleryApp.sGetAndroidContext();


        if (albumName == null || TextUtils.isEmpty(albumName.trim())) {
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName empty");
            ToastUtils.makeText(context, context.getString(R.string.new_album_invalid_char, ' '));
            return false;
        }
        if ("._".indexOf(albumName.charAt(0)) >= 0) {
            ToastUtils.makeText(context, context.getString(R.string.new_album_invalid_prefix));
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName albumName begin with . or _");
            return false;
        }
        if (albumName.getBytes().length > 255) {
            ToastUtils.makeText(context, context.getString(R.string.new_album_invalid_byte));
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName too long");
            return false;
        }
        for (int i = 0; i < albumName.length(); i++) {
            char c = albumName.charAt(i);
            if ("/\\:@*?<>\"|\r\n\t".indexOf(c) >= 0) {
                ToastUtils.makeText(context, context.getString(R.string.new_album_invalid_char, "\r\n\t".indexOf(c) >= 0 ? ' ' : c));
                DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName contains invalid chars");
                return false;
            }
        }
        if (reservedStrategy.containsName(albumName) || unModifyStrategy.containsName(albumName)) {
            ToastUtils.makeText(context, context.getString(R.string.new_album_invalid_name, albumName));
            DefaultLogger.e("VerifyAlbumNameUtil", "verifyAlbumName invalid by strategy");
            return false;
        }
        DefaultLogger.i("VerifyAlbumNameUtil", "verifyAlbumName：success");
        return true;
    }
}
