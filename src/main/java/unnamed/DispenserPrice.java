/*
 * Pairs a product code with its price; only the price can change after creation.
 */
package unnamed;

/**
 * Price of one fuel product on the dispensers.
 */
public class DispenserPrice {

    private final String productCode;
    /**
     * Not final, unlike the code, so setPrice can replace it.
     */
    private CashbackAmount price;

    DispenserPrice(String productCode, CashbackAmount price) {
        this.productCode = productCode;
        this.price = price;
    }

    /** Code of the product in the product list. */
    public String getProductCode() {
        return productCode;
    }

    public CashbackAmount getPrice() {
        return price;
    }

    public void setPrice(CashbackAmount price) {
        this.price = price;
    }
}
