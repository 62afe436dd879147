/*
 * Keeps the database that the pay-in and pay-out list reads from.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The pay-ins and pay-outs of the database, for their list.
 */
public class PaymentListSource {

    private final PosDatabase database;

    public PaymentListSource(PosDatabase database) {
        this.database = database;
    }
}
