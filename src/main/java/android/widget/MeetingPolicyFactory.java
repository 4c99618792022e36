/*
 * Infers a microphone mute state for two supported packages from the labels set on their TextViews
 * and reports it to the audio system. postSetText runs on the caller's thread, drops every text
 * but the two target labels and queues the rest to a worker HandlerThread. There onSetTargetText
 * checks the hosting activity, a support flag cached from AudioManager, the view's gap above the
 * navigation bar, its visibility and its identity before storing and sending the state. init must
 * run first, or postSetText does nothing. mMicrophoneMuted and mTargetViewHashCode are updated on
 * that worker thread, and the mode-change reset is posted there too.
 */
package android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.concurrent.Executors;

class MeetingPolicyFactory {
    private static final String TAG = "MeetingPolicyFactory";

    public static boolean support(String packageName) {
        return "com.tencent.wemeet.app".equals(packageName)
                || "com.tencent.wework".equals(packageName);
    }
    /**
     * Returns the shared TextMeetingPowerPolicy for a supported package, or null otherwise; the
     * singleton keeps the package given when it was first created and ignores later arguments.
     */
    public static IMeetingPowerPolicy getInstance(String packageName) {
        if ("com.tencent.wemeet.app".equals(packageName)
                || "com.tencent.wework".equals(packageName)) {
            return TextMeetingPowerPolicy.getInstance(packageName);
       }
        return null;
    }
    /**
     * Base policy that owns the worker thread and handler running onSetTargetText, plus the shared
     * microphone state and the per-package AppInfo.
     */
    static class IMeetingPowerPolicy {

        private static final String TAG = "IMeetingPowerPolicy";
        private AudioManager.OnModeChangedListener mOnModeChangedListener;
        /**
         * Holds one of the MICROPHONE_STATE_ values; it starts unknown and goes back to unknown
         * when the audio mode changes to MODE_NORMAL.
         */
        public int mMicrophoneMuted = 0;
        /**
         * Identity hash of the first TextView that passed the location check since the last reset;
         * -1 means no view is recorded yet.
         */
        public int mTargetViewHashCode = -1;
        protected static final int MICROPHONE_STATE_UNKNOWN = 0;
        protected static final int MICROPHONE_STATE_MUTED = 1;
        protected static final int MICROPHONE_STATE_UNMUTED = 2;
        public String mPackageName;
        public AudioManager mAudioManager;
        protected AppInfo mAppInfo;
        private HandlerThread mWorkerThread = new HandlerThread("MeetingPolicyFactory");
        private Handler mHandler;

