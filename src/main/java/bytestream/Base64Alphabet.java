package bytestream;

import actions.Action;

public abstract class Base64Alphabet {
    /**
     * Standard Base64 alphabet as bytes: the byte at index i encodes the 6-bit value i.
     */
    public static final byte[] standardAlphabet = Action.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;

    static {
        // The URL-safe alphabet is encoded too, but its bytes are not kept.
        Action.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
