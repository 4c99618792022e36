package com.android.internal.graphics.drawable;

/**
 * Impl of the host stub com.android.internal.graphics.drawable.BackgroundBlurDrawableStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class BackgroundBlurDrawableImpl implements com.android.internal.graphics.drawable.BackgroundBlurDrawableStub {
}
