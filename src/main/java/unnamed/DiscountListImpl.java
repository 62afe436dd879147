package unnamed;

import java.util.ArrayList;

/**
 * The discounts of a sale line, in the order added. Their totals and text are joined with the
 * sale jobs.
 */
class DiscountListImpl implements DiscountList {

    private final ArrayList<Discount> discounts = new ArrayList<>();

    @Override
    public CashbackAmount getTotal(boolean perUnit) {
        throw new UnsupportedOperationException("not joined yet");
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

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public DiscountList copy() {
        DiscountListImpl copy = new DiscountListImpl();
        copy.discounts.addAll(discounts);
        return copy;
    }
}
