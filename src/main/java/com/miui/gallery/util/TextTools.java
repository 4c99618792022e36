/*
 * Reports whether the default locale's string form is exactly zh_CN.
 */
package com.miui.gallery.util;

import java.util.Locale;

public class TextTools {
    public static boolean isZhCNLanguage() {
        return Locale.getDefault().toString().equals("zh_CN");
    }
}
