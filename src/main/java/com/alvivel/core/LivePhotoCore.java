/*
 * Loads an implementation class from a system jar at runtime and forwards every public call to a
 * method of the same name on an instance of it, using reflection. initCore must run first on the
 * same object: it loads the class into a static field shared by all objects and creates this
 * object's instance. Each public method then goes through callMethod, which finds the target by
 * name and by parameter types derived from the runtime arguments. Found methods are cached in a
 * static map keyed by MethodInfo. Any failure is logged and turned into a fallback value (-1,
 * false, "" or an empty map) instead of an exception.
 */
package com.alvivel.core;

import android.content.Context;
import android.util.Slog;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 动态照片类
 */
public class LivePhotoCore {
    private static final String TAG = "LivePhotoCore";

    // error solve
    // 核心接口执行成功
    public static final int EXPORT_CODE_OK = 0;

    // video error
    // 视频文件无效
    public static final int EXPORT_CODE_VIDEO_INVALID = 1;

    // 视频文件不存在，无访问权限或未安装真实视频文件
    public static final int EXPORT_CODE_VIDEO_FILE_ERR = 3;

    // cover error
    // 封面无效
    public static final int EXPORT_CODE_COVER_INVALID = 2;

    // 封面不存在，无访问权限或未插入封面
    public static final int EXPORT_CODE_COVER_FILE_ERR = 4;
    // 封面与视频比例不匹配
    public static final int EXPORT_CODE_COVER_VIDEO_RATIO_INVALID = 6;
    // end error solve

    // input json format err
    public static final int EXPORT_CODE_INPUT_JSON_ERR = 5;

    // 导出文件失败
    public static final int EXPORT_CODE_EXPORT_FILE_FAIL = 7;

    public static final String KEY_VIDEO_PATH = "videoPath";
    public static final String KEY_COVER_PATH = "coverPath";
    public static final String KEY_COVER_TIME_STAMP_MS = "coverTimeStampMs";
    public static final String KEY_VIDEO_DURATION = "videoDuration";
    public static final String KEY_VIDEO_WIDTH = "videoWidth";
    public static final String KEY_VIDEO_HEIGHT = "videoHeight";
    public static final String KEY_VIDEO_SIZE = "videoSize";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_EXPORT_PATH = "exportPath";

    public static final String KEY_CORE_DATA_SYS_VERSION = "sysVersion";
    public static final String KEY_CORE_DATA_CORE_VERSION = "coreVersion";

    // init code
    public static final int INIT_CODE_OK = 0;

    // get video code
    public static final int GET_VIDEO_CODE_OK = 0;
    public static final int GET_VIDEO_CODE_MEDIA_ID_INVALID = 1;
    public static final int GET_VIDEO_CODE_VIDEO_PATH_INVALID = 2;
    public static final int GET_VIDEO_CODE_EXTRACT_VIDEO_ERROR = 3;
    public static final int GET_VIDEO_CODE_OBTAIN_METADATA_ERROR = 4;

    public static final int SYS_VERSION_1 = 1;
    public static final int CORE_VERSION_1 = 1;

    /**
     * Shared scratch key that is refilled for each cache lookup, so a hit needs no allocation; it
     * may only be mutated or read while its own monitor is held.
     */
    private static MethodInfo sMethodInfo = new MethodInfo();
    /**
     * Maps class, method name and parameter types to the resolved Method; the HashMap is only
     * touched inside synchronized (sMethodInfo).
     */
    private static volatile Map<MethodInfo, Method> sMethodInfoMap = new HashMap<>();

    private static final String LIVEPHOTOCORE_CLASS_NAME = "com.alvivel.core.LivePhotoCoreImp";
    private static final String LIVEPHOTO_JAR_PATH = "/system_ext/framework/livephoto-lite.jar";

    /**
     * Static, so the class is loaded once per process and reused by every LivePhotoCore object.
     */
    private static volatile Class<?> sLivePhotoCoreClass;
    /**
     * Per-object receiver for every reflective call; it stays null until initCore succeeds on this
     * object.
     */
    private volatile Object sLivePhotoCoreInstance;


