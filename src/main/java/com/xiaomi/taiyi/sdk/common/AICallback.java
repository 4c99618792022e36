package com.xiaomi.taiyi.sdk.common;

import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * Single-method callback through which an AIResponse is delivered.
 */
public interface AICallback {
    void onResponse(AIResponse response);
}
