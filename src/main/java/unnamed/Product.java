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
}
