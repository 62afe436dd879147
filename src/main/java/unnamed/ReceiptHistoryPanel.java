/*
 * Builds a read-only Swing view of one stored sales document inside a ViewHost window. The
 * document can be a receipt, a gift or fiscal gift issue, a packaging return, an external or
 * internal issue, or a VAT invoice. The constructor only stores the document and display options.
 * attach(host) derives type flags, fills nested SpringLayout, BorderLayout and GridLayout panels,
 * sets the window title and creates the buttons. getComponent therefore returns the close button
 * only after attach has run. activate and deactivate install and remove this view's ActionHandler
 * in the application-wide action manager, which is the handler the button shortcuts are bound to.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import pl.com.galnolix.pcpos7.application.main.KeyBinding;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ServiceCodes;

/**
 * Implements ContentView as a closable, non-modal, non-resizable view with no header, preferred
 * size or location of its own, so the host decides all of these.
 */
public class ReceiptHistoryPanel implements ContentView
{
    /**
     * Read once from the settings in the constructor; when true, attach replaces the borders of
     * most panels with labelled debug borders at the very end.
     */
    private final boolean debugBorders;

    /**
     * Source of every value shown; attach reads it on each call and never changes it.
     */
    final HistoryDocument document;
    /**
     * When false, the VAT breakdown, payment and points summary sections are still built but never
     * added to the layout.
     */
    private final boolean detailed;
    private ActionButton closeButton = null;
    /**
     * Stays null until attach runs, so refreshHost does nothing before that.
     */
    private ViewHost host = null;

    /**
     * One handler instance shared by activate and by the shortcuts of both buttons, so key
     * bindings only act while this view is the active handler.
     */
    private ActionHandler actionHandler = new ActionHandler();

    /**
     * Supplies the key code and modifiers for the close button shortcut, so it must be non-null by
     * the time attach creates that button.
     */
    private KeyBinding keyboard = null;

    private ButtonFactory buttonFactory = null;
    /**
     * Compact mode stacks the VAT and payment sections vertically, shows items without a scroll
     * pane, shortens long item names and leaves the close button off the panel.
     */
    private boolean compact = false;
    /**
     * Loyalty card given by the caller; when present and not empty it takes precedence over the
     * document's own customer for the customer section.
     */
    private CustomerCard customerCard = null;

    boolean preview = false;

    /**
     * Only stores its arguments; no Swing component is created until attach.
     */
    ReceiptHistoryPanel(ButtonFactory buttonFactory, HistoryDocument document, boolean detailed,
                        KeyBinding keyboard, boolean compact, CustomerCard card, boolean preview) {
        this.document = document;
        this.detailed = detailed;
        this.debugBorders = AppConfig.getSettings().isDebugLayout();
        this.keyboard = keyboard;
        this.buttonFactory = buttonFactory;
        this.compact = compact;
        this.customerCard = card;
        this.preview = preview;
    }

