/*
 * Drives a VAT invoice built from an open receipt. The constructor puts the receipt into invoice
 * mode, closes it to new lines, saves its discount state, copies its sold items and picks a
 * default payment form. Callers then set the payer, payment, days to pay and comment. save()
 * checks the demo limit, fills and numbers the Invoice, stores it, then locks the recipient and
 * closes the receipt through the receipt service. print and getPaymentDocument read the stored
 * document, and restoreReceipt undoes the receipt's invoice mode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A VAT invoice issued at the sale instead of the open receipt (Receipt.Type 31): its recipient is
 * the receipt's customer (whose discounts the receipt takes), its payer, its lines the receipt's,
 * paid in cash (through the payment window), by card or by transfer with the days to pay. While
 * it is issued the receipt takes no lines and counts as sold as an invoice; left unsaved, the
 * receipt is given back to the sale.
 */
public class InvoiceModel {

    /** The VAT invoices the demo licence saves. */
    static final int DEMO_LIMIT = 10;

    private final Receipt receipt;
    private final Invoice document;
    /**
     * A lookup of its own, separate from the recipient, which is always the receipt's customer
     * context.
     */
    private final ContractorLookup payer = new ContractorLookup();
    /**
     * Captured when the model is built, so the due date counts from construction time, not from
     * when save() runs.
     */
    private final ChangeSet saleDate = ChangeSetFactory.now();
    private DocumentSource.Form paymentForm = null;
    /**
     * Stays zero until setPayment, so getPaymentDocument returns null before a payment is set.
     */
    private CashbackAmount paid = Amount.ZERO;
    private int paymentDays = 0;
    private boolean reprint = false;

    /** The VAT invoice of the open receipt, with the comments offered on a VAT invoice. */
    public InvoiceModel(Receipt receipt, String[] comments) {
        this.receipt = receipt;
        this.document = new Invoice(ReceiptType.INVOICE_VAT.getCode(), comments, false);
        // The receipt is switched to invoice mode and closed before its items are copied, so the
        // copied lines cannot be followed by new sale lines.
        receipt.setSaleMode(SaleMode.JakFaktura);
        receipt.setOpen(false);
        receipt.getDiscountManager().saveState();
        refreshFromReceipt(false);
        // the sale's own form until one is chosen: cash, or the first active one
        for (DocumentSource.Form form : DocumentSource.loadForms(MainApplication.getDatabase().getSession())) {
            // The first loaded form is taken, then replaced only by the first CASH form. For forms
            // loaded as card, cash, cash, the second one is chosen. If no form is loaded, the
            // field stays null.
            if (paymentForm == null || form.getKind() == PaymentKind.CASH && paymentForm.getKind() != PaymentKind.CASH) {
                paymentForm = form;
            }
        }
    }

    public Receipt getReceipt() {
        return receipt;
    }

    /** Whether the invoice is of no receipt (a stored one shown again). */
    public boolean isStandalone() {
        return receipt == null;
    }

    // --- recipient and payer ---

    public ContractorLookup getRecipientContext() {
        return receipt.getCustomerContext();
    }

    public ContractorLookup getPayerContext() {
        return payer;
    }

    public Contractor getRecipient() {
        return getRecipientContext().getRecord();
    }

    public Contractor getPayer() {
        return payer.getRecord();
    }

    public void setPayer(Contractor contractor) {
        payer.setRecord(contractor);
    }

    /** The refuelling data (the recipient's car). */
    public Vehicle getVehicle() {
        return getRecipientContext().getVehicle();
    }

    // --- lines, amounts and payment ---

    /** Takes the receipt's lines again (after its discounts changed). */
    public void refreshFromReceipt(boolean force) {
        // Each call builds a fresh list and replaces the document's items with it, so lines
        // removed from the receipt disappear too. The force argument is not read.
        List<Invoice.Item> lines = new ArrayList<>();
        for (ReceiptItem item : receipt.getSoldItems()) {
            VatRate rate = item.getVatRate();
            // A tax-free rate is passed as -1 instead of a rate value.
            lines.add(new Invoice.Item("", (int) item.getProduct().getIdentifier().getValue(), item.getBarcode(),
                    item.getProduct().getName(), item.getQuantityUnit(), item.getPrice(), item.getTotalMin(),
                    rate.isTaxFree() ? Amount.valueOf(-1) : rate.getRate()));
        }
        document.setItems(lines);
    }

    public CashbackAmount getTotal() {
        return document.getInvoicedAmount();
    }

    public ChangeSet getSaleDate() {
        return saleDate;
    }

    public int getPaymentDays() {
        return paymentDays;
    }

    public void setPaymentDays(int days) {
        this.paymentDays = days;
    }

