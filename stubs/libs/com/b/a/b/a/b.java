// Stand-in, in this project's stubs/, for Universal Image Loader's failure reason as the app
// receives it under the name com.b.a.b.a.b.
package com.b.a.b.a;

/** Why an image could not be loaded: a message and, if there was one, the exception. */
public class b {
    private final String message;
    private final Throwable cause;

    public b(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    /** The exception that made the load fail, or null. */
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return cause == null ? message : message + ": " + cause;
    }
}
