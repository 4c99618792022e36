package miui.turbosched;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.NativeTurboSchedManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Slog;
import android.view.GestureDetector;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.IntStream;

import miui.os.Build;
import miui.util.ReflectionUtils;

/**
 * Per-process monitor. It forwards frame, scroll, foreground and window-state events to the
 * turbosched service and to kernel device nodes. Each device call opens and closes the node, and a
 * failed open is skipped silently.
 */
public class TurboSchedMonitorImpl extends TurboSchedMonitor {
    private static final String TAG = "TurboSchedMonitor";
    private static final String TAG_FRAME_BOOST = "TurboSchedMonitor_FrameTurbo";
    private static final long VSYNC_OFFSET_TIME_NS = 0;
    /**
     * Must hold a decimal integer. It is parsed while the class initializes, so a malformed value
     * makes initialization throw. setBoostDuration changes it at runtime for all instances.
     */
    private static long BOOST_DURATION = Long.parseLong(
        SystemProperties.get("persist.sys.turbosched.boost.duration", "40"));
    private static long BOOST_THERMAL_LIMIT_DURATION = Long.parseLong(
        SystemProperties.get("persist.sys.turbosched.thermal.limit.duration", "40"));
    /**
     * Notification ids for nativeSetNotification. Together with IS_FG_CORE_APP, IS_POWER_MODE and
     * IS_SPLIT_SCREEN below, each must stay distinct.
     */
    private static final int BOOST_ALLOWED = 0x4;
    private static final int SOC_BOOST_ALLOWED = 0x7;
    private static final int IS_FG_SOC_APP = 0x6;
    private static final int IS_SOC_WORK = 0x9;
    /**
     * Selects which duration setBoostDuration writes, and is passed as the first argument of
     * breakThermlimit.
     */
    private static final int BOOST_MODE = 0;
    private static final int RESTRICT_MODE = 1;
    private boolean mBoostAllowed;
    private boolean mSocBoostAllowed;
    private boolean mLastBoostAllowed;
    private boolean mSocLastBoostAllowed;
    private long mLastVsyncId;
    private long mVsyncId;
    private int mFrameId;
    private ITurboSchedManager mService;
    private TimerTask mFrameDelayTask;
    private boolean DEBUG_DO_FRAMES = SystemProperties.getBoolean("persist.sys.turbosched.debug.frames", false);
    private boolean ENABLE_CORE_APP_OPTIMIZER = SystemProperties.getBoolean(
            "persist.sys.turbosched.enable.coreApp.optimizer", false);
    private String mPackageName;
    private int mUid = 0;
    private int mUiTid = 0;
    private int mRenderTid = 0;
    private int mMiGroupId = 0;
    private int mGetRenderTidNum = 0;
    private boolean mIsSocApp = false;

    /**
     * Each Timer runs its tasks on its own background thread, so frame-delay and scroll tasks
     * touch these fields off the UI thread.
     */
    private Timer mFrameDelayTimer = new Timer();
    private TimerTask mScrollDelayTask;
    private Timer mScrollTimer = new Timer();
    private boolean mIsOnScroll;

    private boolean mIsOnHalfScroll;
    private TimerTask mSocScrollDelayTask;

    /**
     * Runs during construction, before initialize. It looks up the service and falls back to
     * DEFAULT_CORE_APP_LIST when the service is missing or the call fails.
     */
    private List<String> mCoreAppList = getTopAppList();
    /**
     * Class-name prefixes that make monitorAnimationCallback trigger a boost.
     */
    private static List<String> mPrefixWhitelistOfGifmaker = new ArrayList<>(Arrays.asList(
        "com.kwai.component.taskdispatcher.slide.strategy.SlideVsyncMainScatterStrategy",
        "com.kwai.library.widget.viewpager.VerticalViewPager"
    ));
    private static final String PROCESS_BAIDULITE = "com.baidu.searchbox.lite";
    private static final String PROCESS_XUEXI = "cn.xuexi.android";
    private static final String PROCESS_BAIDU = "com.baidu.searchbox";
    private static final String PROCESS_HOMEWORK = "com.baidu.homework";

    private static final String PROCESS_TAOBAOLIVE = "com.taobao.live";
    private static final String PROCESS_HUYA = "com.duowan.kiwi";
    private static final String PROCESS_PLAT = "com.hexin.plat.android";
    private static final String PROCESS_BAIDUMAP = "com.baidu.BaiduMap";
    private static final String PROCESS_NETDISK = "com.baidu.netdisk";
    private static final String PROCESS_KUGOU = "com.kugou.android";

    private static final String PROCESS_WEISHI = "com.tencent.weishi";
    private static final String PROCESS_WEMEET = "com.tencent.wemeet.app";
    private static final String PROCESS_DRAGON_READ = "com.dragon.read";
    private static final String PROCESS_UGCLIVE = "com.ss.android.ugc.live";

    private static final String PROCESS_LEMON = "com.lemon.lv";
    private static final String PROCESS_MANMANBY = "com.manmanbuy.bijia";
    private static final String PROCESS_SMZDM = "com.smzdm.client.android";
    private static final String PROCESS_VIPSHOP = "com.achievo.vipshop";
    private static final String PROCESS_WPS = "cn.wps.moffice_eng";
    private static final String PROCESS_TAKEOUTNEW = "com.sankuai.meituan.takeoutnew";
    private static final String PROCESS_DIDIPSNGER = "com.sdu.didi.psnger";
    private static final String PROCESS_XIMALAYA = "com.ximalaya.ting.android";

    private static final String PROCESS_PUBG1 = "com.tencent.tmgp.pubgmhd";
    private static final String PROCESS_PUBG2 = "com.tencent.ig";

    private static final String PROCESS_WEIBO = "com.sina.weibo";
    private static final String PROCESS_TENCENT_NEWS = "com.tencent.news";
    private static final String PROCESS_TENCENT_QQLIVE = "com.tencent.qqlive";
    private static final String PROCESS_ARTICLE_LITE = "com.ss.android.article.lite";
    private static final String PROCESS_ARTICLE_VIDEO = "com.ss.android.article.video";
    private static final String PROCESS_XHS = "com.xingin.xhs";
    private static final String PROCESS_ARTICLE_NEWS = "com.ss.android.article.news";
    private static final String PROCESS_DIANPING = "com.dianping.v1";
    private static final String PROCESS_DOUYU = "air.tv.douyu.android";
    private static final String PROCESS_KMXS_READER = "com.kmxs.reader";
    private static final String PROCESS_XS_FM = "com.xs.fm";
    private static final String PROCESS_KUAISHOU_NEBULA = "com.kuaishou.nebula";
    private static final String PROCESS_TENCENT_MTT = "com.tencent.mtt";
    private static final String PROCESS_MEITUAN = "com.sankuai.meituan";
    private static final String PROCESS_ZHIHU = "com.zhihu.android";
    private static final String PROCESS_GAME_WZRY = "com.tencent.tmgp.sgame";
    private static final String PROCESS_GAME_WZRY_CE = "com.tencent.tmgp.sgamece";

    private static final String PROCESS_AWEME = "com.ss.android.ugc.aweme";
    private static final String PROCESS_GIFMAKER = "com.smile.gifmaker";
    private static final String PROCESS_WECHAT = "com.tencent.mm";
    private static final String PROCESS_BILIBILI = "tv.danmaku.bili";

    private static final String PROCESS_AWEME_LITE = "com.ss.android.ugc.aweme.lite";
    private static final String PROCESS_MOBILEQQ = "com.tencent.mobileqq";
    private static final String PROCESS_MOBILEQQ_QZONE = "com.tencent.mobileqq:qzone";
    private static final String PROCESS_TAOBAO = "com.taobao.taobao";
    private static final String PROCESS_IDLEFISH = "com.taobao.idlefish";

    private static final String PROCESS_CLOCK = "com.android.deskclock";

    private static final String PROCESS_QQMUSIC = "com.tencent.qqmusic";
    private static final String PROCESS_NAP = "com.miHoYo.Nap";
    private static final String PROCESS_HKRPG = "com.miHoYo.hkrpg";

    // 系统app
    private static final String PROCESS_SYSTEM_UI = "com.android.systemui";
    private static final String PROCESS_SYSTEM_CONTACT = "com.android.contacts";
    private static final String PROCESS_SYSTEM_MMS = "com.android.mms";
    private static final String PROCESS_SYSTEM_BROWSER = "com.android.browser";
    private static final String PROCESS_SYSTEM_CALENDAR = "com.android.calendar";
    private static final String PROCESS_SYSTEM_GALLERY = "com.miui.gallery";
    private static final String PROCESS_SYSTEM_CAMERA = "com.android.camera";
    private static final String PROCESS_SYSTEM_WEATHER= "com.miui.weather2";

    private static final String PROCESS_YUANSHEN = "com.miHoYo.Yuanshen";

    private static final String PROCESS_QIYI = "com.qiyi.video";
    private static final String PROCESS_YOUKU = "com.youku.phone";
    private static final String PROCESS_KEJI = "cn.xiaochuankeji.tieba";
    private static final String PROCESS_JD = "com.jingdong.app.mall";
    private static final String PROCESS_QIDIAN = "com.qidian.QDReader";
    private static final String PROCESS_SUPERB = "com.sup.android.superb";
    private static final String PROCESS_DUAPP = "com.shizhuang.duapp";
    private static final String PROCESS_WEREAD = "com.tencent.weread";
    private static final String PROCESS_RIMET = "com.alibaba.android.rimet";
    private static final String PROCESS_MINIMAP = "com.autonavi.minimap";
    private static final String PROCESS_UCMOBILE = "com.UCMobile";
    private static final String PROCESS_QUNAR = "com.Qunar";
    private static final String PROCESS_WYMUSIC = "com.netease.cloudmusic";
    private static final String PROCESS_TIEBA = "com.baidu.tieba";
    private static final String PROCESS_PINDUODUO = "com.xunmeng.pinduoduo";
    private static final String PROCESS_QUARK = "com.quark.browser";
    private static final String PROCESS_ALIPAY = "com.eg.android.AlipayGphone";
    private static final String PROCESS_JKCHESS = "com.tencent.jkchess";
    private static final String PROCESS_JINGDONG = "com.jingdong.app.mall";
    private static final String PROCESS_KARAOKE = "com.tencent.karaoke";
    private static final String PROCESS_HAPPYELEMENTS = "com.happyelements.AndroidAnimal";
    /**
     * Window modes compared with mWindowState. WINDOW_TYPE and FREEFORM share the value 0.
     */
    private static final int WINDOW_TYPE = 0;
    private static final int FULL_SCREEN = -1;
    private static final int PINED = 2;
    private static final int MINI_FREEFORM = 1;
    private static final int FREEFORM = 0;
    private static final int METIS_IOCTL_GET_UI_TOKEN = 0;
    private static final int METIS_IOCTL_RELEASE_UI_TOKEN = 3;
    private static final int METIS_IOCTL_FRAME_BOOST_TOKEN = 6;
    private static final int METIS_IOCTL_SET_DYNAMIC_VIP = 8;
    private static final int METIS_IOCTL_RELEASE_DYNAMIC_VIP = 9;
    private static final int METIS_IOCTL_REQ_ASYNC_BINDER_LINK = 10;
    private static final int METIS_IOCTL_RELEASE_ASYNC_BINDER_LINK = 11;
    private static final int LINK_IOCTL_SET_BOOST = 3;
    private static final int LINK_IOCTL_CLEAN_BOOST = 4;
    private static final int IS_FG_CORE_APP = 1;
    private static final int IS_POWER_MODE = 5;
    private static final int IS_SPLIT_SCREEN = 8;
    private static final int DYNAMIC_VIP_DURATION_DEFAULT = 200;
    private static final int DYNAMIC_VIP_DURATION_HALF_SEC = 500;
    private static final int DYNAMIC_VIP_DURATION_ONE_SEC = 1000;
    private static final int DYNAMIC_VIP_DURATION_TWO_SEC = 2000;
    private static final String METHOD_SETDYNAMICVIPCONTEXTFORGC = "setDynamicVIPContextForGC";
    private static final String METIS_DEV_PATH = "/dev/metis";
    private static final String LINK_DEV_PATH = "/dev/metis_link";
    private static final String MI_FRAMELOAD_DEV_PATH = "/dev/mi_frameload";
    private static final String MI_GROUP_DEV_PATH = "/dev/mi_group";
    //小窗，分屏，游戏模式适配
    private static final String mMiGroupMiNiScreen = "MiNiScreen";
    private static final String mMiGroupSplitScreen = "SplitScreen";
    private static final String mMiGroupGameMode = "GameMode";
    private static final String BOOST_THERMAL_PATH = "/sys/class/thermal/thermal_message/boost";
    private static final int FOCUSED_STATE = 2;
    private static final int GAME_STATE = 3;
    private boolean mIsFocused = true;
    private boolean mIsGameMode = false;
    private boolean mHasBoosted = false;
    private boolean mIsDrawFrameFinished = true;
    private boolean mPermissionChecked;
    private boolean mMiGroupFileExist = false;
    private boolean mIsMiGroupStart = false;
    private boolean mIsMiSplitStart = false;
    private boolean mMiGroupInSplitScreen = false;

