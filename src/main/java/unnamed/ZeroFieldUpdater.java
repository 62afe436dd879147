package unnamed;

/**
 * Writes each new value into the zero amount field with the "0" pattern; the drawer argument is
 * not used.
 */
class ZeroFieldUpdater implements ValueChangeListener
{
    final InvoiceForm form;

    ZeroFieldUpdater(InvoiceForm form)
    {
        this.form = form;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer)
    {
        form.zeroAmountField.setText(newValue.format("0"));
    }
}
