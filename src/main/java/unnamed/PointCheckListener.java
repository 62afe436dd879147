/*
 * On click, reads Address and Timeout from the loyalty point page's entries, tries one TCP connect
 * and reports the outcome in a dialog; the socket closes right after.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sprawdź połączenie z serwisem Loyalty Point: a connection is opened to the service at the
 * Address (host:port) the page holds, within its Timeout (ms, 3000 by default); the cashier is
 * told whether it was taken.
 */
class PointCheckListener implements ActionListener {

    final LoyaltyPanel owner;

    PointCheckListener(LoyaltyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Declared outside the try so the warning can quote it; stays empty when no Address entry
        // exists.
        String address = "";
        try (Socket socket = new Socket()) {
            // Used when no Timeout entry exists; names match case-insensitively and a later
            // duplicate wins.
            int timeout = 3000;
            for (ServiceEntry entry : owner.loyaltyPointPanel.getEntries()) {
                ServiceParameter parameter = entry.getParameter();
                if (parameter.getName().equalsIgnoreCase("Address")) {
                    address = parameter.getStringValue().trim();
                } else if (parameter.getName().equalsIgnoreCase("Timeout")) {
                    timeout = parameter.getIntValue();
                }
            }
            // Splits at the last colon, so "host:8080" gives host and 8080; no colon raises
            // IOException, shown as a warning.
            int colon = address.lastIndexOf(':');
            if (colon < 0) {
                throw new IOException("adres nie ma postaci host:port");
            }
            // A non-numeric or out-of-range port raises IllegalArgumentException,
            // NumberFormatException included, caught below like a refused connection.
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon
                    + 1))), timeout);
            owner.buttonFactory.showInfo("Poprawne parametry", "Uzyskano połączenie z serwisem Loyalty Point.");
        } catch (IOException | IllegalArgumentException ex) {
            owner.buttonFactory.showWarning("Nie można połączyć się z serwisem Loyalty Point", "Serwis Loyalty Point pod"
                    + " adresem " + address + " nie odpowiada: " + ex.getMessage());
        }
    }
}
