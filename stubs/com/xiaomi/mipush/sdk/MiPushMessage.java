package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's message, as a notification's intent carries it ("key_message"): its content (JSON
 * text) and its extra values (called members only).
 */
public class MiPushMessage implements Serializable {
    private String mContent;
    private final Map<String, String> mExtra = new HashMap<>();

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }
}
