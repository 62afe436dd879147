/*
 * Immutable value with three package-visible final fields, read directly and not through getters.
 */
package unnamed;

/**
 * A line of what a prepaid or bill session has paid: the product code, the amount and the code
 * the provider issued.
 */
public class PromptItem {

    final String productCode;
    final CashbackAmount amount;
    final String code;

    /**
     * No checks; any field may be null.
     */
    PromptItem(String productCode, CashbackAmount amount, String code) {
        this.productCode = productCode;
        this.amount = amount;
        this.code = code;
    }
}
