/*
 * Holds one handoff request built from an activity and a deep-link or app-link supplier. It hands
 * the cancel, new-intent and publish calls to a SessionDispatcher created for this session. The
 * Builder checks that a link supplier exists before construction. The activity is held only
 * weakly, so getActivity can return null once the activity is collected or clearActivity runs.
 */
package com.xiaomi.dist.handoff.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.dist.handoff.sdk.callback.DeepLinkCallback;
import com.xiaomi.dist.handoff.sdk.callback.HandoffCallback;

import handoff.HandoffLog;
import handoff.SessionDispatcher;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * 一次接续请求/响应
 */
public final class HandoffSession {

    // activity 的弱引用，session 创建后经常再也调用不到了，如果没有弱引用，此处可能导致activity 泄漏
    public final WeakReference<Activity> activityRef;
    public final Supplier<Uri> deepLinkSupplier;
    public final Supplier<Uri> appLinkSupplier;
    public final DeepLinkCallback deepLinkCallback;
    public final SessionDispatcher dispatcher;

    public HandoffSession(Builder builder) {
        // Every link field is assigned before the dispatcher is created with this, so the
        // dispatcher sees them already set.
        this.activityRef = new WeakReference<>(builder.activity);
        this.deepLinkSupplier = builder.deepLink;
        this.appLinkSupplier = builder.appLink;
        this.deepLinkCallback = builder.deepLinkCallback;
        int flag = builder.flags;
        // 预留的变量，目前没有
        this.dispatcher = new SessionDispatcher(this);
    }

    /**
     * 取消这次 session, 并不是指断开连接，而是取消等待、回调
     */
    public void cancel() {
        HandoffLog.log("session", "cancel", (Object[]) null);
        dispatcher.cancel();
    }

    /**
     * 主动清理 持有的 activity， activity destroy 时 最后一步清理
     */
    public void clearActivity() {
        // After this, getActivity returns null and logs an error.
        activityRef.clear();
    }

    /**
     * 获取关联的 activity
     *
     * @return 关联的 activity
     */
    public Activity getActivity() {
        // Null when the activity was collected or cleared, and callers must handle that case.
        Activity activity = activityRef.get();
        if (activity == null) {
            HandoffLog.logError("session", "session activity is null", (Throwable) null);
        }
        return activity;
    }

    /**
     * session 对应的 activity 收到新的 intent
     *
     * @param intent intent
     */
    public void onNewIntent(Intent intent) {
        HandoffLog.log("session", "onNewIntent", (Object[]) null);
        dispatcher.onNewIntent(intent);
    }

    /**
     * 发起接续
     *
     * @param callback callback
     */
    public void publish(HandoffCallback callback) {
        HandoffLog.log("session", "publish", (Object[]) null);
        // A null callback throws NullPointerException before the dispatcher is reached.
        dispatcher.publish(Objects.requireNonNull(callback));
    }

    /**
     * 构造器
     */
    public static final class Builder {

        public final Activity activity;
        // 深链
        public Supplier<Uri> deepLink = null;
        // applink
        public Supplier<Uri> appLink = null;
        // 深链回调
        public DeepLinkCallback deepLinkCallback = null;
        // 预留的变量，目前没有
        public int flags = 0;

        /**
         * A null activity fails here, when the builder is created, rather than later inside the
         * session.
         */
        public Builder(Activity activity) {
            this.activity = Objects.requireNonNull(activity);
        }

        /**
         * 设置深链 & 深链回调
         *
         * @param deepLink         deep link
         * @param deepLinkCallback deep link call back
         */
        public Builder setDeepLink(Supplier<Uri> deepLink, DeepLinkCallback deepLinkCallback) {
            HandoffLog.log("session", "setDeepLink with callback", (Object[]) null);
            // Either argument may be null. A null deepLink makes build fail unless appLink is set
            // through its public field.
            this.deepLink = deepLink;
            this.deepLinkCallback = deepLinkCallback;
            return this;
        }

        /**
         * 设置标志位
         *
         * @param flags 标志位
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * 构造对应的 HandoffSession
         *
         * @return HandoffSession
         */
        public HandoffSession build() {
            // At least one link supplier is required; the deep-link callback and flags are
            // optional.
            if (deepLink == null && appLink == null) {
                throw new InvalidParameterException("deeplink or appLink is required");
            }

            return new HandoffSession(this);
        }
    }

}
