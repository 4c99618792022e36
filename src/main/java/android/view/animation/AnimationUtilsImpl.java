package android.view.animation;

/**
 * Impl of the host stub android.view.animation.AnimationUtilsStub, which its manifest registers but whose body the first commit
 * lacks: it adds no member of its own, so the stub's defaults (the plain animation clock) apply.
 */
public class AnimationUtilsImpl implements android.view.animation.AnimationUtilsStub {
}
