package miuix.view;

/**
 * Stand-in for the vendor UI SDK's interface of a view whose background can be blurred by the vendor's renderer.
 */
public interface BlurableWidget {
    void setSupportBlur(boolean support);

    void setEnableBlur(boolean enable);

    void applyBlur(boolean apply);
}
