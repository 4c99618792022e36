/*
 * Turns a name into one string by appending the target of each token from the pinyin converter, in
 * order.
 */
package com.miui.gallery.util;

import miuix.pinyin.utilities.ChinesePinyinConverter;

public class PinyinUtil {

    public static String get(String name) {
        StringBuilder result = new StringBuilder();
        for (ChinesePinyinConverter.Token token : ChinesePinyinConverter.getInstance(StaticContext.sGetAndroidContext()).get(name)) {
            result.append(token.target);
        }
        return result.toString();
    }
}