    /**
     * Weak, so the monitor does not keep the activity alive.
     */
    private WeakReference<Context> mForegroundActivity;
    /**
     * Static, so one detector serves every instance. It is built from the first foreground
     * activity known.
     */
    private static GestureDetector mGestureDetector;

    private static final List<String> DEFAULT_CORE_APP_LIST = Arrays.asList(
            PROCESS_AWEME,
            PROCESS_GIFMAKER,
            PROCESS_WEIBO,
            PROCESS_ARTICLE_NEWS,
            PROCESS_TAOBAO,
            PROCESS_WECHAT,
            PROCESS_BILIBILI);

    private static List<String> CORE_TOP20_APP_LIST = Arrays.asList(
            PROCESS_AWEME,
            PROCESS_GIFMAKER,
            PROCESS_WEIBO,
            PROCESS_ARTICLE_NEWS,
            PROCESS_TAOBAO,
            PROCESS_WECHAT,
            PROCESS_BILIBILI,
            PROCESS_KUAISHOU_NEBULA,
            PROCESS_MOBILEQQ,
            PROCESS_MOBILEQQ_QZONE,
            PROCESS_AWEME_LITE,
            PROCESS_TENCENT_QQLIVE,
            PROCESS_ARTICLE_LITE,
            PROCESS_BAIDU,
            PROCESS_PINDUODUO,
            PROCESS_UCMOBILE,
            PROCESS_DRAGON_READ,
            PROCESS_QIYI,
            PROCESS_ARTICLE_VIDEO,
            PROCESS_ALIPAY,
            PROCESS_TENCENT_MTT,
            PROCESS_KMXS_READER);

    private static List<String> COLD_START_APP_LIST = Arrays.asList(
            PROCESS_WECHAT,
            PROCESS_AWEME,
            PROCESS_GIFMAKER,
            PROCESS_BILIBILI,
            PROCESS_ARTICLE_NEWS,
            PROCESS_KMXS_READER,
            PROCESS_MOBILEQQ,
            PROCESS_RIMET,
            PROCESS_PINDUODUO,
            PROCESS_BAIDU,
            PROCESS_ARTICLE_VIDEO,
            PROCESS_TENCENT_QQLIVE,
            PROCESS_TAOBAO,
            PROCESS_QIYI,
            PROCESS_UCMOBILE,
            PROCESS_DRAGON_READ,
            PROCESS_TENCENT_MTT,
            PROCESS_YOUKU,
            PROCESS_WEIBO,
            PROCESS_ALIPAY,
            PROCESS_QUARK,
            PROCESS_MINIMAP,
            PROCESS_HUYA,
            PROCESS_MEITUAN,
            PROCESS_JINGDONG,
            PROCESS_ZHIHU,
            PROCESS_DOUYU,
            PROCESS_QIDIAN,
            PROCESS_KUAISHOU_NEBULA,
            PROCESS_MOBILEQQ_QZONE,
            PROCESS_AWEME_LITE,
            PROCESS_ARTICLE_LITE,
            PROCESS_GAME_WZRY,
            PROCESS_GAME_WZRY_CE,
            PROCESS_KUGOU,
            PROCESS_PUBG1,
            PROCESS_PUBG2,
            PROCESS_TENCENT_NEWS,
            PROCESS_XS_FM,
            PROCESS_XHS,
            PROCESS_TIEBA,
            PROCESS_YUANSHEN,
            PROCESS_WYMUSIC,
            PROCESS_SUPERB,
            PROCESS_WEREAD,
            PROCESS_JKCHESS,
            PROCESS_IDLEFISH,
            PROCESS_HAPPYELEMENTS,
            PROCESS_CLOCK,
            PROCESS_QQMUSIC,
            PROCESS_BAIDUMAP,
            PROCESS_NETDISK,
            PROCESS_WEISHI,
            PROCESS_WEMEET,
            PROCESS_UGCLIVE,
            PROCESS_BAIDULITE,
            PROCESS_XUEXI,
            PROCESS_HOMEWORK,
            PROCESS_TAOBAOLIVE,
            PROCESS_PLAT,
            PROCESS_KARAOKE,
            PROCESS_DIANPING,
            PROCESS_QUNAR,
            PROCESS_DUAPP,
            PROCESS_KEJI,
            PROCESS_LEMON,
            PROCESS_MANMANBY,
            PROCESS_SMZDM,
            PROCESS_VIPSHOP,
            PROCESS_WPS,
            PROCESS_TAKEOUTNEW,
            PROCESS_DIDIPSNGER,
            PROCESS_XIMALAYA,
            PROCESS_HKRPG,
            PROCESS_NAP,
            PROCESS_SYSTEM_CONTACT,
            PROCESS_SYSTEM_MMS,
            PROCESS_SYSTEM_BROWSER,
            PROCESS_SYSTEM_CALENDAR,
            PROCESS_SYSTEM_GALLERY,
            PROCESS_SYSTEM_CAMERA,
            PROCESS_SYSTEM_WEATHER);

    private static List<String> VIPBOOST_DELAYRELEASE_APP_LIST =
        Arrays.asList(PROCESS_WECHAT);

    /**
     * Fraction of the frame interval after which an unfinished frame gets a boost. The setter
     * keeps it within 0..1.
     */
    private static float THRESHOLD_DO_FRAME_DELAY = Float.parseFloat(
        SystemProperties.get("persist.sys.turbosched.frame.delay.threshold", "0.5"));

    /**
     * Processes that, like uid 1000, may start the handler thread and resolve setSchedAffinity
     * without being core apps.
     */
    private static Set<String> mDynamicVipSet = new HashSet<>(Arrays.asList(
        "system_server",
        "com.android.systemui",
        "com.miui.home"
        ));

    private int DEBUG_MI_GROUP = SystemProperties.getInt("persist.sys.turbosched.debug.migroup", 0);
    private int DEBUG_MI_FRAME = SystemProperties.getInt("persist.sys.turbosched.debug.miframe", 0);
    private boolean mSupportGaea = SystemProperties.getBoolean(
            "persist.sys.turbosched.support.gaea", false);
    private boolean mGaeaEnable = SystemProperties.getBoolean(
            "persist.sys.turbosched.gaea.enable", false);
    private boolean mAsyncBinderEnable = SystemProperties.getBoolean(
            "persist.sys.turbosched.link.asyncbinder.enable", true);
    private String POLICY_LIST = SystemProperties.get("persist.sys.turbosched.policy_list", "");
    private boolean mThermalBreakEnabled = SystemProperties.getBoolean(
            "persist.sys.turbosched.thermal_break.enable", false);
    private String mCoreSchedRule = SystemProperties.get(
            "persist.sys.miui_animator_sched.big_prime_cores", "default");
    /**
     * BIG_CORES starts as DEFAULT_BIG_CORES and may be replaced by parseCoreSched. Being static,
     * the replacement applies to every instance.
     */
    private static int[] DEFAULT_BIG_CORES = new int[] {3, 4, 5, 6, 7};
    private static int[] DEFAULT_CORES = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
    private static int[] BIG_CORES = DEFAULT_BIG_CORES;
    private Method mMethodSetAffinity = null;
    private boolean SOC_PREFER_CLOUD = Boolean.parseBoolean(
            SystemProperties.get("persist.sys.turbosched.soc.prefer_cloud", "true"));
    private boolean mHasFrameBoost = false;
    private String mLastCheckedThreadName = "";
    private String mCurrentProcessName = "";
    private String mCurrentThreadName = "";
    private String mCurrentTurboScene = SystemProperties.get(
            "persist.sys.turbosched.frame_turbo.current_turbo_scene", "");
    /**
     * -1 means no valid frame interval has been seen yet.
     */
    private long mLastFrameInterval = -1L;

    // 针对特殊芯片做的单独配置
    private boolean mIsUIThreadRunning = false;
    private boolean mIsCheckDevice = false;
    private boolean mIsXringDevice = false;
    private List<String> mXringDevices = new ArrayList<>(Arrays.asList(
        "dijun", "jinghu", "violin"));

    private boolean mHasCheckDevice = false;
    private boolean mNeedSetAffinityDevice = true;
    /**
     * Devices where dynamic VIP boosts skip affinity pinning.
     */
    private List<String> mTwoSixDevices = new ArrayList<>(Arrays.asList(
        "taiko", "koto", "obsidian", "tanzanite", "berly", "emerald", "emerald_r", "pudding", "popsicle", "nezha", "myron", "pandora"));

    /**
     * Thread-name substrings that let setDynamicVIPTask(tid, name, time) boost another thread.
     */
    private List<String> asyncVipBoostList = new ArrayList<>(
        Arrays.asList("ProcessManager"));

    private enum CoreAppType {
        AWEME,
        GIFMAKER,
        WEIBO,
        ARTICLE_NEWS,
        TAOBAO,
        WECHAT,
        BILIBILI,
        AWEME_LITE,
        KUAISHOU_NEBULA,
        QQ
    }

    /**
     * Ordinals are sent to the mi_group node as status values, so reordering or inserting
     * constants changes what native code receives.
     */
    enum MI_GROUP_APP_TYPE {
        SYSTEM,
        BACKGROUND,
        FORE_POINT,
        FORE_NOPOINT,
        LATENCY_SENSITIVE,
        NEED_DECEL,
        APP_TYPE_NUMS,
    }

    private boolean mIsFgCoreApp = false;
    private boolean mIsFgSocApp = false;
    private int mPowerMode = 0;
    private int mAppSocPowerMode = -1;
    private boolean mIsInSplitScreen = false;
    private boolean mIsSocWork = false;
    private int mSocScrollDurationTime = 1000;


    private int mSharedPreferencesTid = 0;
    private int mVipSharedPreferencesTid = 0;
    private int mCheckForegroundCount = 0;
    private boolean mIsFgApp = false;
    private int mLastFps = 0;
    private long mLastRecordFpsTs = 0;

    private HandlerThread mHandlerThread = null;
    private TurboClientHandler mTbClientHandler = null;
    private boolean mIsGetRenderThreadTid = false;
    /**
     * Runs on the TB_Client thread. It serializes native notifications and service calls posted
     * from binder callbacks and app threads.
     */
    public final class TurboClientHandler extends Handler {

