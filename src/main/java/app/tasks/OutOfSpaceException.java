/*
 * IOException for a write to a flat byte array that ran out of space; the constructors take a
 * message, a cause, or both.
 */
package app.tasks;

import java.io.IOException;

public final class OutOfSpaceException extends IOException {

    public OutOfSpaceException() {
    }

    public OutOfSpaceException(String str) {
        super(str);
    }

    public OutOfSpaceException(String str, IndexOutOfBoundsException e) {
        // The given detail is appended after the fixed message, and String.concat throws
        // NullPointerException if str is null.
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: ".concat(str), e);
    }

    public OutOfSpaceException(Throwable cause) {
        super(cause);
    }

    public OutOfSpaceException(IndexOutOfBoundsException e) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", e);
    }
}
