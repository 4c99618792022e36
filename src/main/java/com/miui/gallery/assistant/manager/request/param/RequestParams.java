package com.miui.gallery.assistant.manager.request.param;

/**
 * The arguments of an algorithm request, which give the request its input.
 */
public interface RequestParams<I> {
    I getAlgorithmRequestInputs();
}
