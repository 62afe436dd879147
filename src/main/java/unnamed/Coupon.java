/*
 * All five parts are set once by the constructor and only read back through getters, with no
 * checks, so nulls are kept as given. The discount flag and the two enums together decide how a
 * reader treats value.
 */
package unnamed;

/**
 * A coupon or voucher of a loyalty system: its number, its value (an amount or a rate), whether it
 * gives a discount or stands for points, and whether it is a coupon or a voucher (bon).
 */
public class Coupon {

    private final String number;
    private final CashbackAmount value;
    private final boolean discount;
    private final CouponValueType valueType;
    private final CouponKind kind;

    public Coupon(String number, CashbackAmount value, boolean discount, CouponValueType valueType, CouponKind kind) {
        this.number = number;
        this.value = value;
        this.discount = discount;
        this.valueType = valueType;
        this.kind = kind;
    }

    public String getNumber() {
        return number;
    }

    public CashbackAmount getValue() {
        return value;
    }

    public boolean isDiscount() {
        return discount;
    }

    public CouponValueType getValueType() {
        return valueType;
    }

    public CouponKind getKind() {
        return kind;
    }
}
