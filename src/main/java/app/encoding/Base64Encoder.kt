package app.encoding

import android.util.Base64
import android.util.Base64OutputStream

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

/**
 * Helper class for reading input streams and encoding them directly into base64 strings
 * in a streaming fashion.
 */

object Base64Encoder {

    @JvmStatic
    fun closeQuietly(closeable: Closeable) {
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * Provide the input stream you want to read data from as base64. This will read the stream in small chunks.
     * @param inputStream the input stream to read the encoded data from
     * @return a base64 encoded string that contains a representation as a base64 of all the data from
     * the input stream.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readBase64(inputStream: InputStream): String {
        val outputStream = ByteArrayOutputStream()
        // NO_WRAP keeps the whole result on one line, with no line breaks.
        val encoder = Base64OutputStream(outputStream, Base64.NO_WRAP)
        val buffer = ByteArray(8192)
        var bytesRead: Int
        try {
            while ((inputStream.read(buffer).also { bytesRead = it }) > -1) {
                encoder.write(buffer, 0, bytesRead)
            }
        } finally {
            // Closing the encoder writes the last partial 3-byte group and its padding, so the
            // string is read only after this. The input stream is left open for the caller.
            closeQuietly(encoder)
        }
        return outputStream.toString()
    }
}
