/*
 * Builds a small form in whatever host attaches it and keeps the entered values until the caller
 * reads them. OK and cancel both go through close. OK checks the table number and resolves the
 * customer code, and the dialog stays open with an error when either fails; cancel closes at once.
 * Callers should check isConfirmed before trusting getTableNumber or getCustomer.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * The table number, description and customer of a gastronomy receipt. The customer is looked up by
 * its card number or tax id; one that is not there is refused.
 */
public class TableDialog implements ContentView {

    private final MainAppFrame frame;
    private final AppConfig.LookupService lookupService;
    private final JTextField table = new JTextField(6);
    private final JTextField description = new JTextField(24);
    private final JTextField customerCode = new JTextField(16);
    /**
     * Set by close(true): the customer that lookupService finds for the code, or null when the
     * code is empty or not found.
     */
    private Customer customer = null;
    private boolean confirmed = false;
    /**
     * The host after attach; cleared on close so that a second close does not close the host
     * again.
     */
    private ViewHost host = null;

    public TableDialog(MainAppFrame frame, EventHandler events, AppConfig.LookupService lookupService) {
        this.frame = frame;
        this.lookupService = lookupService;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Stolik");
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Numer stolika"));
        fields.add(table);
        fields.add(new JLabel("Opis rachunku"));
        fields.add(description);
        fields.add(new JLabel("Klient (karta lub NIP)"));
        fields.add(customerCode);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        content.add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("OK", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT, e -> close(true)));
        buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Component getFocusComponent() {
        return description;
    }

    public void setTableNumber(int tableNumber) {
        table.setText(String.valueOf(tableNumber));
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getDescription() {
        return description.getText().trim();
    }

    public int getTableNumber() {
        // Valid only after a confirmed close, which checked that the text is all digits. Before
        // that, or for digits outside the int range, parseInt throws NumberFormatException.
        return Integer.parseInt(table.getText().trim());
    }

    /** The customer chosen, or null when none is. */
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public void close(boolean ok) {
        if (ok) {
            // Digits only: an empty field, a sign, or inner spaces such as "1 2" are refused.
            if (!table.getText().trim().matches("\\d+")) {
                frame.showError("Stolik", "Podaj numer stolika.");
                return;
            }
            String code = customerCode.getText().trim();
            customer = code.isEmpty() ? null : lookupService.findCustomer(code);
            // A code that finds no customer blocks confirmation, and the dialog stays open so the
            // code can be corrected.
            if (!code.isEmpty() && customer == null) {
                frame.showError("Stolik", "Nie ma klienta o kodzie " + code + ".");
                return;
            }
        }
        confirmed = ok;
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
