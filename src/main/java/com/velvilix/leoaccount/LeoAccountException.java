/*
 * Unchecked exception the SDK reports failures with; one constructor fills the message through
 * String.format, and toString yields only the message, without the class name.
 */
package com.velvilix.leoaccount;

public class LeoAccountException extends RuntimeException {
    public LeoAccountException() {
        super();
    }

    public LeoAccountException(String message) {
        super(message);
    }

    public LeoAccountException(String message, Throwable cause) {
        super(message, cause);
    }

    public LeoAccountException(String format, Object... args) {
        this(String.format(format, args));
    }

    public LeoAccountException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
