/*
 * Drives one fiscal receipt at a time for a client and answers each call with a Vim response
 * object. openReceipt creates the receipt, its lines and a draft sale line. Selling an item runs
 * through addProduct, checkAgeVerification and getItemLines, and only getItemLines commits the
 * draft line. setItemQuantity, setItemDiscount and voidItem then find committed lines by code.
 * addTender records payments until nothing is due, and printReceipt then prints, archives and
 * closes. Most failures are wrapped in a VimanaException carrying an operation and error code and
 * are thrown unchecked through sneakyThrow. The quantity and discount setters instead return their
 * failures as responses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.posvimana.ReceiptError;
import pl.com.galnolix.posvimana.OperationType;
import pl.com.galnolix.posvimana.VimAgeOkResponse;
import pl.com.galnolix.posvimana.VimCloseReceiptOkResponse;
import pl.com.galnolix.posvimana.VimCloseReceiptResponse;
import pl.com.galnolix.posvimana.VimCustomerResponse;
import pl.com.galnolix.posvimana.VimGetReceiptSummaryResponse;
import pl.com.galnolix.posvimana.VimItemLineResponse;
import pl.com.galnolix.posvimana.VimNeedAgeVerificationResponse;
import pl.com.galnolix.posvimana.VimNeedSetAgeVerificationResponse;
import pl.com.galnolix.posvimana.VimNeedWeightResponse;
import pl.com.galnolix.posvimana.VimProductInfoResponse;
import pl.com.galnolix.posvimana.VimReceiptResponse;
import pl.com.galnolix.posvimana.VimResponse;
import pl.com.galnolix.posvimana.VimResponseCancelOk;
import pl.com.galnolix.posvimana.VimSetItemDiscountResponse;
import pl.com.galnolix.posvimana.VimSetItemQuantityResponse;
import pl.com.galnolix.posvimana.VimanaException;
import pl.com.galnolix.posvimana.VimTenderResponse;

public class PeerReceiptSession {
    /**
     * Holds the logger passed to the constructor; only getProductInfo writes to it.
     */
    private AppLogger config;
    /**
     * Built over the client. It supplies currency and payment lookup, card terminal payments and
     * the tender callback used when printing.
     */
    private PaymentHandler paymentHandler;
    /**
     * Null before the first openReceipt and again after closeReceipt.
     */
    private Receipt fiscalReceipt = null;
    private ReceiptLines lines = null;
    /**
     * The draft line from openReceipt. The item methods search products through it, and a null
     * value is their sign that no receipt is open.
     */
    private ReceiptLine sale = null;
    /**
     * The quantity or weight chosen by the last addProduct, which getItemLines puts into its
     * product query. It stays null until addProduct first sets it.
     */
    private CashbackAmount lastAmount = null;
    private boolean ageVerified = false;


    PeerReceiptSession(VimClient client, AppLogger logger) {
        config = logger;
        paymentHandler = new PaymentHandler(client);

    }

    /**
     * Open means both the receipt and its lines are held. cancelReceipt leaves both set, and only
     * closeReceipt clears them.
     */
    public boolean isOpen() {
        if (fiscalReceipt == null) return false;
        if (lines == null) return false;
        return true;
    }

    public VimResponse openReceipt() {
        try {
            // The inner catch wraps failures in VimanaException. The outer catch rethrows any
            // Throwable through sneakyThrow, so the method need not declare it. The other methods
            // use the same pattern.
            try {
                // Any receipt still held is finished with true before a new one is created. Each
                // new receipt starts with a fresh draft sale line and with age verification
                // cleared.
                if (fiscalReceipt != null) fiscalReceipt.finish(true, null);
                // The argument list fixes the receipt's options: the discount mode comes from the
                // settings, prices from the RETAIL group, and both amount arguments start at zero.
                fiscalReceipt = ArrayUtil.createReceipt(
                        true, 
                        true, 
                        AppConfig.getSettings().getDiscountMode(), 
                        false, 
                        true, 
                        true, 
                        false, 
                        new ReceiptSettingsProvider(this), 
                        false, 
                        false, 
                        false, 
                        Amount.ZERO, 
                        Amount.ZERO, 
                        false, 
                        false, 
                        false, 
                        false, 
                        false, 
                        false, 
                        false, 
                        false, 
                        PriceGroup.RETAIL, 
                        0, 
                        false
                );
                fiscalReceipt.begin();
                lines = fiscalReceipt.getLines();
                sale = lines.createLine(true);
                sale.setDraft(true);
                fiscalReceipt.getBuyer();
                ageVerified = false;
                VimReceiptResponse response = new VimReceiptResponse();
                response.setResult("true");
                // The receipt number is returned as a decimal string alongside the result "true".
                response.setReceiptNumber(Integer.toString(fiscalReceipt.getNumber()));
                return response;
            } catch (Exception e) {
                throw new VimanaException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * First step for a scanned code. It finds the product through the draft line and decides
     * whether a weight is needed, but it adds nothing to the receipt; the line is committed later
     * by getItemLines.
     */
    public VimResponse addProduct(String itemCode) {
        try {
            try {
                // A null sale means openReceipt has not run since the last closeReceipt. This
                // message is then wrapped with error NotFound.
                if (sale == null) throw new Exception("Nieotwarty paragon");
                
                ProductSearch productSearch = sale.getProductSearch();
                // The query carries no amount here; the weight and variable-price checks below
                // read it after find.
                ProductQuery search = new ProductQuery(itemCode, null);

                // Any result other than PRODUCT_FOUND throws and is reported as NotFound.
                if (productSearch.find(itemCode, search, SearchMode.NO, false) != ProductSearchResult.PRODUCT_FOUND) {
                    throw new Exception("Nie znaleziono produktu - " + itemCode);
                }
                
                Product product = sale.getProductSearch().getProduct();

                // Weighed or variable-price items ask for a weight. The amount comes from the
                // scanned quantity if the query has one, otherwise from the scale. Other items go
                // on to the age check. Either way lastAmount is kept for getItemLines.
                if (search.hasVariablePrice() || search.isWeighed(product)) {
                    // *** Weight  or variable price item
                    if (search.hasQuantity()) {
                        lastAmount = sale.getQuantity();
                    } else {
                        // When the scan carries no quantity, the current weight is read from the
                        // application's scale.
                        lastAmount = MainApplication.getScale().readWeight();
                    }
                    VimNeedWeightResponse response = new VimNeedWeightResponse();
                    // For example, a weight of 1.25 is sent as 1.25 times MILLI_FACTOR, formatted
                    // with no decimals.
                    response.setWeight(formatSecondaryAmount(lastAmount));
                    return response;
                } else {
                    // Here lastAmount is the draft line's quantity as read after find.
                    lastAmount = sale.getQuantity();
                    VimNeedSetAgeVerificationResponse response = new VimNeedSetAgeVerificationResponse();
                    response.setItemCode(itemCode);
                    return response;
                }
            } catch (SearchException ie) {
                VimanaException ex = new VimanaException(ie);
                ex.setOperation(OperationType.SellingItem);
                ex.setErrorCode(ReceiptError.NeedWeight);
                throw ex;
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.SellingItem);
                ex.setErrorCode(ReceiptError.NotFound);
                throw ex;
            }
        } catch (Throwable t) {
            // The VimanaException built above passes through unchanged, without being declared.
            throw sneakyThrow(t);
        }
    }

    public void setAgeVerified() {
        ageVerified = true;
    }

    /**
     * Answers whether the item needs an age check before it can be sold. It only reads state and
     * changes nothing on the receipt.
     */
    public VimResponse checkAgeVerification(String itemCode){
        try {
            try {
                if (sale == null) throw new Exception("Nieotwarty paragon");
                
                ProductSearch search = sale.getProductSearch();
                // The product search is repeated here on its own, so the result does not depend on
                // addProduct having run first.
                ProductQuery query = new ProductQuery(itemCode, null);
                if (search.find(itemCode, query, SearchMode.NO, false) != ProductSearchResult.PRODUCT_FOUND) {
                    throw new Exception("Nie znaleziono produktu - " + itemCode);
                }

                Product product = sale.getProductSearch().getProduct();

                // ageVerified is receipt-wide. It is set by setAgeVerified and reset only by
                // openReceipt, so one confirmation passes every later item on the same receipt.
                if (query.requiresAgeVerification(product) && !ageVerified) {
                    VimNeedAgeVerificationResponse response = new VimNeedAgeVerificationResponse();
                    response.setMessage("Weryfikacja wieku dla towaru: " + ProductQuery.formatName(product.getName()));
                    return response;
                } else {
                    // Items with no age requirement pass, and so does any item once ageVerified is
                    // set.
                    return new VimAgeOkResponse();
                }
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.SellingItem);
                ex.setErrorCode(ReceiptError.NotFound);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the code, formatted name and price of a product without committing any line.
     */
    public VimResponse getProductInfo(String itemCode){
        try {
            try{
                // Looking up product info opens a receipt as a side effect when none is open.
                if (sale == null) openReceipt();
                // After any opening, the search uses a fresh query with no amount, and a miss is
                // logged at INFO before being thrown.
                if (sale.getProductSearch().find(itemCode, new ProductQuery(itemCode, null), SearchMode.NO, false) != ProductSearchResult.PRODUCT_FOUND) {
                    config.log(Level.INFO, "Nie znaleziono produktu - " + itemCode);
                    throw new Exception("Nie znaleziono produktu - " + itemCode);
                }

                VimProductInfoResponse response = new VimProductInfoResponse();
                response.setCode(itemCode);
                response.setName(ProductQuery.formatName(sale.getProductSearch().getProduct().getName()));
                // The price reported is the draft sale line's price after find, scaled by
                // formatAmount.
                response.setPrice(formatAmount(sale.getPrice()));
                return response;
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.SellingItem);
                ex.setErrorCode(ReceiptError.NotFound);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Final step of selling an item. It builds response lines for the found product, with discount
     * details and any linked product line, then commits the draft sale line.
     */
    public VimResponse[] getItemLines(String itemCode) {
        try {
            try {
                if (sale == null) throw new Exception("Nieotwarty paragon");
                
                // Holds the main line first and the linked product's line, if any, second.
                List responses = new ArrayList();
                
                ProductSearch productSearch = sale.getProductSearch();
                // lastAmount was stored by the last addProduct or setItemQuantity-free path. It
                // feeds the query, so the quantity or weight read there is the one committed here.
                ProductQuery search = new ProductQuery(itemCode, lastAmount);
                if (productSearch.find(itemCode, search, SearchMode.NO, false) != ProductSearchResult.PRODUCT_FOUND) {
                    // A miss throws SafeDocumentException with ITEM_NOT_FOUND, which the outer
                    // catch still wraps with error NotFound.
                    throw new SafeDocumentException(ErrorCode.ITEM_NOT_FOUND);
                }

                Product product = sale.getProductSearch().getProduct();
                // The same test as in addProduct, run again against this query, which now carries
                // lastAmount.
                Boolean isWeightOrVar = false;
                if (search.isWeighed(sale.getProductSearch().getProduct()) || search.hasVariablePrice()) {
                    isWeightOrVar = true;
                }

                VimItemLineResponse line = new VimItemLineResponse();
                line.setCode(itemCode);
                line.setName(ProductQuery.formatName(product.getName()));
                // The base price is the sale line's value, while the final price is the product's
                // unit price.
                line.setBasePrice(formatAmount(sale.getValue()));
                line.setFinalPrice(formatAmount(product.getPrice()));
                line.setNonFiscal(false);
                line.setVariablePriceDescription("");
                // Product discount
                if (sale.getDiscount() != null && sale.getDiscount().getType() != DiscountType.NONE) {
                    if (sale.getDiscount().getType() == DiscountType.RATE) {
                        line.setDiscountDescription("Rabat procentowy");
                        line.setPercentDiscount(true);
                        line.setDiscountRate(formatAmount(sale.getDiscount().getValue()));
                        line.setDiscountAmount(formatAmount(sale.getDiscountAmount()));
                    } else if (sale.getDiscount().getType() == DiscountType.MARKUP_RATE) {
                        line.setDiscountDescription("Narzut procentowy");
                        line.setPercentDiscount(true);
                        line.setDiscountRate(formatAmount(sale.getDiscount().getValue()));
                        line.setDiscountAmount(formatAmount(sale.getDiscountAmount()));
                    } else if (sale.getDiscount().getType() == DiscountType.VALUE) {
                        line.setDiscountDescription("Rabat kwotowy");
                        line.setPercentDiscount(false);
                        line.setDiscountValue(formatAmount(sale.getDiscount().getValue()));
                        line.setDiscountAmount(formatAmount(sale.getDiscountAmount()));
                    } else if (sale.getDiscount().getType() == DiscountType.MARKUP_VALUE) {
                        line.setDiscountDescription("Narzut kwotowy");
                        line.setPercentDiscount(false);
                        line.setDiscountValue(formatAmount(sale.getDiscount().getValue()));
                        line.setDiscountAmount(formatAmount(sale.getDiscountAmount()));
                    }
                }
                // Weighed or variable-price lines report a weight at MILLI_FACTOR scale instead of
                // an integer quantity.
                if (isWeightOrVar) {
                    line.setWeight(formatSecondaryAmount(sale.getQuantity()));
                } else {
                    // toInteger truncates, so a non-weighed quantity of 2.5 is reported as "2".
                    line.setQuantity(Integer.toString(sale.getQuantity().toInteger()));
                }

                responses.add(line);

                // *** Linked product, if any
                try {
                    DocumentId bindingDocumentsId = product.getLinkedProductId();
                    // An empty linked id means there is no linked product, so only the main line
                    // is returned.
                    if (!bindingDocumentsId.isEmpty()) {
                        Product p2 = DocumentsV2.loadProduct(DocumentsV2.getInstance().getProducts().findById(bindingDocumentsId));
                        VimItemLineResponse bindedLine = new VimItemLineResponse();
                        // The linked line reuses the scanned item code, not the linked product's
                        // own code.
                        bindedLine.setCode(itemCode);
                        bindedLine.setName(ProductQuery.formatName(p2.getName()));
                        // Its base price is the linked unit price times the sale quantity; for
                        // example, 0.50 at quantity 4 gives 2.00 before scaling.
                        bindedLine.setBasePrice(formatAmount(p2.getPrice().multiply(sale.getQuantity())));
                        bindedLine.setFinalPrice(formatAmount(p2.getPrice()));
                        bindedLine.setNonFiscal(false);
                        bindedLine.setVariablePriceDescription("");
                        // This quantity is always truncated to an integer, even when the main line
                        // reported a weight.
                        bindedLine.setQuantity(Integer.toString(sale.getQuantity().toInteger()));
                        responses.add(bindedLine);
                    }
                } catch (Exception e){}

                // The draft sale line is committed only after both response lines are built. Any
                // earlier exception leaves it uncommitted.
                sale.commit();

                return (VimResponse[]) responses.toArray(new VimResponse[0]);
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.SellingItem);
                ex.setErrorCode(ReceiptError.NotFound);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void setNip(String nip) {
        try {
            try {
                // Setting a NIP opens a receipt when none exists. An invalid NIP fails with step
                // and error Unknown.
                if (fiscalReceipt == null) openReceipt();
                if (TaxIdValidator.isValidNip(nip)) fiscalReceipt.getBuyer().setNip(nip);
                else throw new Exception("NIP niepoprawny");
            } catch (Exception e) {
                VimanaException ie = new VimanaException(e);
                ie.setOperation(OperationType.Unknown);
                ie.setErrorCode(ReceiptError.Unknown);
                throw ie;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }   

    public VimResponse addCustomer(String custName) {
        try {
            try {
                // Unlike setNip, this does not open a receipt. With none held, the null receipt
                // throws, and the failure is reported as Unknown.
                fiscalReceipt.getBuyer().setName(custName, null);
                VimCustomerResponse response = new VimCustomerResponse();
                response.setName(custName);
                // The response includes the buyer's NIP only when one has been set, for example by
                // setNip.
                if (fiscalReceipt.getBuyer().getNip() != null) response.setNip(fiscalReceipt.getBuyer().getNip());
                response.setSuccess(true);
                return response;
            } catch (Exception e) {
                VimanaException ie = new VimanaException(e);
                ie.setOperation(OperationType.Unknown);
                ie.setErrorCode(ReceiptError.Unknown);
                throw ie;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Removes one line by item code. Errors are thrown as a VimanaException, not returned as
     * responses.
     */
    public void voidItem(String itemCode) throws VimanaException {
        try {
            // With lines null, as after closeReceipt, getCount throws and the exception is wrapped
            // in a VimanaException.
            ReceiptLines receiptLines = lines;
            // Lines that fail to load are skipped. Only the first line whose code matches is
            // removed.
            for (int itemNumber = 0; itemNumber < receiptLines.getCount(); itemNumber++) {
                ReceiptLine receiptLine;
                try {
                    receiptLine = receiptLines.getLine(itemNumber);
                } catch (SafeDocumentException ex) {
                    continue;
                }
                // Codes are compared with equals. A code that matches no line removes nothing and
                // reports no error.
                if (receiptLine.getCode().equals(itemCode)) {
                    // Removal goes through the receipt's current lines at the matched index.
                    fiscalReceipt.getLines().remove(itemNumber, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Unlike most methods here, this one declares VimanaException instead of using
            // sneakyThrow.
            throw new VimanaException(e);
        }
    }

    /**
     * Failures are returned rather than thrown. Success yields one response. Failure yields
     * exactly a failed response followed by an error response, because the list is cleared first.
     */
    public VimResponse[] setItemQuantity(String itemCode, String qty) {
        // Finds the first line with the code, sets the quantity (which arrives in scaled form) and
        // reports the recalculated line value.
        List responses = new ArrayList();
        boolean isQuantitySet = false;
        try {
            ReceiptLines receiptLines = lines;
            for (int itemNumber = 0; itemNumber < receiptLines.getCount(); itemNumber++) {
                ReceiptLine receiptLine;
                try {
                    receiptLine = receiptLines.getLine(itemNumber);
                } catch (SafeDocumentException ex) {
                    continue;
                }
                if (receiptLine.getCode().equals(itemCode)) {
                    // Only the first matching line is changed; the loop stops there.
                    CashbackAmount amount = Amount.parse(qty);
                    // The quantity arrives scaled by CENT_FACTOR and is divided back at 2
                    // decimals, the inverse of formatAmount.
                    CashbackAmount quantity = amount.divide(Amount.CENT_FACTOR, 2);
                    receiptLine.setQuantity(quantity);
                    receiptLine.commit();
                    // The line is re-read after commit so the reported value is the one after
                    // recalculation.
                    ReceiptLine receiptLine2 = receiptLines.getLine(itemNumber);
                    VimSetItemQuantityResponse response = new VimSetItemQuantityResponse();
                    response.setSuccess(true);
                    response.setValue(formatAmount(receiptLine2.getValue()));
                    responses.add(response);
                    isQuantitySet = true;
                    break;
                }
            }
            // No matching code, including an empty receipt, yields a failed response followed by
            // an error message saying the item is missing.
            if (!isQuantitySet) {
                VimSetItemQuantityResponse response = new VimSetItemQuantityResponse();
                response.setSuccess(false);
                responses.add(response);
                responses.add(new VimanaException("Brak podanej pozycji!").toErrorMessage());
            }
        } catch (Exception e) {
            // Anything thrown, such as a null lines reference or an unparsable number, replaces
            // whatever was collected with the failed pair.
            responses.clear();
            VimSetItemQuantityResponse response = new VimSetItemQuantityResponse();
            response.setSuccess(false);
            responses.add(response);
            responses.add(new VimanaException(e).toErrorMessage());
        }
        return (VimResponse[]) responses.toArray(new VimResponse[0]);
    }

    /**
     * Applies an amount or percentage discount to the first line with the code and reports the
     * resulting discount amount. Failures come back as responses.
     */
    public VimResponse[] setItemDiscount(String itemCode, String disType, String disValue) {
        List responses = new ArrayList();
        boolean isDiscountSet = false;
        try {
            ReceiptLines receiptLines = lines;
            for (int itemNumber = 0; itemNumber < receiptLines.getCount(); itemNumber++) {
                ReceiptLine receiptLine;
                try {
                    receiptLine = receiptLines.getLine(itemNumber);
                } catch (SafeDocumentException ex) {
                    continue;
                }
                if (receiptLine.getCode().equals(itemCode)) {
                    // disType "1" means an amount and "2" means a percentage used as given. Any
                    // other type sets no discount, so the zero-discount check below turns it into
                    // a failure.
                    if (disType != null && disType.equals("1")) {// *** Amount discount
                        CashbackAmount value = Amount.parse(disValue);
                        CashbackAmount scaledValue = value.divide(Amount.CENT_FACTOR, 2);
                        // The divisor adds back the current discount amount, so the rate is taken
                        // against the line's undiscounted value rather than the already discounted
                        // one.
                        CashbackAmount ratio = scaledValue.divide(receiptLine.getValue().add(receiptLine.getDiscountAmount()), 5);
                        CashbackAmount discountRate = ratio.multiply(Amount.CENT_FACTOR);
                        // A value discount is turned into a RATE discount. The amount is scaled
                        // down by CENT_FACTOR at 2 decimals and divided, at 5 decimals, by the
                        // line value plus its current discount amount. The ratio is then scaled up
                        // by CENT_FACTOR. Example: 5.00 against 20.00 gives a ratio of 0.25000,
                        // and the rate is 0.25 times CENT_FACTOR.
                        receiptLine.setDiscount(DiscountType.RATE, discountRate, true, DiscountScope.NOT_DEFINED);
                    } else if (disType != null && disType.equals("2")) {// *** Percentage discount
                        CashbackAmount disounValueAmount = Amount.parse(disValue);
                        // The percentage is used as parsed, with no CENT_FACTOR scaling, unlike
                        // the amount branch.
                        receiptLine.setDiscount(DiscountType.RATE, disounValueAmount, true, DiscountScope.NOT_DEFINED);
                    }

                    // The line is committed and then re-read, so the discount amount that is
                    // checked and reported is the recalculated one.
                    receiptLine.commit();
                    ReceiptLine receiptLine2 = receiptLines.getLine(itemNumber);
                    // A discount that computes to zero is reported as failure, not success.
                    if (receiptLine2.getDiscountAmount().isZero()) {
                        // This throw is caught below and becomes the failed response pair; the
                        // list is still empty at this point, so nothing is lost.
                        throw new Exception("Nie przypisano rabatu do pozycji");
                    }

                    VimSetItemDiscountResponse response = new VimSetItemDiscountResponse();
                    response.setSuccess(true);
                    response.setDiscountAmount(formatAmount(receiptLine2.getDiscountAmount()));
                    responses.add(response);

                    isDiscountSet = true;
                    break;
                }
            }
            // No matching code gives the same failed pair as setItemQuantity.
            if (!isDiscountSet) {
                VimSetItemDiscountResponse response = new VimSetItemDiscountResponse();
                response.setSuccess(false);
                responses.add(response);
                responses.add(new VimanaException("Brak podanej pozycji!").toErrorMessage());
            }
        } catch (Exception e) {
            responses.clear();
            VimSetItemDiscountResponse response = new VimSetItemDiscountResponse();
            response.setSuccess(false);
            responses.add(response);
            responses.add(new VimanaException(e).toErrorMessage());
        }
        return (VimResponse[]) responses.toArray(new VimResponse[0]);
    }

    /**
     * Applies a discount to the whole receipt. Failures, including no receipt being held, are
     * thrown as a VimanaException.
     */
    public void setTotalDiscount(String disType, String disValue) throws VimanaException {
        try {
            if (disType != null && disType.equals("1")) {// *** Amount discount
                CashbackAmount value = Amount.parse(disValue);
                // A total amount discount is scaled at 3 decimals, unlike the 2 used per line. An
                // unknown disType changes nothing.
                CashbackAmount discountValue = value.divide(Amount.CENT_FACTOR, 3);
                fiscalReceipt.setDiscount(DiscountType.VALUE, discountValue, DiscountScope.NOT_DEFINED);
            } else if (disType != null && disType.equals("2")) {// *** Percentage discount
                CashbackAmount disounValueAmount = Amount.parse(disValue);
                // The percentage goes to the receipt as a RATE discount without scaling.
                fiscalReceipt.setDiscount(DiscountType.RATE, disounValueAmount, DiscountScope.NOT_DEFINED);
            }
        } catch (Exception e) {
            throw new VimanaException(e);
        }
    }

    public VimResponse cancelReceipt() throws VimanaException {
        // Cancelling keeps the receipt and lines referenced. closeReceipt must still follow to
        // release them.
        if (fiscalReceipt != null) {
            fiscalReceipt.cancel();
            return new VimResponseCancelOk();
        }
        // With no receipt held, a checked VimanaException is thrown instead of returning a
        // response.
        throw new VimanaException("Nieotwarty paragon");
    }

    /**
     * Adds one cash or card payment to the held receipt and reports what was tendered.
     */
    public VimResponse addTender(String tenderId, String tenderType, String value) {
        try {
            try {
                CashbackAmount tenderedAmount;
                CashbackAmount leftToPayAmount = Amount.ZERO;

                // The amount due is read before this tender is added, and it drives both the
                // refusal check and the change.
                leftToPayAmount = fiscalReceipt.getPayments().getAmountLeft();
                // The value arrives scaled by CENT_FACTOR and is divided back at 2 decimals.
                tenderedAmount = Amount.parse(value).divide(Amount.CENT_FACTOR, 2);
                // The tender is refused once payments cover the total. The value is parsed and
                // scaled before this check, so an unparsable value fails first.
                if (leftToPayAmount.signum() <= 0) throw new Exception("Płatności pokrywają już wartość paragonu");

                DocumentSource documentSource = fiscalReceipt.getPayments();
                // The payment is looked up under the receipt's default currency by tender id and
                // type.
                Currency currencyDef = paymentHandler.findDefaultCurrency(fiscalReceipt);
                Payment payment = paymentHandler.findPayment(currencyDef, tenderId, tenderType);

                if (payment.getForm().getKind() == PaymentKind.CARD) { // card terminal payment
                    // A card ignores the value passed in and charges the whole amount still due.
                    // The payment amount grows only after the terminal accepts, because
                    // executeCardPayment throws on cancel or decline.
                    tenderedAmount = leftToPayAmount;
                    // The card terminal service named by the payment form carries out the charge.
                    paymentHandler.executeCardPayment(payment.getForm().getServiceName(), tenderedAmount, fiscalReceipt);
                    payment.setAmount(payment.getAmount().add(tenderedAmount));
                } else if (payment.getForm().getKind() == PaymentKind.CASH) {
                    // Cash adds the tendered value in full, including any overpayment, which
                    // becomes change below.
                    payment.setAmount(payment.getAmount().add(tenderedAmount));
                } else {
                    // Any other payment kind is refused and reported as AddingTender with error
                    // Unknown.
                    throw new Exception("Nieobsługiwana forma płatności");
                }

                // Change is the overpayment only. With 10.00 left, tendering 15.00 gives 5.00
                // change and tendering 8.00 gives 0. A card payment always tenders exactly the
                // amount left, so its change is 0.
                CashbackAmount change = leftToPayAmount.subtract(tenderedAmount);
                
                if(change.signum() < 0) {
                    change = change.negate();
                } else if(change.signum() > 0) {
                    change = Amount.ZERO;
                }
                // Change is set on the currency only when it is positive after the sign handling
                // above.
                if (!change.isZero())
                    currencyDef.setChange(change);
                // The order is confirm, apply, recalculate. printReceipt, getSummary and the next
                // addTender read getAmountLeft from these payments afterwards.
                payment.confirm();
                currencyDef.apply();
                documentSource.recalculate();
                VimTenderResponse result = new VimTenderResponse();
                result.setCancelled(false);
                result.setTenderId(tenderId);
                result.setTenderType(tenderType);
                // The reported amount is what was tendered, so for a card it is the amount that
                // was due.
                result.setAmount(formatAmount(tenderedAmount));
                result.setTenderName(payment.getForm().getName());
                return result;                  
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.AddingTender);
                ex.setErrorCode(ReceiptError.Unknown);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Finishes and releases the held receipt and clears all receipt state. It can be called safely
     * when no receipt is held.
     */
    public VimResponse closeReceipt(boolean saveRet) {
        try {
            try {
                // The receipt is finished only if not already finished, then released. lines and
                // sale are cleared even when no receipt is held.
                if (fiscalReceipt != null && !fiscalReceipt.isFinished()) {
                    // saveRet is passed to finish, and an already finished receipt is not finished
                    // again.
                    fiscalReceipt.finish(saveRet, null);
                }
                if (fiscalReceipt != null) {
                    fiscalReceipt.release();
                    fiscalReceipt = null;
                }
                lines = null;
                // Clearing sale makes the item methods fail until the next openReceipt, while
                // getProductInfo opens a new receipt itself.
                sale = null;
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.FiscalError);
                ex.setErrorCode(ReceiptError.Unknown);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        // The close response is built only after the state is cleared; a failure throws instead of
        // returning.
        return new VimCloseReceiptResponse();
    }

    public VimResponse printReceipt() {// *** Print receipt and close session
        try {
            try {
                if (fiscalReceipt == null) throw new Exception("Nieotwarty paragon");

                CashbackAmount leftToPayAmount = fiscalReceipt.getPayments().getAmountLeft();
                // An empty receipt, or one that still has an amount due, is neither printed nor
                // closed. The session stays open and the caller gets an age-ok response.
                if (lines.getCount() == 0 || leftToPayAmount.signum() > 0) {
                    return new VimAgeOkResponse();
                } else {
                    VimReceiptPrint output = new VimReceiptPrint();
                    TenderCallback tenderCallback = paymentHandler.createTenderCallback(null);
                    // The receipt is written into the VimReceiptPrint buffer first and printed
                    // only afterwards, so nothing prints if writing the receipt throws.
                    fiscalReceipt.print(output, tenderCallback, ReceiptPrintType.RECEIPT);
                    
                    output.print();//*** print receipt
                    // Archiving must happen before closeReceipt, which releases the receipt and
                    // sets fiscalReceipt, lines and sale to null.
                    ReceiptArchive.store(fiscalReceipt);
                    closeReceipt(true);
                    return new VimCloseReceiptOkResponse();
                }
            } catch (Exception e) {
                VimanaException ex = new VimanaException(e);
                ex.setOperation(OperationType.FiscalError);
                ex.setErrorCode(ReceiptError.Unknown);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reports the held receipt's totals and never raises errors.
     */
    public VimResponse getSummary() {
        VimGetReceiptSummaryResponse summary = new VimGetReceiptSummaryResponse();
        // With no receipt held, every summary field stays unset.
        if (fiscalReceipt != null) {
            summary.setTotal(formatAmount(fiscalReceipt.getTotal()));
            CashbackAmount leftToPayAmount = fiscalReceipt.getPayments().getAmountLeft();
            if(leftToPayAmount.signum() == -1) {
                summary.setAmountDue(formatAmount(Amount.ZERO));
            } else {
                summary.setAmountDue(formatAmount(leftToPayAmount));
            }
            // Amount paid is total minus amount left. It can exceed the total when overpaid: a
            // total of 50.00 with -5.00 left shows 0 due and 55.00 paid. Change is always reported
            // as 0.
            summary.setAmountPaid(formatAmount(fiscalReceipt.getTotal().subtract(leftToPayAmount)));
            // The total discount comes from the receipt and is scaled like every other amount.
            summary.setTotalDiscount(formatAmount(fiscalReceipt.getTotalDiscount()));
            summary.setChange(formatAmount(Amount.ZERO));
        }
        return summary;
    }

    /**
     * Used for prices, line values, discounts and tender amounts in every response.
     */
    private String formatAmount(CashbackAmount amount) {
        // An amount is sent as an integer: the value times CENT_FACTOR, formatted with no
        // decimals.
        return amount.multiply(Amount.CENT_FACTOR).format(0);
    }
    
    /**
     * Used for the weights reported by addProduct and getItemLines.
     */
    private String formatSecondaryAmount(CashbackAmount amount) {
        // Weights are sent as the value times MILLI_FACTOR, formatted with no decimals.
        return amount.multiply(Amount.MILLI_FACTOR).format(0);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns normally. The return type only lets callers write "throw
        // sneakyThrow(t)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
