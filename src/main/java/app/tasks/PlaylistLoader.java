/*
 * Reports a loading state and loads a playlist with a snapshot, returning a state.
 */
package app.tasks;

import loading.LoadingState;

public interface PlaylistLoader {
    LoadingState getLoadingState();

    LoadingState load(Playlist playlist, PlaylistSnapshot loadOptions);
}
