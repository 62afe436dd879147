/*
 * Embeds a ReceiptPanel in a card. The receipt view lays itself into the sale JPanel through a
 * ViewHost, which answers refresh and layout requests by repainting or revalidating that panel,
 * and whose close swaps it for a status label. A listener on the ReceiptModel keeps the customer
 * label current and refreshes the receipt view on each change.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the receipt of a card panel screen: the sale screen of the receipt (codes,
 * lines, discounts, voids, payment) under the name of its customer. Once paid, cancelled or
 * parked the receipt leaves the panel, which then tells so.
 */
public class CrmReceiptPanel extends CardPanel {

    private final JPanel sale = new JPanel();
    /**
     * A single space rather than an empty text keeps the label's height when there is no customer.
     */
    private final JLabel customer = new JLabel(" ");

    /** The theme and the selection colours are not needed here: the sale screen has its own. */
    public CrmReceiptPanel(ReceiptModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText) {
        // The title is chosen once, from whether the model is an RTV sale.
        super(model.isRtvSale() ? "Paragon RTV" : "Paragon", background);
        customer.setFont(panelFont);
        add(customer, BorderLayout.NORTH);
        add(sale, BorderLayout.CENTER);
        ReceiptPanel receipt = new ReceiptPanel(frame, model.getReceipt(), ArrayUtil.getItemCatalog(), null,
                AppConfig.getViewFactory().getInputHandler(), MainApplication.getFiscalPrinter(),
                MainApplication.getValueParser(), true, false, false, -1, MainApplication.getCustomerDisplay());
        receipt.attach(new ViewHost() {
            @Override
            public void setTitle(String title) {
                // the card keeps its own title
            }

            @Override
            public JPanel getContentPanel() {
                return sale;
            }

            @Override
            public void refresh() {
                sale.repaint();
            }

            // The fit flag is ignored; every request revalidates the sale panel.
            @Override
            public void updateLayout(boolean fit) {
                sale.revalidate();
            }

            @Override
            public void close() {
                remove(sale);
                // A receipt still open when its view closes was cancelled or parked; otherwise the
                // label shows its document number as closed.
                add(new JLabel(model.getReceipt().isOpen() ? "Paragon anulowany lub odłożony."
                        : "Paragon " + model.getReceipt().getDocumentNumber() + " zamknięty."), BorderLayout.CENTER);
                revalidate();
                repaint();
            }
        });
        model.addListener(m -> {
            customer.setText(m.getCustomer().isEmpty() ? " " : "Klient: " + m.getCustomer());
            receipt.refresh(true);
        });
    }
}
