/*
 * Holds one product's entry with a validity window given as two ChangeSet values, enabled and
 * exclusive flags and an integer priority, all assigned once by the constructor. The fields are
 * package-visible and not final, so package code can still change them; getters exist for the
 * product, both bounds and the priority, while enabled and exclusive are read directly.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.ChangeSet;
import unnamed.DocumentId;

/**
 * Wpis dla towaru z zakresem ważności i priorytetem.
 */
class ScheduleEntry {

    final PremiumData owner;

    DocumentId productId;

    ChangeSet validFrom;
    ChangeSet validUntil;

    boolean enabled;

    boolean exclusive;

    int priority;

    ScheduleEntry(PremiumData owner, DocumentId productId, ChangeSet validFrom, ChangeSet validUntil,
            boolean enabled, boolean exclusive, int priority) {

        this.owner = owner;
        this.productId = productId;

        this.validFrom = validFrom;
        this.validUntil = validUntil;

        this.enabled = enabled;
        this.exclusive = exclusive;

        this.priority = priority;
    }

    /**
     * @return the productId
     */
    public DocumentId getProductId() {
        return productId;
    }

    /**
     * @return the validFrom
     */
    public ChangeSet getValidFrom() {
        return validFrom;
    }

    /**
     * @return the validUntil
     */
    public ChangeSet getValidUntil() {
        return validUntil;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }
}
