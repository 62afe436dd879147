/*
 * The methods cover item lines, totals, tenders, cash movements and operator sign-on. ItemResult
 * and TenderResult carry structured outcomes, while the String methods follow the null-on-success
 * rule.
 */
package unnamed;

import java.util.List;

/**
 * The program's side of the self-checkout lane: what PosNcrClient asks for each message of the lane
 * (NcrCardPaymentUi). Amounts, prices and quantities come in grosze (hundredths); a String result
 * is an error text, null when it went well.
 */
public interface TransactionEngine {

    /** Opens a receipt: one result that starts the transaction, or one that voids it. */
    List<ItemResult> requestTransaction(Message message);

    /** Sells the code of the Item message (opening a receipt first when none is open). */
    List<ItemResult> addItem(Message message);

    /**
     * The price is in grosze as text, like every amount in this interface.
     */
    ItemResult changeItemPrice(String itemNumber, String price);

    ItemResult changeItemQuantity(String itemNumber, String quantity);

    String voidItem(String itemNumber);

    String voidTransaction(boolean suspend);

    /** Checks the receipt after a change. */
    void recalculate();

    PaymentState getTotals();

    int getTransactionId();

    void executeCommand(String command);

    void enterTenderMode();

    /**
     * The only tender entry point. The amount is in grosze, and the result reports completion,
     * voiding and acceptance as separate flags.
     */
    TenderResult tender(TenderType tenderType, String amount);

    /**
     * loan and pickup both take an amount in grosze and return an error text, or null on success.
     */
    String loan(String amount);

    String pickup(String amount);

    String getVersion();

    String signOn(String userId, String password);

    String signOff();

    /** The authentication level of the user: "0" none, "1" or "2". */
    String validateUserId(String userId, String password);

    /** The code of a line the lane is to void after a customer card, or null. */
    String getPendingVoidUpc();

    void clearPendingVoid();

    void shutdown();
}
