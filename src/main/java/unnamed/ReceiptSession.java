/*
 * Keeps the state of one self-checkout transaction from begin to close and answers the lane's
 * questions about it. begin opens a Receipt with this object as its callback, prepares a draft
 * line and resets the card, tender and coupon state. close cancels an unfinished receipt, releases
 * it and nulls the receipt fields. Payments go from getTenderList, which finds the default
 * currency, to addTender or the voucher helpers, and addVoucher has a socket service redeem a
 * voucher before its value is added.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The receipt of the self-checkout lane (NcrCardPaymentUi): the receipt open (null between
 * transactions), its lines, the draft line the next code is sold on, the customer card scanned for
 * it, the buyer's tax id, the coupons added and whether the customer is paying.
 */
class ReceiptSession implements ReceiptCallback {

    /**
     * Null outside a transaction. isActive, state, isNegated and setNip check for that, while
     * rollbackItem and getTenderList expect begin to have run.
     */
    Receipt receipt = null;
    ReceiptLines lines = null;
    ReceiptLine sale = null;
    private String cardNumber = null;
    private boolean cardPending = false;
    private boolean nontradeCard = false;
    private boolean tendering = false;
    private CouponSet coupons = new CouponSet();

    /** Opens a receipt for a new transaction of the lane. */
    void begin() {
        receipt = new Receipt(this);
        receipt.begin();
        lines = receipt.getLines();
        // The draft line is created up front, so the first code scanned has a line to be sold on.
        sale = lines.createLine(true);
        sale.setDraft(true);
        cardNumber = null;
        cardPending = false;
        nontradeCard = false;
        tendering = false;
        coupons = new CouponSet();
    }

    boolean isActive() {
        return receipt != null;
    }

    /** Ends the transaction: a receipt not closed yet is cancelled. */
    void close() throws SafeDocumentException {
        if (receipt != null && !receipt.isFinished()) {
            // finish(false, null) is the cancel path, used only for a receipt not yet finished; a
            // finished one is just released.
            receipt.finish(false, null);
        }
        if (receipt != null) {
            receipt.release();
        }
        // The card number, the non-trade flag and the coupons are not reset here; the next begin
        // resets them.
        receipt = null;
        lines = null;
        sale = null;
        tendering = false;
    }

    /** The code sold on the draft line is not sold: the next code gets a fresh line. */
    void rollbackItem() {
        // A new draft line is taken from the same lines, so lines must have been set by begin.
        sale = lines.createLine(true);
        sale.setDraft(true);
    }

    /** What is left to pay and the total, in grosze. */
    PaymentState state() {
        if (receipt == null) {
            return new PaymentState(Amount.ZERO, Amount.ZERO);
        }
        CashbackAmount left = receipt.getPayments().getAmountLeft();
        // Both amounts are scaled to whole grosze: for example, 12.34 left of a 50.00 total gives
        // 1234 and 5000.
        return new PaymentState(left.multiply(Amount.CENT_FACTOR).setScale(0),
                receipt.getTotal().multiply(Amount.CENT_FACTOR).setScale(0));
    }

    /** The receipt is a return: its total is below zero. */
    boolean isNegated() {
        // A negative total selects PrzyjecieOpakowan instead of Sprzedaz in mode and gives
        // getStatus its error text.
        return receipt != null && receipt.getTotal().isNegative();
    }

    ReceiptMode mode() {
        return isNegated() ? ReceiptMode.PrzyjecieOpakowan : ReceiptMode.Sprzedaz;
    }

    /** A receipt whose total is below zero has failed. */
    ReceiptStatus getStatus() {
        return new ReceiptStatus(isNegated() ? "Wartość paragonu poniżej zera" : null);
    }

    boolean isTendering() {
        return tendering;
    }

    void setTendering(boolean tendering) {
        this.tendering = tendering;
    }

    // --- the customer card ---

    void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    void setCardPending(boolean cardPending) {
        this.cardPending = cardPending;
    }

    /** A card is on the receipt. */
    boolean hasCard() {
        return cardNumber != null;
    }

    /** A card scanned waits to be reported to the lane. */
    boolean hasCustomerCard() {
        return cardPending && cardNumber != null;
    }

    /** The card's number has a discount card's format (CardFormat: its prefix and length). */
    boolean isCardValid() {
        return cardNumber != null && ProductSearch.isCustomerCard(cardNumber);
    }

    /** The number of the card, reported to the lane: it no longer waits. */
    String getCardNumber() {
        // Reading the number clears the pending flag, so hasCustomerCard turns false and the card
        // is reported only once.
        cardPending = false;
        return cardNumber;
    }

    /** The card of a non-trade purchase (NontradeDir) is not a line of the receipt. */
    void setNontradeCard(boolean nontradeCard) {
        this.nontradeCard = nontradeCard;
    }

