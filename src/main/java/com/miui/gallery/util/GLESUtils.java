/*
 * Finds the largest maximum pbuffer width that any EGL config on the default display reports, and
 * never returns less than 2048. The display is initialised, all configs are fetched and each is
 * queried, then the display is terminated before returning.
 */
package com.miui.gallery.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLESUtils {
    public static int getMaxTextureSize() {
        int maxSize = 0;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] vers = new int[2];
        // 先初始化EGLDisplay,然后才能查询
        egl.eglInitialize(dpy, vers);

        // 查询EGLConfig的数量
        int[] numConfig = new int[1];
        // This first call passes no array and only learns the config count.
        egl.eglGetConfigs(dpy, null, 0, numConfig);
        int configSize = numConfig[0];

        // 获取所有EGLConfig
        EGLConfig[] configs = new EGLConfig[configSize];
        egl.eglGetConfigs(dpy, configs, configSize, numConfig);

        // 查询最大的PBuffer宽度
        int[] value = new int[1];

        // Uses the count filled by the second call. For example, widths 4096 and 8192 give 8192,
        // while no configs, or all below 2048, give 2048.
        for (int i = 0; i < numConfig[0]; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxSize < value[0]) {
                maxSize = value[0];
            }
        }

        egl.eglTerminate(dpy);
        // 至少返回2048
        return Math.max(maxSize, 2048);
    }
}
