package unnamed;

/**
 * Writes the number of payment days confirmed in the number dialog into the days field, without
 * decimals.
 */
class DueDaysListener implements ValueChangeListener {

    final InvoicePanel owner;

    DueDaysListener(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer) {
        owner.cashField.setText(newValue.format("0"));
    }
}