    /** The non-trade card's number, to void on the lane, or null. */
    String status() {
        return nontradeCard ? cardNumber : null;
    }

    void setNip(String nip) {
        // With no open receipt the tax id is dropped.
        if (receipt != null) {
            receipt.getBuyer().setNip(nip);
        }
    }

    // --- payments ---

    /** The payments of the receipt in the default currency. */
    Currency getTenderList() {
        DocumentSource payments = receipt.getPayments();
        // The first currency marked default is returned; if none is marked the result is null,
        // which addTender turns into a TenderException.
        for (int i = 0; i < payments.getCurrencyCount(); i++) {
            if (payments.getCurrency(i).isDefault()) {
                return payments.getCurrency(i);
            }
        }
        return null;
    }

    /**
     * The payment of the tender: by card (Credit) the first card form, with a voucher (Tender21)
     * the form named fp.
     *
     * @throws TenderException when the currency has no such form
     */
    Payment addTender(Currency tenders, TenderType tenderType, String ftc, String fp) throws TenderException {
        if (tenders == null) {
            throw new TenderException("Brak waluty domyślnej");
        }
        for (int i = 0; i < tenders.getPaymentCount(); i++) {
            Payment payment = tenders.getPayment(i);
            // For Credit the first CARD form is taken and fp is ignored; for any other type the
            // form's name must equal fp exactly.
            if (tenderType == TenderType.Credit ? payment.getForm().getKind() == PaymentKind.CARD
                    : payment.getForm().getName().equals(fp)) {
                return payment;
            }
        }
        throw new TenderException("Brak formy płatności " + (tenderType == TenderType.Credit ? "kartą" : fp));
    }

    /** The names of the voucher forms (PaymentForm of type COUPON); the first is shown as label when unnamed. */
    String[] receiptNames(Currency tenders, String label) {
        List<String> names = new ArrayList<>();
        // receiptNames and receiptCodes walk the same vouchers list, so entry i in both arrays
        // belongs to the same payment form.
        for (Payment voucher : vouchers(tenders)) {
            names.add(voucher.getForm().getName().isEmpty() ? label : voucher.getForm().getName());
        }
        return names.toArray(new String[0]);
    }

    /** The voucher services of the voucher forms (their card service; empty: the value is typed). */
    String[] receiptCodes(Currency tenders) {
        List<String> codes = new ArrayList<>();
        for (Payment voucher : vouchers(tenders)) {
            codes.add(voucher.getForm().getServiceName() == null ? "" : voucher.getForm().getServiceName());
        }
        return codes.toArray(new String[0]);
    }

    private List<Payment> vouchers(Currency tenders) {
        List<Payment> vouchers = new ArrayList<>();
        // A null currency gives an empty list, so both arrays are then empty.
        for (int i = 0; tenders != null && i < tenders.getPaymentCount(); i++) {
            if (tenders.getPayment(i).getForm().getKind() == PaymentKind.COUPON) {
                vouchers.add(tenders.getPayment(i));
            }
        }
        return vouchers;
    }

    /**
     * The value of a voucher checked by the voucher service of the form (at [Vouchers] Host and
     * Port): the service redeems it, and its value is added to the line.
     *
     * @throws TenderException when the service refuses the voucher or cannot be reached
     */
    CashbackAmount addVoucher(Payment line, String voucherId) throws TenderException {
        String answer;
        try (Socket service = new Socket(MainApplication.getParams().getString("Vouchers", "Host", "localhost"),
                MainApplication.getParams().getInt("Vouchers", "Port", 4630))) {
            // Writes one request line, "REDEEM <service> <voucherId>", flushed by println, then
            // reads one reply line; the socket closes when the try block ends.
            new PrintWriter(new OutputStreamWriter(service.getOutputStream(), StandardCharsets.UTF_8), true)
                    .println("REDEEM " + line.getForm().getServiceName() + " " + voucherId);
            answer = new BufferedReader(new InputStreamReader(service.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            throw new TenderException("Serwis bonów nie odpowiada: " + e.getMessage());
        }
        if (answer == null || !answer.startsWith("OK ")) {
            // A refusal such as "ERR expired" gives the message "expired"; a reply with no space
            // has indexOf -1, so the whole reply is shown.
            throw new TenderException(answer == null ? "Serwis bonów nie odpowiada" : answer.substring(answer.indexOf(' ') + 1));
        }
        // The value follows the "OK " prefix, so "OK 25.00" gives 25.00, which is added to the
        // line's current amount and also returned.
        CashbackAmount value = Amount.parse(answer.substring(3).trim());
        line.setAmount(line.getAmount().add(value));
        return value;
    }

    // --- coupons ---

    CouponSet getCoupons() {
        return coupons;
    }

    /**
     * Coupons collect in the set until begin replaces it with an empty one.
     */
    void addCoupon(CouponCode coupon) {
        coupons.add(coupon);
    }
}
