/*
 * Exposes a view's measured height and vertical translation.
 */
package screens;

public interface OffsetView {
    int getMeasuredHeight();

    float getTranslationY();
}
