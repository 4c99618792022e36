package com.miui.epoxy;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy): the epoxy adapter that the gallery's lists
 * extend. Its callers add no header or footer, so it is the plain adapter.
 */
public class HeaderAndFootersEpoxyAdapter<T> extends EpoxyAdapter<T> {
    public HeaderAndFootersEpoxyAdapter() {
    }

    public HeaderAndFootersEpoxyAdapter(ExecutorService computingExecutorService, Executor updateExecutor) {
        super(computingExecutorService, updateExecutor);
    }
}
