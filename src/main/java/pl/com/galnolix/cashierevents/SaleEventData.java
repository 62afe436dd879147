/*
 * Wraps the sale handler an event concerns; it is fixed at construction.
 */
package pl.com.galnolix.cashierevents;

import unnamed.SaleHandler;

/**
 * What an event of the cashier hooks carries: the sale.
 */
public class SaleEventData {

    private final SaleHandler sale;

    public SaleEventData(SaleHandler sale) {
        this.sale = sale;
    }
}
