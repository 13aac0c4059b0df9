/*
 * IOException subtype with no message or members of its own.
 */
package app.tasks;

import java.io.IOException;

public final class PlaylistException extends IOException {
}
