/*
 * Groups coupon groups with a bundle-level list of discounts, plus a quantity and a threshold
 * fixed at construction. Code lookup searches each group's discounts before the bundle's own,
 * while the id map covers only the bundle-level list. The constructor keeps the passed lists
 * themselves, so changes the caller makes to them show through the getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Klasa opisująca informacje o wielu grupach kuponów i rabatach.
 * 
 */
public class CouponBundle {

	private ArrayList<CouponGroup> coupons = new ArrayList<CouponGroup>();
	private ArrayList<CouponDiscount> discounts = new ArrayList<CouponDiscount>();
	private int quantity = 0;
	private int threshold = 0;
	
	
	public CouponBundle(ArrayList<CouponGroup> coupons, ArrayList<CouponDiscount> discounts, int quantity, int threshold) {
		this.coupons = coupons;
		this.discounts = discounts;
		this.quantity = quantity;
		this.threshold = threshold;
	}
	
	public ArrayList<CouponGroup> getCoupons() {
		return coupons;
	}
	
	public void setDiscounts(ArrayList<CouponDiscount> discounts) {
		this.discounts = discounts;
	}
	
	public ArrayList<CouponDiscount> getDiscounts() {
		return discounts;
	}
	
	public boolean containsCode(String code) {
		Iterator<CouponGroup> iterator1 = coupons.iterator();
		while(iterator1.hasNext()) {
			CouponGroup coupon = iterator1.next();
			for (CouponDiscount c: coupon.getDiscounts()) {
				// The code is compared through toString and equals, so the match is exact and
				// case-sensitive; the first hit at either level ends the search.
				if (c.getCode().toString().equals(code)) {
					return true;
				}
			}
		}
		for (CouponDiscount c: discounts) {
			if (c.getCode().toString().equals(code)) {
				return true;
			}
		}
		return false;
	}
	
	public HashMap<Integer, CouponDiscount> mapDiscountsById() {
		HashMap<Integer, CouponDiscount> discountMap = new HashMap<Integer, CouponDiscount>();
		for (CouponDiscount discount: discounts) {
			// With duplicate ids, the discount that comes last in list order is the one kept.
			discountMap.put(discount.getId(), discount);
		}
		return discountMap;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public int getThreshold() {
		return threshold;
	}
	
	// Returns the common rate when all groups are rate discounts with one and the same rate, else null.
	public CashbackAmount getSingleRate() {
		HashSet<CashbackAmount> singleRates = new HashSet<CashbackAmount>();
		for (CouponGroup coupon: coupons) {
			if (coupon.getDiscountInfo().getType() == DiscountType.RATE) {
				singleRates.add(coupon.getDiscountInfo().getValue());
				// Example: rates 5 and 5 leave one element and the loop goes on, while rates 5 and
				// 7 make two and return null at once; equality follows CashbackAmount's equals and
				// hashCode.
				if (singleRates.size() > 1) {
					return null;
				}
			}
			else {
				return null;
			}
		}
		// The set can be empty here only when the coupons list is empty, so a bundle without
		// groups yields null.
		if (singleRates.size() != 1) {
			return null;
		}
		return singleRates.iterator().next();
	}
}
