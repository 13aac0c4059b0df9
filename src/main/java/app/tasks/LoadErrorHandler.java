/*
 * Callback for load start and per-URI load errors, answering each error with a boolean.
 */
package app.tasks;

import android.net.Uri;

public interface LoadErrorHandler {
    void onLoadStart();

    boolean onLoadError(Uri uri, errors.LoadError loadError, boolean isTag);
}
