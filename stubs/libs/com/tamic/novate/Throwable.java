// Stand-in for com.tamic.novate.Throwable of the Novate library (not served): the error handed to
// the app's callbacks. Only the member the app calls, getMessage, which is never null.
package com.tamic.novate;

public class Throwable extends Exception {

    public Throwable(java.lang.Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        java.lang.Throwable cause = getCause();
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
