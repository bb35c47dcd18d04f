package app.billing;

/**
 * Holds a response code and a message.
 */
public final class BillingError {
    private final int responseCode;
    private final String debugMessage;

    /**
     * Stores both values as given. A null message is accepted.
     */
    public BillingError(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

}
