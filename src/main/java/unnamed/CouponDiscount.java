/*
 * A pair of an int id and a coupon code, set once by the constructor and read through getters.
 */
package unnamed;

/** One coupon discount: its id and the code of its coupon. */
public class CouponDiscount {

    private final int id;
    private final String code;

    public CouponDiscount(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
