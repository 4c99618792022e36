/*
 * Feeds the shared list parser from the bundled server_controlled_list raw resource. reload and
 * reset are passed through only until the parser has been initialized, so later forced reloads
 * leave the already parsed data as it is.
 */
package com.miui.gallery.util;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 获取本地资源文件
 *
 */
class ResourceParser extends ServerControlledListParser {
    @Override
    protected void reload() {
        if (needReload()) {
            super.reload();
        }
    }

    private boolean needReload() {
        return !hasInitialized();
    }

    @Override
    protected InputStream getInputStream() throws IOException {

        Context context = GalleryApp.sGetAndroidContext();
        return context.getResources().openRawResource(R.raw.server_controlled_list);
    }

    @Override
    protected void reset() {
        if (needReload()) {
            super.reset();
        }
    }
}
