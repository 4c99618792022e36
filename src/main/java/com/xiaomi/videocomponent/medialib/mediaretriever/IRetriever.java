package com.xiaomi.videocomponent.medialib.mediaretriever;

/**
 * The states of a frame retriever (see MiRetriever).
 */
public interface IRetriever {
    enum STATE {
        RELEASE, PREPARED, STARTING, PAUSE
    }
}
