package unnamed;

import java.util.ArrayList;

/**
 * The discounts of a sale line, in the order added. Their totals and text are joined with the
 * sale jobs.
 */
class DiscountListImpl implements DiscountList {

    private final ArrayList<Discount> discounts = new ArrayList<>();
    /** The line the discounts are on: its quantity makes the whole line's total. */
    private final ReceiptItemApi line;

    DiscountListImpl(ReceiptItemApi line) {
        this.line = line;
    }

    /** The sum of the discounts, each on one unit; without perUnit, times the line's quantity. */
    @Override
    public CashbackAmount getTotal(boolean perUnit) {
        CashbackAmount total = Amount.ZERO;
        for (Discount discount : discounts) {
            total = total.add(discount.getValue());
        }
        return perUnit ? total : total.multiply(line.getQuantityUnit()).setScale(2);
    }

    @Override
    public void clear() {
        discounts.clear();
    }

    @Override
    public void add(Discount discount) {
        discounts.add(discount);
    }

    @Override
    public ArrayList<Discount> getAll() {
        return new ArrayList<>(discounts);
    }

    /** The names of the discounts, separated by commas. */
    @Override
    public String getDescription() {
        StringBuilder text = new StringBuilder();
        for (Discount discount : discounts) {
            text.append(text.length() > 0 ? ", " : "").append(discount.getName());
        }
        return text.toString();
    }

    @Override
    public DiscountList copy(ReceiptItemApi line) {
        DiscountListImpl copy = new DiscountListImpl(line);
        copy.discounts.addAll(discounts);
        return copy;
    }
}
