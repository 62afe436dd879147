/*
 * Collects a card slip's fields through setters, partly from the point of sale and partly from the
 * terminal's reply, and renders them in getLines for a given slip type and for original or copy.
 * Text fields default to empty and optional values default to null or zero. getLines leaves out
 * the optional lines (shop header, batch, expiry, cashback, DCC, AID, TC) while they hold those
 * defaults, so one object serves sale, refund, DCC and cashback slips. Each getLines call builds a
 * fresh list, so the same object can render the original and then the copy.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Amount;
import unnamed.CashbackAmount;

/**
 * The data of a card slip: what the point of sale knows of the operation and what the terminal
 * reported; getLines lays them out as the slip is printed.
 */
public class TEFTPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

    private int amountTransaction;
    private String posCashierName = "";
    private int posNumber;
    private String posShopInfo = "";
    private int posTransactionNumber;
    private String transactionType = "";
    private int batchNumber;
    private String mid = "";
    private String tid = "";
    private String pan = "";
    private String approvalCode = "";
    private String cardName = "";
    private String responseCode = "";
    private String dccCurrencyShortcut = "";
    /**
     * The DCC amounts use null for absent; the whole DCC block depends on this one being set.
     */
    private CashbackAmount dccCurrencyAmount = null;
    private CashbackAmount dccConversionRate = null;
    private CashbackAmount dccConversionCommision = null;
    private String dccConversionMarkUp = "";
    private String dccService = "";
    private String emvAid = "";
    private String emvTc = "";
    private Date dateExpiration = null;
    /**
     * A null value leaves out the cash withdrawal line, while a zero value set here still prints.
     */
    private CashbackAmount cashbackAmountAuthorized = null;

    /** The amount in hundredths, e.g. 1234 for 12.34. */
    public void setAmountTransaction(int amount) {
        amountTransaction = amount;
    }

    public void setPOSCashierName(String name) {
        posCashierName = name;
    }

    public void setPOSNumber(int number) {
        posNumber = number;
    }

    public void setPOSShopInfo(String shopInfo) {
        posShopInfo = shopInfo;
    }

    public void setPOSTransactionNumber(int number) {
        posTransactionNumber = number;
    }

    /** "S" for a sale, "R" for a refund. */
    public void setTransactionType(String type) {
        transactionType = type;
    }

    public void setBatchNumber(int number) {
        batchNumber = number;
    }

    public void setCardAcceptorIdentificationCodeMID(String merchantId) {
        mid = merchantId;
    }

    public void setCardAcceptorTerminalIdentification(String terminalId) {
        tid = terminalId;
    }

    public void setPrimaryAccountNumber_Receipt(String maskedPan) {
        pan = maskedPan;
    }

    public void setApprovalCode(String code) {
        approvalCode = code;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String name) {
        cardName = name;
    }

    public void setResponseCode(String code) {
        responseCode = code;
    }

    public void setDCC_CurrencyShortcut(String currency) {
        dccCurrencyShortcut = currency;
    }

    public void setDCC_CurrencyAmount(CashbackAmount amount) {
        dccCurrencyAmount = amount;
    }

    public void setDCC_ConversionRate(CashbackAmount rate) {
        dccConversionRate = rate;
    }

    public void setDCC_ConversionCommision(CashbackAmount commision) {
        dccConversionCommision = commision;
    }

    public void setDCC_ConversionMarkUp(String markUp) {
        dccConversionMarkUp = markUp;
    }

    public void setDCC_Service(String service) {
        dccService = service;
    }

    public void setEMV_AID(String aid) {
        emvAid = aid;
    }

    public void setEMV_TC(String tc) {
        emvTc = tc;
    }

    public void setDateExpiration(Date date) {
        dateExpiration = date;
    }

    public void setCashbackAmountAuthorized(CashbackAmount cashback) {
        cashbackAmountAuthorized = cashback;
    }

    @Override
    public List<String> getLines(ICardPaymentPrinter.PRINT_TYPE type, boolean copy) {
        List<String> lines = new ArrayList<String>();
        if (!posShopInfo.isEmpty()) {
            lines.add(posShopInfo);
        }
        lines.add("TID: " + tid + "  MID: " + mid);
        lines.add("Kasa: " + posNumber + "  Kasjer: " + posCashierName + "  Nr: " + posTransactionNumber);
        // A batch number of 0 counts as none and is left out.
        if (batchNumber != 0) {
            lines.add("Paczka: " + batchNumber);
        }
        // Only the exact string S prints the sale heading; any other value, including the empty
        // default, prints the refund heading.
        lines.add("S".equals(transactionType) ? "SPRZEDAŻ" : "ZWROT");
        lines.add("Karta: " + cardName);
        lines.add("Nr karty: " + pan);
        if (dateExpiration != null) {
            // A new SimpleDateFormat on each call, giving a two-digit month and a two-digit year.
            lines.add("Ważna do: " + new java.text.SimpleDateFormat("MM/yy").format(dateExpiration));
        }
        // Divides the stored integer by Amount.CENT_FACTOR before formatting with the pattern
        // 0.00.
        lines.add("Kwota: " + Amount.valueOf(amountTransaction).divide(Amount.CENT_FACTOR, 2).format("0.00"));
        if (cashbackAmountAuthorized != null) {
            lines.add("Wypłata gotówki: " + cashbackAmountAuthorized.format("0.00"));
        }
        // Rate and commission lines appear only inside this block, so they are dropped when no DCC
        // currency amount is set, even if they were set themselves.
        if (dccCurrencyAmount != null) {
            lines.add("DCC (" + dccService + "): " + dccCurrencyAmount.format("0.00") + " " + dccCurrencyShortcut);
            if (dccConversionRate != null) {
                // The rate prints through toString, not through the 0.00 pattern used for the
                // other amounts.
                lines.add("Kurs: " + dccConversionRate.toString() + "  Marża: " + dccConversionMarkUp);
            }
            if (dccConversionCommision != null) {
                lines.add("Prowizja: " + dccConversionCommision.format("0.00"));
            }
        }
        lines.add("Kod autoryzacji: " + approvalCode);
        lines.add("Kod odpowiedzi: " + responseCode);
        // The AID and TC lines appear only when they were set to non-empty text.
        if (!emvAid.isEmpty()) {
            lines.add("AID: " + emvAid);
        }
        if (!emvTc.isEmpty()) {
            lines.add("TC: " + emvTc);
        }
        // NON_APPROVAL reaches the default branch.
        switch (type) {
            case PIN:
                lines.add("Transakcja zatwierdzona PIN-em");
                break;
            case SIGNATURE:
                lines.add("Podpis klienta: ........................");
                break;
            case DECLINE:
                lines.add("TRANSAKCJA ODRZUCONA");
                break;
            default:
                lines.add("TRANSAKCJA NIEZATWIERDZONA");
        }
        // The last line tells original from copy, and this is the only difference copy makes to
        // the output.
        lines.add(copy ? "KOPIA DLA SPRZEDAWCY" : "ORYGINAŁ DLA KLIENTA");
        return lines;
    }
}