    /**
     * Loads the class and instance, then calls the implementation's initCore(Context). Returns -1
     * when loading, lookup or the call fails or the result is null; otherwise it returns the
     * implementation's int as is.
     */
    public int initCore(Context context) {
        initLivePhotoCore();
        Object ret = callMethod("initCore", context);
        if (ret == null) {
            return -1;
        }
        return (int) ret;
    }

    /**
     * Double-checked locking on this: the volatile field makes a finished instance visible to
     * other threads. If loading fails, the instance stays null and the next call tries again.
     */
    private void initLivePhotoCore() {
        if (sLivePhotoCoreInstance == null) {
            synchronized (this) {
                if (sLivePhotoCoreInstance == null) {
                    initLivePhotoClass();
                    if (sLivePhotoCoreClass == null) {
                        Slog.e(TAG, "Class loading failed");
                        return;
                    }

                    try {
                        // Needs an accessible no-arg constructor; if construction throws, the
                        // failure is only logged and the field stays null.
                        sLivePhotoCoreInstance = sLivePhotoCoreClass.newInstance();
                        if (sLivePhotoCoreInstance == null) {
                            Slog.e(TAG, "Instance creation failed");
                        }
                    } catch (IllegalAccessException | InstantiationException e) {
                        Slog.e(TAG, "Error creating instance", e);
                    }
                }
            }
        }
    }

    /**
     * Static synchronized, so only one thread at a time can add the jar to the loader and load the
     * class. The jar is added only when the system loader is a PathClassLoader; otherwise
     * loadClass is tried on the loader as it is. After a failure the field stays null, so a later
     * call runs this again.
     */
    private static synchronized void initLivePhotoClass() {
        if (sLivePhotoCoreClass == null) {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();

            if (classLoader instanceof PathClassLoader) {
                PathClassLoader pathClassLoader = (PathClassLoader) classLoader;
                pathClassLoader.addDexPath(LIVEPHOTO_JAR_PATH);
            }

            try {
                sLivePhotoCoreClass = classLoader.loadClass(LIVEPHOTOCORE_CLASS_NAME);
                if (sLivePhotoCoreClass == null) {
                    Slog.e(TAG, "Class loading failed");
                }
            } catch (Exception e) {
                Slog.e(TAG, "Not found com.alvivel.core.LivePhotoCoreImp",e);
            }
        }
    }

    /**
     * A null result, which callMethod returns on any failure, counts as not supported.
     */
    public boolean isSupport() {
        Object ret = callMethod("isSupport");
        return (ret != null && (boolean) ret);
    }

    public String getCoreMetaData() {
        Object ret = callMethod("getCoreMetaData");
        if (ret == null) {
            return "";
        }
        return (String) ret;
    }

    /**
     * The list is passed as a List parameter whatever its concrete type, because getParameterTypes
     * maps every List to List.class. The result is cast unchecked and falls back to a new empty
     * map.
     */
    public HashMap<Long, Boolean> isLivePhoto(List<Long> filePathList) {
        Object ret = callMethod("isLivePhoto", filePathList);
        if (ret != null) {
            return (HashMap<Long, Boolean>) ret;
        }
        return new HashMap<>();
    }

    /**
     * The id is boxed to Long and mapped to long.class, so the target must declare (long, String).
     * A null filePath leaves a null type slot, the lookup fails and "" is returned.
     */
    public String getVideoMetaData(long id, String filePath) {
        Object ret = callMethod("getVideoMetaData", id, filePath);
        if (ret == null) {
            return "";
        }
        return (String) ret;
    }

    /**
     * -1 signals that the call itself failed and lies outside the EXPORT_CODE_* values 0–7 defined
     * above.
     */
    public int exportLivePhoto(String exportJson) {
        Object ret = callMethod("exportLivePhoto", exportJson);
        if (ret == null) {
            return -1;
        }
        return (int) ret;
    }

