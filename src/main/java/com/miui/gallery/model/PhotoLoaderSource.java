/*
 * Abstract URI-keyed loader source: match() tells whether it handles a URI, and createDataLoader
 * builds a BaseLoader for that URI.
 */
package com.miui.gallery.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.loader.BaseLoader;

public abstract class PhotoLoaderSource {

    public abstract boolean match(Uri uri);
    public abstract BaseLoader createDataLoader(Context context, Uri uri, Bundle args);
}