    /**
     * The ids of the payment forms a VAT invoice may be paid with ([Invoice] VatPaymentForms,
     * comma-separated); empty for any.
     */
    public Set<Integer> getAllowedPaymentFormIds() {
        Set<Integer> ids = new HashSet<>();
        // Read on every call. For "3, 5,,7" the result is {3, 5, 7}: blanks are skipped and spaces
        // trimmed. A non-numeric entry makes Integer.valueOf throw NumberFormatException.
        for (String id : MainApplication.getParams().getString("Invoice", "VatPaymentForms", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }

    /** The form chosen (at first the sale's), or null when no form is active. */
    public DocumentSource.Form getPaymentForm() {
        return paymentForm;
    }

    /**
     * The invoice is paid with the form: the amount given and the change (cash); a cash payment
     * counts as paid at the till less the change, a card one in full, a transfer not. The invoice keeps
     * the payment, as a receipt its own.
     *
     * @param currency the currency of the payment (the default one)
     */
    public void setPayment(DocumentSource.Form form, DocumentSource.Currency currency, CashbackAmount amount,
            CashbackAmount change) {
        this.paymentForm = form;
        // A transfer counts as nothing paid. Any other form counts the amount given less the
        // change, so 100.00 given with 12.50 change gives 87.50.
        this.paid = form.getKind() == PaymentKind.MONEY_TRANSFER ? Amount.ZERO : amount.subtract(change);
        document.setPayment(form, currency, amount, change);
    }

    /** The comment chosen. */
    public void setDescriptions(String comment) {
        document.getNumbering().setComment(comment);
    }

    public String getComment() {
        return document.getComment();
    }

    // --- saving and printing ---

    /** A stored invoice saved again keeps its number. */
    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }

    public String getNumber() {
        return document.getNumber();
    }

    /**
     * Whether a stored invoice may still be changed: on the day it was issued.
     */
    public boolean isEditable() {
        // True only when daysBetween the issue date and the current time is zero.
        return document.getIssueDate().daysBetween(ChangeSetFactory.now()) == 0;
    }

    /**
     * Saves the invoice, numbered with the VAT invoices' pattern, instead of the receipt: the
     * receipt is sold and its customer stays the invoice's.
     *
     * @throws DemoLimitException when the demo licence has saved its VAT invoices
     * @throws SaveException when it cannot be saved
     */
    public void save() throws DemoLimitException, SaveException {
        // The demo check runs before any document field is set, so a refused save leaves the
        // document unchanged. It counts every stored row of the VAT invoice type: with 10 saved,
        // the 11th save throws.
        if (MainApplication.getLicense().isDemo()) {
            DataRecord saved = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT COUNT(*) AS N FROM"
                    + " Receipt WHERE Type = :Type", List.of(DbUtil.param("Type", ReceiptType.INVOICE_VAT.getCode())), null,
                    false);
            if (saved.getInt("N") >= DEMO_LIMIT) {
                throw new DemoLimitException("Wersja DEMO zapisuje " + DEMO_LIMIT + " faktur VAT");
            }
        }
        try {
            document.setCustomer(getRecipient());
            document.getPayer().setRecord(payer.getRecord());
            document.setPaymentForm(paymentForm.getKind());
            document.setPaidInCash(paid);
            // The due date is the sale date plus paymentDays. With 14 days it falls 14 days after
            // the sale, and with 0 it is the sale date itself.
            ChangeSet due = saleDate.copy();
            due.addDays(paymentDays);
            document.setDueDate(due);
            // A reprint keeps the number the document already has. Otherwise the numbering
            // supplies the next one just before storing.
            if (!reprint) {
                document.setNumber(document.getNumbering().nextNumber());
            }
            document.store();
        } catch (InvoiceException e) {
            // Only InvoiceException is wrapped; other runtime exceptions from these steps
            // propagate as they are.
            throw new SaveException(e.getMessage(), e);
        }
        // Reached only after store succeeds. A failed save leaves the recipient unlocked and the
        // receipt open to restoreReceipt.
        getRecipientContext().setLocked(true);
        MainApplication.getReceiptService().closed(receipt);
    }

    /**
     * Prints the invoice on the document printer in the template (none: refused), once for each copy; the operator
     * chooses a normal or a gastronomic printout where the station asks it.
     *
     * @param copies 1 for the original, 2 with a copy
     * @param verified whether the payer was checked an active VAT payer
     */
    public void print(boolean duplicate, int copies, PrintTemplate template, ProgressMonitor progress,
            DocumentPrinter printer, boolean verified) throws TemplateException, PrintException {
        // Checked before the document is touched. It throws outside the try, so progress.finish is
        // not called in this case.
        if (template == null) {
            throw new TemplateException("Brak szablonu wydruku faktury VAT");
        }
        // The operator is asked on every print, and the answer decides the gastronomic flag for
        // this printout.
        document.setGastronomic(AppConfig.getMainFrame().chooseOperatorMode() == InvoicePrintType.GASTRO);
        document.setDuplicate(duplicate);
        try {
            // A copies value above 1 gives exactly two labelled copies, original and copy, so 3
            // still prints two. A value of 1 or less prints the original only.
            document.printout(getNumber(), verified).print(template, copies > 1 ? new String[] {"ORYGINAŁ", "KOPIA"}
                    : new String[] {"ORYGINAŁ"}, printer);
        } finally {
            // Runs even when printing fails, so the progress display is always finished once
            // printing has been tried.
            progress.finish();
        }
    }

    /**
     * The cash-in document (KP) of the invoice paid in cash, as lines to print; null when it was not
     * paid in cash.
     */
    public List<String> getPaymentDocument() {
        // A document comes back only for a cash form with a positive paid amount. A transfer,
        // which sets paid to zero, or change equal to the amount both give null.
        if (paymentForm == null || paymentForm.getKind() != PaymentKind.CASH || !paid.isPositive()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add("KP - wpłata do faktury VAT nr " + getNumber());
        lines.add("Wpłacono gotówką: " + paid.format(2));
        return lines;
    }

    /** The receipt goes back to the sale: it takes lines again and is sold as a receipt. */
    public void restoreReceipt() {
        // Reverses the two receipt settings made in the constructor; the discount state saved
        // there is not touched here.
        receipt.setOpen(true);
        receipt.setSaleMode(SaleMode.JakParagon);
    }

    /** Drops the invoice of no receipt. */
    public void cancel() {
        // Closes only the document. The receipt keeps the invoice mode and closed state the
        // constructor gave it.
        document.close();
    }
}
