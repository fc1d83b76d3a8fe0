package com.ericsson.ltt.client.viewer;

/**
 * {@link ViewerException} is thrown when a problem/error has occurred in {@link TraceViewer}.
 *
 */
public class ViewerException extends Exception {
    /**
     * Fixed so that serialized instances stay compatible. Changing it breaks deserialization of
     * exceptions written with the current value.
     */
    private static final long serialVersionUID = 528977021978614399L;

    public ViewerException(String message) {
        super(message);
    }

    public ViewerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ViewerException(Throwable cause) {
        super(cause);
    }
}