    @Override
    public Dimension getPreferredSize2() {
        return null;
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public Point getLocation() {
        return null;
    }

    @Override
    public Component getHeader() {
        return null;
    }

    /**
     * Returns the close button, which is null until attach has built it; in compact mode the
     * button exists but is never placed on a panel.
     */
    @Override
    public Component getComponent() {
        return this.closeButton;
    }

    @Override
    public void activate() {
        // Routes application actions, including the shortcuts bound in createChangePaymentButton
        // and createCloseButton, to this view's handler.
        MainApplication.getActionManager().setActiveHandler(this.actionHandler);
    }

    @Override
    public void deactivate() {
        MainApplication.getActionManager().clearActiveHandler();
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void refreshHost(boolean b) {
        if (this.host != null) {
            this.host.refresh();
        }
    }

    /**
     * Builds the whole view in one pass. Flags come first because titles, column counts, visible
     * sections and buttons all depend on them, and every grid is sized only after all of its cells
     * have been added.
     */
    @Override
    public void attach(ViewHost host) {
        boolean gift = false;
        boolean packagingReturn = false;
        boolean fiscalGift = false;
        boolean externalIssue = false;
        boolean internalIssue = false;
        boolean vatInvoice = false;
        // The fiscal gift check wins over the type code, and at most one flag is set: type 17
        // gift, 18 packaging return, 14 external issue, 15 internal issue, 31 VAT invoice; any
        // other type leaves all flags false and is treated as a plain receipt.
        if (this.document.isFiscalGift()) {
            fiscalGift = true;
        }
        else if (this.document.getDocumentType() == 17) {
            gift = true;
        }
        else if (this.document.getDocumentType() == 18) {
            packagingReturn = true;
        }
        else if (this.document.getDocumentType() == 14) {
            externalIssue = true;
        }
        else if (this.document.getDocumentType() == 15) {
            internalIssue = true;
        }
        else if (this.document.getDocumentType() == 31) {
            vatInvoice = true;
        }
        // Accumulates the gross value of every VAT row plus the packaging balance, which is the
        // basis of the displayed total.
        CashbackAmount creditAmount = Amount.valueOf(0);
        Amount.valueOf(0.0);
        CashbackAmount cashbackSum = Amount.valueOf(0.0);

        final Font baseFont = AppConfig.getSettings().getBaseFont();
        // Bold copy of the base font (style 1 is Font.BOLD), used for captions; the scaled
        // variants at 150 and 200 are used for point counts and for total and change values.
        final Font font = new Font(baseFont.getName(), 1, baseFont.getSize());
        final Font pointsFont = AppConfig.scaleFont(font, 150);
        final Font amountFont = AppConfig.scaleFont(font, 200);
        // Exchange rate of 1, compared against each payment group's rate so that groups already in
        // the base rate get no rate suffix.
        final CashbackAmount cashbackAmount = Amount.valueOf(1);
        this.host = host;

        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel buttonsPanel = new JPanel(new FlowLayout(1));
        final JPanel valuesPanel = new JPanel(new SpringLayout());
        final JPanel cashPanel = new JPanel(new SpringLayout());
        JPanel centerPanel;
        // Compact stacks the two finance sections as 2 rows by 1 column; the normal mode puts them
        // side by side as 1 row by 2 columns.
        if (this.compact) {
            centerPanel = new JPanel(new GridLayout(2, 1));
        }
        else {
            centerPanel = new JPanel(new GridLayout(1, 2));
        }
        final JPanel vatSidePanel = new JPanel(new FlowLayout(0));
        final JPanel paymentSidePanel = new JPanel(new FlowLayout(0));
        final JPanel sysNoPanel = new JPanel(new FlowLayout(1));
        JPanel vatPanel = new JPanel(new BorderLayout());
        final JPanel totalsPanel = new JPanel(new SpringLayout());
        JPanel cashFlowPanel = new JPanel(new BorderLayout());
        final JPanel changePanel = new JPanel(new SpringLayout());
        final JPanel itemsPanel = new JPanel(new SpringLayout());
        final JPanel receiptPanel = new JPanel(new BorderLayout());

        JScrollPane scrollPane = null;

        String itemsTitle;
        if (!fiscalGift && !gift && !packagingReturn && !externalIssue && !internalIssue && !vatInvoice) {
            itemsTitle = Messages2.getBundle().getString("TVEReceiptHistory.Pozycje_paragonu");
        }
        else {
            itemsTitle = Messages2.getBundle().getString("TVEReceiptHistory.Pozycje_dokumentu");
        }

        // In compact mode scrollPane stays null, which is why the later preferred-size call on it
        // is guarded by the same compact test.
        if (this.compact) {
            itemsPanel.setBorder(BorderFactory.createTitledBorder(itemsTitle));
            receiptPanel.add(itemsPanel, "Center");
        }
        else {
            scrollPane = new JScrollPane(itemsPanel);
            final Dimension preferredSize = scrollPane.getVerticalScrollBar().getPreferredSize();
            scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(preferredSize.width, preferredSize.height));
            final Dimension preferredSize2 = scrollPane.getHorizontalScrollBar().getPreferredSize();
            scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(preferredSize2.width, preferredSize2.height));
            // Policy 20 shows the vertical bar only as needed and 31 never shows a horizontal bar,
            // so long item rows are clipped rather than scrolled sideways.
            scrollPane.setVerticalScrollBarPolicy(20);
            scrollPane.setHorizontalScrollBarPolicy(31);
            scrollPane.setBorder(BorderFactory.createTitledBorder(itemsTitle));
            receiptPanel.add(scrollPane, "Center");
        }

        final JPanel mainFlow = new JPanel(new SpringLayout());

        // The main panel is attached to the host before it is filled, so host refresh and
        // background lookups below already see it in place.
        this.host.getContentPanel().add(mainPanel);

        String title;
        // Preview titles join a common prefix with the type name; otherwise the title names the
        // last printed document. Both chains test flags in the same order.
        if (this.preview) {
            final String previewTitle = Messages2.getBundle().getString("TVEReceiptHistory.Podglad_dokumentu");

            if (fiscalGift) {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Wydanie_prezentu_fiskalnego");
            }
            else if (packagingReturn) {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Przyjecie_zuzytych_opakowan");
            }
            else if (gift) {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Wydanie_prezentu");
            }
            else if (externalIssue) {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Wydanie_zewnetrzne");
            }
            else if (internalIssue) {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Rozchod_wewnetrzny");
            }
            else if (vatInvoice) {
                title = previewTitle + "Faktura VAT";
            }
            else {
                title = previewTitle + Messages2.getBundle().getString("TVEReceiptHistory.Paragon");
            }
        }
        else if (fiscalGift) {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_dokument_wydanie_prezentu_fiskalnego");
        }
        else if (packagingReturn) {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_dokument_przyjecie_zuzytych_opakowan");
        }
        else if (gift) {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_dokument_wydanie_prezentu");
        }
        else if (externalIssue) {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_dokument_wydanie_zewnetrzne");
        }
        else if (internalIssue) {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_dokument_rozchod_wewnetrzny");
        }
        else if (vatInvoice) {
            title = "Ostatni wydrukowany dokument: Faktura VAT";
        }
        else {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Ostatni_wydrukowany_paragon");
        }
        this.host.setTitle(title);

        // gift and packaging documents show points instead of value and no discount column
        int itemColumns = 5;
        // Gift and packaging documents skip the discount header and discount cells, so the items
        // grid must use 4 columns to stay aligned with the cell count.
        if (gift || packagingReturn) {
            itemColumns = 4;
        }
        mainPanel.add(sysNoPanel, "North");
        mainPanel.add(mainFlow, "Center");
        mainPanel.add(buttonsPanel, "South");

        final JPanel discountPanel = new JPanel(new SpringLayout());
        // Customer section: a non-empty loyalty card gives 3 columns (code, name, discount), or 2
        // for gift and packaging; otherwise, in preview only, the document's customer gives a
        // 2-column code and name block.
        if (this.customerCard != null && !this.customerCard.isEmpty()) {
            final boolean showDiscount = !gift && !packagingReturn;
            final int customerColumns = showDiscount ? 3 : 2;

            final JLabel cardCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Kod_Karty"));
            cardCaption.setFont(font);
            discountPanel.add(cardCaption);
            final JLabel nameCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Nazwa"));
            nameCaption.setFont(font);
            discountPanel.add(nameCaption);

            if (showDiscount) {
                final JLabel discountCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Rabat"));
                discountCaption.setFont(font);
                discountPanel.add(discountCaption);
            }

            final JLabel cardData = new JLabel(this.customerCard.getNumber());
            cardData.setFont(font);
            discountPanel.add(cardData);
            String cardNameText = this.customerCard.getName();
            // Names longer than 60 characters are wrapped by TerminalUtils.wrapText and its
            // newlines become HTML breaks, because a JLabel only renders several lines when its
            // text is HTML.
            if (cardNameText.length() > 60) {
                cardNameText = "<HTML>" + TerminalUtils.wrapText(cardNameText, 60).replace("\n", "<BR>") + "</HTML>";
            }

            final JLabel cardName = new JLabel(cardNameText);
            cardName.setFont(font);
            discountPanel.add(cardName);

            if (showDiscount) {
                // Integer discounts print without decimals, so 10 becomes "10%", while 7.5 prints
                // as "7.50%".
                String discountPattern = "0";
                if (!this.customerCard.getDiscount().isInteger()) {
                    discountPattern = "0.00";
                }
                final JLabel discountValue = new JLabel(this.customerCard.getDiscount().format(discountPattern) + "%", 4);
                discountValue.setFont(font);
                discountPanel.add(discountValue);
            }

            discountPanel.setBorder(BorderFactory.createTitledBorder(this.getCustomerTitle()));
            // Row count is component count divided by columns. With a discount: 3 captions plus 3
            // values = 6 components, giving 2 rows of 3.
            LayoutUtil.makeCompactGrid(discountPanel, discountPanel.getComponentCount() / customerColumns, customerColumns, 10, 10, 5, 10);
            mainFlow.add(discountPanel);
        }
        else if (this.preview && this.document.getCustomer() != null) {
            final JLabel cardCaption2 = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Kod_Karty"));
            cardCaption2.setFont(font);
            discountPanel.add(cardCaption2);
            final JLabel nameCaption2 = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Nazwa"));
            nameCaption2.setFont(font);
            discountPanel.add(nameCaption2);

            final JLabel cardData2 = new JLabel(this.document.getCustomer().getCode());
            cardData2.setFont(font);
            discountPanel.add(cardData2);
            String customerNameText = this.document.getCustomer().getName();
            if (customerNameText.length() > 60) {
                customerNameText = "<HTML>" + TerminalUtils.wrapText(customerNameText, 60).replace("\n", "<BR>") + "</HTML>";
            }
            final JLabel customerName = new JLabel(customerNameText);
            customerName.setFont(font);
            discountPanel.add(customerName);

            discountPanel.setBorder(BorderFactory.createTitledBorder(this.getCustomerTitle()));
            LayoutUtil.makeCompactGrid(discountPanel, discountPanel.getComponentCount() / 2, 2, 10, 10, 5, 10);
            mainFlow.add(discountPanel);
        }

        // A separate payer block appears only on external issues whose payer differs from the
        // document's customer, judged by compareTo.
        if (externalIssue && this.document.getPayer() != null
                && this.document.getPayer().compareTo(this.document.getCustomer()) != 0) {
            final JPanel receiverPanel = new JPanel(new SpringLayout());

            String payerText = this.document.getPayer().getName();
            if (payerText.length() > 60) {
                payerText = "<HTML>" + TerminalUtils.wrapText(payerText, 60).replace("\n", "<BR/>") + "</HTML>";
            }
            final JLabel receiverName = new JLabel(payerText, 4);
            receiverName.setFont(font);
            receiverPanel.add(receiverName);
            LayoutUtil.makeCompactGrid(receiverPanel, receiverPanel.getComponentCount(), 1, 10, 10, 10, 5);

            receiverPanel.setBorder(BorderFactory.createTitledBorder("Płatnik"));
            mainFlow.add(receiverPanel);
        }
        final JLabel recLabel = new JLabel(this.document.getSystemNumber());
        recLabel.setFont(font);
        sysNoPanel.add(recLabel);
        // Item grid header: one caption per column in display order; the first caption keeps the
        // default font while the others use the bold font.
        itemsPanel.add(new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Towar"), 4));
        final JLabel quantityCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Ilosc"), 4);
        quantityCaption.setFont(font);
        itemsPanel.add(quantityCaption);
        final JLabel vatCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.VAT"), 4);
        vatCaption.setFont(font);
        itemsPanel.add(vatCaption);
        String valueTitle;
        if (!gift && !packagingReturn) {
            valueTitle = Messages2.getBundle().getString("TVEReceiptHistory.Wartosc");
        }
        else {
            valueTitle = Messages2.getBundle().getString("TVEReceiptPositionConfig.Punkty");
        }
        final JLabel valueCaption = new JLabel(valueTitle, 4);
        valueCaption.setFont(font);
        itemsPanel.add(valueCaption);
        final JLabel discountCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Rabat"), 4);
        discountCaption.setFont(font);
        if (!gift && !packagingReturn) {
            itemsPanel.add(discountCaption);
        }

        // Each item adds exactly itemColumns cells, the discount cell being added only under the
        // same condition as its header, so the grid stays a full rectangle.
        for (int i = 0; i < this.document.getItemCount(); ++i) {
            final HistoryLine receiptPositionEntry = this.document.getItem(i);
            final JLabel name;
            // In compact mode a name over 12 characters is cut to its first 9 plus "...", for
            // example "Mineral water" becoming "Mineral w...", which keeps the column within 12
            // characters.
            if (receiptPositionEntry.getName().length() > 12 && this.compact) {
                name = new JLabel(receiptPositionEntry.getName().substring(0, 9) + "...", 4);
            }
            else {
                name = new JLabel(receiptPositionEntry.getName(), 4);
            }
            final JLabel quantity = new JLabel(receiptPositionEntry.getQuantity(), 4);
            final JLabel vat = new JLabel(receiptPositionEntry.getVat(), 4);
            String s6Label;
            if (!gift && !packagingReturn) {
                s6Label = receiptPositionEntry.getValue();
            }
            else {
                // Gift and packaging rows show points with a minus sign in place of a value,
                // matching the "points" caption chosen above.
                s6Label = "-" + receiptPositionEntry.getPoints();
            }
            final JLabel value11 = new JLabel(s6Label, 4);
            final JLabel discount = new JLabel(receiptPositionEntry.getDiscount(), 4);
            name.setFont(font);
            quantity.setFont(baseFont);
            vat.setFont(baseFont);
            value11.setFont(baseFont);
            discount.setFont(baseFont);
            itemsPanel.add(name);
            itemsPanel.add(quantity);
            itemsPanel.add(vat);
            itemsPanel.add(value11);
            if (!gift && !packagingReturn) {
                itemsPanel.add(discount);
            }
        }
        // More than 6 items in the scrolling layout caps the list at a 100 by 200 preferred size
        // so the rest of the view stays on screen; the compact test also keeps scrollPane from
        // being null here.
        if (this.document.getItemCount() > 6 && !this.compact) {
            scrollPane.setPreferredSize(new Dimension(100, 200));
        }
        final VatRow[] vatByRate = this.document.getVatRows();
        // An empty corner cell sits above the rate column so that the header row has the same 4
        // cells as each data row.
        valuesPanel.add(new JLabel("", 4));
        final JLabel netCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Netto"), 4);
        netCaption.setFont(font);
        valuesPanel.add(netCaption);
        final JLabel taxCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.VAT"), 4);
        taxCaption.setFont(font);
        valuesPanel.add(taxCaption);
        final JLabel grossCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Brutto"), 4);
        grossCaption.setFont(font);
        valuesPanel.add(grossCaption);
        for (int j = 0; j < vatByRate.length; ++j) {
            final JLabel rate = new JLabel(vatByRate[j].getRate(), 4);
            final JLabel net = new JLabel(vatByRate[j].getNet().format("0.00"), 4);
            final JLabel tax = new JLabel(vatByRate[j].getVat().format("0.00"), 4);
            final JLabel gross = new JLabel(vatByRate[j].getGross().format("0.00"), 4);
            rate.setFont(font);
            net.setFont(baseFont);
            tax.setFont(baseFont);
            gross.setFont(baseFont);
            valuesPanel.add(rate);
            valuesPanel.add(net);
            valuesPanel.add(tax);
            valuesPanel.add(gross);
            creditAmount = creditAmount.add(vatByRate[j].getGross());
        }
        // Packaging balance is issued minus returned. A non-zero balance adds a row with blank net
        // and VAT cells, keeping 4 cells, and counts toward the total.
        final CashbackAmount packagingCharges = this.document.getPackagingIssued().subtract(this.document.getPackagingReturned());

        if (!packagingCharges.isZero()) {
            final JLabel packagingRate = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.opakowania"), 4);
            packagingRate.setFont(font);
            valuesPanel.add(packagingRate);
            valuesPanel.add(new JLabel(""));
            valuesPanel.add(new JLabel(""));
            final JLabel packagingGross = new JLabel(packagingCharges.format("0.00"), 4);
            packagingGross.setFont(baseFont);
            valuesPanel.add(packagingGross);
            creditAmount = creditAmount.add(packagingCharges);
        }

        LayoutUtil.makeCompactGrid(valuesPanel, valuesPanel.getComponentCount() / 4, 4, 5, 10, 10, 10);
        if (!this.document.getBills().isZero()) {
            final JLabel chargeCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Rachunki"), 4);
            chargeCaption.setFont(font);
            totalsPanel.add(chargeCaption);
            final JLabel chargeAmount = new JLabel(this.document.getBills().format("0.00"), 4);
            chargeAmount.setFont(baseFont);
            totalsPanel.add(chargeAmount);
        }
        // The total is the VAT gross plus packaging balance plus bills. For example, gross 10.00
        // and 5.00, packaging 2.00 issued and 0.50 returned, and bills 3.00 give 19.50.
        final CashbackAmount financesTotal = creditAmount.add(this.document.getBills());
        final JLabel totalCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Razem"), 4);
        totalCaption.setFont(amountFont);
        totalsPanel.add(totalCaption);
        final JLabel totalAmount = new JLabel(financesTotal.format("0.00"), 4);
        totalAmount.setFont(amountFont);
        totalsPanel.add(totalAmount);
        LayoutUtil.makeCompactGrid(totalsPanel, totalsPanel.getComponentCount() / 2, 2, 5, 10, 10, 10);

        // a VAT invoice shows only payment form and value
        int cashColumns = 0;
        if (!vatInvoice) {
            final JLabel currencyCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Waluta"), 4);
            currencyCaption.setFont(font);
            cashPanel.add(currencyCaption);
            ++cashColumns;
        }
        final JLabel paymentFormCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Forma_pl"), 4);
        paymentFormCaption.setFont(font);
        cashPanel.add(paymentFormCaption);
        ++cashColumns;
        if (!vatInvoice) {
            final JLabel paymentQuantityCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Ilosc"), 4);
            paymentQuantityCaption.setFont(font);
            cashPanel.add(paymentQuantityCaption);
            ++cashColumns;
        }
        final JLabel paymentValueCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Wartosc"), 4);
        paymentValueCaption.setFont(font);
        cashPanel.add(paymentValueCaption);
        ++cashColumns;
        final PaymentGroup[] paymentGroups = this.document.getPaymentGroups();
        for (int index3 = 0; index3 < paymentGroups.length; ++index3) {
            final PaymentItem[] paymentItems = paymentGroups[index3].getItems();
            for (int index4 = 0; index4 < paymentItems.length; ++index4) {
                final PaymentGroup paymentGroup = paymentGroups[index3];
                final PaymentItem paymentItem = paymentItems[index4];
                String s8;

                // A rate equal to 1 leaves the quantity bare; any other rate appends it with
                // pattern 0.00##, so a quantity of 100 at rate 4.25 reads "100.00 x 4.25".
                if (paymentGroup.getRate().compareTo(cashbackAmount) == 0) {
                    s8 = "";
                }
                else {
                    s8 = " x " + paymentGroup.getRate().format("0.00##");
                }
                final JLabel name2 = new JLabel(paymentGroup.getCurrency(), 4);
                final JLabel amount = new JLabel(paymentItem.getName(), 4);
                final JLabel quantity = new JLabel(paymentItem.getQuantity().format("0.00") + s8, 4);
                final JLabel currencyAmount = new JLabel(paymentItem.getValue().format("0.00"), 4);
                name2.setFont(baseFont);
                amount.setFont(baseFont);
                quantity.setFont(baseFont);
                currencyAmount.setFont(baseFont);
                if (!vatInvoice) {
                    cashPanel.add(name2);
                }
                cashPanel.add(amount);

                if (!vatInvoice) {
                    cashPanel.add(quantity);
                }
                cashPanel.add(currencyAmount);
            }
        }

        final JLabel changeCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Reszta"), 4);
        changeCaption.setFont(amountFont);
        changePanel.add(changeCaption);
        // Change shown is the sum of every payment group's change, not a single stored value.
        final PaymentGroup[] changeGroups = this.document.getPaymentGroups();
        for (PaymentGroup changeGroup : changeGroups) {
            cashbackSum = cashbackSum.add(changeGroup.getChange());
        }
        final JLabel changeAmount = new JLabel(cashbackSum.format("0.00"), 4);
        changeAmount.setFont(amountFont);
        changePanel.add(changeAmount);
        final CashbackAmount p2 = this.document.getDiscount();
        // The document discount adds a second caption and value pair only when it is non-zero,
        // keeping the change grid at 2 columns.
        if (!p2.isZero()) {
            final JLabel totalDiscountCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Rabat") + ":", 4);
            totalDiscountCaption.setFont(amountFont);
            changePanel.add(totalDiscountCaption);
            final JLabel var16 = new JLabel(p2.format("0.00"), 4);
            var16.setFont(amountFont);
            changePanel.add(var16);
        }
        LayoutUtil.makeCompactGrid(changePanel, changePanel.getComponentCount() / 2, 2, 10, 10, 5, 10);
        LayoutUtil.makeCompactGrid(cashPanel, cashPanel.getComponentCount() / cashColumns, cashColumns, 10, 10, 5, 10);

        final JPanel loyaltyPanel = new JPanel(new SpringLayout());
        if (this.document.hasLoyaltyCard()) {
            // Only the parent account row is shown when parent points are non-zero and either no
            // own points were earned or the parent value is not positive; for example points 0
            // with parent 12, or points 5 with parent -3.
            if (!this.document.getParentAccountPoints().isZero()
                    && (this.document.getPoints().isZero() || !this.document.getParentAccountPoints().isPositive())) {
                final JLabel parentCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Punkty_nailczone_na_konto_matke"), 4);
                parentCaption.setFont(font);
                loyaltyPanel.add(parentCaption);
                final JLabel parentPoints = new JLabel(this.document.getParentAccountPoints().format(0), 4);
                parentPoints.setFont(pointsFont);
                loyaltyPanel.add(parentPoints);
            }
            else {
                final JLabel pointsCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Ilosc_punktow_z_tej_transakcji"), 4);
                pointsCaption.setFont(font);
                loyaltyPanel.add(pointsCaption);
                final JLabel points = new JLabel(this.document.getPoints().format(this.getDecimalDigits()), 4);
                points.setFont(pointsFont);
                loyaltyPanel.add(points);
                final JLabel balanceCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Aktualny_stan_konta_po_transakcji"), 4);
                balanceCaption.setFont(font);
                loyaltyPanel.add(balanceCaption);
                final JLabel balance = new JLabel(this.document.getPointsBalance().format(this.getDecimalDigits()), 4);
                balance.setFont(pointsFont);
                loyaltyPanel.add(balance);
                if (this.document.getParentAccountPoints().isPositive()) {
                    final JLabel parentCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Punkty_nailczone_na_konto_matke"), 4);
                    parentCaption.setFont(font);
                    loyaltyPanel.add(parentCaption);
                    final JLabel parentPoints = new JLabel(this.document.getParentAccountPoints().format(0), 4);
                    parentPoints.setFont(pointsFont);
                    loyaltyPanel.add(parentPoints);
                }
            }
            String notes = "";
            // Messages are joined with newlines and the single trailing newline is removed. An
            // empty message list leaves notes empty and skips the caption and text area pair.
            for (String userTextLine : this.document.getMessages()) {
                notes = notes + userTextLine + "\n";
            }
            if (notes.length() > 0) {
                if (notes.charAt(notes.length() - 1) == '\n') {
                    notes = notes.substring(0, notes.length() - 1);
                }
                final JLabel notesCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Komunikat"), 4);
                notesCaption.setFont(font);
                loyaltyPanel.add(notesCaption);
                final JTextArea notesText = new JTextArea(4, 30);
                notesText.setText(notes);
                notesText.setEditable(false);
                notesText.setFocusable(false);
                notesText.setLineWrap(true);
                notesText.setWrapStyleWord(true);
                notesText.setForeground(Color.RED);
                notesText.setMargin(new Insets(5, 5, 5, 5));
                // The read-only text area copies the host panel's background so it reads like a
                // label rather than an input field.
                notesText.setBackground(this.host.getContentPanel().getBackground());
                notesText.setFont(font);
                loyaltyPanel.add(notesText);
            }
            LayoutUtil.makeCompactGrid(loyaltyPanel, loyaltyPanel.getComponentCount() / 2, 2, 10, 10, 10, 5);
            mainFlow.add(loyaltyPanel);
            loyaltyPanel.setBorder(BorderFactory.createTitledBorder(Messages2.getBundle().getString("TVEReceiptHistory.Karta_stalego_klienta")));
        }

        final JPanel invoiceCustomerPanel = new JPanel(new SpringLayout());
        final JPanel invoicePayerPanel = new JPanel(new SpringLayout());
        // For a VAT invoice the payer is always shown, and the customer is added as a second block
        // only when compareTo reports a different party.
        if (vatInvoice) {
            String s12 = this.document.getPayer().getName();
            if (s12.length() > 60) {
                s12 = "<HTML>" + TerminalUtils.wrapText(s12, 60).replace("\n", "<BR/>") + "</HTML>";
            }
            final JLabel var17 = new JLabel(s12, 4);
            var17.setFont(font);
            invoiceCustomerPanel.add(var17);
            LayoutUtil.makeCompactGrid(invoiceCustomerPanel, invoiceCustomerPanel.getComponentCount(), 1, 10, 10, 10, 5);
            invoiceCustomerPanel.setBorder(BorderFactory.createTitledBorder("Nabywca / płatnik"));
            mainFlow.add(invoiceCustomerPanel);
            if (this.document.getPayer().compareTo(this.document.getCustomer()) != 0) {
                String receiverText = this.document.getCustomer().getName();
                if (receiverText.length() > 60) {
                    receiverText = "<HTML>" + TerminalUtils.wrapText(receiverText, 60).replace("\n", "<BR/>") + "</HTML>";
                }
                final JLabel var18 = new JLabel(receiverText, 4);
                var18.setFont(font);
                invoicePayerPanel.add(var18);
                LayoutUtil.makeCompactGrid(invoicePayerPanel, invoicePayerPanel.getComponentCount(), 1, 10, 10, 10, 5);
                invoicePayerPanel.setBorder(BorderFactory.createTitledBorder("Odbiorca"));
                mainFlow.add(invoicePayerPanel);
            }
        }
        if (this.detailed) {
            // Detailed documents of value type get the VAT breakdown with totals beside the
            // payments with change; gift and packaging documents get only the sum of deducted
            // points, negated from the stored value.
            if (!gift && !packagingReturn) {
                vatPanel.add(valuesPanel, "Center");
                vatPanel.add(totalsPanel, "South");
                vatSidePanel.add(vatPanel);
                cashFlowPanel.add(cashPanel, "Center");
                cashFlowPanel.add(changePanel, "South");
                paymentSidePanel.add(cashFlowPanel);
                centerPanel.add(vatSidePanel);
                centerPanel.add(paymentSidePanel);
                mainFlow.add(centerPanel);
                vatSidePanel.setBorder(BorderFactory.createTitledBorder(Messages2.getBundle().getString("TVEReceiptHistory.Rozbicie_VAT")));
                paymentSidePanel.setBorder(BorderFactory.createTitledBorder(Messages2.getBundle().getString("TVEReceiptHistory.Rozliczenie")));
            }
            else {
                final JPanel summaryPanel = new JPanel(new SpringLayout());
                final JLabel deductedCaption = new JLabel(Messages2.getBundle().getString("TVEReceiptHistory.Suma_odjetych_punktow"), 4);
                deductedCaption.setFont(font);
                summaryPanel.add(deductedCaption);
                final JLabel deductedPoints = new JLabel(this.document.getPoints().negate().format(this.getDecimalDigits()), 4);
                deductedPoints.setFont(baseFont);
                summaryPanel.add(deductedPoints);
                LayoutUtil.makeCompactGrid(summaryPanel, 1, summaryPanel.getComponentCount(), 5, 10, 10, 10);
                mainFlow.add(summaryPanel);
                summaryPanel.setBorder(BorderFactory.createTitledBorder(Messages2.getBundle().getString("TVEReceiptHistory.Podsumowanie")));
            }
        }
        // The items section is always added last, and mainFlow is laid out as a single column in
        // the order its children were added.
        mainFlow.add(receiptPanel);
        LayoutUtil.makeCompactGrid(mainFlow, mainFlow.getComponentCount(), 1, 0, 0, 0, 0);
        this.closeButton = this.createCloseButton();
        final AvailabilityState cash = AppConfig.getDeviceRegistry().getStatus(ServiceCodes.CASH_REGISTER);
        final AvailabilityState printer = AppConfig.getDeviceRegistry().getStatus(ServiceCodes.PRINTER);
        boolean deviceAvailable = true;
        // The device counts as unavailable only when both the cash register and the printer report
        // UNAAVAILABLEE; a missing device blocks the button only if the settings require one.
        if (cash == AvailabilityState.UNAAVAILABLEE && printer == AvailabilityState.UNAAVAILABLEE) {
            deviceAvailable = false;
        }
        final boolean deviceMissing = MainApplication.getDeviceSettings().isDeviceRequired() && !deviceAvailable;
        // The change payment button is offered for receipts, fiscal gifts and internal issues but
        // not for gift, packaging return, external issue or VAT invoice documents.
        if (!deviceMissing && !gift && !packagingReturn && !externalIssue && !vatInvoice) {
            buttonsPanel.add(this.createChangePaymentButton());
        }

        if (!this.compact) {
            buttonsPanel.add(this.closeButton);
        }
        sysNoPanel.setBorder(BorderFactory.createTitledBorder(Messages2.getBundle().getString("TVEReceiptHistory.Nr_systemowy")));
        // The items grid is sized only here, after every header and row cell exists; an empty
        // document yields just the header row.
        LayoutUtil.makeCompactGrid(itemsPanel, itemsPanel.getComponentCount() / itemColumns, itemColumns, 5, 10, 10, 10);

        // Runs last so the debug titles overwrite any titled borders set earlier; several panels
        // set by then, such as the customer and invoice panels, may not be on screen at all.
        if (debugBorders) {
            mainPanel.setBorder(BorderFactory.createTitledBorder("panMain"));
            buttonsPanel.setBorder(BorderFactory.createTitledBorder("panBtns"));
            valuesPanel.setBorder(BorderFactory.createTitledBorder("panValues"));
            cashPanel.setBorder(BorderFactory.createTitledBorder("panCash"));
            centerPanel.setBorder(BorderFactory.createTitledBorder("panFinanses"));
            loyaltyPanel.setBorder(BorderFactory.createTitledBorder("panLoyalty"));
            mainFlow.setBorder(BorderFactory.createTitledBorder("panCenter"));
            vatSidePanel.setBorder(BorderFactory.createTitledBorder("panFlow1"));
            paymentSidePanel.setBorder(BorderFactory.createTitledBorder("panFlow2"));
            sysNoPanel.setBorder(BorderFactory.createTitledBorder("panSysNo"));
            vatPanel.setBorder(BorderFactory.createTitledBorder("panValAndSum"));
            itemsPanel.setBorder(BorderFactory.createTitledBorder("panItems"));
            receiptPanel.setBorder(BorderFactory.createTitledBorder("panItemsAndCenter"));
            discountPanel.setBorder(BorderFactory.createTitledBorder("panCustomer"));
            invoiceCustomerPanel.setBorder(BorderFactory.createTitledBorder("panCustomerInvoiceVat"));
            invoicePayerPanel.setBorder(BorderFactory.createTitledBorder("panTaxPayernvoiceVat"));
        }
    }

    /**
     * Points are formatted with 4 decimals when the loyalty settings allow fractional points,
     * otherwise with none.
     */
    private int getDecimalDigits()
    {
        int decimalDigits = 0;

        if (MainApplication.getLoyaltySettings().isFractionalPoints()) {
            decimalDigits = 4;
        }
        return decimalDigits;
    }

    /**
     * Type 14 (external issue) gets a fixed title; every other type uses the resource bundle's
     * customer caption.
     */
    private String getCustomerTitle()
    {
        String title;
        if (this.document.getDocumentType() == 14) {
            title = "Odbiorca";
        } else {
            title = Messages2.getBundle().getString("TVEReceiptHistory.Klient");
        }
        return title;
    }

    private ActionButton createChangePaymentButton() {
        final ActionButton result = this.buttonFactory.createButton(Icons.PAYMENT, IconPosition.ICON_ON_LEFT);
        result.setText(Messages2.getBundle().getString("TVEReceiptHistory.Zmien_forme_platnosci"));
        // The shortcut comes from the fixed PAYMENT_FORM binding and goes through the shared
        // handler, so it only works while activate has installed that handler.
        result.bindShortcut(KeyBinding.PAYMENT_FORM.getKeyCode(), this.actionHandler, KeyBinding.PAYMENT_FORM.getModifiers());
        result.addActionListener(new ChangePaymentListener(this));
        return result;
    }

    private ActionButton createCloseButton() {
        final ActionButton result = this.buttonFactory.createButton(Icons.CLOSE, IconPosition.ICON_ON_LEFT);
        result.setText(Messages2.getBundle().getString("TVEReceiptHistory.Zamknij"));
        // Unlike the payment button, the close shortcut uses the KeyBinding passed to the
        // constructor.
        result.bindShortcut(this.keyboard.getKeyCode(), this.actionHandler, this.keyboard.getModifiers());
        result.addActionListener(new HistoryCloseListener(this));
        return result;
    }
}
