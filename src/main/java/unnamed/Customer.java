package unnamed;

/**
 * A customer of table Customer as a receipt takes it: its id, the code it was chosen by (its card
 * number or tax id) and its name.
 */
public class Customer {

    private final int id;
    private final String code;
    private final String name;

    public Customer(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Compares the customers by id; a missing customer (null) comes before every customer. */
    public int compareTo(Customer other) {
        return other == null ? 1 : Integer.compare(id, other.id);
    }
}
