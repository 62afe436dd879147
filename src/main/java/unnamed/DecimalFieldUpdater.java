package unnamed;

/**
 * Writes each new value into the amount field with the "0.00" pattern; the drawer argument is not
 * used.
 */
class DecimalFieldUpdater implements ValueChangeListener
{
    final InvoiceForm form;

    DecimalFieldUpdater(InvoiceForm form)
    {
        this.form = form;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer)
    {
        form.amountField.setText(newValue.format("0.00"));
    }
}
