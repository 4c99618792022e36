/*
 * Callback contract: polled for cancellation, then handed an array of file names.
 */
package com.miui.gallery.data;

interface ReverseCodedDoneListener {
    boolean isCancel();
    void onReverseCodingDone(String[] files);
}
