package miuix.animation.property;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Stand-in for the vendor UI SDK's animatable view properties, set or animated through the framework's own
 * view properties. AUTO_ALPHA is the alpha that also hides a view at 0;
 * WIDTH and HEIGHT are the layout sizes, which no view animator moves: they are set at once.
 */
public enum ViewProperty {
    ALPHA, AUTO_ALPHA, SCALE_X, SCALE_Y, TRANSLATION_X, TRANSLATION_Y, TRANSLATION_Z, ROTATION, ROTATION_X, X, Y, WIDTH, HEIGHT;

    public void set(View view, float value) {
        switch (this) {
            case ALPHA:
                view.setAlpha(value);
                break;
            case AUTO_ALPHA:
                view.setAlpha(value);
                view.setVisibility(value <= 0f ? View.INVISIBLE : View.VISIBLE);
                break;
            case SCALE_X:
                view.setScaleX(value);
                break;
            case SCALE_Y:
                view.setScaleY(value);
                break;
            case TRANSLATION_X:
                view.setTranslationX(value);
                break;
            case TRANSLATION_Y:
                view.setTranslationY(value);
                break;
            case TRANSLATION_Z:
                view.setTranslationZ(value);
                break;
            case ROTATION:
                view.setRotation(value);
                break;
            case ROTATION_X:
                view.setRotationX(value);
                break;
            case X:
                view.setX(value);
                break;
            case Y:
                view.setY(value);
                break;
            case WIDTH:
                if (view.getLayoutParams() != null) {
                    view.getLayoutParams().width = (int) value;
                    view.requestLayout();
                }
                break;
            case HEIGHT:
                if (view.getLayoutParams() != null) {
                    view.getLayoutParams().height = (int) value;
                    view.requestLayout();
                }
                break;
            default:
                break;
        }
    }

    public void animate(ViewPropertyAnimator animator, float value) {
        switch (this) {
            case ALPHA:
            case AUTO_ALPHA:
                animator.alpha(value);
                break;
            case SCALE_X:
                animator.scaleX(value);
                break;
            case SCALE_Y:
                animator.scaleY(value);
                break;
            case TRANSLATION_X:
                animator.translationX(value);
                break;
            case TRANSLATION_Y:
                animator.translationY(value);
                break;
            case TRANSLATION_Z:
                animator.translationZ(value);
                break;
            case ROTATION:
                animator.rotation(value);
                break;
            case ROTATION_X:
                animator.rotationX(value);
                break;
            case X:
                animator.x(value);
                break;
            case Y:
                animator.y(value);
                break;
            default:
                break;
        }
    }
}
