/*
 * Static factory for SessionRequest with a private constructor. Both methods pass -1 as the
 * customer and use requestContext as the sequence.
 */
package unnamed;

/**
 * Makes the requests of loyalty sessions: for a card, or for the station itself (no card).
 */
final class SessionRequests {

    private SessionRequests() {
    }

    /** The request of the card, numbered with the receipt sequence; offline as the options allow. */
    static SessionRequest forCard(String pan, int requestContext, boolean offlineAllowed) {
        // trim removes surrounding spaces from the card number; a null pan throws
        // NullPointerException.
        return new SessionRequest(pan.trim(), -1, offlineAllowed, requestContext);
    }

    static SessionRequest forTerminal(int requestContext) {
        // The station's own request never allows offline.
        return new SessionRequest("", -1, false, requestContext);
    }
}
