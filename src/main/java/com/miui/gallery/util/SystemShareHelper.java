/*
 * Prepares shared URIs and items. handleBurstUri expands each burst image URI into one content URI
 * per frame number, from its own number down to 1, and passes other URIs through unchanged.
 * isNeedDownloadByShareItems checks, from the presence of local and thumbnail files, whether any
 * item needs download. Three checks map a share source code to its origin.
 */
package com.miui.gallery.util;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.model.SystemShareItem;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemShareHelper {
    public static ArrayList<Uri> handleBurstUri(List<Uri> uriList) {
        ArrayList<Uri> resultUris = new ArrayList<>();
        for (Uri uri : uriList) {
            String UriPath = uri.getLastPathSegment();
            if (UriPath == null) {
                DefaultLogger.i("SystemShareHelper", "UriPath == null");
                continue;
            }
            // The part after the last '/' is the file name, and the rest, slash included, is kept
            // as the prefix; with no '/' the index is 0 and the prefix is empty.
            int fileNameIndex = UriPath.lastIndexOf('/') + 1;
            String fileName = UriPath.substring(fileNameIndex);
            String prefix = UriPath.substring(0, fileNameIndex);

            // 正则表达式匹配BURST文件名格式
            Pattern pattern = Pattern.compile("(.*BURST)(\\d+)(\\.jpg)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fileName);

            // matches() requires the whole name to fit, ignoring case: group 1 runs up to and
            // including BURST, group 2 holds the digits, group 3 the .jpg extension. Example:
            // IMG_BURST3.jpg yields IMG_BURST3.jpg, IMG_BURST2.jpg and IMG_BURST1.jpg. With number
            // 0 the loop runs zero times, so that URI adds nothing. Leading zeros are lost
            // (BURST03 gives BURST3), and digits beyond int range throw NumberFormatException.
            if (matcher.matches()) {
                String baseName = matcher.group(1);
                int startNum = Integer.parseInt(matcher.group(2));
                String ext = matcher.group(3);       // 例如：.jpg

                // 生成从 startNum 到 1 的文件名
                for (int i = startNum; i >= 1; i--) {
                    String newFileName = baseName + i + ext;
                    String contentUriPath = prefix + newFileName;
                    Uri contentUri = GalleryOpenProvider.translateToContent(contentUriPath);

                    // 将生成的 Uri 添加到结果列表中
                    resultUris.add(contentUri);
                }
            } else {
                // 如果不符合BURST格式，直接将原Uri加入结果列表
                resultUris.add(uri);
            }
        }
        return resultUris;
    }

    public static boolean isNeedDownloadByShareItems(List<SystemShareItem> systemShareItems) {
        // Returns true at the first item that lacks a local file and is a video, GIF or motion
        // photo, or that lacks both local and thumbnail files; an empty list returns false.
        for (SystemShareItem item : systemShareItems) {
            if (TextUtils.isEmpty(item.getLocalFile())
                    && (item.isVideo() || item.isGif() || item.isMotionPhoto())) {
                return true;
            }
            if (TextUtils.isEmpty(item.getLocalFile()) && TextUtils.isEmpty(item.getThumbnailFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * shareSource values 0, 1 and 2 select the three origins; any other value makes all three
     * checks false.
     */
    public static boolean isFromMiShare(int shareSource) {
        return shareSource == 0;
    }

    public static boolean isFromTapShare(int shareSource) {
        return shareSource == 1;
    }

    public static boolean isFromApp(int shareSource) {
        return shareSource == 2;
    }
}
