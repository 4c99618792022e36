/*
 * Each constant writes and reads its value through the matching framework View setter and getter;
 * AUTO_ALPHA also makes the view INVISIBLE at alpha 0 or below and VISIBLE above it, while WIDTH
 * and HEIGHT write the value cast to int into the layout params and request a layout, and do
 * nothing when the view has no layout params.
 */
package miuix.animation.property;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's animatable view properties, read and set through the framework's own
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

    public float get(View view) {
        switch (this) {
            case ALPHA:
            case AUTO_ALPHA:
                return view.getAlpha();
            case SCALE_X:
                return view.getScaleX();
            case SCALE_Y:
                return view.getScaleY();
            case TRANSLATION_X:
                return view.getTranslationX();
            case TRANSLATION_Y:
                return view.getTranslationY();
            case TRANSLATION_Z:
                return view.getTranslationZ();
            case ROTATION:
                return view.getRotation();
            case ROTATION_X:
                return view.getRotationX();
            case X:
                return view.getX();
            case Y:
                return view.getY();
            case WIDTH:
                return view.getLayoutParams() != null ? view.getLayoutParams().width : view.getWidth();
            case HEIGHT:
                return view.getLayoutParams() != null ? view.getLayoutParams().height : view.getHeight();
            default:
                return 0f;
        }
    }
}
