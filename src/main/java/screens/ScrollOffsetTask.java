/*
 * Runnable that turns a scroll offset into an expand or collapse call, unless its ScrollListener
 * is stopped.
 */
package screens;

public final class ScrollOffsetTask implements Runnable {
    public final ScrollListener handler;
    public final double offset;

    public ScrollOffsetTask(ScrollListener scrollListener, double d) {
        this.handler = scrollListener;
        this.offset = d;
    }

    @Override
    public final void run() {
        ScrollListener scrollListener = this.handler;
        if (!scrollListener.stopped) {
            double d = this.offset;
            // Only a positive offset expands: 12.5 expands, while 0.0, negative values and NaN
            // collapse.
            if (d > 0.0d) {
                scrollListener.listener.onExpand();
            } else {
                scrollListener.listener.onCollapse();
            }
        }
    }
}