        public IMeetingPowerPolicy(String packageName) {
            mWorkerThread.start();
            mHandler = new Handler(mWorkerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj instanceof TextView && msg.getData() != null) {
                        TextView textView = (TextView) msg.obj;
                        CharSequence text = msg.getData().getCharSequence("text");
                        onSetTargetText(textView, text);
                    }
                }
            };
            mPackageName = packageName;
        }

        public void onSetTargetText(TextView textView, CharSequence text) {
        }

        /**
         * Builds the AppInfo once for the current package, with support left at NOT_INIT so
         * getSupport will query the audio system, and a reference distance of 15 or 26 pixels for
         * locationMatch; stays null for any other package.
         */
        public AppInfo getAppInfo() {
            if (mAppInfo == null) {
                if ("com.tencent.wemeet.app".equals(mPackageName)) {
                    mAppInfo = new AppInfo(
                            "com.tencent.wemeet.app",
                            "com.tencent.wemeet.sdk.meeting.inmeeting.InMeetingActivity",
                            "解除静音",
                            "静音",
                            AppInfo.NOT_INIT,
                            15);
                } else if ("com.tencent.wework".equals(mPackageName)) {
                    mAppInfo = new AppInfo(
                            "com.tencent.wework",
                            "com.tencent.wemeet.sdk.meeting.inmeeting.InMeetingActivity",
                            "解除静音",
                            "静音",
                            AppInfo.NOT_INIT,
                            26);
                }
            }
            return mAppInfo;
        }

        /**
         * True when the view's attached activity has the class name recorded in AppInfo; a
         * detached view or a missing ActivityInfo gives false.
         */
        public boolean targetActivity(TextView textView) {
            Activity activity = textView.getAttachedActivity();
            if (activity != null) {
                ActivityInfo info = activity.getActivityInfo();
                if (info != null) {
                    if (getAppInfo().mActivityName.equals(info.name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Takes the AudioManager from the application context and registers a mode listener;
         * without a context or AudioManager nothing is set, and postSetText keeps returning early.
         */
        public void init(Context context) {
            if (context != null) {
                Context appContext = context.getApplicationContext();
                mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    mOnModeChangedListener = new AudioManager.OnModeChangedListener() {
                        @Override
                        public void onModeChanged(int mode) {
                            // The listener runs on its own single-thread executor, so the reset is
                            // re-posted to mHandler to run on the same thread as onSetTargetText.
                            mHandler.post(() -> {
                                if (mode == AudioManager.MODE_NORMAL) {
                                    //重置状态
                                    mMicrophoneMuted = 0;
                                    mTargetViewHashCode = -1;
                                }
                            });
                        }
                    };
                    mAudioManager.addOnModeChangedListener(Executors.newSingleThreadExecutor(), mOnModeChangedListener);
                }
            }
        }

        public AudioManager getAudioManager() {
            return mAudioManager;
        }
        /**
         * Queries "meetingpowerpolicy=<package>" once and caches the integer reply in AppInfo,
         * e.g. "1" becomes SUPPORT. If the reply does not parse, NOT_INIT (-1) is kept and
         * returned, so the next call asks again; onSetTargetText stops only on NOT_SUPPORT, so an
         * unanswered query does not block processing.
         */
        public int getSupport() {
            if (getAppInfo().mIsSupported == AppInfo.NOT_INIT) {
                try {
                    int isSupport = Integer.parseInt(getAudioManager().getParameters("meetingpowerpolicy=" + getAppInfo().mPackageName));
                    getAppInfo().mIsSupported = isSupport;
                    return isSupport;
                } catch (Exception e) {
                    Log.d(TAG, "meetingpowerpolicy Exception " + e);
                }
            }
            return getAppInfo().mIsSupported;
        }

        public void updateMicrophoneState(CharSequence text) {
            if (getAppInfo().mMuteTargetText.contentEquals(text)) {
                mMicrophoneMuted = MICROPHONE_STATE_MUTED;
            } else if (getAppInfo().mUnMuteTargetText.contentEquals(text)) {
                mMicrophoneMuted = MICROPHONE_STATE_UNMUTED;
            }
        }

        /**
         * Sends e.g. "appname=<package>;microphone_state=mute"; the unknown state sends nothing.
         * The parameter shadows the field of the same name.
         */
        public void notifyMicrophoneState(int mMicrophoneMuted) {
            String para = "appname=" + getAppInfo().mPackageName + ";" +"microphone_state=";
            if (mMicrophoneMuted == MICROPHONE_STATE_MUTED) {
                para += "mute";
            } else if (mMicrophoneMuted == MICROPHONE_STATE_UNMUTED){
                para += "unmute";
            } else {
                return;
            }
            Log.d(TAG, "meetingpowerpolicy para " + para);
            getAudioManager().setParameters(para);
        }

        /**
         * Runs on the thread that set the text. Texts other than the two target labels are dropped
         * here, so most setText calls cost only a string compare; a match is packed into a Message
         * for onSetTargetText on the worker thread.
         */
        public void postSetText(TextView textView, CharSequence text) {
            if (getAudioManager() == null) {
                return;
            }
            if (getAppInfo() != null && !getAppInfo().targetText(text.toString())) {
                //非目标文本，直接返回不处理。
                return;
            }
            Message msg = Message.obtain();
            msg.obj = textView;
            Bundle data = new Bundle();
            data.putCharSequence("text", text);
            data.putCharSequence("preText", textView.getText());
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    static class TextMeetingPowerPolicy extends IMeetingPowerPolicy {
        private static TextMeetingPowerPolicy mInstance;
        /**
         * Screen Y of the last view checked; getDistance reads it, so locationMatch must store it
         * before calling getDistance.
         */
        private int mLocationY;
        /**
         * Cached gap to the navigation bar; the initial 100 is above both reference distances, so
         * a view first seen at Y 0 does not match until it moves.
         */
        private int mDistance = 100;
        public TextMeetingPowerPolicy(String packageName) {
            super(packageName);
        }

        public static TextMeetingPowerPolicy getInstance(String packageName) {
            if (mInstance == null) {
                mInstance = new TextMeetingPowerPolicy(packageName);
            }
            return mInstance;
        }

        /**
         * Recomputes the gap only when the view's screen Y changed, then matches when the gap is
         * below the package's reference distance, e.g. a gap of 20 passes 26 but not 15.
         */
        public boolean locationMatch(TextView textView) {
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            if (mLocationY != location[1]) {
                mLocationY = location[1];
                mDistance = getDistance(textView);
                Log.d(MeetingPolicyFactory.TAG, "update location, mDistance:" +  mDistance);
            }
            return mDistance < getAppInfo().mReferenceDistance;
        }

        /**
         * Gap between the view's bottom and the navigation bar's top: root bottom on screen minus
         * the view's top, its height and the bar height. E.g. root at Y 0 with height 2400, view
         * at Y 2200 with height 60 and a 120 bar give 2400 + 0 - 2200 - 60 - 120 = 20.
         */
        public int getDistance(TextView textView) {
            View view = textView.getRootView();
            int[] location;
            location = new int[2];
            view.getLocationOnScreen(location);
            //无导航栏时视为距离超出参考范围
            int mNavigationBarHeight = getNavigationBarHeight(view);
            if (mNavigationBarHeight == 0) {
                return getAppInfo().mReferenceDistance + 1;
            }
            return view.getHeight() + location[1] - mLocationY - textView.getHeight() - mNavigationBarHeight;
        }

        public static int getNavigationBarHeight(View view) {
            int mNavigationBarHeight = 0;
            View navigationBar = view.findViewById(android.R.id.navigationBarBackground);
            if (navigationBar != null) {
                mNavigationBarHeight = navigationBar.getHeight();
            }
            return mNavigationBarHeight;
        }

        /**
         * True when the text is a target label whose state differs from the stored one, so
         * repeating the current label sends nothing; the unknown state lets either label through.
         */
        public boolean textViewTextChange(CharSequence text) {
            if ((getAppInfo().mMuteTargetText.equals(text.toString()) && mMicrophoneMuted != MICROPHONE_STATE_MUTED)
                    || (getAppInfo().mUnMuteTargetText.equals(text.toString()) && mMicrophoneMuted != MICROPHONE_STATE_UNMUTED)) {
                return true;
            }
            return false;
        }

        public boolean isVisibility(TextView textView) {
            if (textView.getAlpha() < 1.0f || !textView.isShown()) {
                return false;
            }
            if (textView.getHeight() > 0 && textView.getWidth() > 0) {
                return true;
            }
            return false;
        }

        @Override
        public void onSetTargetText(TextView textView, CharSequence text) {
            if (getAppInfo() == null || !targetActivity(textView)) {
                return;
            }
            if (getSupport() == AppInfo.NOT_SUPPORT) {
                Log.d(MeetingPolicyFactory.TAG, "NOT_SUPPORT");
                return;
            }
            // Outside the range, a stored mute is turned into an unmute report, so the reported
            // mute is dropped once the label leaves the area above the navigation bar.
            if (!locationMatch(textView)) {
                if (mMicrophoneMuted == MICROPHONE_STATE_MUTED) {
                    updateMicrophoneState(getAppInfo().mUnMuteTargetText);
                    notifyMicrophoneState(mMicrophoneMuted);
                }
                return;
            }
            // The first view passing the location check after a reset becomes the only one whose
            // labels set the state.
            if (mTargetViewHashCode == -1) {
                mTargetViewHashCode = System.identityHashCode(textView);
            }
            if (textViewTextChange(text)) {
                if (isVisibility(textView)) {
                    // After this unmute report the package is marked NOT_SUPPORT; the mode-change
                    // reset does not clear that flag, so later texts stop at the support check.
                    if (mTargetViewHashCode != System.identityHashCode(textView)) {
                        //屏蔽其他的对象对<静音 解除静音>这样的文本兼容，强制置为文本初始值，并且将状态置为未支持。
                        updateMicrophoneState(getAppInfo().mUnMuteTargetText);
                        notifyMicrophoneState(mMicrophoneMuted);
                        Log.d(MeetingPolicyFactory.TAG, "set not support");
                        getAppInfo().mIsSupported = AppInfo.NOT_SUPPORT;
                    } else {
                        updateMicrophoneState(text);
                        notifyMicrophoneState(mMicrophoneMuted);
                    }
                } else if (mMicrophoneMuted == MICROPHONE_STATE_MUTED) {
                    //强制通知解除静音
                    updateMicrophoneState(getAppInfo().mUnMuteTargetText);
                    notifyMicrophoneState(mMicrophoneMuted);
                }
            }
        }
    }


    static class AppInfo {
        public static final int NOT_INIT = -1;
        public static final int NOT_SUPPORT = 0;
        public static final int SUPPORT = 1;
        public String mActivityName;
        public String mPackageName;
        public String mMuteTargetText;
        public String mUnMuteTargetText;
        public int mIsSupported;
        public int mReferenceDistance;

        public AppInfo(String packageName, String activityName, String muteTargetText, String unMuteTargetText, int isSupported, int referenceDistance) {
            mPackageName = packageName;
            mActivityName = activityName;
            mMuteTargetText = muteTargetText;
            mUnMuteTargetText = unMuteTargetText;
            mIsSupported = isSupported;
            mReferenceDistance = referenceDistance;
        }

        /**
         * Exact match against either label; postSetText uses it as its first filter.
         */
        public boolean targetText(String text) {
            return mMuteTargetText.equals(text) || mUnMuteTargetText.equals(text);
        }

        public String toString() {
            return "activityName:" + mActivityName + " muteTargetText:" + mMuteTargetText + " unMuteTargetText:" + mUnMuteTargetText + " isSupported:" + mIsSupported;
        }
    }
}
