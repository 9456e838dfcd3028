/*
 * Checked I/O exception that carries both a message and the underlying cause.
 */
package app.bridge;

import java.io.IOException;

public final class AppException extends IOException {
    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
