/*
 * Turns Towar rows into Product objects over one session: findByCode gets the row through
 * TowarRepository, and toProduct maps its columns and requires a VAT rate. Prices are scaled to
 * two decimals, and a missing price becomes zero.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * The products of the sale, read from table Towar: by their code or by an extra code (KodDod),
 * active ones only (TowarRepository.findTowarByCode), each with its VAT rate (VatRate).
 */
public class ProductRepository {

    private final DbSession session;

    public ProductRepository(DbSession session) {
        this.session = session;
    }

    public ProductPrice getPrice(Product product) {
        // The returned price reads product.getPrice each time it is asked.
        return product::getPrice;
    }

    /**
     * The active products with the code: none or one.
     *
     * @throws DbException when the products cannot be read, or the product's VAT rate does not exist
     */
    public Product[] findByCode(String code) {
        DataRecord towar = TowarRepository.findTowarByCode(code, session, false);
        if (towar == null) {
            return new Product[0];
        }
        // At most one product, since the code lookup gives a single row.
        return new Product[] {toProduct(towar, code)};
    }

    /** The product of a Towar row, found by the code. */
    public Product toProduct(DataRecord towar, String code) {
        Integer rateId = towar.getInteger("Stawka");
        // A null Stawka skips the lookup; both that case and a rate that VatRateDto cannot read
        // end in the DbException below.
        VatRate rate = rateId == null ? null : VatRateDto.read(session, rateId);
        if (rate == null) {
            throw new DbException("Towar " + towar.getString("Nazwa") + ": brak stawki VAT " + rateId);
        }
        Integer kind = towar.getInteger("TypTowaru");
        Integer openPrice = towar.getInteger("CenaOtwarta");
        // The barcode is the code searched with, not a column; a null TypTowaru maps as kind code
        // 0, and a non-zero CenaOtwarta marks an open price.
        return new Product(new RecordId(towar.getInteger("TowId")), towar.getString("Nazwa"),
                towar.getString("Kod"), code, amount(towar.getDecimal("CenaDet")), rate,
                amount(towar.getDecimal("CenaMin")), ItemKindResolver.fromCode(kind == null ? 0 : kind),
                openPrice != null && openPrice != 0);
    }

    /** The Towar row of the product's id (active or not). */
    public DataRecord findById(DocumentId id) {
        // Turns the id into an int through the cache before reading the row.
        return TowarRepository.findTowar(PosCacheFactory.getInstance().toInt(id), session, false);
    }

    private static CashbackAmount amount(BigDecimal value) {
        // E.g. 12.5 becomes 12.50.
        return value == null ? Amount.ZERO : Amount.of(value).setScale(2);
    }

    /** A product's price. */
    public interface ProductPrice {
        CashbackAmount getValue();
    }
}
