/*
 * Keeps dex loading parameters per process name in a concurrent map. init loads the map from an
 * XML file in the data system directory and updates it at runtime when processes report their
 * values. init must run first, because it sets the file path that both reading and writing use.
 * Reports are accepted only for process names in a fixed list and only when they differ from the
 * stored entry; each accepted change queues one full rewrite of the file on the background thread.
 * The XML format is handled by AppDexParamsXmlUtils.
 */
package android.app;

import android.content.pm.SharedLibraryInfo;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.Pair;
import android.util.Slog;
import android.util.Xml;

import com.android.internal.os.BackgroundThread;
import com.android.modules.utils.TypedXmlPullParser;
import com.android.modules.utils.TypedXmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import libcore.io.IoUtils;

import org.xmlpull.v1.XmlPullParser;

public class AppDexPreLoadController implements AppDexPreLoadControllerStub {

    private File mSystemDir;
    /**
     * Concurrent because uploads put entries while the background writer iterates. A null key or
     * value throws, so while reading, a missing process-name attribute aborts loading of the
     * remaining entries through the catch below.
     */
    private final Map<String, AppDexLoadingParam> mAppDexLoadingParams = new ConcurrentHashMap<>();
    private File mDexLoadingParamsFile;

    /**
     * Writes the whole map as it stands when the task runs. AtomicFile writes aside and commits in
     * finishWrite. On failure, failWrite discards the partial output, so the previous file stays
     * intact.
     */
    private Runnable mWriteAppDexLoadingParams = new Runnable() {
        @Override
        public void run() {
            // The path is null until init has run, so a write before that only logs a warning.
            if (mDexLoadingParamsFile == null) {
                Slog.w("AppDexPreLoadControllerStub", "Dex preload file is empty, do not write");
            } else {
                AtomicFile aFile = new AtomicFile(mDexLoadingParamsFile);
                FileOutputStream stream = null;
                try {
                    stream = aFile.startWrite();
                    TypedXmlSerializer out = Xml.resolveSerializer(stream);
                    out.startDocument(null, true);
                    out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    out.startTag(null, AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAMS);
                    for (Map.Entry<String, AppDexLoadingParam> entry : mAppDexLoadingParams.entrySet()) {
                        AppDexParamsXmlUtils.writeToXml(out, entry.getKey(), entry.getValue());
                    }
                    out.endTag(null, AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAMS);
                    out.endDocument();
                    aFile.finishWrite(stream);
                    // Owner and group get read and write; the -1 uid and gid leave ownership
                    // unchanged.
                    FileUtils.setPermissions(mDexLoadingParamsFile.toString(), FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IWGRP, -1, -1);
                } catch (Exception e) {
                    Slog.wtf("AppDexPreLoadControllerStub", "Unable to write app dexpreload params, current changes will be lost at reboot", e);
                    if (stream != null) {
                        aFile.failWrite(stream);
                    }
                }
            }
        }
    };

    /**
     * Fixed allow-list used by both isTopApp and the upload filter. Names are matched exactly, so
     * a secondary process named like "pkg:remote" does not match its package entry.
     */
    private static final List<String> DEFAULT_APP_LIST = new ArrayList<>(Arrays.asList("com.ss.android.ugc.aweme", "com.sina.weibo", "com.ss.android.article.news",
            "com.taobao.taobao", "com.ss.android.article.video", "com.autonavi.minimap", "com.tencent.mm", "tv.danmaku.bili",
            "com.kuaishou.nebula", "com.baidu.searchbox", "com.ss.android.ugc.aweme.lite", "com.tencent.qqlive",
            "com.ss.android.article.lite", "com.xunmeng.pinduoduo", "com.UCMobile", "com.dragon.read", "com.qiyi.video",
            "com.eg.android.AlipayGphone", "com.tencent.mtt", "com.kmxs.reader", "com.baidu.tieba", "com.tencent.news",
            "com.alibaba.android.rimet", "com.zhihu.android", "com.tencent.mobileqq", "com.xingin.xhs", "com.duowan.kiwi",
            "com.quark.browser", "air.tv.douyu.android", "com.android.contacts", "com.android.deskclock", "com.happyelements.AndroidAnimal",
            "com.jingdong.app.mall", "com.miHoYo.Yuanshen", "com.netease.cloudmusic", "com.sankuai.meituan", "com.sup.android.superb", "com.xs.fm","com.taobao.idlefish",
            "com.tencent.jkchess", "com.youku.phone", "com.tencent.qqmusic", "com.tencent.weread", "com.smile.gifmaker"));

