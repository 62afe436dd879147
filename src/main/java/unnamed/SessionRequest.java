/*
 * Immutable value object that only code in the same package can construct. Four fields come from
 * the constructor's arguments, but the change set is taken from ChangeSetFactory.now at that
 * moment rather than passed in.
 */
package unnamed;

/**
 * What a loyalty session is started for: a card (its number; empty for the station's own request),
 * the customer known already (-1: none), whether it may go on offline, and when it was asked.
 */
public class SessionRequest {

    private final String cardNumber;
    /**
     * SessionRequests always passes -1 here.
     */
    private final int customerId;
    private final boolean offlineAllowed;
    private final ChangeSet changeSet;
    private final int sequence;

    SessionRequest(String cardNumber, int customerId, boolean offlineAllowed, int sequence) {
        this.cardNumber = cardNumber;
        this.customerId = customerId;
        this.offlineAllowed = offlineAllowed;
        // Taken when the object is built, so it marks when the request was made, not when any
        // session later uses it.
        this.changeSet = ChangeSetFactory.now();
        this.sequence = sequence;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getCustomerId() {
        return customerId;
    }

    public boolean isOfflineAllowed() {
        return offlineAllowed;
    }

    public ChangeSet getChangeSet() {
        return changeSet;
    }

    /** The station's receipt sequence the request is numbered with. */
    public int getSequence() {
        return sequence;
    }
}
