/*
 * Builds a page setup through its Builder and carries it across a Parcel, together with the
 * parcelable cookie and interaction parts. The parcel constructor reads the values back in the
 * same order that writeToParcel writes them, so adding or moving a field in one method needs the
 * same change in the other.
 */
package com.xiaomi.passport.jsb;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

/**
 * Stand-in for the account SDK's web page setup (a sign-in service, not rebuilt): the URL to open, whether to clear
 * the cookies first, the action bar, the URL interceptors, load tasks and bridge methods, and the cookies to fill.
 * It travels to the page's activity in its intent.
 */
public class PassportJsbWebViewPageConfig implements Parcelable {
    public final String url;
    public final boolean removeAllCookies;
    public final ActionBarConfig actionBarConfig;
    public final UrlInteractionStrategy urlInteractionStrategy;
    public final CookieFillConfig cookieFillConfig;

    private PassportJsbWebViewPageConfig(Builder builder) {
        url = builder.mUrl;
        removeAllCookies = builder.mRemoveAllCookies;
        actionBarConfig = builder.mActionBarConfig;
        urlInteractionStrategy = builder.mUrlInteractionStrategy;
        cookieFillConfig = builder.mCookieFillConfig;
    }

    protected PassportJsbWebViewPageConfig(Parcel in) {
        url = in.readString();
        removeAllCookies = in.readByte() != 0;
        // ActionBarConfig is not Parcelable, so it travels as its style and title strings; a null
        // config is written as two nulls and comes back as a non-null ActionBarConfig whose style
        // and title are both null.
        actionBarConfig = ActionBarConfig.create(in.readString(), in.readString());
        urlInteractionStrategy = in.readParcelable(UrlInteractionStrategy.class.getClassLoader());
        cookieFillConfig = in.readParcelable(CookieFillConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (removeAllCookies ? 1 : 0));
        dest.writeString(actionBarConfig == null ? null : actionBarConfig.style);
        dest.writeString(actionBarConfig == null ? null : actionBarConfig.title);
        dest.writeParcelable(urlInteractionStrategy, flags);
        dest.writeParcelable(cookieFillConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PassportJsbWebViewPageConfig> CREATOR = new Creator<PassportJsbWebViewPageConfig>() {
        @Override
        public PassportJsbWebViewPageConfig createFromParcel(Parcel in) {
            return new PassportJsbWebViewPageConfig(in);
        }

        @Override
        public PassportJsbWebViewPageConfig[] newArray(int size) {
            return new PassportJsbWebViewPageConfig[size];
        }
    };

    public static class Builder {
        private String mUrl;
        private boolean mRemoveAllCookies;
        private ActionBarConfig mActionBarConfig;
        private UrlInteractionStrategy mUrlInteractionStrategy;
        private CookieFillConfig mCookieFillConfig;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder removeAllCookies(boolean removeAllCookies) {
            mRemoveAllCookies = removeAllCookies;
            return this;
        }

        public Builder actionBarConfig(ActionBarConfig config) {
            mActionBarConfig = config;
            return this;
        }

        public Builder urlLoadInteractionStrategy(UrlInteractionStrategy strategy) {
            mUrlInteractionStrategy = strategy;
            return this;
        }

        public Builder cookieFillConfig(CookieFillConfig config) {
            mCookieFillConfig = config;
            return this;
        }

        public PassportJsbWebViewPageConfig build() {
            return new PassportJsbWebViewPageConfig(this);
        }
    }

    /** The action bar: a style ("none" hides it) and a title. */
    public static class ActionBarConfig {
        public final String style;
        public final String title;

        private ActionBarConfig(String style, String title) {
            this.style = style;
            this.title = title;
        }

        public static ActionBarConfig create(String style, String title) {
            return new ActionBarConfig(style, title);
        }
    }

    /** The cookies to fill before the page loads: for a URL's domain, whether to clear first, and a source tag. */
    public static class CookieFillConfig implements Parcelable {
        public final String url;
        public final boolean clear;
        public final String source;

        private CookieFillConfig(String url, boolean clear, String source) {
            this.url = url;
            this.clear = clear;
            this.source = source;
        }

        public static CookieFillConfig create(String url, boolean clear, String source) {
            return new CookieFillConfig(url, clear, source);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeByte((byte) (clear ? 1 : 0));
            dest.writeString(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CookieFillConfig> CREATOR = new Creator<CookieFillConfig>() {
            @Override
            public CookieFillConfig createFromParcel(Parcel in) {
                return new CookieFillConfig(in.readString(), in.readByte() != 0, in.readString());
            }

            @Override
            public CookieFillConfig[] newArray(int size) {
                return new CookieFillConfig[size];
            }
        };
    }

    /** What the page may do: its URL interceptors, its load tasks and the bridge methods it may call. */
    public static class UrlInteractionStrategy implements Parcelable {
        public final UrlInterceptor[] interceptors;
        public final UrlLoadPrepareTask[] prepareTasks;
        public final ParcelablePassportJsbMethod[] methods;

        private UrlInteractionStrategy(UrlInterceptor[] interceptors, UrlLoadPrepareTask[] prepareTasks,
                ParcelablePassportJsbMethod[] methods) {
            this.interceptors = interceptors;
            this.prepareTasks = prepareTasks;
            this.methods = methods;
        }

        public static UrlInteractionStrategy create(UrlInterceptor[] interceptors, UrlLoadPrepareTask[] prepareTasks,
                ParcelablePassportJsbMethod[] methods) {
            return new UrlInteractionStrategy(interceptors, prepareTasks, methods);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelableArray(interceptors, flags);
            dest.writeParcelableArray(prepareTasks, flags);
            dest.writeParcelableArray(methods, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a typed array from a parcelable array: a null array gives an empty array of
         * length 0, so a strategy written with null interceptors reads back with an empty array,
         * and an element of another type makes cast throw ClassCastException.
         */
        private static <T> T[] read(Parcel in, Class<T> type) {
            Parcelable[] array = in.readParcelableArray(type.getClassLoader());
            @SuppressWarnings("unchecked")
            T[] result = (T[]) java.lang.reflect.Array.newInstance(type, array == null ? 0 : array.length);
            for (int i = 0; array != null && i < array.length; i++) {
                result[i] = type.cast(array[i]);
            }
            return result;
        }

        public static final Creator<UrlInteractionStrategy> CREATOR = new Creator<UrlInteractionStrategy>() {
            @Override
            public UrlInteractionStrategy createFromParcel(Parcel in) {
                return new UrlInteractionStrategy(read(in, UrlInterceptor.class), read(in, UrlLoadPrepareTask.class),
                        read(in, ParcelablePassportJsbMethod.class));
            }

            @Override
            public UrlInteractionStrategy[] newArray(int size) {
                return new UrlInteractionStrategy[size];
            }
        };
    }
}
