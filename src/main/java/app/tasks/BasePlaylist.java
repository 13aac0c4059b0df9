/*
 * Base for playlists that carries a title, an enabled flag and a read-only view of its item list,
 * and is selectable by stream.
 */
package app.tasks;

import java.util.Collections;
import java.util.List;

public abstract class BasePlaylist implements streams.Selectable {
    public final List items;
    public final boolean enabled;
    public final String title;

    public BasePlaylist(String str, List list, boolean z) {
        this.title = str;
        this.items = Collections.unmodifiableList(list);
        this.enabled = z;
    }
}
