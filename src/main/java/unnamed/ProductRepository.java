package unnamed;

/**
 * The products of the dispensers' prices.
 */
public class ProductRepository {

    private final DbSession session;

    public ProductRepository(DbSession session) {
        this.session = session;
    }

    public ProductPrice getPrice(Product product) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Product[] findByCode(String code) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** A product's price. */
    public interface ProductPrice {
        CashbackAmount getValue();
    }
}
