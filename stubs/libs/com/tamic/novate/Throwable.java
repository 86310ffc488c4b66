// Stand-in for com.tamic.novate.Throwable of the Novate library (not served): the error handed to
// the app's callbacks. Only the members the app calls; its message is never null.
package com.tamic.novate;

public class Throwable extends Exception {

    private final int code;

    public Throwable(java.lang.Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    /** The HTTP status when the server answered with an error status, else 0. */
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        java.lang.Throwable cause = getCause();
        if (cause == null) {
            return "code " + code;
        }
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
