/*
 * Reads an optional component name from a system string resource once, at construction, and
 * reports whether a resolved activity matches it. When the resource is empty, or
 * ComponentName.unflattenFromString cannot parse it, the field stays null and every check returns
 * false.
 */
package com.android.internal.app;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

public class IntentForwarderActivityStubImpl extends IntentForwarderActivityStub {
    private static final String TAG = "IFAStubImpl";

    ComponentName mCustomResolverComponentName;

    public IntentForwarderActivityStubImpl() {
        String customResolverActivityName = Resources.getSystem().getString(17040000);
        if (!TextUtils.isEmpty(customResolverActivityName)) {
            mCustomResolverComponentName = ComponentName.unflattenFromString(
                    customResolverActivityName);
        }
    }

    @Override
    public boolean isCustomResolverActivityResolveInfo(ResolveInfo resolveInfo) {
        Log.d(TAG,  "isCustomResolverActivityResolveInfo resolveInfo: " + resolveInfo + " mCustomResolverComponentName: " + mCustomResolverComponentName);
        // Because of the short-circuit, resolveInfo.activityInfo is dereferenced only when a
        // component name was configured. A null resolveInfo therefore fails only in that case.
        return mCustomResolverComponentName != null && mCustomResolverComponentName.equals(resolveInfo.activityInfo.getComponentName());
    }
}