        private static final int MSG_FG_CORE_ACTIVITY_CHANGE = 0;
        private static final int MSG_SCREEN_STATE_CHANGE = 1;
        private static final int MSG_FOCUSED_WINDOW_CHANGE = 2;
        private static final int MSG_GAME_MODE_CHANGE = 3;
        private static final int MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC = 4;
        private static final int MSG_CHECHK_FGAPP_FPS_ZERO = 9;
        private static final int MSG_FG_APP_STATUS_CHANGE = 7;
        private static final int MSG_GET_RENDER_THREAD_TID = 8;
        private static final int MSG_RELEASE_AFFINITY = 10;
        private static final int MSG_SPLIT_SCREEN_STATE_CHANGE = 11;
        private static final int MSG_SOC_WORK_STATE_CHANGE = 12;
        private static final int MSG_POWER_MODE_STATE_CHANGE = 13;
        private static final int MSG_POWER_MODE_STATE =14;
        private static final int MSG_FG_SOC_ACTIVITY_CHANGE =15;
        private static final int MSG_ACTIVITY_DELAYRELEASE =31;
        private TurboClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.getData() yields an empty Bundle when none was set, so pkgName is null for
            // messages posted without one.
            String pkgName = msg.getData().getString("pkgName");
            switch (msg.what) {
                case MSG_FG_CORE_ACTIVITY_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_FG_CORE_APP, mIsFgCoreApp ? 1 : 0);
                    break;
                }
                case MSG_SOC_WORK_STATE_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_SOC_WORK, mIsSocWork ? 1 : 0);
                    break;
                }
                // No break. After boost permission is re-evaluated, this case also sends the
                // power-mode notification below.
                case MSG_POWER_MODE_STATE_CHANGE:
                    handleBoostAllowedBySysState(pkgName);
                case MSG_POWER_MODE_STATE: {
                    int powerMeet = 0;
                    // mAppSocPowerMode 0 always reports 1. A value of 1 reports the current
                    // mPowerMode level. Anything else, including the initial -1, reports 0.
                    if (mAppSocPowerMode == 0) {
                        powerMeet = 1;
                    } else if (mAppSocPowerMode == 1) {
                        powerMeet = mPowerMode;
                    }
                    NativeTurboSchedManager.nativeSetNotification(IS_POWER_MODE, powerMeet);
                    break;
                }
                case MSG_FG_SOC_ACTIVITY_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_FG_SOC_APP, mIsFgSocApp ? 1 : 0);
                    break;
                }
                case MSG_SCREEN_STATE_CHANGE: {
                    handleBoostAllowedBySysState(pkgName);
                    break;
                }
                case MSG_FOCUSED_WINDOW_CHANGE: {
                    handleBoostAllowedBySysState(pkgName);
                    break;
                }
                case MSG_GAME_MODE_CHANGE: {
                    handleBoostAllowedBySysState(pkgName);
                    break;
                }
                case MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC: {
                    boolean isBoost = msg.arg1 > 0;
                    invoke_getRuntimeWithBoolean(METHOD_SETDYNAMICVIPCONTEXTFORGC, isBoost);
                    break;
                }
                case MSG_FG_APP_STATUS_CHANGE: {
                    // The Boolean was autoboxed by onFgAppStatusChange.
                    boolean foregroundActivities = (boolean)msg.obj;
                    handleFgAppStatusChange(foregroundActivities);
                    break;
                }
                case MSG_CHECHK_FGAPP_FPS_ZERO: {
                    if (mIsFgApp && isAllowNoticeFpsChange()) {
                        long curTime = SystemClock.elapsedRealtime();
                        if (DEBUG_MI_FRAME != 0) {
                            Slog.d(TAG, "MSG_CHECHK_FGAPP_FPS_ZERO: curTime: " + curTime + ", mLastRecordFpsTs: " + mLastRecordFpsTs + ", checkTime is " + (curTime - mLastRecordFpsTs));
                        }

                        // No frame has been recorded for at least 100 ms while foreground. Report
                        // fps 0 to all three nodes and restart the window from now.
                        if (curTime - mLastRecordFpsTs >= 100) {
                            mLastFps = 0;
                            mLastRecordFpsTs = curTime;
                            noticeMiGroupFgAppFpsChange(mUid, mLastFps);
                            noticeMiGroupTaskFpsChange(mUiTid, mLastFps);
                            noticeMiFrameFpsChange(mUiTid, mLastFps);
                        }
                    }
                    break;
                }
                case MSG_RELEASE_AFFINITY: {
                    handleReleaseAffinity(msg);
                    break;
                }
                case MSG_SPLIT_SCREEN_STATE_CHANGE: {
                    NativeTurboSchedManager.nativeSetNotification(IS_SPLIT_SCREEN, mIsInSplitScreen ? 1 : 0);
                    break;
                }
                case MSG_ACTIVITY_DELAYRELEASE: {
                    handleDelayReleasePkg(String.valueOf(msg.obj));
                    break;
                }
                case MSG_GET_RENDER_THREAD_TID: {
                    mRenderTid = getRenderThread();
                    if (mRenderTid == 0) {
                        mGetRenderTidNum++;
                        Slog.i("mi_group_fmk_render", "cannt get renderthread!");
                        // Retries every 500 ms while at most 3 failures have been counted, so the
                        // first try plus three retries. The counter is not reset here, so failures
                        // after that only log.
                        if (mGetRenderTidNum <= 3) {
                            mTbClientHandler.removeMessages(MSG_GET_RENDER_THREAD_TID);
                            mTbClientHandler.sendEmptyMessageDelayed(MSG_GET_RENDER_THREAD_TID, 500);
                        }
                    } else {
                        // Once the tid is known, onFgAppStatusChange stops requesting it. It joins
                        // the latency group now only if already foreground; otherwise
                        // handleFgAppStatusChange adds it.
                        mIsGetRenderThreadTid = true;
                        if (mIsFgApp) {
                            noticeMiGroupChangeLatencyGroup(mRenderTid);
                        }
                        Slog.i("mi_group_fmk_render", dumpAppStatus());
                    }
                    break;
                }
            }
        }
    }

    private boolean isInUIThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Only core-app processes get past the list check; others keep mTbClientHandler null until
     * tryStartHandlerThread runs. The handler must exist before registerStateChangeCallback,
     * because every state callback posts to it without a null check.
     */
    @Override
    public void initialize(Context context) {
        if (context == null) {
            return;
        }
        mUid = android.os.Process.myUid();
        mPackageName = context.getPackageName();
        if (!isCoreApp(ActivityThread.currentProcessName())) {
            return;
        }
        // The main thread's tid equals the process id, so myPid serves both as the UI tid and as
        // the latency group id.
        mUiTid = android.os.Process.myPid();
        mMiGroupId = mUiTid;
        Slog.i("mi_group_fmk_init", "[" + mPackageName + ", " + mUid + ", " + mUiTid + "]");
        mMiGroupFileExist = checkMiGroupFileAvailable();
        mHandlerThread = new HandlerThread("TB_Client");
        mHandlerThread.start();
        mTbClientHandler = new TurboClientHandler(mHandlerThread.getLooper());
        registerStateChangeCallback(context.getPackageName());
    }

    /**
     * Only for mDynamicVipSet processes and uid 1000. It builds a new handler on every call, so
     * callers invoke it only while mTbClientHandler is null. getLooper blocks until the thread's
     * looper exists.
     */
    public void tryStartHandlerThread() {
        String processName = ActivityThread.currentProcessName();

        if (mDynamicVipSet.contains(processName) || android.os.Process.myUid() == 1000) {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("TB_Client");
                mHandlerThread.start();
            }
            if (mHandlerThread.getLooper() != null) {
                mTbClientHandler = new TurboClientHandler(mHandlerThread.getLooper());
            }
        }
    }

    /**
     * Resolved at most once per instance. It also replaces the static BIG_CORES when the
     * big_prime_cores property is not "default".
     */
    private void tryGetAffinityMethod() {
        String processName = ActivityThread.currentProcessName();

        if ((mDynamicVipSet.contains(processName)
                || android.os.Process.myUid() == 1000)
                    && mMethodSetAffinity == null) {
            if (!mCoreSchedRule.equals("default")) {
                BIG_CORES = parseCoreSched(mCoreSchedRule);
            }
            mMethodSetAffinity =
                ReflectionUtils.tryFindMethodBestMatch(android.os.Process.class, "setSchedAffinity",
                    new Class[]{int.class, int[].class});
        }
    }

    /**
     * Parses "start-end" into an inclusive range: "4-7" gives {4,5,6,7}. A value without "-" or
     * with non-numbers throws inside the try and yields DEFAULT_BIG_CORES. A reversed range such
     * as "7-4" parses and yields an empty array.
     */
    private int[] parseCoreSched(String coreSchedRule) {
        int[] ret = DEFAULT_BIG_CORES;
        try {
            String[] coreRule = coreSchedRule.trim().split("-");
            int start = Integer.parseInt(coreRule[0]);
            int end = Integer.parseInt(coreRule[1]);
            ret = IntStream.rangeClosed(start, end).toArray();
        } catch(Exception e)  {
            Slog.e(TAG, "parse core sched config failed " + coreSchedRule, e);
        }
        return ret;
    }

    /**
     * Returns 0 when the tid is unknown: either no service or a remote failure.
     */
    private int getRenderThread() {
        if (mService == null) {
            mService = ITurboSchedManager.Stub.asInterface(
                    ServiceManager.getService("turbosched"));
        }
        if (mService != null) {
            try {
                return mService.getSelfRenderThreadTid(android.os.Process.myPid());
            } catch (RemoteException e) {
                Slog.e(TAG, "getRenderThread failed: " + e.getMessage());
            }
        }
        return 0;
    }
    /**
     * Called at frame start. It clears mHasFrameBoost so at most one frame boost happens per token
     * cycle. It also sets mIsUIThreadRunning, which allowLaunchAction and releaseAppToken both
     * require.
     */
    public void getAppToken() {
        if (isCoreAppOptimizerEnabled() && matchLastCheckedThread()) {
            if (needCheckPermission()) {
                checkBoostPermission();
            }
            if (mBoostAllowed) {
                if (DEBUG_DO_FRAMES) {
                    Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "getAppToken");
                }
                mIsUIThreadRunning = true;
                mHasFrameBoost = false;
                int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
                if (fd >= 0) {
                    NativeTurboSchedManager.nativeIoctlDevice(fd, METIS_IOCTL_GET_UI_TOKEN);
                    NativeTurboSchedManager.nativeCloseDevice(fd);
                }
                if (DEBUG_DO_FRAMES) {
                    Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
                }
            }
        }
    }

    /**
     * Releases only a token this cycle acquired. breakThermlimit(BOOST_MODE, 0) is sent before the
     * ioctl, and it reaches the service only if a frame boost happened in this cycle.
     */
    public void releaseAppToken() {
        if (isCoreAppOptimizerEnabled() && matchLastCheckedThread()) {
            if (needCheckPermission()) {
                checkBoostPermission();
            }
            if (mBoostAllowed && mIsUIThreadRunning) {
                if (DEBUG_DO_FRAMES) {
                    Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "releaseAppToken");
                }
                mIsUIThreadRunning = false;
                int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
                if (fd >= 0) {
                    breakThermlimit(BOOST_MODE, 0);
                    NativeTurboSchedManager.nativeIoctlDevice(fd, METIS_IOCTL_RELEASE_UI_TOKEN);
                    NativeTurboSchedManager.nativeCloseDevice(fd);
                }
                if (DEBUG_DO_FRAMES) {
                    Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
                }
            }
        }
    }

    /**
     * Runs on TB_Client. Boost needs no game mode, focus, and a window state of FULL_SCREEN or 0.
     * The SOC flag needs exactly FULL_SCREEN. Native notifications go out only when a value
     * differs from the last one sent.
     */
    private void handleBoostAllowedBySysState(String pkgName) {
        mBoostAllowed = !mIsGameMode && mWindowState <= 0 && mIsFocused;
        mBoostAllowed = mBoostAllowed && !isXringDevices();
        mSocBoostAllowed = !mIsGameMode && (mWindowState == -1) && mIsFocused;
        try{
             // The service is told only for SOC apps while focused.
             if(mService != null && mIsSocApp && mIsFocused) {
                mService.updateSocAllowedFgSocApp(pkgName, mSocBoostAllowed, mIsFgSocApp);
             }
        } catch (RemoteException e) {
            Slog.e("TurboSchedSoc", "updateSocAllowedFgSocApp catch remoteException", e);
        }
        if (mBoostAllowed != mLastBoostAllowed) {
            NativeTurboSchedManager.nativeSetNotification(BOOST_ALLOWED, mBoostAllowed ? 1 : 0);
        }
        mLastBoostAllowed = mBoostAllowed;

        if (mSocBoostAllowed != mSocLastBoostAllowed) {
            NativeTurboSchedManager.nativeSetNotification(SOC_BOOST_ALLOWED, mSocBoostAllowed ? 1 : 0);
        }
        mSocLastBoostAllowed = mSocBoostAllowed;

        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG, "handleBoostAllowedBySysState: pkg  " +
                    ActivityThread.currentProcessName()
                    + ", game mode: " + mIsGameMode + ", window state: " + mWindowState
                    + ", focused state: " + mIsFocused + ", boostAllowed "
                    + mBoostAllowed);
            Slog.d("TurboSchedSoc", "handleBoostAllowedBySysState  pkgName:" + pkgName + ",mSocBoostAllowed:" + mSocBoostAllowed + "," +
                 "mIsFgSocApp:" + mIsFgSocApp  +",mIsFocused:" + mIsFocused  +",mWindowState:" +  mWindowState);
        }
    }

    /**
     * An empty name means no thread is pinned yet. Once checkFrameTurbo succeeds, only that thread
     * may take or release tokens.
     */
    private boolean matchLastCheckedThread() {
        return mLastCheckedThreadName.equals("")
                || mLastCheckedThreadName.equals(Thread.currentThread().getName());
    }

    /**
     * With Gaea support this path does nothing. mHasFrameBoost is set before breakThermlimit
     * because that call forwards only while the flag is true.
     */
    public void triggerBoostAction() {
        if (isCoreAppOptimizerEnabled()) {
            if (mSupportGaea) {
                return;
            }
            if (needCheckPermission()) {
                checkBoostPermission();
            }
            if (!isCoreAppUIThread() && !isFrameTurboApp()) {
                return;
            }
            mCurrentProcessName = getCurrentProcessName();
            mCurrentThreadName = Thread.currentThread().getName();
            if (mBoostAllowed && allowLaunchAction()) {
                mHasFrameBoost = true;
                breakThermlimit(RESTRICT_MODE, BOOST_THERMAL_LIMIT_DURATION);
                metisFrameBoost((int)BOOST_DURATION);
            }
        }
    }

    private void setLinkBoost() {
        int linkFd = NativeTurboSchedManager.nativeOpenDevice(LINK_DEV_PATH);
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "tsched: setLinkBoost");
        if (linkFd >= 0) {
            NativeTurboSchedManager.nativeIoctlDevice(linkFd, LINK_IOCTL_SET_BOOST);
            NativeTurboSchedManager.nativeCloseDevice(linkFd);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    private void cleanLinkBoost() {
        int linkFd = NativeTurboSchedManager.nativeOpenDevice(LINK_DEV_PATH);
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "tsched: cleanLinkBoost");
        if (linkFd >= 0) {
            NativeTurboSchedManager.nativeIoctlDevice(linkFd, LINK_IOCTL_CLEAN_BOOST);
            NativeTurboSchedManager.nativeCloseDevice(linkFd);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    public void onInflateBegin() {

    }

    public void onInflateEnd() {

    }

    /**
     * Checks stop at the first true result. checkCoreAppUIThread also returns true off the UI
     * thread and leaves mPermissionChecked false, so the next call checks again. Any false result
     * falls through to checkFrameTurbo, which may overwrite mBoostAllowed.
     */
    private void checkBoostPermission() {
        if (!checkFileAvailable()) {
            return;
        }
        if (checkCoreAppUIThread()) {
            return;
        }
        if (checkFrameTurbo()) {
            return;
        }
    }

    /**
     * A missing metis node turns off both boosts and marks the check done. It is not repeated
     * until onCoreAppActivityStart clears mPermissionChecked.
     */
    private boolean checkFileAvailable() {
        File file = new File(METIS_DEV_PATH);
        boolean exist = file.exists();
        if (!exist) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission file not exist");
            }
            mBoostAllowed = false;
            mSocBoostAllowed = false;
            mPermissionChecked = true;
        }
        return exist;
    }

    /**
     * Both nodes must exist and be writable. initialize caches the result in mMiGroupFileExist,
     * which gates every mi_group and mi_frameload notice.
     */
    private boolean checkMiGroupFileAvailable() {
        boolean exist = true;
        File file_frame = new File(MI_FRAMELOAD_DEV_PATH);
        File file_group = new File(MI_GROUP_DEV_PATH);
        if (!file_frame.exists() || !file_frame.canWrite()
            || !file_group.exists() || !file_group.canWrite()) {
            exist = false;
        }
        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG, "checkMiGroupFileAvailable file failed!");
        }
        return exist;
    }

    /**
     * Grants boost only to a foreground core app on the UI thread. A core app that is not yet
     * foreground stays unchecked, so it is tried again on the next frame.
     */
    private boolean checkCoreAppUIThread() {
        mBoostAllowed = false;
        mPermissionChecked = false;
        if (!isCoreApp(null)) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission not core app: " + getCurrentProcessName());
            }
            mBoostAllowed = false;
            mPermissionChecked = true;
            return false;
        }
        if (!isInUIThread()) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "checkBoostPermission not ui thread: " + getCurrentProcessName());
            }
            mBoostAllowed = false;
            mPermissionChecked = false;
            return true;
        }
        // permission fetching success
        if (mIsFgCoreApp) {
            mBoostAllowed = true;
            mPermissionChecked = true;
        }
        return mBoostAllowed;
    }

    /**
     * Without "frame_turbo" in the policy list, boosting is marked checked and off. A match pins
     * the calling thread through mLastCheckedThreadName.
     */
    private boolean checkFrameTurbo() {
        if (!POLICY_LIST.contains("frame_turbo")) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG_FRAME_BOOST, "checkBoostPermission not frame turbo");
            }
            mBoostAllowed = false;
            mPermissionChecked = true;
            return false;
        }
        if (isFrameTurboApp()) {
            mBoostAllowed = true;
            mPermissionChecked = true;
            // for a fg falt, there is no need to check again if in ui thread
            mLastCheckedThreadName = Thread.currentThread().getName();
        }
        return mBoostAllowed;
    }

    private void metisFrameBoost(int boostMs) {
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_DO_FRAMES) {
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "metisFrameBoost");
                Slog.d(TAG, "metisFrameBoost");
            }
            NativeTurboSchedManager.nativeIoctlDevice(fd, METIS_IOCTL_FRAME_BOOST_TOKEN);
            NativeTurboSchedManager.nativeCloseDevice(fd);
            if (DEBUG_DO_FRAMES) {
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            }
        }
    }

    public void noticeMiGroupTaskFpsChange(int pid, int fps) {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_GROUP_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_MI_GROUP != 0) {
                Slog.i("mi_group_fmk_ioctl-TF", "[p=" + pid + ", fps=" + fps + "]" + dumpAppStatus());
            }
            NativeTurboSchedManager.nativeMiGroupTaskFpsChange(fd, pid, fps);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
    }

    public void noticeMiGroupFgAppFpsChange(int uid, int fps) {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_GROUP_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_MI_GROUP != 0) {
                Slog.i("mi_group_fmk_ioctl-UF", "[u=" + uid + ", fps=" + fps + "]" + dumpAppStatus());
            }
            NativeTurboSchedManager.nativeMiGroupFgAppFpsChange(fd, uid, fps);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
    }

    /**
     * Foreground creates the latency group keyed by mMiGroupId, and background destroys it. In
     * both cases the app status is sent first, with the last known fps.
     */
    public void noticeMiGroupFgAppChange(int uid, int pid, int status, boolean foregroundActivities) {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_GROUP_DEV_PATH);
        if (fd >= 0) {
            if (foregroundActivities) {
                if (DEBUG_MI_GROUP != 0) {
                    Slog.i("mi_group_fmk_ioctl-FG", "[u=" + uid + ", p=" + pid
                            + ", s=" + status + ", fg=" + foregroundActivities
                            + ", fps=" + mLastFps + "]" + dumpAppStatus());
                }
                NativeTurboSchedManager.nativeMiGroupAppStatusChange(fd, uid, status, mLastFps);
                if (DEBUG_MI_GROUP != 0) {
                    Slog.i("mi_group_fmk_ioctl-CR", "[p=" + pid
                        + ", s=" + status + ", fps=" + mLastFps + ", ls=0" + "]" + dumpAppStatus());
                }
                NativeTurboSchedManager.nativeMiGroupCreateLatencyGroup(fd, mMiGroupId, status, mLastFps, 1);
                NativeTurboSchedManager.nativeCloseDevice(fd);
            } else {
                if (DEBUG_MI_GROUP != 0) {
                    Slog.i("mi_group_fmk_ioctl-BG", "[u=" + uid + ", p=" + pid
                            + ", s=" + status + ", fg=" + foregroundActivities
                            + ", fps=" + mLastFps + "]" + dumpAppStatus());
                }
                NativeTurboSchedManager.nativeMiGroupAppStatusChange(fd, uid, status, mLastFps);
                if (DEBUG_MI_GROUP != 0) {
                    Slog.i("mi_group_fmk_ioctl-DS", "[p=" + pid
                        + ", s=" + status + ", fps=" + mLastFps + ", ls=0" + "]" + dumpAppStatus());
                }
                NativeTurboSchedManager.nativeMiGroupDestoryLatencyGroup(fd, mMiGroupId);
                NativeTurboSchedManager.nativeCloseDevice(fd);
            }
        }
    }

    private void noticeMiGroupChangeLatencyGroup(int tid) {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_GROUP_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_MI_GROUP != 0) {
                Slog.i("mi_group_fmk_ioctl-CL", "[id=" + mMiGroupId + ", tid=" + tid + "]" + dumpAppStatus());
            }
            // Adds the thread to the group created in noticeMiGroupFgAppChange.
            NativeTurboSchedManager.nativeMiGroupChangeLatencyGroup(fd, mMiGroupId, tid, 2);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
    }

    public void noticeMiFrameVsyncTouch() {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_FRAMELOAD_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_MI_FRAME != 0) {
                Slog.i("mi_frame_fmk_ioctl-SC", "noticeMiFrameVsyncTouch" + dumpAppStatus());
            }
            NativeTurboSchedManager.nativeMiFrameVsyncTouch(fd);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
    }

    public void noticeMiFrameFpsChange(int tid, int fps) {
        if (!mMiGroupFileExist) {
            return;
        }
        int fd = NativeTurboSchedManager.nativeOpenDevice(MI_FRAMELOAD_DEV_PATH);
        if (fd >= 0) {
            if (DEBUG_MI_FRAME != 0) {
                Slog.i("mi_frame_fmk_ioctl-FC", "p=" + tid + ", fps=" + fps + " " + dumpAppStatus());
            }
            NativeTurboSchedManager.nativeMiFrameFpsChange(fd, tid, fps);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
    }


    /**
     * Does nothing unless the thermal-break property is on. It forwards only after a frame boost
     * in the current token cycle.
     */
    public void breakThermlimit(int boost, long time) {
        if (!mThermalBreakEnabled) {
            return;
        }
        getTuboSchedManagerService();
        if (mService != null) {
            try {

                if(mHasFrameBoost){
                    mService.breakThermlimit(boost, time);
                }
            } catch (RemoteException e) {
                Slog.e(TAG, "breakThermlimit failed: " + e.getMessage());
            }
        }

    }

    /**
     * Frame and vsync ids are recorded only from the UI thread.
     */
    public void recordFrameStart(int frame, long elapsedRealtimeNanos, long vsyncId) {
        if (!isInUIThread()) {
            return;
        }
        mFrameId = frame;
        mVsyncId = vsyncId;
    }

    /**
     * The "com.kwai" test rejects most classes before the prefix loop. One matching prefix
     * triggers at most one boost.
     */
    public void monitorAnimationCallback(String className) {
        if (!className.startsWith("com.kwai")) {
            return;
        }
        for (String prefix : mPrefixWhitelistOfGifmaker) {
            if (className.startsWith(prefix)) {
                triggerBoostAction();
                break;
            }
        }
    }

    private void getTuboSchedManagerService() {
        if (mService == null) {
            mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService("turbosched"));
        }
    }

    /**
     * Any failed condition refuses. mHasFrameBoost limits boosts to one per getAppToken cycle, and
     * mIsUIThreadRunning requires that a token is held.
     */
    private boolean allowLaunchAction() {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not enable");
            }
            return false;
        }
        if (!mBoostAllowed) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not allowed");
            }
            return false;
        }
        if (mHasFrameBoost) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: already has frame boost");
            }
            return false;
        }
        if (!mIsUIThreadRunning) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: ui thread not running");
            }
            return false;
        }
        if (!isTurboScene()) {
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG, "not allow, R: not in turbo scene");
            }
            return false;
        }
        return true;
    }

    /**
     * Scrolling alone qualifies a core app. Otherwise mCurrentTurboScene must read
     * "process#thread:sceneId" for the current process and thread, and that sceneId must be listed
     * under the same key in mFrameTurboMap. Example: "p#t:2" passes when the apps property holds
     * "p#t:1|2". An empty scene splits into one part and is refused.
     */
    private boolean isTurboScene() {
        if (mIsOnScroll && mCoreAppList.contains(getCurrentProcessName())) {
            return true;
        }
        if (POLICY_LIST.contains("frame_turbo")) {
            String processThreadName = mCurrentProcessName + "#" + mCurrentThreadName;
            // It is null after the last activity stops, so it is reread from the turbo_scene
            // property.
            if (mCurrentTurboScene == null) {
                mCurrentTurboScene = SystemProperties.get(
                        "persist.sys.turbosched.turbo_scene", "");
            }
            String[] turboSceneConfig = mCurrentTurboScene.split(":");
            if (turboSceneConfig.length != 2) {
                if (DEBUG_DO_FRAMES) {
                    Slog.e(TAG, "not allow, R: frame turbo scene config error, "
                            + mCurrentTurboScene);
                }
                return false;
            }
            String currentPTName = turboSceneConfig[0];
            if (!currentPTName.equals(processThreadName)) {
                if (DEBUG_DO_FRAMES) {
                    Slog.e(TAG, "not allow, R: not current process turbo scene, "
                            + currentPTName + ", " + mCurrentProcessName);
                }
                return false;
            }
            String sceneId = turboSceneConfig[1];
            if (mFrameTurboMap.containsKey(processThreadName)
                    && mFrameTurboMap.get(processThreadName).contains(sceneId)) {
                return true;
            } else {
                if (DEBUG_DO_FRAMES) {
                    Slog.e(TAG, "not allow, R: not in frame turbo scene, "
                        + processThreadName + ", " + sceneId);
                }
            }
        }
        return false;
    }

    /**
     * Runs on the timer thread. mHasFrameBoost is set even with Gaea support, so allowLaunchAction
     * refuses any further boost in this token cycle.
     */
    private void handleCallbackDelay() {
        if (DEBUG_DO_FRAMES) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "handleCallbackDelay");
            Slog.d(TAG, "handleCallbackDelay enter, FluencyOptimizer!");
        }
        if (allowLaunchAction()) {
            mHasFrameBoost = true;
            if (!mSupportGaea) {
                breakThermlimit(RESTRICT_MODE, BOOST_THERMAL_LIMIT_DURATION);
                metisFrameBoost((int)BOOST_DURATION);
            }
        }
        if (DEBUG_DO_FRAMES) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    /**
     * Boosts at most once per scheduled frame, and only if the frame is still drawing when the
     * delay expires.
     */
    private void doDrawFrameDelay(int frame) {
        if (mHasBoosted) {
            return;
        }
        if (!mIsDrawFrameFinished) {
            mHasBoosted = true;
            handleCallbackDelay();
        }
    }

    /**
     * Needs the mi_group nodes, a known package that is not in mSkipNoticeFpsSet, and an app uid:
     * not SYSTEM_UID and at least FIRST_APPLICATION_UID.
     */
    private boolean isAllowNoticeFpsChange() {
        boolean allow = true;

        if (!mMiGroupFileExist) {
            allow = false;
        } else {
            if (mPackageName == null || mSkipNoticeFpsSet.contains(mPackageName) || mUid == android.os.Process.SYSTEM_UID || mUid < android.os.Process.FIRST_APPLICATION_UID) {
                allow = false;
            }
        }

        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG, "isAllowNoticeFpsChange: mPackageName: " + mPackageName + ",mUid: " + mUid + ", allow: " + allow);
        }
        return allow;
    }

    /**
     * Snaps a measured rate to 120, 60, 90 or 30 within plus or minus 15, tested in that order,
     * else 0. The order decides the shared edges: 75 and 45 map to 60, and 105 maps to 120. So 90
     * covers 76..104 and 30 covers 15..44. Rates of 14 or 136 give 0.
     */
    private int getAcvitiyFps(int fps) {
        int diff;
        if (DEBUG_MI_GROUP != 0) {
            Slog.d(TAG, "getAcvitiyFps: fps: " + fps);
        }
        diff = fps - 120;
        if (diff >= -15 && diff <= 15) {
            return 120;
        }

        diff = fps - 60;
        if (diff >= -15 && diff <= 15) {
            return 60;
        }

        diff = fps - 90;
        if (diff >= -15 && diff <= 15) {
            return 90;
        }

        diff = fps - 30;
        if (diff >= -15 && diff <= 15) {
            return 30;
        }

        return 0;
    }

    public void monitorFrameDelay(long frameIntervalNanos) {
        if (DEBUG_DO_FRAMES) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "monitorFrameDelay");
        }

        if (frameIntervalNanos > 0) {
            // Integer division truncates: 16,666,667 ns gives 59, which getAcvitiyFps maps to 60.
            // The guard above avoids division by zero.
            long fps = 1000000000 / frameIntervalNanos;
            if (DEBUG_MI_FRAME != 0) {
                Slog.d(TAG, "monitorFrameDelay: fps: " + fps + ", mIsFgApp: " + mIsFgApp + ", mLastFps: " + mLastFps);
            }
            // Rates outside 0..240 send no fps notices at all.
            if (fps >= 0 && fps <= 240) {
                int curFps = (int)fps;
                curFps = getAcvitiyFps(curFps);
                int curUid = android.os.Process.myUid();
                if (isAllowNoticeFpsChange()) {
                    noticeMiFrameVsyncTouch();
                    // While foreground, the three fps nodes are told only when the snapped rate
                    // changes. mLastRecordFpsTs is refreshed on every frame because the zero-fps
                    // check compares against it.
                    if (mIsFgApp) {
                        if (curFps != mLastFps) {
                            noticeMiGroupFgAppFpsChange(curUid, curFps);
                            noticeMiGroupTaskFpsChange(mUiTid, curFps);
                            noticeMiFrameFpsChange(mUiTid, curFps);
                            mLastFps = curFps;
                        }
                        mLastRecordFpsTs = SystemClock.elapsedRealtime();
                    } else {
                        // Leaving the foreground reports fps 0 once, and only to the frame node.
                        if (mLastFps != 0) {
                            mLastFps = 0;
                            noticeMiFrameFpsChange(mUiTid, mLastFps);
                        }
                    }
                }
             }
        }

        if (mSupportGaea) {
            endFrameDelayTrace();
            return;
        }

        if (!isCoreAppUIThread() && !isFrameTurboApp()) {
            endFrameDelayTrace();
            return;
        }

        // A frame still drawing already has its task pending. Wait for setDrawFrameFinished.
        if (!mIsDrawFrameFinished) {
            endFrameDelayTrace();
            return;
        }
        if (mFrameDelayTask != null) {
            endFrameDelayTrace();
            return;
        }
        // A non-positive interval reuses the last valid one. With none yet (the initial -1),
        // nothing is scheduled.
        if (frameIntervalNanos <= 0) {
            frameIntervalNanos = mLastFrameInterval;
        }
        mLastFrameInterval = frameIntervalNanos;
        if(mLastFrameInterval <= 0){
            endFrameDelayTrace();
            return;
        }
        // Only one delay task exists at a time. setDrawFrameFinished cancels it and clears the
        // field, which lets the next frame schedule a new one. A new TimerTask is built each time
        // because a task that was scheduled or cancelled cannot be scheduled again.
        mFrameDelayTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the mFrameDelayTimer thread, not the UI thread.
                doDrawFrameDelay(mFrameId);
            }
        };
        // Both flags are reset before scheduling so the task can fire once for this frame. The
        // delay is a fraction of the frame interval in ms: 16,666,667 ns x 0.000001 = 16.67 ms, x
        // 0.5 = 8.33, truncated to 8 ms. At 8,333,333 ns it is 4 ms.
        mHasBoosted = false;
        mIsDrawFrameFinished = false;
        // calculate next schedule time with nano seconds
        long threshold = 0L + (long)(frameIntervalNanos * 0.000001f * THRESHOLD_DO_FRAME_DELAY);
        if (mFrameDelayTask != null) {
            mFrameDelayTimer.schedule(mFrameDelayTask, threshold);
        }
        if (DEBUG_DO_FRAMES) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    private void endFrameDelayTrace() {
        if (DEBUG_DO_FRAMES) {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
    }

    /**
     * Ends the frame. The pending delay task is cancelled, so a frame that finishes in time gets
     * no boost, and then the token is released.
     */
    public void setDrawFrameFinished() {
        if (!isCoreAppUIThread() && !isFrameTurboApp()) {
            return;
        }
        if (mFrameDelayTask != null) {
            mFrameDelayTask.cancel();
            mFrameDelayTask = null;
        }
        mIsDrawFrameFinished = true;
        releaseAppToken();
    }

    private void notifyOnScrollToTurboSchedService(boolean isOnScroll) {
        getTuboSchedManagerService();
        try {
            if (mService != null) {
                String processName = getCurrentProcessName();
                mService.notifyOnScroll(processName, isOnScroll);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyOnHalfScrollToTurboSchedService(boolean isOnHalfScroll) {
        getTuboSchedManagerService();
        try {
            if (mService != null) {
                String processName = getCurrentProcessName();
                mService.notifyOnHalfScroll(processName, isOnHalfScroll);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private long mLastScrollTime = 0L;
    /**
     * Each call refreshes mLastScrollTime. The first call of a burst tells the service and starts
     * two polling tasks. The scroll task checks every 4 s and ends the scroll once more than 2 s
     * have passed without one, so it clears 2 to 6 s after the last scroll. The half-scroll task
     * checks every mSocScrollDurationTime ms with a 100 ms idle limit.
     */
    public void notifyOnScroll(boolean start) {
        mLastScrollTime = System.currentTimeMillis();

        if (!mIsOnScroll) {
            mIsOnScroll = start;
            notifyOnScrollToTurboSchedService(true);

            if (mScrollDelayTask == null) {
                mScrollDelayTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Wall-clock time, so a clock change can end or prolong the scroll state.
                        if (mLastScrollTime + 2000L < System.currentTimeMillis()) {
                            // The task cancels itself and clears its field, so the next scroll
                            // schedules a new one.
                            cancel();
                            mScrollDelayTask = null;
                            mIsOnScroll = false;
                            notifyOnScrollToTurboSchedService(false);
                        }
                    }
                };
                mScrollTimer.scheduleAtFixedRate(mScrollDelayTask, 4000L, 4000L);
            }
        }

        if (!mIsOnHalfScroll) {
            mIsOnHalfScroll = start;
            notifyOnHalfScrollToTurboSchedService(true);
            if (mSocScrollDelayTask == null) {
                mSocScrollDelayTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mLastScrollTime + 100L < System.currentTimeMillis()) {
                            mIsOnHalfScroll = false;
                            notifyOnHalfScrollToTurboSchedService(false);
                            mSocScrollDelayTask.cancel();
                            mSocScrollDelayTask = null;
                        }
                    }
                };
                // The period comes from onSocScrollDurationTime and is read only when the task is
                // created. It must be positive, or scheduleAtFixedRate throws.
                mScrollTimer.scheduleAtFixedRate(mSocScrollDelayTask, mSocScrollDurationTime, mSocScrollDurationTime);
            }
        }

    }

    private String getCurrentProcessName() {
        String processName = ActivityThread.currentProcessName();
        if (processName == null) {
            processName = "";
        }
        return processName;
    }

    /**
     * Accepts 0 to 1 inclusive and ignores other values. The value is persisted and applies to the
     * next scheduled frame.
     */
    public void setCoreAppFrameDealyThreshold(float frameDelayTH) {
        if (frameDelayTH < 0 || frameDelayTH > 1) {
            return;
        }
        SystemProperties.set("persist.sys.turbosched.frame.delay.threshold",
                Float.toString(frameDelayTH));
        THRESHOLD_DO_FRAME_DELAY = frameDelayTH;
    }

    /**
     * An unknown type is ignored. Both durations are static, so the change reaches every instance
     * in this process.
     */
    public void setBoostDuration(int boostType, long time) {
        switch (boostType) {
            case BOOST_MODE:
                SystemProperties.set("persist.sys.turbosched.boost.duration",
                        Long.toString(time));
                BOOST_DURATION = time;
                break;
            case RESTRICT_MODE:
                SystemProperties.set("persist.sys.turbosched.thermal.limit.duration",
                        Long.toString(time));
                BOOST_THERMAL_LIMIT_DURATION = time;
                break;
            default:
                break;
        }
    }

    public List<Long> getBoostDuration() {
        List<Long> CoreAppBoost = new ArrayList<Long>(Arrays.asList(
            Long.valueOf(BOOST_DURATION),
            Long.valueOf(BOOST_THERMAL_LIMIT_DURATION)));
        return CoreAppBoost;
    }

    public void setDebugMode(int debugMode) {
        DEBUG_DO_FRAMES = debugMode > 0;
        SystemProperties.set("persist.sys.turbosched.debug.frames",
                Boolean.toString(DEBUG_DO_FRAMES));
    }

    public boolean isDebugMode() {
        return DEBUG_DO_FRAMES;
    }

    public boolean isSocPreferCloud() {
        return SOC_PREFER_CLOUD;
    }

    public void enableCoreAppOptimizer(int enable) {
        ENABLE_CORE_APP_OPTIMIZER = enable > 0;
        SystemProperties.set("persist.sys.turbosched.enable.coreApp.optimizer",
                Boolean.toString(ENABLE_CORE_APP_OPTIMIZER));
    }

    public boolean isCoreAppOptimizerEnabled() {
        return ENABLE_CORE_APP_OPTIMIZER;
    }

    /**
     * Rereads the property on every call, so a change made elsewhere applies without a restart.
     */
    private boolean recheckCoreAppOptimizer() {
        ENABLE_CORE_APP_OPTIMIZER = Boolean.parseBoolean(SystemProperties.get(
                "persist.sys.turbosched.enable.coreApp.optimizer", "false"));
        return ENABLE_CORE_APP_OPTIMIZER;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isInUIThread()) {
                notifyOnScroll(true);
            }
            return true;
        }
    };

    /**
     * The detector is created lazily once a foreground activity is known. Only MotionEvents reach
     * it, and its scroll callback marks scrolling when on the UI thread.
     */
    public void monitorInputEvent(InputEvent event) {
        if (mGestureDetector == null && mForegroundActivity != null) {
            mGestureDetector = new GestureDetector(mForegroundActivity.get(), mGestureListener);
        }
        if (mGestureDetector != null && event != null && event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            mGestureDetector.onTouchEvent(motionEvent);
        }
    }

    public void setForegroundActivity(Context activity) {
        if (activity != null) {
            mForegroundActivity = new WeakReference<>(activity);
        } else if (mForegroundActivity != null) {
            mForegroundActivity = null;
        }
    }

    /**
     * A null or empty name means the current process.
     */
    public boolean isCoreApp(String processName) {
        if (processName == null || processName.isEmpty()) {
            processName = getCurrentProcessName();
        }
        return processName != null && mCoreAppList.contains(processName);
    }

    private boolean isCoreAppUIThread() {
        return isCoreApp(null) && isInUIThread();
    }

    public List<String> getCoreAppList() {
        return mCoreAppList;
    }

    /**
     * Sets the VIP boost for time ms. On devices not in mTwoSixDevices it also pins the thread to
     * BIG_CORES and restores all cores after 500 ms, whatever time is. Everything is skipped on
     * Xring devices or when the optimizer property is off.
     */
    private void setDynamicVIPTaskWithTid(int tid, int time) {
        if (!recheckCoreAppOptimizer()) {
            return;
        }

        if (isXringDevices()) {
            return;
        }

        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "set Dynamic Vip Task "+ tid);
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(fd, METIS_IOCTL_SET_DYNAMIC_VIP, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        if (isNeedSetAffinityDevices()) {
            schedSetAffinity(tid, BIG_CORES);
            releaseAffinityByTimeout(tid, DYNAMIC_VIP_DURATION_HALF_SEC);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);

    }

    /**
     * Same boost, without affinity changes and without the Xring device check.
     */
    private void setDynamicVIPTaskWithTidNoAffinity(int tid, int time) {
        if (!recheckCoreAppOptimizer()) {
            return;
        }

        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "set Dynamic Vip Task NoAffinity "+ tid);
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(fd, METIS_IOCTL_SET_DYNAMIC_VIP, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);

    }

    @Override
    public void setDynamicVIPTask(int time) {
        int tid = android.os.Process.myTid();
        setDynamicVIPTaskWithTid(tid, time);
    }

    /**
     * Boosts another thread only if its name contains a listed substring. A name matching several
     * entries is boosted once per match.
     */
    public void setDynamicVIPTask(int tid, String name, int time) {
        if (name == null || name.isEmpty()) { return; }

        for (String white : asyncVipBoostList) {
            if (name.contains(white)) {
                setDynamicVIPTaskWithTid(tid, time);
            }
        }
    }

    /**
     * Needs both the optimizer and the async-binder property to be on.
     */
    private void requestAsyncBinderLinkSchedWithTid(int tid, int time) {
        if (!isCoreAppOptimizerEnabled() || !mAsyncBinderEnable) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "req Async Binder Link Task "+ tid);
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(fd,
                    METIS_IOCTL_REQ_ASYNC_BINDER_LINK, tid, time);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }


    public void requestAsyncBinderLinkSched(int time) {
        int tid = android.os.Process.myTid();
        requestAsyncBinderLinkSchedWithTid(tid, time);
    }


    public void requestAsyncBinderLinkSchedIfNeeded() {
        requestAsyncBinderLinkSched(DYNAMIC_VIP_DURATION_DEFAULT);
    }

    public void releaseAsyncBinderLinkSchedIfNeeded() {
        if (!isCoreAppOptimizerEnabled() || !mAsyncBinderEnable) {
            return;
        }

        int tid = android.os.Process.myTid();
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "release Async Binder Link Task "+ tid);
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            NativeTurboSchedManager.nativeIoctlDevice(fd,
                    METIS_IOCTL_RELEASE_ASYNC_BINDER_LINK);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    /**
     * The method is resolved by reflection on first use. If it cannot be found, every call logs
     * and does nothing. Errors during the call are caught.
     */
    private void schedSetAffinity(int tid, int[] cores) {
        if (mMethodSetAffinity == null) {
            tryGetAffinityMethod();
        }
        if (mMethodSetAffinity != null) {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "metis setAffinity "
                        + tid + " " + Arrays.toString(cores));
            try {
                mMethodSetAffinity.invoke(null, tid, cores);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        } else {
            Slog.e(TAG, "failed to find setSchedAffinity method "
                + getCurrentProcessName());
        }
    }

    /**
     * Starts the handler thread lazily for processes that never ran initialize.
     */
    private void releaseAffinityByTimeout(int tid, int timeout) {
        if (mTbClientHandler == null) {
            tryStartHandlerThread();
        }
        if (mTbClientHandler != null) {
            // Handler.removeMessages(what, object) matches obj by identity, not by equals. A tid
            // above 127 autoboxes to a new Integer each time, so the exact object posted earlier
            // is kept in mMessageMap and used to cancel it; a freshly boxed tid would match
            // nothing.
            synchronized (mLock) {
                if (mMessageMap.containsKey(tid)) {
                    Object postedTid = mMessageMap.get(tid);
                    mTbClientHandler.removeMessages(TurboClientHandler.MSG_RELEASE_AFFINITY, postedTid);
                }
                // At most one release is pending per tid. The earlier one is cancelled above, so a
                // repeated boost moves the restore to timeout ms after the latest call.
                Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_RELEASE_AFFINITY);
                msg.arg1 = tid;
                msg.obj = tid;
                mMessageMap.put(tid, msg.obj);
                mTbClientHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * Runs on TB_Client when the timeout expires. It restores all cores and drops the map entry,
     * so a later boost posts a fresh message.
     */
    private void handleReleaseAffinity(Message msg) {
        int tid = msg.arg1;
        schedSetAffinity(tid, DEFAULT_CORES);
        synchronized (mLock) {
            mMessageMap.remove(tid);
        }
    }

    /**
     * Runs on TB_Client for packages in VIPBOOST_DELAYRELEASE_APP_LIST, 500 ms after
     * appActivityWakeupOptEnd.
     */
    private void handleDelayReleasePkg(String pkgName) {

        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }

        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "app activity wakeup optimize end for "
                    + pkgName);
        try {
            getTuboSchedManagerService();
            if (mService != null) {
                mService.getColdStartPidAndNotifyEnd(pkgName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "cold start app exit get pid error: " + e.getMessage());
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }


    private Object mLock = new Object();
    private Map<Integer, Object> mMessageMap = new ArrayMap<Integer, Object>();


    /**
     * Only posts to TB_Client, so the reflective VMRuntime call runs off the caller's thread. arg1
     * carries 1 or 0.
     */
    @Override
    public void setDynamicVIPContextForGC(boolean isBoostContext) {
        if (!recheckCoreAppOptimizer()) {
            return;
        }
        if (mTbClientHandler == null) {
            tryStartHandlerThread();
        }
        if (mTbClientHandler != null) {
            int iBoost = (isBoostContext) ? 1 : 0;
            Message msg = mTbClientHandler.obtainMessage(
                    TurboSchedMonitorImpl.TurboClientHandler.MSG_SET_DYNAMIC_VIP_CONTEXT_FOR_GC,
                    iBoost, 0, Integer.valueOf(0));
            mTbClientHandler.sendMessage(msg);
        }
    }

    @Override
    public void releaseDynamicVipTaskIfNeeded() {
        releaseDynamicVIPTaskWithTid(0);
    }

    /**
     * A tid of zero or below means the calling thread.
     */
    public void releaseDynamicVIPTaskWithTid(int tid) {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }

        if (isXringDevices()) {
            return;
        }

        int threadId = tid;
        if (threadId <= 0) {
            threadId = android.os.Process.myTid();
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER,
            "release Dynamic Vip Task " + threadId);
        int fd = NativeTurboSchedManager.nativeOpenDevice(METIS_DEV_PATH);
        if (fd >= 0) {
            NativeTurboSchedManager.nativeCleanDynamicVip(fd,
                    METIS_IOCTL_RELEASE_DYNAMIC_VIP, threadId);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        // Affinity is reset to every core even when no boost was set for this tid.
        schedSetAffinity(threadId, DEFAULT_CORES);
        // An entry exists only after a release was posted, which needs mTbClientHandler to be
        // non-null, so the handler is non-null inside this branch.
        synchronized (mLock) {
            if (mMessageMap.containsKey(threadId)) {
                Object postedTid = mMessageMap.get(threadId);
                mTbClientHandler.removeMessages(TurboClientHandler.MSG_RELEASE_AFFINITY, postedTid);
                mMessageMap.remove(threadId);
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    private void appActivityWakeupOpt(String pkgName, int pid, int time) {
        try {
            getTuboSchedManagerService();
            if (mService != null) {
                boolean pass = mService.checkColdStartStatusAndNotifyBegin(
                        pkgName, pid);
                if (!pass) {
                    return;
                }
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "app wakeup optimize get service error:" + e.getMessage());
        }
    }

    /**
     * Only uid 1000 may boost. The pid and the render tid are boosted separately, each only when
     * positive.
     */
    public void boostHomeAnimation(int pid, int rTid, int time) {
        if (android.os.Process.myUid() != 1000) {
            return;
        }
        Slog.i(TAG, "home animation boost: " + pid + "," + rTid);
        if (pid > 0) {
            setDynamicVIPTaskWithTidNoAffinity(pid, time);
        }
        if (rTid > 0) {
            setDynamicVIPTaskWithTidNoAffinity(rTid, time);
        }
    }

    public void appActivityColdStart(String pkgName, int pid) {
        if (!ENABLE_CORE_APP_OPTIMIZER || pid <= 0) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "app coldstart begin for " + pkgName);
        appActivityWakeupOpt(pkgName, pid, DYNAMIC_VIP_DURATION_TWO_SEC);
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    //是否为可异步释放
    public void appActivityWakeupOptEnd(String pkgName) {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "app activity wakeup optimize end for "
                + pkgName);
        // Listed packages end their boost 500 ms later on TB_Client, when it exists, instead of now.
        if (VIPBOOST_DELAYRELEASE_APP_LIST.contains(pkgName) && mTbClientHandler != null) {
            Message msg = mTbClientHandler.obtainMessage();
            msg.what = TurboClientHandler.MSG_ACTIVITY_DELAYRELEASE;
            msg.obj = pkgName;
            mTbClientHandler.sendMessageDelayed(msg, TurboSchedMonitorImpl.DYNAMIC_VIP_DURATION_HALF_SEC);
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            return;
        }

        try {
            getTuboSchedManagerService();
            if (mService != null) {
                mService.getColdStartPidAndNotifyEnd(pkgName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "app wakeup optimize exit get pid error: " + e.getMessage());
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    public void appActivityWarmStart(String pkgName, int pid, int renderThread) {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }
        if (pid <= 0) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "app warmstart begin for " + pkgName);
        appActivityWakeupOpt(pkgName, pid, DYNAMIC_VIP_DURATION_ONE_SEC);
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    public void appActivitySwitch(String pkgName, int pid) {
        if (!ENABLE_CORE_APP_OPTIMIZER) {
            return;
        }

        if(pid <= 0){
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "app activity switch begin for "
                + pkgName);
        appActivityWakeupOpt(pkgName, pid, DYNAMIC_VIP_DURATION_ONE_SEC);
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    public void setDynamicVIPTaskIfNeeded(){
        setDynamicVIPTask(DYNAMIC_VIP_DURATION_DEFAULT);
    }

    public void setSharedPreferencesTid(int tid){
        mSharedPreferencesTid = tid;
    }

    /**
     * The tid is copied so the release targets the thread actually boosted, even if
     * setSharedPreferencesTid changes in between.
     */
    public void setDynamicVIPTaskForSP(){
        if(mSharedPreferencesTid == 0){
            return;
        }
        mVipSharedPreferencesTid = mSharedPreferencesTid;
        setDynamicVIPTaskWithTid(mVipSharedPreferencesTid, DYNAMIC_VIP_DURATION_DEFAULT);
    }

    public void releaseDynamicVIPTaskForSP(){
        // Release needs both a current and a boosted tid. The copy is cleared afterwards, so a
        // second release does nothing.
        if(mSharedPreferencesTid == 0 || mVipSharedPreferencesTid == 0){
            return;
        }
        releaseDynamicVIPTaskWithTid(mVipSharedPreferencesTid);
        mVipSharedPreferencesTid = 0;
    }
    public void turboSchedSetQos(int tid, int threadNameFlag) {
        turboSchedSetQos(tid, threadNameFlag, "");
    }

    /**
     * An empty or null pkgName falls back to the current process name. Only Xring devices forward
     * to the service.
     */
    public void turboSchedSetQos(int tid, int threadNameFlag, String pkgName) {

        getTuboSchedManagerService();
        String processName = pkgName;
        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessName();
        }
        try {
            if (mService != null && mXringDevices.contains(Build.DEVICE)) {
                mService.setXringQos(tid, threadNameFlag, processName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "turboSchedSetQos failed:" + e.getMessage());
        }
    }

    public void onFocusedWindowChangeQos(String preFocusWindowName, String currentFocusWindowName) {
        if (mService == null) {
           mService =
                   ITurboSchedManager.Stub.asInterface(
                           ServiceManager.getService("turbosched"));
           if (mService == null) {
               Slog.e(TAG, "onFocusedWindowChangeQos failed: mService is null");
               return;
           }
       }
       try {
           mService.onFocusedWindowChangeQos(preFocusWindowName, currentFocusWindowName);
       } catch (RemoteException e) {
           Slog.e(TAG, "onFocusedWindowChangeQos failed: " + e.getMessage());
       }
   }

    /**
     * Build.DEVICE does not change while the process runs, so the check is done once.
     */
    private boolean isXringDevices() {
        if (!mIsCheckDevice) {
            mIsXringDevice = mXringDevices.contains(Build.DEVICE);
            mIsCheckDevice = true;
        }
        return mIsXringDevice;
    }

    private boolean isNeedSetAffinityDevices() {
        if (!mHasCheckDevice) {
            mNeedSetAffinityDevice = !mTwoSixDevices.contains(Build.DEVICE);
            mHasCheckDevice = true;
        }
        return mNeedSetAffinityDevice;

    }

    public void addStartingWindowHook() {
        if (!getCurrentProcessName().equals("com.android.systemui")) {
            return;
        }
        // System UI
        setDynamicVIPTask(200);
    }

    private static Set<String> mSkipNoticeFpsSet = new HashSet<>(Arrays.asList(
        "com.miui.miwallpaper",
        "com.miui.personalassistant",
        "com.miui.newhome",
        "system_server",
        "com.android.systemui",
        "com.miui.home"
    ));

    /**
     * mCheckForegroundCount counts the started activities of this process. The first start clears
     * mPermissionChecked and tells the service; later starts only increment. The scene callback is
     * registered on every start and unregistered on every stop.
     */
    @Override
    public void onCoreAppActivityStart(String pkgName) {
        if (pkgName == null) {
            return;
        }

        if (!isCoreApp(pkgName) && !isFrameTurboApp() && !mIsSocApp) {
            return;
        }

        registerFrameTurboCallback();

        if (mCheckForegroundCount == 0) {
            mPermissionChecked = false;
            getTuboSchedManagerService();
            try {
                if (mService != null) {
                    String processName = getCurrentProcessName();
                    mService.onCoreAppFirstActivityStart(processName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isCoreApp(pkgName)) {
                mIsFgCoreApp = true;
                if(mTbClientHandler != null){
                    Message msg = mTbClientHandler.obtainMessage(
                            TurboSchedMonitorImpl.TurboClientHandler.MSG_FG_CORE_ACTIVITY_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
                if (DEBUG_DO_FRAMES) {
                    Slog.i(TAG, "notify native checkboost permission fg app is: " + pkgName);
                }
            }
        }
        mCheckForegroundCount++;
    }

    @Override
    public void onCoreAppActivityStop(String pkgName) {
        if (pkgName == null) {
            return;
        }
        if (!isCoreApp(pkgName) && !isFrameTurboApp() && !mIsSocApp) {
            return;
        }

        unregisterFrameTurboCallback();

        mCheckForegroundCount--;
        // The last stop turns off boost permission and clears the turbo scene. The null value
        // makes isTurboScene reread the property.
        if (mCheckForegroundCount == 0) {
            mBoostAllowed = false;
            mCurrentTurboScene = null;
            getTuboSchedManagerService();
            try {
                if (mService != null) {
                    String processName = getCurrentProcessName();
                    mService.onCoreAppLastActivityStop(processName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (isCoreApp(pkgName)) {
                mIsFgCoreApp = false;
                if(mTbClientHandler != null){
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_CORE_ACTIVITY_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
                if (DEBUG_DO_FRAMES) {
                    Slog.i(TAG,"notify native checkboost permission fg app is: " + pkgName);
                }
            }

            if(mIsSocApp) {
                mIsFgSocApp = false;
                try {
                    if (mService != null) {
                        mService.updateSocAllowedFgSocApp(pkgName, mSocBoostAllowed, mIsFgSocApp);
                    }
                } catch (RemoteException e) {
                    Slog.e("TurboSchedSoc", "updateSocAllowedFgSocApp catch remoteException", e);
                }
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_SOC_ACTIVITY_CHANGE);
                    mTbClientHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Every entry is followed by a comma, including the last: ["a","b"] gives "a,b,". A null list
     * gives "".
     */
    private String list2StringWithComma(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(",");
        }
        return sb.toString();
    }

    /**
     * A null list keeps the current one but still writes it to the setting.
     */
    public void setCoreAppList(Context context, List<String> applications) {
        if (applications != null) {
            mCoreAppList = applications;
        }
        Settings.System.putString(context.getContentResolver(),
                "turbo_sched_core_app_list", list2StringWithComma(mCoreAppList));
    }

    private ITurboSchedManager.IFrameTurboSceneCallback mFrameTurboSceneCallback =
            new ITurboSchedManager.IFrameTurboSceneCallback.Stub() {
        @Override
        public void onSceneChanged(String packageName, String sceneId, boolean start) throws
            RemoteException {
            // Callbacks for other packages are ignored. A stopped scene is stored as "" rather
            // than null, so isTurboScene refuses it without rereading the property.
            if (!getCurrentProcessName().equals(packageName)) {
                if (DEBUG_DO_FRAMES) {
                    Slog.d(TAG_FRAME_BOOST, "onSceneChanged: " + packageName + " " + sceneId + " "
                        + start);
                }
                return;
            }
            if (start) {
                mCurrentTurboScene = sceneId;
            } else {
                mCurrentTurboScene = "";
            }
            if (DEBUG_DO_FRAMES) {
                Slog.d(TAG_FRAME_BOOST, "onSceneChanged: current turbo scene changed to "
                    + mCurrentTurboScene);
            }
        }
    };

    private void registerFrameTurboCallback() {
        mService = ITurboSchedManager.Stub.asInterface(
                ServiceManager.getService("turbosched"));
        if (mService != null) {
            try {
                mService.frameTurboRegisterSceneCallback(mFrameTurboSceneCallback);
            } catch (RemoteException e) {
                Slog.e(TAG, "Failed to register callback", e);
            }
        } else {
            Slog.e(TAG, "Failed to get TurboSchedManager service");
        }
    }

    /**
     * These callbacks run on binder threads. Each stores the new value in a field, then replaces
     * any pending message of the same kind. TB_Client therefore handles only the latest state and
     * reads the field when the message runs, not when it was posted.
     */
    private ITurboSchedManager.ITurboSchedStateChangeCallback mTsStateChangeCallback =
            new ITurboSchedManager.ITurboSchedStateChangeCallback.Stub() {
        @Override
        public void onScreenStateChanged(String pkgName, int state) throws RemoteException {
            mWindowState = state;
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            noticeMiGroupMiNiScree(pkgName, state);
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_SCREEN_STATE_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_SCREEN_STATE_CHANGE);
            msg.setData(bundle);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onFocusedWindowChange(String pkgName, boolean hasFocus) throws RemoteException {
            mIsFocused = hasFocus;
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_FOCUSED_WINDOW_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FOCUSED_WINDOW_CHANGE);
            msg.setData(bundle);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onGameModeChange(boolean inGameMode) throws RemoteException {
            mIsGameMode = inGameMode;
            noticeMiGroupGameMode(inGameMode);
            notifyPreboostOnGameMode(inGameMode);
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_GAME_MODE_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_GAME_MODE_CHANGE);
            mTbClientHandler.sendMessage(msg);
        }
        @Override
        public void onFgAppStatusChange(String pkg, boolean foregroundActivities) throws RemoteException {
            // Keeps asking for the render tid on each status change until one is found.
            if (!mIsGetRenderThreadTid) {
                mTbClientHandler.removeMessages(TurboClientHandler.MSG_GET_RENDER_THREAD_TID);
                mTbClientHandler.sendEmptyMessage(TurboClientHandler.MSG_GET_RENDER_THREAD_TID);
            }
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_FG_APP_STATUS_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_APP_STATUS_CHANGE, foregroundActivities);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onPowerModeState(int level) throws RemoteException {
            mPowerMode = level;
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_POWER_MODE_STATE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_POWER_MODE_STATE);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onPowerModeStateChange(String pkgName, int level) throws RemoteException {
            mPowerMode = level;
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_POWER_MODE_STATE_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_POWER_MODE_STATE_CHANGE);
            msg.setData(bundle);
            mTbClientHandler.sendMessage(msg);
        }
        @Override
        public void onAppSocPowerModeState(int level) throws RemoteException {
            mAppSocPowerMode = level;
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_POWER_MODE_STATE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_POWER_MODE_STATE);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onSplitScreenStateChange(boolean inSplitScreen) throws RemoteException {
            mIsInSplitScreen = inSplitScreen;
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_SPLIT_SCREEN_STATE_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_SPLIT_SCREEN_STATE_CHANGE);
            mTbClientHandler.sendMessage(msg);
        }

        @Override
        public void onMiGroupSplitScreenStateChange(String pkgName, boolean inSplitScreen) throws RemoteException {
            mMiGroupInSplitScreen = inSplitScreen;
            boolean isMiGroupCoreApp = (pkgName != null) ? isCoreApp(pkgName) : false;
            // Entering split screen turns the group on only for a core app outside game mode.
            // Leaving only clears the local flag and does not tell the service.
            if (inSplitScreen) { //进入分屏
                mIsMiSplitStart = !mIsGameMode;
                mIsMiSplitStart = (isMiGroupCoreApp) ? (mIsMiSplitStart) : false;
                int windowState = 3;
                try {
                    if (mService != null) {
                        mService.updateMiGroupAllowedFgGroupApp(mMiGroupSplitScreen, mIsMiSplitStart, windowState);
                    }
                } catch (RemoteException e) {
                    Slog.e("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp catch remoteException", e);
                }
            } else {
                mIsMiSplitStart = false;
            }
            if (DEBUG_DO_FRAMES) {
                    Slog.i("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp isSplitScreen " + inSplitScreen
                        + " mPackageName " + pkgName + " mIsGameMode " + mIsGameMode
                        +" isMiGroupCoreApp " + isMiGroupCoreApp);
            }
        }

        @Override
        public void onIfSocApp(String socName, boolean result) throws RemoteException {
            // A SOC app is marked foreground as soon as it is reported. A false result only clears
            // mIsSocApp.
            mIsSocApp = result;
            if (mIsSocApp) {
                mIsFgSocApp = true;
                try {
                    if (mService != null) {
                        mService.updateSocAllowedFgSocApp(socName, mSocBoostAllowed, mIsFgSocApp);
                    }
                } catch (RemoteException e) {
                    Slog.e("TurboSchedSoc ", "[onCoreAppActivityStart]updateSocAllowedFgSocApp catch remoteException", e);
                }
                if (mTbClientHandler != null) {
                    Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_FG_SOC_ACTIVITY_CHANGE);
                mTbClientHandler.sendMessage(msg);
                }
            }
        }
        @Override
        public void onSocNodeWorkStateChange(String pkgName, boolean working) throws RemoteException {
            mIsSocWork = working;
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            mTbClientHandler.removeMessages(TurboClientHandler.MSG_SOC_WORK_STATE_CHANGE);
            Message msg = mTbClientHandler.obtainMessage(TurboClientHandler.MSG_SOC_WORK_STATE_CHANGE);
            msg.setData(bundle);
            mTbClientHandler.sendMessage(msg);
        }
        @Override
        public void onSocScrollDurationTime(int socScrollDurationTime) throws RemoteException {
            mSocScrollDurationTime = socScrollDurationTime;
        }

    };

    private void registerStateChangeCallback(String pkgName) {
        mService = ITurboSchedManager.Stub.asInterface(
                ServiceManager.getService("turbosched"));
        if (mService != null) {
            try {
                mService.registerStateChangeCallback(pkgName, mTsStateChangeCallback);
            } catch (RemoteException e) {
                Slog.e(TAG, "Failed to register callback", e);
            }
        } else {
            Slog.e(TAG, "Failed to get TurboSchedManager service");
        }
    }

    /**
     * Uses mService only if it was already obtained. No lookup is done here.
     */
    public void setTurboSchedActionWithPriority(int[] tids, long time) {
        if (mService != null) {
            try {
                mService.setTurboSchedActionWithPriority(tids, time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Finds VMRuntime and the named method by reflection and calls it with value. Any failure is
     * logged and the call is skipped.
     */
    private static void invoke_getRuntimeWithBoolean(String invokeMethodName, Boolean value) {
        Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER,
                "BoostForGC: " + value);
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG, "method_get_runtime null.");
                return;
            }

            Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG, "object null.");
                return;
            }

            Method target_method = clazz.getMethod(invokeMethodName, boolean.class);
            if (target_method == null) {
                Slog.d(TAG, "target_method null.");
                return;
            }

            target_method.invoke(object, value);
        } catch (Exception e) {
            Slog.e(TAG, "invoke error.", e);
        }
        Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
    }

    private void unregisterFrameTurboCallback() {
        if (mService != null) {
            try {
                mService.frameTurboUnregisterSceneCallback(mFrameTurboSceneCallback);
            } catch (RemoteException e) {
                Slog.e(TAG, "Failed to unregister callback", e);
            }
        } else {
            Slog.e(TAG, "Failed to get TurboSchedManager service");
        }
    }

    private void unregisterStateChangeCallback(){
        if (mService != null) {
            try {
                mService.unregisterStateChangeCallback(mCurrentProcessName, mTsStateChangeCallback);
            } catch (RemoteException e) {
                Slog.e(TAG, "Failed to unregister callback", e);
            }
        } else {
            Slog.e(TAG, "Failed to get TurboSchedManager service");
        }
    }

    /**
     * Starts as FULL_SCREEN, so window state passes the first evaluation in
     * handleBoostAllowedBySysState.
     */
    private int mWindowState = FULL_SCREEN;

    public void onFocusedWindowChangeLocked(String windowName, int windowMode) {
        if (mService == null) {
           mService =
                   ITurboSchedManager.Stub.asInterface(
                           ServiceManager.getService("turbosched"));
           if (mService == null) {
               Slog.e(TAG, "onFocusedWindowChangeLocked failed: mService is null");
               return;
           }
       }
       try {
           mService.onFocusedWindowChangeLocked(windowName, windowMode);
       } catch (RemoteException e) {
           Slog.e(TAG, "onFocusedWindowChangeLocked failed: " + e.getMessage());
       }
   }

    public void setSceneAction(String scene, String action, int timeout) {
        if (mService != null) {
            try {
                mService.setSceneAction(scene, action, timeout);
            } catch (RemoteException e) {
                Slog.e(TAG, "setSceneAction failed: " + e.getMessage());
            }
        } else {
            Slog.e(TAG, "setSceneAction failed: mService is null");
        }
    }

    private void notifyPreboostOnGameMode(boolean isGameMode) {
        try{
            if (mService != null) {
                mService.notifyPreboostOnGameMode(isGameMode);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "notifyPreboostOnGameMode catch remoteException", e);
        }
    }

    /**
     * Only entering game mode is reported to the service.
     */
    private void noticeMiGroupGameMode(boolean isGameMode) {
        try {
            if (isGameMode && mService != null) {
                mService.updateMiGroupAllowedFgGroupApp(mMiGroupGameMode, false, mWindowState);
            }
        } catch (RemoteException e) {
            Slog.e("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp catch remoteException", e);
        }
    }

    /**
     * Window state WINDOW_TYPE (0) turns the group on only for a core app outside game mode. Any
     * other state turns it off. Both paths report to the service.
     */
    private void noticeMiGroupMiNiScree(String pkgName, int state) {
        boolean isMiGroupCoreApp = isCoreApp(pkgName);
        if (state == WINDOW_TYPE) {//进入小窗
            mIsMiGroupStart = !mIsGameMode;
            mIsMiGroupStart = (isMiGroupCoreApp) ? (mIsMiGroupStart) : false;
            try {
                if (mService != null) {
                    mService.updateMiGroupAllowedFgGroupApp(mMiGroupMiNiScreen, mIsMiGroupStart, mWindowState);
                }
            } catch (RemoteException e) {
                Slog.e("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp catch remoteException", e);
            }
        } else {
            mIsMiGroupStart = false;
            try {
                if (mService != null) {
                    mService.updateMiGroupAllowedFgGroupApp(mMiGroupMiNiScreen, mIsMiGroupStart, mWindowState);
                }
            } catch (RemoteException e) {
                Slog.e("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp catch remoteException", e);
            }
        }
        if (DEBUG_DO_FRAMES) {
            Slog.i("TurboSchedMiGroup", "updateMiGroupAllowedFgGroupApp isMiNiScreen " + mIsMiGroupStart
                    + " pkgName " + pkgName + " mIsGameMode " + mIsGameMode
                    + " isMiGroupCoreApp " + isMiGroupCoreApp);
        }
    }

    private List<String> getTopAppList() {
        getTuboSchedManagerService();
        if (mService != null) {
            try {
                return mService.getCoreAppList();
            } catch (RemoteException e) {
                Slog.e(TAG, "getTopAppList meet error: " + e.getMessage());
            }
        }
        return DEFAULT_CORE_APP_LIST;
    }

    /**
     * Field initializers run in textual order. This one reads DEBUG_DO_FRAMES, which is declared
     * earlier.
     */
    private Map<String, List<String>> mFrameTurboMap = getFrameTurboMap();

    /**
     * During field initialization mFrameTurboMap is still null, so the property is parsed once and
     * later calls return that map. The format is comma-separated "process#thread:scene1|scene2".
     * An entry without ":" maps to an empty scene list but still counts as a frame turbo app.
     */
    private Map<String, List<String>> getFrameTurboMap() {
        if (mFrameTurboMap != null) {
            return mFrameTurboMap;
        }
        Map<String, List<String>> appMap = new HashMap<>();
        String appListStr = SystemProperties.get("persist.sys.turbosched.frame_turbo.apps", "");
        if (appListStr != null && !appListStr.isEmpty()) {
            String[] appList = appListStr.split(",");
            for (String app : appList) {
                String[] appConfig = app.split(":");
                List<String> sceneList = new ArrayList<>();
                if (appConfig.length > 1) {
                    String[] scenes = appConfig[1].split("\\|");
                    for (String scene : scenes) {
                        sceneList.add(scene);
                    }
                }
                appMap.put(appConfig[0], sceneList);
            }
        }
        if (DEBUG_DO_FRAMES) {
            Slog.d(TAG_FRAME_BOOST, "getFrameTurboMap: " + appMap);
        }
        return appMap;
    }

    private boolean needCheckPermission() {
        return !mPermissionChecked;
    }

    /**
     * The key is "process#thread", the same form as the keys of mFrameTurboMap.
     */
    private boolean isFrameTurboApp() {
        String processName = getCurrentProcessName();
        String threadName = Thread.currentThread().getName();
        String processThreadName = processName + "#" + threadName;
        return mFrameTurboMap != null && mFrameTurboMap.containsKey(processThreadName);
    }

    public String dumpAppStatus() {
        String ret = " [" + mPackageName + ", " + mUid + ", " + mUiTid
                + ", FG=" + mIsFgApp + ", Focuse=" + mIsFocused + ", fps=" + mLastFps + ", RenderTid=" + mRenderTid + "]";
        return ret;
    }

    /**
     * Status is BACKGROUND, or FORE_POINT or FORE_NOPOINT depending on focus. mIsFgApp changes
     * only after the group is created or destroyed. The render tid joins only when the app is
     * foreground and the tid is known.
     */
    void handleFgAppStatusChange(boolean foregroundActivities) {
        int uid = android.os.Process.myUid();
        int status = MI_GROUP_APP_TYPE.BACKGROUND.ordinal();
        if (DEBUG_MI_FRAME != 0) {
            Slog.d(TAG, "handleFgAppStatusChange: foregroundActivities: " + foregroundActivities + ", mIsFocused: " + mIsFocused);
        }
        if (foregroundActivities) {
            if (mIsFocused) {
                status = MI_GROUP_APP_TYPE.FORE_POINT.ordinal();
            } else {
                status = MI_GROUP_APP_TYPE.FORE_NOPOINT.ordinal();
            }
        }
        noticeMiGroupFgAppChange(uid, mUiTid, status, foregroundActivities);
        mIsFgApp = foregroundActivities;
        if (foregroundActivities && mIsGetRenderThreadTid) {
            noticeMiGroupChangeLatencyGroup(mRenderTid);
        }
    }

}
