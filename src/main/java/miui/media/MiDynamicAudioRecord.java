/*
 * Captures audio that other apps are playing, through an AudioPolicy mix bound to a media
 * projection, and reads it from the mix's AudioRecord sink with a channel mask that follows the
 * widest layout currently being played, capped by a settable capability. The widest layout comes
 * from the "max_play_channel" audio parameter and is polled by two sources: a playback-config
 * callback and a 3-second timer. Both post to a dedicated handler thread, where
 * processChannelChange swaps in a new recorder and policy under the object lock. readTime takes a
 * snapshot of the recorder, format and mask under that same lock, so each read returns a mask that
 * matches its bytes. Callers construct the object first, then call startRecording, then readTime
 * repeatedly, then stop, and finally release.
 */
package miui.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.audiopolicy.AudioMix;
import android.media.audiopolicy.AudioMixingRule;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionManager;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MiDynamicAudioRecord {
    private Context mContext;
    private AudioRecord mRecord;
    private int mChannelConfig;
    private int mSampleRate;
    private int mEncodingFormat;
    /**
     * A single timer that is reused. createTimer and cancelTimer only swap the task
     * (CheckChannelTask) scheduled on it, and release cancels the timer itself.
     */
    private Timer CheckChannelTimer;
    private TimerTask CheckChannelTask;

    private AudioFormat mFormat;
    private MediaProjection mProjection;
    private AudioPolicy mPolicy;
    private AudioMix mAudioMix;
    private AudioMixingRule mRule;
    private int mRouteFlags;
    private int mPriority;

    private AudioManager mAudioManager;

    private final String TAG = "MiDynamicAudioRecord";
    /**
     * The upper limit applied by getMaxChannelMask. It starts as the 7.1.4 mask, so by default
     * every supported layout is allowed.
     */
    private int mChannelCapability;
    /**
     * Set when playback is found to have stopped (the mask reads as 0). While it is set, a
     * fallback to stereo does not call triggerFormatChanged.
     */
    private boolean mIsPlaybackStopped;

    // Supported channel masks: stereo, 5.1, 7.1, 7.1.4
    private final int[] mSupportChannel = {
            AudioFormat.CHANNEL_IN_STEREO,
            252,
            6396,
            743676
    };

    private final int STATE_IDLE = 0;
    private final int STATE_STARTED = 1;
    private final int STATE_CONFIG_CHANGING = 2;

    /**
     * STATE_STARTED only while mRecord has had startRecording called; readTime reads the recorder
     * only in that state.
     */
    private int mState;
    private final int MSG_CHANNEL_CHANGED = 1;
    private final int MSG_CHANNEL_CHECKED = 2;

    private HandlerThread channelChangeThread;
    private Handler channelChangeHandler;

    private HandlerThread mPlaybackCallbackThread;
    private Handler mPlaybackCallbackHandler;

    private MiuiAudioPlaybackRecorder mAudioPlaybackRecorder;

    /**
     * Updates the recording channel config whenever a player starts or stops.
     **/
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            // Runs on mPlaybackCallbackHandler's thread, so the work here is limited to querying
            // the parameter and posting to the channel-change handler.
            super.onPlaybackConfigChanged(configs);
            Log.d(TAG, "onPlaybackConfigChanged: Started");
            int channel;
            for (AudioPlaybackConfiguration config: configs) {
                String configString = config.toString();
                Log.d(TAG, "onPlaybackConfigChanged: config: " + config.toString());
                if (configString.contains("state:started") || configString.contains("state:stopped")) {
                    // Only configs whose player state is started or stopped are handled
                    Log.d(TAG, "onPlaybackConfigChanged start get ChannelMask");
                    // The mask is read from the audio parameter and not from the config itself, so
                    // every matching config posts the same global value. updateChannelConfig drops
                    // the earlier pending change, so only the last one is processed.
                    channel = getMaxChannelMask();
                    if (channel == 0) {
                        // A 0 means nothing is playing. The loop stops and posts nothing, which
                        // leaves the stereo fallback to the periodic timer check.
                        break;
                    }
                    Log.d(TAG, "onPlaybackConfigChanged updateChannelConfig: " + printChannelMask(channel));
                    updateChannelConfig(channel);
                }
            }
        }
    };

    public MiDynamicAudioRecord(Context ctx,
                                MiuiAudioPlaybackRecorder audioPlaybackRecorder,
                                AudioFormat audioFormat,
                                AudioMixingRule rule,
                                int routeFlags, int priority) {
        mContext = ctx;
        mRule = rule;
        mRouteFlags = routeFlags;
        mPriority = priority;
        mAudioPlaybackRecorder = audioPlaybackRecorder;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Must be set before getMaxChannelMask below, because that method caps its result by this
        // field.
        mChannelCapability = 743676;
        mSampleRate = audioFormat.getSampleRate();
        mEncodingFormat = audioFormat.getEncoding();
        // Must be set before getMaxChannelMask, which falls back to this value when the parameter
        // is negative.
        mChannelConfig = audioFormat.getChannelMask();
        mIsPlaybackStopped = false;
        CheckChannelTimer = new Timer();
        // Runs before createRecorder because the policy built there attaches mProjection. If this
        // call fails, mProjection stays null.
        createProjection();
        int channel = getMaxChannelMask();
        if (channel == 0) {
            // No playback: default to stereo.
            mIsPlaybackStopped = true;
            channel = AudioFormat.CHANNEL_IN_STEREO;
        }
        if (mChannelConfig != channel) {
            mChannelConfig = channel;
            // The listener is told about a mask that differs from the requested format before any
            // audio is produced.
            mAudioPlaybackRecorder.triggerFormatChanged(mChannelConfig);
        }
        mRecord = createRecorder();
        mState = STATE_IDLE;
        Log.d(TAG, "New MiDynamicAudioRecord for record: " + (mRecord != null ? mRecord.hashCode() : 0) + " channel: " + printChannelMask(mChannelConfig));
    }

    private void createProjection() {
        String mPackageName = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo aInfo = packageManager.getApplicationInfo(mPackageName, 0);
            int mUid = aInfo.uid;
            IBinder b = ServiceManager.getService(Context.MEDIA_PROJECTION_SERVICE);
            IMediaProjectionManager mIProjection = IMediaProjectionManager.Stub.asInterface(b);
            IMediaProjection projection = null;
            // Asks the projection service for a projection under this app's own uid and package.
            // Any failure is only logged, and the policy is later built with a null projection.
            projection = mIProjection.createProjection(mUid, mPackageName,
                    0, false, 0);
            mProjection = new MediaProjection(mContext, projection);
        } catch (Exception e) {
            Log.e(TAG, "fail to create projection: " + e);
        }
    }

    private void createTimer(){
        // Cancels only the previous task. The Timer is reused, so this method cannot be called
        // after release has set CheckChannelTimer to null.
        cancelTimer();
        CheckChannelTask = new TimerTask() {
            @Override
            public void run() {
                int channel = getMaxChannelMask();
                Log.d(TAG, "CheckChannelTask updateChannelConfig: " + printChannelMask(channel));
                updateChannelConfig(channel);
            }
        };

        // The first check runs 3 s after scheduling and repeats every 3 s. Each check posts
        // through updateChannelConfig, so it is a no-op until the channel-change handler exists.
        CheckChannelTimer.schedule(CheckChannelTask,3000,3000);
    }

    private void cancelTimer() {
        if (CheckChannelTask != null) {
            CheckChannelTask.cancel();
            CheckChannelTask = null;
        }
    }

    public void startRecording() {
        // After release, or after a failed sink creation, a new recorder and policy are built
        // here.
        if (mRecord == null) {
            mRecord = createRecorder();
            Log.d(TAG, "startRecording new record: " + (mRecord != null ? mRecord.hashCode() : 0));
        }
        if (mState == STATE_IDLE && mRecord != null) {
            mRecord.startRecording();
            mState = STATE_STARTED;
        }
        // Tears down any callback, handler thread and timer left from an earlier start, so a
        // repeated call does not register the callback twice or leak threads.
        mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
        cancelChannelChangeThread();
        if (mPlaybackCallbackThread != null) {
            mPlaybackCallbackThread.quitSafely();
        }
        // The handler is created before the callback is registered, because updateChannelConfig
        // ignores changes while channelChangeHandler is null.
        startChannelChangeThread();
        createTimer();
        mPlaybackCallbackThread = new HandlerThread("MiDynamicRecordPlaybackCallback");
        mPlaybackCallbackThread.start();
        mPlaybackCallbackHandler = new Handler(mPlaybackCallbackThread.getLooper());
        mAudioManager.registerAudioPlaybackCallback(mAudioPlaybackCallback, mPlaybackCallbackHandler);
    }

    public void stop() {
        mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
        cancelTimer();
        // Joins the channel thread, so any recorder swap in progress finishes before this method
        // stops mRecord below.
        cancelChannelChangeThread();
        cancelTimer();
        if (mPlaybackCallbackHandler != null && mPlaybackCallbackThread != null) {
            mPlaybackCallbackHandler.removeCallbacksAndMessages(null);
            mPlaybackCallbackThread.quitSafely();
            mPlaybackCallbackThread = null;
            mPlaybackCallbackHandler = null;
        }
        if (mRecord != null && mState == STATE_STARTED) {
            mRecord.stop();
            mState = STATE_IDLE;
        }
        Log.d(TAG, "startRecording Stop record: " + (mRecord != null ? mRecord.hashCode() : 0));
    }

    public void release() {
        if (mProjection != null) {
            mProjection.stop();
        }
        if (CheckChannelTimer != null) {
            CheckChannelTimer.cancel();
        }
        CheckChannelTimer = null;
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
        if (mPolicy != null) {
            // Asynchronous unregistering, so the mix may still be torn down after this method
            // returns.
            mAudioManager.unregisterAudioPolicyAsync(mPolicy);
            mPolicy = null;
        }
        Log.d(TAG, "Release record.");
    }

    /**
     * Replaces mFormat, mAudioMix and mPolicy as side effects. A caller that must tear down the
     * previous policy has to save it first, as processChannelChange does. mRule is used here, so
     * rules set by updateUid or updateRule carry over into rebuilt recorders.
     */
    private AudioRecord createRecorder() {
        mFormat = new AudioFormat.Builder()
                .setEncoding(mEncodingFormat)
                .setSampleRate(mSampleRate)
                .setChannelMask(mChannelConfig)
                .build();
        mAudioMix = new AudioMix.Builder(mRule)
                .setFormat(mFormat)
                .setRouteFlags(mRouteFlags)
                .setPriority(mPriority)
                .build();
        mPolicy = new AudioPolicy.Builder(null)
                .setMediaProjection(mProjection)
                .addMix(mAudioMix)
                .build();
        mAudioManager.registerAudioPolicy(mPolicy);
        AudioRecord record = mPolicy.createAudioRecordSink(mAudioMix);
        if (record == null) {
            // With no sink the policy is unregistered and mPolicy is cleared, and the caller
            // receives null and keeps the state IDLE.
            mAudioManager.unregisterAudioPolicyAsync(mPolicy);
            mPolicy = null;
            Log.d(TAG, "createAudioRecordSink return null");
        } else {
            Log.d(TAG, "registerAudioPolicy for record: " + record.hashCode() +  " policy:" + mPolicy.hashCode());
        }
        return record;
    }

    /**
     * @param audioData The buffer to fill; its length limits the read size.
     * @param time The time in ms of audio wanted from AudioRecord.
     * @return The format info of the data.
     *
     * Reads up to the given time of audio data from AudioRecord.
     * When not recording, it sleeps for the given time instead and returns no data.
     */
    public MiDynamicFormat readTime(byte[] audioData, int time) {
        int offsetInBytes = 0;
        int sizeInBytes = 0;

        AudioRecord record;
        AudioFormat format;
        int channelConfig;
        int state;
        // processChannelChange holds the same lock while it swaps recorders, so these four values
        // always describe one recorder.
        synchronized (this) {
            record = mRecord;
            format = mFormat;
            channelConfig = mChannelConfig;
            state = mState;
        }

        // Get ready the dataToRead
        sizeInBytes = format.getFrameSizeInBytes() * time * mSampleRate / 1000;
        if (audioData.length < sizeInBytes) {
            sizeInBytes = audioData.length;
        }
        byte[] dataToRead = new byte[sizeInBytes];
        int readSize = sizeInBytes;

        // Read only while recording and there is room to read into
        if (state == STATE_STARTED && readSize > 0) {
            // AudioRecord.read blocks until data arrives or returns a negative error code, which
            // is clamped to 0 below.
            readSize = record.read(dataToRead, offsetInBytes, sizeInBytes);
        } else {
            // Sleep equal to the data time
            try {
                // In this branch readSize keeps sizeInBytes, so the caller receives that many zero
                // bytes (from the new array) together with the snapshot mask.
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (readSize < 0) {
            readSize = 0;
        }
        System.arraycopy(dataToRead, offsetInBytes, audioData, 0, readSize);
        // Reports the mask of the record that was read together with the byte count.
        return new MiDynamicFormat(channelConfig, mEncodingFormat, mSampleRate, readSize);
    }

    public int getRecordingState() {
        if (mRecord == null) {
            // 0 is returned when no recorder exists, for example after release or when the sink
            // could not be created.
            return 0;
        }
        return mRecord.getRecordingState();
    }

    public int getTimestamp(AudioTimestamp outTimestamp,
                            @AudioTimestamp.Timebase int timebase) {
        if (mRecord == null) {
            return AudioRecord.ERROR;
        }
        return mRecord.getTimestamp(outTimestamp, timebase);
    }

    /**
     * Replaces the mix rule with one that matches media usage and each given uid; an empty array
     * leaves only the usage match. This requires mPolicy and mAudioMix from a successful
     * createRecorder.
     */
    public void updateUid(int[] appUids) {
        AudioMixingRule.Builder mAudioMixingRuleBuilder = new AudioMixingRule.Builder()
                .addRule(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build(), AudioMixingRule.RULE_MATCH_ATTRIBUTE_USAGE);
        for (int uid: appUids) {
            mAudioMixingRuleBuilder.addMixRule(AudioMixingRule.RULE_MATCH_UID, uid);
        }
        mRule = mAudioMixingRuleBuilder.build();
        List<Pair<AudioMix, AudioMixingRule>> mixingRuleUpdates = new ArrayList<>();
        mixingRuleUpdates.add(new Pair<>(mAudioMix, mRule));
        mPolicy.updateMixingRules(mixingRuleUpdates);
        // The mix object is updated as well, so it matches what the policy now applies.
        mAudioMix.setAudioMixingRule(mRule);
    }

    public void updateRule(AudioMixingRule rule) {
        mRule = rule;
        List<Pair<AudioMix, AudioMixingRule>> mixingRuleUpdates = new ArrayList<>();
        mixingRuleUpdates.add(new Pair<>(mAudioMix, rule));
        mPolicy.updateMixingRules(mixingRuleUpdates);
        mAudioMix.setAudioMixingRule(mRule);
    }

    /**
     * Unsupported masks widen to the 7.1.4 mask instead of narrowing, so an unknown request never
     * lowers the cap.
     */
    public void setChannelCapability(int channelMask) {
        Log.d(TAG, "set channel capability = " + channelMask);
        boolean supprotChannel = false;
        for (int i = 0; i < mSupportChannel.length; ++i) {
            if (mSupportChannel[i] == channelMask) {
                supprotChannel = true;
                break;
            }
        }
        if (!supprotChannel) {
            Log.i(TAG, "set channel capability not support: " + channelMask);
            channelMask = 743676;
        }
        if (Integer.bitCount(channelMask) < 2) {
            channelMask = AudioFormat.CHANNEL_IN_STEREO;
        }
        mChannelCapability = channelMask;
    }

    /**
     * Returns 0 when the parameter parses as 0. A non-numeric parameter keeps the stereo default.
     * A negative value keeps the current mask. A value whose shifted result is not one of the four
     * supported masks becomes stereo. The result is then capped by mChannelCapability.
     */
    private int getMaxChannelMask() {
        int channelMask = AudioFormat.CHANNEL_IN_STEREO;
        String parameter = mAudioManager.getParameters("max_play_channel");
        Log.d(TAG, "getMaxChannelMask Parameter max_play_channel: " + parameter);
        try {
            int playChannel = Integer.valueOf(parameter);
            // The parameter value is shifted into input-mask bit positions; for example, "63"
            // gives 63 << 2 = 252, which is the 5.1 entry.
            channelMask = playChannel << 2;
        } catch (NumberFormatException e) {
            Log.e(TAG, "get Max Channel mask fail.");
            e.printStackTrace();
        }
        if (channelMask == 0) {
            Log.d(TAG, "getMaxChannelMask channel: 0");
            return 0;
        }
        if (channelMask < 0) {
            channelMask = mChannelConfig;
            Log.d(TAG, "getMaxChannelMask track standby: " + printChannelMask(channelMask));
        }

        boolean supprotChannel = false;
        for (int i = 0; i < mSupportChannel.length; ++i) {
            if (mSupportChannel[i] == channelMask) {
                supprotChannel = true;
                break;
            }
        }
        if (!supprotChannel) {
            Log.d(TAG, "getMaxChannelMask not support: " + channelMask + " use default channel");
            channelMask = AudioFormat.CHANNEL_IN_STEREO;
        }

        // A mask with at least as many bits as the cap becomes the cap. For example, with the cap
        // at 5.1 (6 bits), 7.1.4 playback (12 bits) records as 252.
        if (Integer.bitCount(channelMask) >= Integer.bitCount(mChannelCapability)) {
            channelMask = mChannelCapability;
        }

        Log.d(TAG, "getMaxChannelMask channel: " + printChannelMask(channelMask));
        return channelMask;
    }

    private String printChannelMask(int channelMask) {
        String channelString;
        switch (channelMask) {
            case AudioFormat.CHANNEL_IN_STEREO:
                channelString = "STEREO";
                break;
            case 252:
                channelString = "5.1";
                break;
            case 6396:
                channelString = "7.1";
                break;
            case 743676:
                channelString = "7.1.4";
                break;
            default:
                channelString = "" + channelMask;
                break;
        }
        return channelString;
    }

    private void startChannelChangeThread() {
        channelChangeThread = new HandlerThread("channelChangeThread");
        channelChangeThread.start();
        // Messages are handled one at a time on this thread, so recorder swaps never overlap one
        // another.
        channelChangeHandler = new Handler(channelChangeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHANNEL_CHANGED) {
                    int channel;
                    channel = msg.getData().getInt("channel");
                    processChannelChange(channel);
                } else if (msg.what == MSG_CHANNEL_CHECKED) {
                    // Check the max channel again after a delay in case it changed meanwhile
                    int channel = getMaxChannelMask();
                    // A 0 is skipped here, so a stop that appears only at this recheck does not
                    // fall back to stereo.
                    if (channel != 0 && channel != mChannelConfig) {
                        Log.d(TAG, "MSG_CHANNEL_CHECKED updateChannelConfig: " + printChannelMask(channel));
                        processChannelChange(channel);
                    }
                }
            }
        };
    }

    private void cancelChannelChangeThread() {
        try {
            if (channelChangeHandler != null) {
                channelChangeHandler.removeCallbacksAndMessages(null);
            }
            if (channelChangeThread != null) {
                channelChangeThread.quitSafely();
                // The join waits for the handler to finish its current message, which may include
                // the 300 ms sleep inside processChannelChange.
                channelChangeThread.join();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Thread join interrupted", e);
        }
    }

    /**
     * Synchronized so that readTime never snapshots a half-swapped recorder. The 300 ms sleep is
     * taken while holding the lock, so readers can block for that long during a switch.
     */
    synchronized private void processChannelChange(Integer channel) {
        try {
            if (channel == 0) {
                // Playback stopped: fall back to stereo.
                mIsPlaybackStopped = true;
                channel = AudioFormat.CHANNEL_IN_STEREO;
            } else {
                if (mIsPlaybackStopped) {
                    if (channel == AudioFormat.CHANNEL_IN_STEREO) {
                        // After a stop, playback has resumed in stereo. The listener is notified
                        // with the current mask, because the switch below may not fire when the
                        // mask is already stereo.
                        mAudioPlaybackRecorder.triggerFormatChanged(mChannelConfig);
                    }
                }
                mIsPlaybackStopped = false;
            }
            if (channel != mChannelConfig) {
                // The periodic checks are paused while the recorder is rebuilt and restarted at
                // the end, so a tick cannot queue a change in the middle of the swap.
                cancelTimer();
                Log.d(TAG, "FormatChangedThread: "
                        + printChannelMask(mChannelConfig) + " --> " + printChannelMask(channel));
                mChannelConfig = channel;
                if (!mIsPlaybackStopped) {
                    mAudioPlaybackRecorder.triggerFormatChanged(mChannelConfig);
                }
                AudioRecord lastRecord = mRecord;
                AudioPolicy lastPolicy = mPolicy;
                // The new recorder is started before the old one is stopped, so capture switches
                // over with as small a gap as possible.
                mRecord = createRecorder();
                if (mRecord != null) {
                    mRecord.startRecording();
                    mState = STATE_STARTED;
                } else {
                    mState = STATE_IDLE;
                }
                Log.d(TAG, "FormatChangedThread: New Record started");
                if (lastRecord != null) {
                    lastRecord.stop();
                }
                if (lastPolicy != null) {
                    mAudioManager.unregisterAudioPolicyAsync(lastPolicy);
                }
                if (lastRecord != null) {
                    // The old record is released 300 ms after its policy is unregistered
                    // asynchronously.
                    Thread.sleep(300);
                    lastRecord.release();
                }
                Log.d(TAG, "FormatChangedThread: Exit");
                createTimer();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the thread that is quitting can see it. The old
            // record may then remain unreleased, and the timer may not be recreated.
            Thread.currentThread().interrupt();
        }
    }

    private void updateChannelConfig(int channel) {
        if (channelChangeHandler == null) {
            return;
        }
        // Only the latest pending change is kept. Each call also queues a recheck 200 ms later,
        // and those rechecks are not removed.
        channelChangeHandler.removeMessages(MSG_CHANNEL_CHANGED);
        Message msg = Message.obtain(null, MSG_CHANNEL_CHANGED);
        Bundle bundle = new Bundle();
        bundle.putInt("channel", channel);
        msg.setData(bundle);
        channelChangeHandler.sendMessage(msg);

        Message msgCheck = Message.obtain(null, MSG_CHANNEL_CHECKED);
        channelChangeHandler.sendMessageDelayed(msgCheck, 200);

        Log.d(TAG, "updateChannelConfig get msg: " + printChannelMask(channel));
    }
}