    /**
     * Reading happens synchronously on the calling thread, so the map is filled before init
     * returns.
     */
    public void init() {
        final File dataDir = Environment.getDataDirectory();
        mSystemDir = new File(dataDir, "system");
        mSystemDir.mkdirs();
        if (!mSystemDir.exists()) {
            mSystemDir.mkdirs();
            FileUtils.setPermissions(mSystemDir.toString(), FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IROTH | FileUtils.S_IXOTH, -1, -1);
        }
        mDexLoadingParamsFile = new File(mSystemDir, "app_dexloading_params.xml");
        readAppDexLoadingParams();
    }

    /**
     * Both properties must be true. The first defaults to true and the second to false, so with
     * neither property set the result is false.
     */
    public boolean isDexPreloadEnabled() {
        // 云控 + 端侧兜底
        return SystemProperties.getBoolean("persist.sys.app_dexfile_preload_cloud_control.enable", true) && SystemProperties.getBoolean("persist.sys.app_dexfile_preload.enable", false);
    }

    public boolean isDexPreloadDebuggable() {
        return SystemProperties.getBoolean("persist.sys.dex_preload_debuggable", false);
    }

    /**
     * Exact string match against the fixed list. Secondary process names do not count.
     */
    public boolean isTopApp(String process) {
        return DEFAULT_APP_LIST.contains(process);
    }

    /**
     * Returns null for any process without an entry, including every process before init has
     * loaded the file.
     */
    public AppDexLoadingParam getDexLoadingParam(String processName) {
        return mAppDexLoadingParams.get(processName);
    }

    /**
     * Entries from the file overwrite same-named entries already in the map. If an error occurs
     * partway, the entries parsed so far stay in place.
     */
    private void readAppDexLoadingParams() {
        if (!mDexLoadingParamsFile.exists()) {
            Slog.v("AppDexPreLoadControllerStub", "app dex load params file doesn't exist, skip reading");
            return;
        }
        AtomicFile atomicFile = new AtomicFile(mDexLoadingParamsFile);
        FileInputStream stream = null;
        try {
            stream = atomicFile.openRead();
            TypedXmlPullParser parser = Xml.resolvePullParser(stream);
            int type;
            // Skips the prolog up to the root start tag; if the file has no element at all,
            // nothing is loaded.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            if (type != XmlPullParser.START_TAG) {
                Slog.wtf("AppDexPreLoadControllerStub", "No start tag found in app dexpreload params");
                return;
            }
            // The root is at depth 1, so the loop ends at the root's end tag. Children of each
            // param are consumed inside readFromXml.
            int outerDepth = parser.getDepth();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                // readFromXml leaves the parser on the param's end tag, so the next loop pass
                // moves on to the following sibling.
                if (parser.getName().equals(AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAM)) {
                    Pair<String, AppDexLoadingParam> paramsItem = AppDexParamsXmlUtils.readFromXml(parser);
                    String processName = paramsItem.first;
                    AppDexLoadingParam param = paramsItem.second;
                    mAppDexLoadingParams.put(processName, param);
                }
            }
        } catch (Exception e) {
            Slog.wtf("AppDexPreLoadControllerStub", "Error reading app_dexloading_params.xml", e);
        } finally {
            if (stream != null) {
                IoUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * The process name must be in the fixed list. An unchanged report returns early; otherwise the
     * map is updated and a write is scheduled.
     */
    public void uploadDexLoadingParams(List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp,
                                       String librarySearchPath, String libraryPermittedPath, String processName) {
        if (!DEFAULT_APP_LIST.contains(processName)) {
            return;
        }
        if (isDexPreloadDebuggable()) {
            Slog.i("AppDexPreLoadControllerStub", "[DexPreload] Got the dex loading params from process : " + processName + " and sharedLibraryInfos : " + sharedLibraryInfos);
        }
        if (!TextUtils.isEmpty(processName)) {
            if (mAppDexLoadingParams.containsKey(processName)) {
                AppDexLoadingParam oldParams = mAppDexLoadingParams.get(processName);
                // Skipping when the stored entry reports equal avoids rewriting the file each time
                // a process reports the same values again.
                if (oldParams.equals(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath)) {
                    return;
                }
            }
            // The map is updated before the write is queued, so the queued task serializes the new
            // value.
            mAppDexLoadingParams.put(processName, new AppDexLoadingParam(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath));
            writeAppDexLoadingParamsAsync();
        }
    }

    /**
     * Coalesces writes: if a write is already pending, the new one is dropped. The pending task
     * reads the map when it runs, so it still includes the latest change. A write that is already
     * running does not count as pending, so another one is queued.
     */
    private void writeAppDexLoadingParamsAsync() {
        if (!BackgroundThread.getHandler().hasCallbacks(mWriteAppDexLoadingParams)) {
            BackgroundThread.getHandler().post(mWriteAppDexLoadingParams);
        }
    }
}
