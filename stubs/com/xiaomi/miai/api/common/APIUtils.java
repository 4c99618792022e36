/*
 * Stand-in for the AI service API's APIUtils (com.xiaomi.miai.api.common), which no registry serves:
 * only getGson(), the shared Gson instance that callers use for their JSON.
 */
package com.xiaomi.miai.api.common;

import com.google.gson.Gson;

public class APIUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
