/*
 * An invoice payment whose amount can be changed before confirm marks it paid.
 */
package unnamed;

/**
 * One payment of an invoice: its amount and payment form.
 */
public interface Payment {

    CashbackAmount getAmount();

    PaymentForm getType();

    DocumentSource.Form getForm();

    void setAmount(CashbackAmount amount);

    /** The amount set is paid. */
    void confirm();
}
