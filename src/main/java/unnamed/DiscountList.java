package unnamed;

import java.util.ArrayList;

/**
 * The discounts added to a sale line, apart from the line's own discount.
 */
public interface DiscountList {

    /** The total of the discounts; perUnit asks for the part of one unit of the line. */
    CashbackAmount getTotal(boolean perUnit);

    void clear();

    void add(Discount discount);

    /** The discounts, in the order added, in a list of their own. */
    ArrayList<Discount> getAll();

    /** The discounts as text for the operator. */
    String getDescription();

    /** A list of its own with the same discounts, on the line given. */
    DiscountList copy(ReceiptItemApi line);
}
