/*
 * Pairs a product id with an enabled flag and its owning data object; the constructor routes both
 * values through the public setters, so a change to those setters also changes how new instances
 * are initialised.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.DocumentId;

/**
 * Znacznik towaru.
 */
public class ProductFlag {

    final PremiumData owner;

    DocumentId productId;
    boolean enabled;

    public ProductFlag(PremiumData owner, DocumentId productId, boolean enabled) {
        this.owner = owner;

        this.setProductId(productId);

        this.setEnabled(enabled);
    }

    public DocumentId getProductId() {
        return productId;
    }

    public void setProductId(DocumentId productId) {
        this.productId = productId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
