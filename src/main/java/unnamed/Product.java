package unnamed;

/**
 * A product of the catalogue.
 */
public class Product {

    private final RecordId identifier;
    private final String name;

    public Product(RecordId identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public RecordId getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    // --- what a sale line reads of its product; joined with the sale jobs ---

    /** A copy of the product, kept by a sale line. */
    public Product copy() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getBarcode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public VatRate getVatRate() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isReturnable() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount getMinPrice() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The stock period of the product, or null when it has none. */
    public StockPeriod getStockPeriod() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ItemKind2 getProductType() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** How the product is sold when it is a gastronomy set. */
    public SetOptions getSetOptions() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isValueDiscountAllowed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isFuel() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
