/*
 * Receives progress values and slide offsets as floats.
 */
package screens;

public interface ProgressListener {
    void onProgress(float progress);

    void onSlide(float slideOffset);
}
