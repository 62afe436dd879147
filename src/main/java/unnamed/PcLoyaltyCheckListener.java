/*
 * On click, reads the Address and PCLShopNumber entries from the owner's PC-Loyalty page, creates
 * a service for them and calls hello. The cashier is told the server's answer, or the exception's
 * message. The service is disconnected in every case.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sprawdź połączenie z serwisem PC-Loyalty: the server at the Address the page holds is greeted
 * with the shop's number (the page's PCLShopNumber when the shop's own is not known); the cashier
 * is told whether it answered.
 */
class PcLoyaltyCheckListener implements ActionListener {

    final LoyaltyPanel owner;
    private final String shopNumber;

    PcLoyaltyCheckListener(LoyaltyPanel owner, String shopNumber) {
        this.owner = owner;
        this.shopNumber = shopNumber;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String address = "";
        String shop = shopNumber;
        // Names match in any letter case. With several Address entries the last one wins, and the
        // page's shop number is used only while none is known yet.
        for (ServiceEntry entry : owner.pcLoyaltyPanel.getEntries()) {
            ServiceParameter parameter = entry.getParameter();
            if (parameter.getName().equalsIgnoreCase("Address")) {
                address = parameter.getStringValue();
            } else if (parameter.getName().equalsIgnoreCase("PCLShopNumber") && shop == null) {
                shop = parameter.getStringValue();
            }
        }
        PcLoyaltyService service = (PcLoyaltyService) PcLoyaltyServiceFactory.create(owner.config, shop, address);
        try {
            String server = service.gateway.hello(shop);
            owner.buttonFactory.showInfo("Poprawne parametry", "Uzyskano połączenie z serwisem " + server + ".");
        } catch (Exception ex) {
            owner.buttonFactory.showWarning("Nie można połączyć się z serwisem PC-Loyalty", "Serwis PC-Loyalty pod adresem "
                    + address + " nie odpowiada: " + ex.getMessage());
        } finally {
            service.disconnect();
        }
    }
}
