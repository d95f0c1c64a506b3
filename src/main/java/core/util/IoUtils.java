/*
 * Closes a stream quietly, for finally blocks where a failed close must not hide an earlier result
 * or exception.
 */
package core.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the stream, if there is one; a failure to close is ignored.
     */
    public static void close(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // nothing more can be done with the stream
        }
    }
}
