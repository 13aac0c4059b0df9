/*
 * Holds the shared logger named okio.Okio for this package.
 */
package bytestream;

import java.util.logging.Logger;

public abstract class Okio {
    public static final Logger logger = Logger.getLogger("okio.Okio");
}
