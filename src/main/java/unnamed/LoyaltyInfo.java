/*
 * Bundles the loyalty outcome of a card result, all fixed at construction: the discount rate for
 * the receipt, the customer's option data and the card's transactions. The options array is handed
 * out as the same reference it was given.
 */
package unnamed;

/**
 * The loyalty data of a card result: the discount rate the receipt gets, the customer's options
 * and the loyalty transactions of the card.
 */
public class LoyaltyInfo {

    private final CashbackAmount discount;
    private final CustomerOptionData[] options;
    private final LoyaltyTransactions transactions;

    public LoyaltyInfo(CashbackAmount discount, CustomerOptionData[] options, LoyaltyTransactions transactions) {
        this.discount = discount;
        this.options = options;
        this.transactions = transactions;
    }

    public CashbackAmount getDiscount() {
        return discount;
    }

    public CustomerOptionData[] getOptions() {
        return options;
    }

    public LoyaltyTransactions getTransactions() {
        return transactions;
    }
}
