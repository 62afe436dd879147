/*
 * Holds a price and its enabled flag, both fixed at construction, and returns them unchanged
 * through the PriceValue getters; the owner reference is kept alongside them.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.math.BigDecimal;

class PriceValueImpl implements PriceValue {

    final PremiumData owner;

    private BigDecimal price;
    private boolean enabled;

    PriceValueImpl(PremiumData owner, BigDecimal price, boolean enabled) {
        this.owner = owner;
        this.price = price;
        this.enabled = enabled;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
