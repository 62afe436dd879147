/*
 * Wraps the one Sale given at construction and hands it back unchanged.
 */
package unnamed;

/**
 * The sale as card results and cashier events reach it.
 */
public class SaleHandler {

    private final Sale sale;

    public SaleHandler(Sale sale) {
        this.sale = sale;
    }

    public Sale getSale() {
        return sale;
    }
}
