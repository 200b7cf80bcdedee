/*
 * Checked exception raised when a push client type number has no matching client; the int
 * constructor stores the same formatted text in errorMessage, while the no-argument one leaves it
 * null.
 */
package com.wellelio.nutale.push;

public class InvalidPushClientType extends Exception {

    private String errorMessage;

    public InvalidPushClientType() {

    }

    /**
     * For example, type 3 gives "Invalid push client type 3" as both the exception message and
     * errorMessage.
     */
    public InvalidPushClientType(int clientType) {
        super(String.format("Invalid push client type %d", clientType));

        errorMessage = String.format("Invalid push client type %d", clientType);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
