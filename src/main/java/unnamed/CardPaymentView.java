/*
 * A window for a card sale or refund outside a receipt. The direction is fixed when the view is
 * built and chooses the title. attach fills the service list from the registered card services and
 * lays out the form. Wykonaj checks the amount and the chosen service, builds a card payment
 * editor, and shows the payment panel. When the panel returns, the view reads the editor's
 * acceptance flag and declined message into its result label.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A card sale or refund outside a receipt: the operator types the amount and picks the card
 * service; Wykonaj runs the operation in a card payment panel and shows its outcome here.
 */
public class CardPaymentView implements ContentView {

    private final MainAppFrame frame;
    private final ICardPaymentEditor.CP_Direction direction;
    private final JTextField amountField = new JTextField(10);
    private final JComboBox<String> serviceCombo = new JComboBox<>();
    private final JLabel result = new JLabel(" ");
    /**
     * Null until attach and again after close.
     */
    private ViewHost host = null;

    public CardPaymentView(MainAppFrame frame, ICardPaymentEditor.CP_Direction direction) {
        this.frame = frame;
        this.direction = direction;
    }

    private String title() {
        return direction == ICardPaymentEditor.CP_Direction.CPD_Refund ? "Zwrot na kartę" : "Płatność kartą";
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(title());
        // The list holds the names of the services registered when the view is attached; the
        // chosen name is passed to the editor as the service to use.
        for (ICardPaymentServiceInfo service : MainApplication.getCardPayments().getRegisteredServices()) {
            serviceCombo.addItem(service.getName());
        }
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 8));
        form.add(new JLabel("Kwota:"));
        form.add(amountField);
        form.add(new JLabel("Terminal:"));
        form.add(serviceCombo);
        content.add(form, BorderLayout.NORTH);
        content.add(result, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Wykonaj", Icons.PAYMENT, true, null, IconPosition.ICON_ON_LEFT, e -> run()));
        buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT,
                e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Component getFocusComponent() {
        return amountField;
    }

    private void run() {
        CashbackAmount amount;
        try {
            // A comma is taken as the decimal point, so " 12,50 " is parsed as "12.50".
            amount = Amount.parse(amountField.getText().trim().replace(',', '.'));
        } catch (RuntimeException e) {
            frame.showError(title(), "Niepoprawna kwota: " + amountField.getText());
            return;
        }
        // Zero and negative amounts are refused, and so is a missing service choice (an empty
        // list).
        if (!amount.isPositive() || serviceCombo.getSelectedItem() == null) {
            // The message is picked by the failing check: a positive amount means the missing
            // terminal was the cause.
            frame.showError(title(), amount.isPositive() ? "Brak terminala płatniczego" : "Kwota musi być dodatnia");
            return;
        }
        Operator operator = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator();
        // The editor carries zero cashback, the station and receipt numbers, the first part of the
        // operator's id, the operator's name and the chosen service name.
        ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(direction, false, amount, Amount.ZERO,
                MainApplication.getPosNumber(), MainApplication.getReceiptService().getReceiptNumber(),
                operator.getId().getParts()[0], operator.getUser(false).getName(), null,
                (String) serviceCombo.getSelectedItem(), null, MainApplication.getCardPaymentDisplay(),
                MainApplication.getCardPaymentPrinter(), MainApplication.getCardPayments());
        try {
            frame.showPanel(AppConfig.getInstance().createCardPaymentPanel(frame, editor), true);
        } catch (ECardPaymentException e) {
            // If the panel cannot be created, the error is shown and the result label keeps its
            // previous text.
            frame.showError(title(), e.getMessage(), e);
            return;
        }
        // The outcome is read from the editor once showPanel returns; an accepted amount is shown
        // with two decimals.
        result.setText(editor.isAcceptance() ? "Transakcja zaakceptowana: " + amount.format("0.00")
                : "Transakcja odrzucona: " + editor.getDeclinedMessage());
    }

    @Override
    public void close(boolean ok) {
        // Closing twice is harmless: the second call finds the host already null.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
