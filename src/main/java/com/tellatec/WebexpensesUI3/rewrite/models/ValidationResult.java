package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Whether a check passed, and the message to show when it did not.
 */
public class ValidationResult {
    private final boolean valid;
    private final String message;

    public ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
