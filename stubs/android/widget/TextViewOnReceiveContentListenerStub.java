package android.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Stand-in for the host framework's stub TextViewOnReceiveContentListenerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface TextViewOnReceiveContentListenerStub {
    default boolean clipboardPaste(ClipData clip, Context context, Editable editable, View view) { return false; }
    default void getDragViews(List<WeakReference<View>> dragViews) {}
    default boolean isCurrentAppSupportImeCommitContent(View view) { return false; }
    default boolean isSearchViewAndDrop(View view) { return false; }
    default void onResult(Bundle result) {}
}
