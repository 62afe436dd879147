/*
 * A mutable holder of the buyer's details; both fields stay null until set.
 */
package unnamed;

/** Who a receipt is for: the tax id (NIP) and the name printed on it. */
public class Buyer {

    private String nip = null;
    private String name = null;

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public String getName() {
        return name;
    }

    /** The name; the address (may be null) is kept with it. */
    public void setName(String name, String address) {
        // The name and address are joined with a comma and a space, so getName returns for example
        // "Shop, Street 1". A null address leaves the name as given.
        this.name = address == null ? name : name + ", " + address;
    }
}
