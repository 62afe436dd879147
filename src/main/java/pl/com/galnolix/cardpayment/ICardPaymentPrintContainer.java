/*
 * Stores titled slip lines for later printing; TCardPaymentTools adds collected shop copies here.
 */
package pl.com.galnolix.cardpayment;

import java.util.List;

/**
 * Keeps card slips that are printed later (Kontrola, pending card receipts).
 */
public interface ICardPaymentPrintContainer {

    void add(String title, List<String> lines) throws ECardPaymentPrinterException;
}
