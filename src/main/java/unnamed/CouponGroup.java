/*
 * The constructor keeps the list it is given rather than a copy, and getDiscounts returns it as
 * is, so later changes the caller makes to that list show through.
 */
package unnamed;

import java.util.List;

/** A group of coupon discounts with the discount they give together. */
public class CouponGroup {

    private final DiscountInfo discountInfo;
    private final List<CouponDiscount> discounts;

    public CouponGroup(DiscountInfo discountInfo, List<CouponDiscount> discounts) {
        this.discountInfo = discountInfo;
        this.discounts = discounts;
    }

    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public List<CouponDiscount> getDiscounts() {
        return discounts;
    }
}
