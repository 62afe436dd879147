package unnamed;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The invoice window: the recipient and the days of the receipts of an invoice for several
 * receipts (the receipts are then picked from their list), or a refund invoice.
 */
public class InvoiceWindow extends DialogView {

    private final ContractorLookup customer = new ContractorLookup();
    private final JTextArea customerText = new JTextArea(3, 30);
    private final DateField from;
    private final DateField to;
    private ChangeSet dateFrom = null;
    private ChangeSet dateTo = null;

    /**
     * The window of an invoice for several receipts: the receipts of the last 30 days by default.
     *
     * @param option an option of the window the several receipts' choice has no use for
     */
    public InvoiceWindow(MainAppFrame frame, Invoice invoice, String title, boolean option) {
        super(frame, title);
        from = new DateField(frame::sendMessage);
        to = new DateField(frame::sendMessage);
        ChangeSet start = ChangeSetFactory.now();
        start.subtractDays(30);
        from.setDate(start);
        to.setDate(ChangeSetFactory.now());
    }

    public InvoiceWindow(MainAppFrame frame, Invoice invoice, AppConfig.WindowDefaults defaults) {
        super(frame, "");
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    void build(JPanel content) {
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Odbiorca"));
        customerText.setEditable(false);
        form.add(customerText);
        form.add(new JLabel(""));
        form.add(button("Wybierz odbiorcę", Icons.CLIENT, this::chooseCustomer));
        form.add(new JLabel("Paragony od dnia"));
        form.add(from);
        form.add(new JLabel("do dnia"));
        form.add(to);
        content.add(form);
    }

    private void chooseCustomer() {
        buttonFactory.showDialog(AppConfig.getDialogs().createContractorDialog(buttonFactory, customer, false,
                AppConfig.getDialogs().getDefaultMode()), true);
        customerText.setText(customer.getDescription());
    }

    /** Takes the days typed; a day that is no date is told (by the field) and the window stays. */
    @Override
    void confirm() {
        try {
            dateFrom = from.getDate();
            dateTo = to.getDate();
        } catch (ChangeSetException e) {
            return;
        }
        super.confirm();
    }

    public boolean isAccepted() {
        return isConfirmed();
    }

    /** The recipient chosen; empty when none was. */
    public DocumentId getCustomerId() {
        return customer.isEmpty() ? PosCacheFactory.getInstance().emptyId() : customer.getCustomerId();
    }

    public ChangeSet getDateFrom() {
        return dateFrom;
    }

    public ChangeSet getDateTo() {
        return dateTo;
    }

    public void setReceipt(Receipt receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
