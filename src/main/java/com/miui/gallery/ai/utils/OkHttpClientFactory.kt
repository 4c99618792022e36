/*
 * Builds an OkHttpClient with 30-second write, read and connect timeouts and retry on connection
 * failure each time it is invoked.
 */
package com.miui.gallery.ai.utils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

private val OkHttpClientFactory= {
    OkHttpClient.Builder()
        .writeTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .connectTimeout(30L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
}
