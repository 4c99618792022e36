/*
 * Looks up whether the given package may show messages: it queries the provider URI with the
 * package name as the projection and treats a first-row integer of 1 as allowed.
 */
package miui.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class AppCornerProviderHelper {
    public static boolean isAllowed(Context context, String packageName) {
        ContentResolver resolver = context.getContentResolver();
        boolean isAllowed = true;
        Cursor pkgCursor = null;
        try {
            pkgCursor = resolver.query(AppCornerProviderConstants.URI, new String[]{packageName}, (String) null, null, null);
            // A null cursor or no rows leaves the default of true. Any first-column value other
            // than 1, such as 0 or 2, gives false. The cursor is closed in the finally block on
            // every path.
            if (pkgCursor != null && pkgCursor.getCount() >= 1 && pkgCursor.moveToFirst()) {
                int isShowMessage = pkgCursor.getInt(0);
                isAllowed = isShowMessage == 1;
            }
            return isAllowed;
        } finally {
            if (pkgCursor != null) {
                pkgCursor.close();
            }
        }
    }
}
