package unnamed;

/**
 * Writes the amount paid at the till, confirmed in the number dialog, with two decimals.
 */
class PaidInCashListener implements ValueChangeListener {

    final InvoicePanel owner;

    PaidInCashListener(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer) {
        owner.zeroAmountField.setText(newValue.format("0.00"));
    }
}