    /**
     * Class.getDeclaredMethod finds methods of any visibility that are declared on the class
     * itself, but not inherited ones. A null or empty params array means a no-arg lookup.
     */
    private static Method getDeclaredMethod(Class clazz, String funName, Class<?>[] params) {
        Method method = null;
        try {
            if (params != null && params.length > 0) {
                method = clazz.getDeclaredMethod(funName, params);
            } else {
                method = clazz.getDeclaredMethod(funName);
            }
        } catch (Exception e) {
            Slog.e(TAG, "getDeclaredMethod:" + funName + " failed");
        }
        return method;
    }

    /**
     * Checks the cache under the lock, releases the lock for the reflective lookup, then stores
     * the result under the lock again. Two threads that both miss will both look up and store
     * equal entries. Failed lookups are not cached, so they are retried on each call.
     */
    private static Method getFuncMethod(Class clazz, String funName, Class[] params) {
        try {
            synchronized (sMethodInfo) {
                sMethodInfo.setClass(clazz).setMethodName(funName).setParmasClass(params);
                if (sMethodInfoMap.containsKey(sMethodInfo)) {
                    return sMethodInfoMap.get(sMethodInfo);
                }
            }
            Method method = getDeclaredMethod(clazz, funName, params);
            if (method == null) {
                return null;
            }

            // handle map cache
            synchronized (sMethodInfo) {
                // A new key is stored because sMethodInfo is refilled on the next lookup; storing
                // the scratch object would change a key already in the map and break its hashing.
                sMethodInfoMap.put(new MethodInfo(clazz, funName, params), method);
            }
            return method;
        } catch (Exception e) {
            Slog.w(TAG, "getFuncMethod Fail!");
            return null;
        }
    }

    /**
     * Only the class is checked, not sLivePhotoCoreInstance, so a call on an object whose initCore
     * has not run reaches invoke with a null receiver and ends in the catch below.
     */
    private Object callMethod(String funcName, Object... parms) {
        if (sLivePhotoCoreClass == null) {
            Slog.w(TAG, "callMethod (" + funcName + ") failed, because sLivePhotoCoreClass was null.");
            return null;
        }
        return callNoneStaticMethod(sLivePhotoCoreClass, funcName, parms);
    }

