/*
 * Immutable pair set once in the constructor: the shop number is kept as text exactly as given,
 * and the station number as an int.
 */
package unnamed;

/** The station as a loyalty server knows it: the shop's number and the station's. */
public class TerminalConfig {

    private final String shopNumber;
    private final int posNumber;

    public TerminalConfig(String shopNumber, int posNumber) {
        this.shopNumber = shopNumber;
        this.posNumber = posNumber;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    public int getPosNumber() {
        return posNumber;
    }
}
