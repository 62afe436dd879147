/*
 * Read-only view of a price together with whether it is enabled.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.math.BigDecimal;

public interface PriceValue {

    BigDecimal getPrice();

    boolean isEnabled();
}
