package ru.tordarix.vdgb_baseobjects;

/**
 * Thrown by Reflection when no public method of the object matches the requested name.
 */
public class MethodNotFoundException extends Exception {
    public MethodNotFoundException(String message) {
        super(message);
    }

    /**
     * Carries another exception as the cause, so callers handle one type.
     */
    public MethodNotFoundException(Exception cause) {
        super(cause);
    }
}
