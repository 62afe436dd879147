/*
 * A dialog that asks for a receipt number and looks it up among the stored receipts through the
 * database session. Pressing Enter in the field and pressing the confirm button both run confirm.
 * On a successful lookup, confirm stores the receipt on the form model and then lets the base
 * dialog finish. The form model is touched only on a successful lookup, so a caller that sees
 * isCancelled true should not expect a receipt to have been set by this dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.CustomerDisplay;
import pl.com.galnolix.pcpos7.application.main.DialogButton;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * The data of an invoice being issued: the number of the receipt it is for, looked up among the
 * saved receipts; a number of none is told and the dialog stays. Wybierz z listy closes it with no
 * receipt, to choose one from the list. isCancelled after it closes.
 */
public class InvoiceSettingsDialog extends DialogView {

    private final InvoiceFormModel form;
    private final JTextField number = new JTextField(15);

    /**
     * @param documents, okButton, cancelButton, printSystemNumber, display, mode, option1,
     *        invoiceOption, offlineInvoice, offlineInvoiceStatus the station's options of the
     *        receipt's lookup (the system number's barcode, the customer display, the offline
     *        invoices) that a lookup by the receipt's number has no use for
     */
    public InvoiceSettingsDialog(MainAppFrame frame, InvoiceFormModel form, PosDatabase.Documents documents,
            DialogButton okButton, DialogButton cancelButton, boolean printSystemNumber,
            CustomerDisplay display, DatabaseMode mode, boolean option1, Object invoiceOption,
            boolean offlineInvoice, boolean offlineInvoiceStatus) {
        super(frame, "Wybierz paragon");
        this.form = form;
    }

    @Override
    void build(JPanel content) {
        content.add(new JLabel("Numer paragonu"), BorderLayout.NORTH);
        content.add(number, BorderLayout.CENTER);
        // Pressing Enter runs the same lookup as the confirm button, including the error on a
        // miss.
        number.addActionListener(e -> confirm());
    }

    /** Zatwierdź, Wybierz z listy (the receipt is chosen from the list of receipts instead) and Anuluj. */
    @Override
    void addButtons(JPanel buttons) {
        super.addButtons(buttons);
        buttons.add(button("Wybierz z listy", Icons.SELECT, () -> close(true)));
    }

    @Override
    void confirm() {
        // The typed text is trimmed, so surrounding spaces never prevent a match, and the same
        // trimmed text is quoted in the error.
        StoredReceipt found = StoredReceipt.findByNumber(number.getText().trim(), MainApplication.getDatabase().getSession());
        if (found == null) {
            buttonFactory.showError(title, "Nie ma paragonu o numerze " + number.getText().trim() + ".");
            return;
        }
        // The receipt reaches the form only here, just before the base confirm, so a failed lookup
        // leaves the form as it was.
        form.setReceipt(found);
        super.confirm();
    }

    public boolean isCancelled() {
        // This is simply the negation of whatever isConfirmed reports, so any close that is not a
        // confirmation counts as cancelled.
        return !isConfirmed();
    }

    @Override
    public Component getFocusComponent() {
        // Focus starts in the number field so a receipt number can be typed straight away.
        return number;
    }
}