    /**
     * setAccessible lets non-public implementation methods be called. Exceptions thrown by the
     * target arrive wrapped in InvocationTargetException, whose cause is logged separately.
     */
    private Object callNoneStaticMethod(Class clazz, String funcName, Object... parms) {
        try {
            if (clazz == null) {
                Slog.w(TAG, "callNoneStaticMethod (Class: " + clazz.getName() + ", " + funcName + ") failed, because clazz was null.");
                return null;
            }

            // handle param
            Class[] parmsClass = getParameterTypes(parms);
            Method declaredmethod = getFuncMethod(clazz, funcName, parmsClass);
            if (declaredmethod == null) {
                Slog.w(TAG, "callNoneStaticMethod (Class: " + clazz.getName() + ", " + funcName + ") failed, because declaredMethod was null.");
                return null;
            }
            declaredmethod.setAccessible(true);

            // A call with no extra arguments gives an empty array, which takes the invoke call
            // without arguments.
            if (parms != null && parms.length > 0) {
                return declaredmethod.invoke(sLivePhotoCoreInstance, parms);
            } else {
                return declaredmethod.invoke(sLivePhotoCoreInstance);
            }
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable realException = e.getCause();
                Slog.w(TAG, "REAL EXCEPTION: " + realException.getClass().getName() + " | " + realException.getMessage());
            }
            Slog.w(TAG, "callNoneStaticMethod call methods(" + funcName + ") failed: " + e);
            return null;
        }
    }

    /**
     * Same lookup and failure handling as callNoneStaticMethod, but it invokes with a null
     * receiver, so it only works for static methods.
     */
    private static Object callStaticMethod(Class clazz, String funcName, Object... parms) {
        try {
            if (clazz == null) {
                Slog.w(TAG, "callStaticMethod (Class: " + clazz.getName() + ", " + funcName + ") failed, because clazz was null.");
                return null;
            }

            // handle param
            Class[] parmsClass = getParameterTypes(parms);
            Method declaredmethod = getFuncMethod(clazz, funcName, parmsClass);
            if (declaredmethod == null) {
                Slog.w(TAG, "callStaticMethod (Class: " + clazz.getName() + ", " + funcName + ") failed, because declaredMethod was null.");
                return null;
            }
            declaredmethod.setAccessible(true);

            if (parms != null && parms.length > 0) {
                return declaredmethod.invoke(null, parms);
            } else {
                return declaredmethod.invoke(null);
            }
        } catch (Exception e) {
            Slog.w(TAG, "call methods(" + funcName + ") failed: " + e);
            return null;
        }
    }

    /**
     * Maps each argument to the type the target is expected to declare. Boxed Integer, Double,
     * Long and Boolean become primitive classes, for example 5L becomes long.class. Context and
     * List subclasses become the base type, so an ArrayList matches a List parameter. Any other
     * argument uses its exact runtime class, so Float stays Float.class. A null argument leaves a
     * null slot, which no lookup can match.
     */
    private static Class[] getParameterTypes(Object... args) {
        if (args == null) {
            return null;
        }

        Class[] parmsClass = new Class[args.length];
        int i = 0;
        for (Object arg : args) {
            if (arg == null) {
                Slog.w(TAG, String.format(Locale.ENGLISH, "arg[%d] is null", i));
                parmsClass[i] = null;
            } else if (arg instanceof Integer) {
                parmsClass[i] = int.class;
            } else if (arg instanceof Double) {
                parmsClass[i] = double.class;
            } else if (arg instanceof Long) {
                parmsClass[i] = long.class;
            } else if (arg instanceof Boolean) {
                parmsClass[i] = boolean.class;
            } else if (arg instanceof Context) {
                parmsClass[i] = Context.class;
            } else if (arg instanceof String) {
                parmsClass[i] = String.class;
            } else if (arg instanceof List) {
                parmsClass[i] = List.class;
            } else {
                parmsClass[i] = arg.getClass();
            }
            i++;
        }
        return parmsClass;
    }

    /**
     * Cache key. Equality needs the same Class object, equal names and element-wise equal
     * parameter arrays.
     */
    private static class MethodInfo {
        Class mClazz;
        String mMethodName;
        Class[] mParamsTypes;

        MethodInfo() {
        }

        MethodInfo(Class mClazz, String mMethodName, Class[] mParamsTypes) {
            this.mClazz = mClazz;
            this.mMethodName = mMethodName;
            this.mParamsTypes = mParamsTypes;
        }

        @Override
        public int hashCode() {
            // Combines the class, the name and Arrays.hashCode of the parameters (0 for a null
            // array). Each part comes from a field that equals compares, so equal keys always hash
            // alike.
            int result = mClazz != null ? mClazz.hashCode() : 0;
            result = 31 * result + (mMethodName != null ? mMethodName.hashCode() : 0);
            result += Arrays.hashCode(mParamsTypes);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            Objects.isNull(obj);
            if (obj == null) {
                return false;
            }

            if (this == obj) {
                return true;
            }

            if (this.getClass() != obj.getClass()) {
                return false;
            }

            MethodInfo methodInfo = (MethodInfo) obj;
            if (this.mClazz != methodInfo.mClazz) {
                return false;
            }

            // Assumes a non-null name; every key in this file gets its name from a string literal
            // passed to callMethod.
            if (!this.mMethodName.equals(methodInfo.mMethodName)) {
                return false;
            }

            // Arrays.equals is true when both arrays are null, so no-arg keys built from null
            // params match each other.
            return Arrays.equals(this.mParamsTypes, methodInfo.mParamsTypes);
        }

        /**
         * The setters return this so that getFuncMethod can refill the scratch key in one chained
         * statement.
         */
        public MethodInfo setClass(Class clazz) {
            mClazz = clazz;
            return this;
        }

        public MethodInfo setMethodName(String methodName) {
            mMethodName = methodName;
            return this;
        }

        public MethodInfo setParmasClass(Class[] paramsTypes) {
            mParamsTypes = paramsTypes;
            return this;
        }
    }
}
