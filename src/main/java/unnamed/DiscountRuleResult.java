/*
 * The immutable result of saving one imported loyalty rule. Every value is fixed in the
 * constructor and only read back through the getters.
 */
package unnamed;

/**
 * What saving an imported loyalty rule did: its local id, whether it was saved, its reason code,
 * whether it is active, how far it got and its external id.
 */
public class DiscountRuleResult {

    /**
     * The local id; externalId holds the rule's id from where it was imported.
     */
    private final int id;
    private final boolean imported;
    private final int reasonCode;
    private final boolean active;
    /**
     * Completed, or InCompleted_WriteExternalId when the rule was saved but the external ids of
     * its parts were not written.
     */
    private final DiscountRuleState state;
    private final String externalId;

    /**
     * Nothing is checked here: null state or externalId is stored as given.
     */
    public DiscountRuleResult(int id, boolean imported, int reasonCode, boolean active, DiscountRuleState state,
            String externalId) {
        this.id = id;
        this.imported = imported;
        this.reasonCode = reasonCode;
        this.active = active;
        this.state = state;
        this.externalId = externalId;
    }

    public int getId() {
        return id;
    }

    public boolean isImported() {
        return imported;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public boolean isActive() {
        return active;
    }

    public DiscountRuleState getState() {
        return state;
    }

    public String getExternalId() {
        return externalId;
    }
}
