/*
 * A view with a scroll listener; ScreenController.destroy tears it down when it is the container.
 */
package screens;

public interface ScrollableView {
    void destroy();

    ScrollListener getScrollEventListener();
}
