package unnamed;

/**
 * Writes each new value into the days field (the days to pay) with the "0" pattern; the drawer argument is
 * not used.
 */
class ZeroFieldUpdater implements ValueChangeListener
{
    final AbstractInvoice form;

    ZeroFieldUpdater(AbstractInvoice form)
    {
        this.form = form;
    }

    @Override
    public void valueChanged(CashbackAmount newValue, String drawer)
    {
        form.cashField.setText(newValue.format("0"));
    }
}
