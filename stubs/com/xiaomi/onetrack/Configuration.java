/*
 * The Builder collects the app id, the channel and the mode (APP unless set) into a Configuration
 * whose fields cannot change; the exception-catcher and privacy-policy setters ignore their
 * arguments.
 */
package com.xiaomi.onetrack;

/** Stand-in for the OneTrack SDK's configuration (see {@link OneTrack}): it only carries the set values. */
public class Configuration {
    public final String appId;
    public final String channel;
    public final OneTrack.Mode mode;

    private Configuration(Builder b) {
        appId = b.appId;
        channel = b.channel;
        mode = b.mode;
    }

    public static class Builder {
        private String appId;
        private String channel;
        private OneTrack.Mode mode = OneTrack.Mode.APP;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
