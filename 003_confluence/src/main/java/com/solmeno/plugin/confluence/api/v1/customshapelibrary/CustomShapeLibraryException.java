/*
 * Unchecked exception type with the standard constructors: no argument, a message, a message and a
 * cause, or a cause alone.
 */
package com.solmeno.plugin.confluence.api.v1.customshapelibrary;

public class CustomShapeLibraryException extends RuntimeException {

    public CustomShapeLibraryException() {
    }

    public CustomShapeLibraryException(String message) {
        super(message);
    }

    public CustomShapeLibraryException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomShapeLibraryException(Throwable cause) {
        super(cause);
    }
}
