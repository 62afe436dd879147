/*
 * A mutable holder of the shop number, which ShopRepository reads and saves.
 */
package unnamed;

/** The shop's data: its number. */
public class ShopInfo {

    private int shopNumber;

    public ShopInfo(int shopNumber) {
        this.shopNumber = shopNumber;
    }

    public int getShopNumber() {
        return shopNumber;
    }

    public void setShopNumber(Integer shopNumber) {
        this.shopNumber = shopNumber;
    }
}
