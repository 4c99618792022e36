package com.miui.gallery;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start runner's GL, as a device has it: a TextureView gets its surface texture (a GLSurfaceView its surface) when
 * it is first drawn after it is attached, and the view's GL thread makes an EGL context and window surface on it. GL names are handed out only on a thread with a current context; the drawing itself
 * reaches no screen here.
 */
public final class DeviceGL {
    /** The context current on each thread. */
    private static final ThreadLocal<EGLContext> CURRENT = new ThreadLocal<>();

    private DeviceGL() {
    }

    /**
     * The runner of the start: the GL views' EGL (javax.microedition.khronos, which the app's classpath also holds)
     * is the sandbox's, so that its implementation is the device's EGL below and not the framework's native one.
     */
    public static class Runner extends org.robolectric.RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(
                org.junit.runners.model.FrameworkMethod method) {
            org.robolectric.internal.bytecode.InstrumentationConfiguration config = super.createClassLoaderConfig(method);
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration(
                    ReflectionHelpers.getField(config, "classNameTranslations"),
                    ReflectionHelpers.getField(config, "interceptedMethods"),
                    ReflectionHelpers.getField(config, "instrumentedPackages"),
                    ReflectionHelpers.getField(config, "instrumentedClasses"),
                    ReflectionHelpers.getField(config, "classesToNotAcquire"),
                    ReflectionHelpers.getField(config, "packagesToNotAcquire"),
                    ReflectionHelpers.getField(config, "classesToNotInstrument"),
                    ReflectionHelpers.getField(config, "packagesToNotInstrument"),
                    ReflectionHelpers.getField(config, "classesToNotInstrumentRegex")) {
                @Override
                public boolean shouldAcquire(String name) {
                    return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
                }
            };
        }
    }

    /** Runs the action at the view's first draw once it has a size, as the device's renderer meets it. */
    private static void atFirstDraw(View view, Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    action.run();
                }
                return true;
            }
        });
    }

    /** The device's EGL (EGL10): one display, the configs asked for, contexts and window surfaces. */
    @Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
    public static class DeviceEGL {
        private static final AtomicLong HANDLES = new AtomicLong(1);
        /** Each config's attributes, as asked for. */
        private static final Map<EGLConfig, int[]> CONFIGS = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        private static <T> T make(String name, long handle) {
            Class<T> type = (Class<T>) ReflectionHelpers.loadClass(DeviceGL.class.getClassLoader(),
                    "com.google.android.gles_jni." + name);
            return ReflectionHelpers.callConstructor(type, ReflectionHelpers.ClassParameter.from(long.class, handle));
        }

        @Implementation
        protected EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return make("EGLDisplayImpl", 1);
        }

        @Implementation
        protected boolean eglInitialize(EGLDisplay display, int[] version) {
            if (version != null && version.length >= 2) {
                version[0] = 1;
                version[1] = 4;
            }
            return true;
        }

        @Implementation
        protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
            if (configs != null && size > 0) {
                EGLConfig config = make("EGLConfigImpl", HANDLES.getAndIncrement());
                CONFIGS.put(config, attribs.clone());
                configs[0] = config;
            }
            count[0] = 1;
            return true;
        }

        @Implementation
        protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            int[] attribs = CONFIGS.get(config);
            value[0] = 0;
            for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL10.EGL_NONE; i += 2) {
                if (attribs[i] == attribute) {
                    value[0] = attribs[i + 1];
                }
            }
            return true;
        }

        @Implementation
        protected EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
            return make("EGLContextImpl", HANDLES.getAndIncrement());
        }

        @Implementation
        protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
            return make("EGLSurfaceImpl", HANDLES.getAndIncrement());
        }

        @Implementation
        protected EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
            return make("EGLSurfaceImpl", HANDLES.getAndIncrement());
        }

        @Implementation
        protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            CURRENT.set(EGL10.EGL_NO_CONTEXT.equals(context) ? null : context);
            return true;
        }

        @Implementation
        protected EGLContext eglGetCurrentContext() {
            EGLContext context = CURRENT.get();
            return context == null ? EGL10.EGL_NO_CONTEXT : context;
        }

        @Implementation
        protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Implementation
        protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Implementation
        protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return true;
        }

        @Implementation
        protected boolean eglTerminate(EGLDisplay display) {
            return true;
        }

        @Implementation
        protected int eglGetError() {
            return EGL10.EGL_SUCCESS;
        }
    }

    /** The device's GL: texture names only on a thread with a current context (elsewhere the call does nothing). */
    @Implements(android.opengl.GLES20.class)
    public static class DeviceGLES20 extends org.robolectric.shadows.ShadowGLES20 {
        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            if (CURRENT.get() != null) {
                org.robolectric.shadows.ShadowGLES20.glGenTextures(n, textures, offset);
            }
        }
    }

    /** A TextureView gets its surface texture at its first draw, and its listener hears of it. */
    @Implements(TextureView.class)
    public static class DeviceTextureView extends org.robolectric.shadows.ShadowTextureView {
        @RealObject
        private TextureView mView;

        @Implementation
        protected void onAttachedToWindow() {
            reflector(TextureViewReflector.class, mView).onAttachedToWindow();
            atFirstDraw(mView, () -> {
                if (mView.getSurfaceTexture() != null) {
                    return;
                }
                SurfaceTexture surface = new SurfaceTexture(false);
                ReflectionHelpers.setField(mView, "mSurface", surface);
                TextureView.SurfaceTextureListener listener = mView.getSurfaceTextureListener();
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(surface, mView.getWidth(), mView.getHeight());
                }
            });
        }
    }

    /**
     * A GLSurfaceView is made as on a device (its GL thread starts with its renderer), and at its first draw after
     * it is attached its surface is made and sized: the GL thread makes its EGL context and surface, and the renderer
     * hears onSurfaceCreated and onSurfaceChanged and draws its first frame.
     */
    @Implements(GLSurfaceView.class)
    public static class DeviceGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
        @RealObject
        private GLSurfaceView mView;

        @Override
        @Implementation
        protected void __constructor__(Context context) {
            super.__constructor__(context);
            Shadow.invokeConstructor(GLSurfaceView.class, mView, ReflectionHelpers.ClassParameter.from(Context.class, context));
            surfaceAtAttach();
        }

        @Override
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            super.__constructor__(context, attrs);
            Shadow.invokeConstructor(GLSurfaceView.class, mView, ReflectionHelpers.ClassParameter.from(Context.class, context),
                    ReflectionHelpers.ClassParameter.from(AttributeSet.class, attrs));
            surfaceAtAttach();
        }

        private void surfaceAtAttach() {
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    atFirstDraw(mView, () -> {
                        FakeSurfaceHolder holder = getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
                            callback.surfaceCreated(holder);
                        }
                        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, mView.getWidth(), mView.getHeight());
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
