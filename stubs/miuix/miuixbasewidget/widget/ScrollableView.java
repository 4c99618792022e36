package miuix.miuixbasewidget.widget;

/**
 * Stand-in for the vendor UI SDK's scrollable view contract (outside code that no registry serves): what a scroll
 * bar asks of the content it tracks (offset, range, a jump) and how it is told of scrolling and touch.
 */
public interface ScrollableView {
    int getScrollY();

    int getScrollRange();

    void scrollTo(int y);

    void setOnScrollListener(OnScrollListener listener);

    void actionDownEventCallBack();

    void actionUpEventCallBack();

    /** Told of the content's offset and range whenever it scrolls. */
    interface OnScrollListener {
        void onScroll(int scrollY, int scrollRange);
    }
}
