package unnamed;

/**
 * Writes each new value into the paid-at-the-till field with the "0.00" pattern; the drawer argument is not
 * used.
 */
class DecimalFieldUpdater implements ValueChangeListener
{
    final AbstractInvoice form;

    DecimalFieldUpdater(AbstractInvoice form)
    {
        this.form = form;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer)
    {
        form.zeroAmountField.setText(newValue.format("0.00"));
    }
}
