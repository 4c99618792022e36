/*
 * Preloads an app's classes at startup from a per-process XML list, and reports whether a package
 * is in a configured preload set. init reads the package list from a resource array into
 * preloadPkgs and passes the given package's membership to the runtime by reflection;
 * isPreloadPkgs returns false until init has stored that list. preloadAppClassForStartUp parses
 * the list file, then hands the names to one background thread, or to three when there are more
 * than sMaxClassSize entries. It returns without waiting for loading to finish.
 */
package android.app;

import android.content.Context;
import android.miui.R;
import android.os.Environment;
import android.os.MiuiProcess;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.util.Slog;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MiuiPreloadClassImpl implements MiuiPreloadClassStub {
    public static final String TAG = "MiuiPreloadClassImpl";
    private static final int sWorkThreadNums = 3;
    private static final int sMaxClassSize = 1000;
    /**
     * Null until init loads the resource array; afterwards a fixed-size list backed by that array.
     */
    private List<String> preloadPkgs;
    MiuiPreloadClassImpl() {
    }

    @Override
    public boolean isPreloadPkgs(String packageName) {
        if (preloadPkgs == null){
            android.util.Log.e(TAG,"preloadPkgs is null, packageName: "+packageName);
            return false;
        }
        return preloadPkgs.contains(packageName);
    }

    /**
     * Collects the text of every Class start tag in document order, at any nesting depth. A parse
     * or read error is logged and ends parsing, so the list holds only the names read before it. A
     * missing file throws an IOException on open, so it also yields an empty list.
     */
    private List<String> readClassNamesFromXml(String filePath) {
        List<String> classNames = new ArrayList<>();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath); // 直接读取文件
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8"); // 使用 FileInputStream

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Class".equals(parser.getName())) {
                        // nextText leaves the parser on the matching end tag, so the following
                        // next() continues after this element.
                        String className = parser.nextText(); // 获取标签内的文本
                        classNames.add(className);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            android.util.Log.e(TAG, "Error reading XML file: " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close(); // 确保关闭 FileInputStream
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Error closing FileInputStream: " + e.getMessage());
                }
            }
        }
        return classNames;
    }

    private void setThreadAffinity(){
        int[] cpus = MiuiProcess.BIG_CORES_INDEX;//大核的cpu核心编号
        // Passing myTid changes only the calling thread's affinity, so each worker pins itself
        // when its task starts.
        Process.setSchedAffinity(Process.myTid(), cpus);//设置线程的cpu亲和性为cpus中指定的核心编号
    }

    @Override
    public void preloadAppClassForStartUp(ClassLoader cl){
        String pssName = Process.myProcessName();

        // The profile directory is looked up by the current process name, so each process reads
        // its own list file.
        File profileDir = Environment.getDataRefProfilesDePackageDirectory(pssName);
        File startupFile = new File(profileDir, "start_preload_class.xml");
        String startupPath = startupFile.getAbsolutePath();
        try {
        
            File file = new File(startupPath);
            // A missing list file is the normal no-op case and is only logged.
            if (!file.exists()) {
                android.util.Log.e(TAG, "File does not exist: " + startupPath);
                return; // 文件不存在，退出方法
            }

            // 读取类名
            List<String> classNames = readClassNamesFromXml(startupPath);
            // With 1000 names or fewer, one worker loads them all; from 1001 upward the list is
            // split across three workers.
            if (classNames.size() > sMaxClassSize){
                preloadAppClassForMultiThread(classNames,cl);
            }else {
                preloadAppClasses( classNames,cl);
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Error during preloading classes", e);
        }
    }

    private void preloadAppClassForMultiThread(List<String> classNames,ClassLoader cl) {

        
        // 将 classNames 分成三份
        int totalSize = classNames.size();
        // Integer division leaves the remainder to the last slice: 1003 names give a slice size of
        // 334, so the slices cover 0-333, 334-667 and 668-1002, and the last holds 335.
        int sublistSize = totalSize / sWorkThreadNums; // 每份大小

        // 创建三个子列表
        List<String> list1 = classNames.subList(0, sublistSize);
        List<String> list2 = classNames.subList(sublistSize, sublistSize * 2);
        List<String> list3 = classNames.subList(sublistSize * 2, totalSize);

        // 创建自定义的线程池
        ExecutorService executorService = Executors.newFixedThreadPool(sWorkThreadNums, new CustomThreadFactory());

        try {
            // 提交任务给线程池
            executorService.submit(() -> preloadClass(list1,cl));
            executorService.submit(() -> preloadClass(list2,cl));
            executorService.submit(() -> preloadClass(list3,cl));
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in thread execution", e);
        } finally {
            // shutdown only stops new submissions; the three tasks keep running, and this method
            // returns without waiting for them.
            executorService.shutdown(); // 关闭线程池
        }
    }
 
    private void preloadAppClasses(List<String> classNames, ClassLoader cl) {
        // Even the small case runs off the calling thread, so the caller does not block on class
        // loading.
        ExecutorService executorService = Executors.newSingleThreadExecutor(new CustomThreadFactory());
        executorService.submit(() -> preloadClass(classNames,cl));       
        executorService.shutdown(); // 关闭线程池
    }

    /**
     * Each entry is expected to be a class name and a loader tag joined by '#'. Classes are loaded
     * without running static initializers. The bootclassloader tag selects the bootstrap loader
     * (null), and any other tag selects the given loader. An entry without '#' throws on parts[1],
     * and like any class that fails to load it is counted as missed rather than stopping the loop.
     */
    private void preloadClass(List<String> classNames, ClassLoader cl){
        int index = classNames.size()-1;
        int missedClasses = 0;
        int preloadedClasses = 0;
        long startTime = SystemClock.uptimeMillis();
        setThreadAffinity();
        // Negative values rank above the default priority of 0, so these threads are favored by
        // the scheduler.
        Process.setThreadPriority(-10);//设置线程优先级为 -10
        // 从列表末尾向前逐个加载
        for (; index >= 0; index--) {
            String className = classNames.get(index);
            try {
                String[] parts = className.split("#");
                String clazzName = parts[0];
                String loaderType = parts[1];
                if (loaderType.equals("bootclassloader")) {
                    Class.forName(clazzName, false, null);
                } else {
                    Class.forName(clazzName, false, cl);
                }
                preloadedClasses++;
            } catch (Exception | Error e) {
                missedClasses++;
            }
        }
        android.util.Log.i(TAG,"MIUIPreloaded "+preloadedClasses+" classes in " +
             (SystemClock.uptimeMillis()-startTime) + "ms and missing "+missedClasses+" classes.");
    }

    // 自定义的 ThreadFactory
    private static class CustomThreadFactory implements ThreadFactory {
        /**
         * Each factory has its own counter, so each pool names its threads from 1; the three-way
         * split gets preload_class_thread_1 to preload_class_thread_3.
         */
        private int counter = 0;

        @Override
        public Thread newThread(Runnable r) {
            counter++;
            return new Thread(r, "preload_class_thread_" + counter);
        }
    }

    /**
     * Skipped in isolated processes. Fetches the VMRuntime singleton by reflection and calls its
     * setPreloadPackageEnabled with whether packageName is in preloadPkgs. Any failure is caught
     * and only logged.
     */
    public void invokeSetPreloadPackageEnabled(String packageName) {
        if (Process.isIsolated()) {
            return;
        }
        try {
            boolean isPreloadPkg = this.isPreloadPkgs(packageName);
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.w(TAG, "method_get_runtime null.");
            }
            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.w(TAG, "object null.");
            }
            Method target_method = clazz.getMethod("setPreloadPackageEnabled", boolean.class);
            if (target_method == null) {
                Slog.w(TAG, "target_method null.");
            }
            target_method.invoke(object, isPreloadPkg);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.");
        }
    }

    /**
     * Must run before isPreloadPkgs can return true. Stores the class_preload_packages array as
     * preloadPkgs and, when packageName is non-null, forwards its membership to the runtime.
     * Isolated processes skip all of this, and any exception is logged only.
     */
    public void init(Context context, String packageName) {

        if (Process.isIsolated()) {
            return;
        }
        try {
            if (context != null && context.getResources() != null
                    && context.getResources().getStringArray(R.array.class_preload_packages) != null) {

                String[] class_preload_packages = context.getResources().getStringArray(R.array.class_preload_packages);
                // Arrays.asList wraps the array without copying it; contains then does a linear
                // scan.
                preloadPkgs = Arrays.asList(class_preload_packages);

                if (packageName != null) {
                    this.invokeSetPreloadPackageEnabled(packageName);
                }
            }

        } catch (Exception e) {
            Slog.e(TAG, "MiuiPreloadClassImpl init wrong.");
        }
    }
}
