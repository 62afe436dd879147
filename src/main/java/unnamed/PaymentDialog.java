package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The payment window of a receipt: payments of the active payment forms in the active currencies
 * (at their rates), until they cover the total; what a form that gives change pays over it is the
 * change. Accepted, the receipt's payments are the ones given; cancelled, they are dropped (not once a
 * card payment is among them).
 */
public class PaymentDialog implements ReceiptDialog {

    private final MainAppFrame frame;
    private final Receipt receipt;
    private final JComboBox<DocumentSource.Form> forms = new JComboBox<>();
    private final JComboBox<DocumentSource.Currency> currencies = new JComboBox<>();
    private final JTextField amount = new JTextField(10);
    private final DefaultListModel<String> paid = new DefaultListModel<>();
    private final JLabel state = new JLabel();
    private ActionButton accept = null;
    private ViewHost host = null;
    private boolean accepted = false;

    private final Set<Integer> formIds;

    public PaymentDialog(MainAppFrame frame, Receipt receipt) {
        this(frame, receipt, null);
    }

    /** The window with the payment forms of the ids only; null for all the active ones. */
    PaymentDialog(MainAppFrame frame, Receipt receipt, Set<Integer> formIds) {
        this.frame = frame;
        this.receipt = receipt;
        this.formIds = formIds;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Płatność - do zapłaty " + receipt.getTotal().format(2));
        try {
            List<DocumentSource.Form> active = DocumentSource.loadForms(MainApplication.getDatabase().getSession());
            active.stream().filter(f -> formIds == null || formIds.contains((int) f.getId().getValue()))
                    .forEach(forms::addItem);
            DocumentSource.loadCurrencies(MainApplication.getDatabase().getSession()).forEach(currencies::addItem);
        } catch (DbException e) {
            frame.showError("Płatność", e.getMessage(), e);
        }
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        state.setFont(frame.getHeaderFont());
        content.add(state, BorderLayout.NORTH);
        content.add(new JScrollPane(new JList<>(paid)), BorderLayout.CENTER);

        JPanel entry = new JPanel(new GridLayout(0, 2, 4, 4));
        entry.add(new JLabel("Forma płatności"));
        entry.add(forms);
        entry.add(new JLabel("Waluta"));
        entry.add(currencies);
        entry.add(new JLabel("Kwota"));
        entry.add(amount);
        amount.addActionListener(e -> addPayment());
        currencies.addActionListener(e -> showLeft());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Dodaj płatność", Icons.PAYMENT, true, null, IconPosition.ICON_ON_LEFT,
                e -> addPayment()));
        accept = frame.createButton("Zatwierdź", Icons.CONFIRM, false, null, IconPosition.ICON_ON_LEFT, e -> close(true));
        buttons.add(accept);
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(entry, BorderLayout.CENTER);
        bottom.add(buttons, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        showLeft();
    }

    @Override
    public Component getFocusComponent() {
        return amount;
    }

    /** Shows what is paid and left, and offers what is left in the chosen currency. */
    private void showLeft() {
        DocumentSource payments = receipt.getPayments();
        CashbackAmount left = payments.getAmountLeft();
        state.setText("Do zapłaty: " + receipt.getTotal().format(2) + "   Zapłacono: " + payments.getPaid().format(2)
                + (left.isNegative() ? "   Reszta: " + payments.getChange().format(2) : "   Pozostało: " + left.format(2)));
        DocumentSource.Currency currency = (DocumentSource.Currency) currencies.getSelectedItem();
        amount.setText(left.isPositive() && currency != null ? left.divide(currency.getRate(), 2).format(2) : "");
        if (accept != null) {
            accept.setEnabled(!left.isPositive());
        }
    }

    /** Adds the payment typed; a card form pays through the card terminal. */
    private void addPayment() {
        DocumentSource.Form form = (DocumentSource.Form) forms.getSelectedItem();
        DocumentSource.Currency currency = (DocumentSource.Currency) currencies.getSelectedItem();
        if (form == null || currency == null) {
            frame.showError("Płatność", "Brak aktywnych form płatności lub walut.");
            return;
        }
        try {
            CashbackAmount value = (CashbackAmount) MainApplication.getValueParser().parse(amount.getText());
            if (!value.isPositive()) {
                frame.showError("Płatność", "Kwota musi być większa od zera.");
                return;
            }
            if (form.getKind() == PaymentKind.CARD) {
                payByCard(new DocumentSource.Entry(form, currency, value));
            }
            receipt.getPayments().add(form, currency, value);
            paid.addElement(form.getName() + "  " + value.format(2) + " " + currency.getCode());
        } catch (NumberFormatException e) {
            frame.showError("Płatność", "Nieprawidłowa kwota.");
        } catch (SafeDocumentException e) {
            frame.showError("Płatność", e.getMessage());
        }
        showLeft();
    }

    /**
     * A card payment runs on the payment terminal of the form's card service (PaymentForm.
     * CardPaymentService), which prints its slip.
     *
     * @throws SafeDocumentException when the payment is over what is left and the form gives no change
     *         (before the card is charged), the service is not there or the card is declined
     */
    private void payByCard(DocumentSource.Entry payment) throws SafeDocumentException {
        receipt.getPayments().checkChange(payment);
        CashierClearing cashier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator()
                .getUser(false);
        ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale,
                false, payment.getValue(), Amount.ZERO, MainApplication.getPosNumber(),
                MainApplication.getReceiptService().getReceiptNumber(), PosCacheFactory.getInstance().toInt(cashier.getId()),
                cashier.getName(), null, payment.getForm().getServiceName(), null, MainApplication.getCardPaymentDisplay(),
                MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
        try {
            frame.showPanel(AppConfig.getInstance().createCardPaymentPanel(frame, editor), true);
        } catch (ECardPaymentException e) {
            throw new SafeDocumentException(e.getMessage(), e);
        }
        if (!editor.isAcceptance()) {
            throw new SafeDocumentException(editor.getDeclinedMessage());
        }
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    /** A card payment the terminal approved is not reversed: the window may not be cancelled after one. */
    @Override
    public boolean canCancel() {
        return receipt.getPayments().getEntries().stream().noneMatch(p -> p.getForm().getKind() == PaymentKind.CARD);
    }

    @Override
    public void close(boolean ok) {
        if (!ok && !canCancel()) {
            frame.showError("Płatność", "Płatność kartą została zaakceptowana przez terminal - dokończ płatność.");
            return;
        }
        accepted = ok && !receipt.getPayments().getAmountLeft().isPositive();
        if (!accepted) {
            receipt.getPayments().clear();
        }
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
