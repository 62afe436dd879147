/*
 * A one-method view of a product's stock period that exposes only its current PeriodState.
 */
package unnamed;

/**
 * The stock period of a product; lots are kept only while it is open.
 */
public interface StockPeriod {

    PeriodState getState();
}
