/*
 * Declares everything a receipt does with its customer: setting it by tax id, plate, quick index,
 * key, card number or pinpad verification; clearing it; and reading its name, id, points,
 * discounts, options and loyalty data. It also exposes the info and name handlers used for receipt
 * texts, and flags for permanence and for ignoring card errors.
 */
package unnamed;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;

/**
 * The customer of one receipt: how it is set (by tax id, plate, quick index, id, card or the
 * pinpad's card), what it brings (name, points, discounts, options, loyalty data) and the
 * receipt's texts for it.
 */
public interface CustomerSelection {

    CustomerEditor getEditor();

    String getCustomerName();

    DocumentId getCustomerId();

    Customer getReceiptCustomer();

    CustomerDetails getCustomerDetails();

    int getCustomerPoints();

    CashbackAmount getTotalDiscount();

    LoyaltyTransactions getLoyaltyTransactions() throws Exception;

    CustomerOptionData[] getCustomerOptions();

    CashbackAmount getCardDiscount();

    boolean isCustomerUnset();

    void clearCustomer(boolean forceClear, boolean only) throws SafeDocumentException;

    /**
     * Only CustomerException is declared here, while the plate, index and key setters also declare
     * SafeDocumentException and PricingException.
     */
    void setCustomerByNip(String nip, CandidateChooser dispatcher, boolean anotherCard) throws CustomerException;

    void setCustomerByPlate(String plate, CandidateChooser dispatcher, boolean anotherCard)
            throws SafeDocumentException, CustomerException, PricingException;

    void setCustomerByIndex(int indexValue)
            throws SafeDocumentException, CustomerIndexException, CustomerException, PricingException;

    void setCustomerByKey(DocumentId customerId, DocumentId customerCardId, boolean anotherCard)
            throws SafeDocumentException, CustomerException, PricingException;

    String getReceiptName();

    String getDisplayName();

    /** Passes on the faults of the card (SafeDocumentException, PricingException) undeclared. */
    void setCustomerByCard(String cardNumber, LoyaltyService cardService);

    void setCustomerByPinpad(IPinpadVerifyInfo verifyInfo, LoyaltyService cardService)
            throws SafeDocumentException, PricingException;

    void setPhoneNumber(String phone);

    String getCustomerTaxId();

    void setCustomerName(String name);

    LoyaltyInfo getLoyaltyData();

    NumberingSource getInfoHandler();

    NumberingSource getNameHandler();

    void setCustomerDescription(String text);

    void setPermanent(boolean f);

    void setIgnoreCardErrors(boolean f);

    boolean isIgnoreCardErrors();

    void resetHandlers();

    boolean isEnabled();
}
