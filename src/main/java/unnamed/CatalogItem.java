/*
 * Holds one catalog product, fixed at construction: code, name, description, retail price, unit
 * and deposit. toRow formats both amounts to two decimals for display, and COLUMNS gives the
 * matching captions.
 */
package unnamed;

/**
 * A product of the catalog as the item tables list it. Of its five prices (retail, wholesale,
 * night, extra, fifth) the tables sell at the retail one; its barcode is its code.
 */
public class CatalogItem implements Item {

    private final String code;
    private final String name;
    private final String description;
    private final CashbackAmount price;
    private final String unit;
    private final CashbackAmount deposit;

    /**
     * Of the prices only retail is stored; the wholesale, night, extra and fifth prices and the
     * barcode are accepted but not kept.
     */
    public CatalogItem(String code, String name, String description, CashbackAmount retail,
            CashbackAmount wholesale, CashbackAmount night, CashbackAmount extra, CashbackAmount fifth,
            String unit, String barcode, CashbackAmount deposit) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.price = retail;
        this.unit = unit;
        this.deposit = deposit;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CashbackAmount getPrice() {
        return price;
    }

    /** The row of an item table: code, name, description, price, unit, deposit. */
    public Object[] toRow() {
        // The order here must match COLUMNS, and price and deposit must be non-null since format
        // is called on them.
        return new Object[] {code, name, description, price.format(2), unit, deposit.format(2)};
    }

    /** The captions of the columns of toRow. */
    public static final Object[] COLUMNS = {"Kod", "Nazwa", "Opis", "Cena", "Jm", "Kaucja"};
}
