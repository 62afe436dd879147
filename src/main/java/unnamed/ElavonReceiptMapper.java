/*
 * Assembles the data printed on a card payment receipt. The constructor seeds it from the payment
 * editor: amount, cashier, POS and shop details, and sale or refund. fillFromResponse then
 * overlays values taken from the terminal's TLV response elements, and applyCashback adds the
 * authorised cashback. getPrintData returns the result. All steps write into one TEFTPrintableData
 * object, so the expected order is construct, fill, optionally apply cashback, then read.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;

public class ElavonReceiptMapper {

    TEFTPrintableData printData;

    ElavonReceiptMapper(ICardPaymentEditor paymentEditor) {
        printData = new TEFTPrintableData();
        // The amount is scaled by CENT_FACTOR and formatted with no decimals so that it parses as
        // an int; a result outside the int range makes parseInt throw out of the constructor.
        printData.setAmountTransaction(Integer.parseInt(paymentEditor.getAmount().multiply(Amount.CENT_FACTOR).format(0)));
        printData.setPOSCashierName(Integer.toString(paymentEditor.getCashierNumber()));
        printData.setPOSNumber(paymentEditor.getPOSNumber());
        printData.setPOSShopInfo(paymentEditor.getShopInfo());
        printData.setPOSTransactionNumber(paymentEditor.getPOSTransactionNumber());
        // Any direction other than CPD_Sale is printed as R.
        printData.setTransactionType(paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S" : "R");
    }

    /**
     * Elements are handled in response order, so when two tags set the same field the later one
     * wins. Both 0x2002B and 0x3000D set the DCC currency amount, and both 0x2002C and 0x30002 set
     * the conversion rate, at different scales. Each read sits in its own try, so a value that
     * fails to parse leaves its field as it was and the loop moves on.
     */
    public void fillFromResponse(ResponseMessage responseMessage) {
        for (TlvElement e : responseMessage.getElements()) {
            switch (e.getTag()) {
                case 0x20017:
                    try {
                        printData.setDCC_CurrencyShortcut(ByteUtils.currencyName(e.getIntValue()));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20025:
                    try {
                        printData.setBatchNumber(e.getIntValue());
                    } catch (Exception ex) {
                    }
                    break;
                case 0x10002:
                    try {
                        printData.setCardAcceptorIdentificationCodeMID(Integer.toString(e.getIntValue()));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x10008:
                    try {
                        printData.setCardAcceptorTerminalIdentification(Integer.toString(e.getIntValue()));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20012:
                    try {
                        String pan = e.getStringValue();
                        // only the last four digits stay visible
                        if (pan.length() > 4) {
                            // For example, a 16-character value ending in 1234 becomes twelve '*'
                            // followed by 1234; a value of four characters or fewer is printed
                            // unmasked.
                            String out = pan.substring(pan.length()-4, pan.length());
                            pan = ByteUtils.padLeft(out, pan.length(), '*');
                        }
                        printData.setPrimaryAccountNumber_Receipt(pan);
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20015:
                    try {
                        printData.setApprovalCode(e.getStringValue());
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20011:
                    try {
                        printData.setCardName(e.getStringValue());
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20016:
                    try {
                        printData.setResponseCode(e.getLatin2String());
                    } catch (Exception ex) {
                    }
                    break;
                case 0x2002B:
                    try {
                        printData.setDCC_CurrencyAmount(Amount.valueOf(e.getIntValue()).divide(Amount.CENT_FACTOR, 2));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x2002C:
                    try {
                        // The integer carries five implied decimals, so 4312345 divided by 100000
                        // at scale 5 gives 43.12345.
                        printData.setDCC_ConversionRate(Amount.valueOf(e.getIntValue()).divide(Amount.valueOf(100000), 5));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x1000A:
                    try {
                        // Unlike its neighbours, this value is parsed from Latin-2 text rather
                        // than read as an integer before it is scaled.
                        printData.setDCC_ConversionCommision(Amount.parse(e.getLatin2String()).divide(Amount.CENT_FACTOR, 2));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x30002:
                    try {
                        // Here the divisor is 1000000 and only two decimals are kept, so 4312345
                        // gives 4.31.
                        printData.setDCC_ConversionRate(Amount.valueOf(e.getIntValue()).divide(Amount.valueOf(1000000), 2));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x30008:
                    try {
                        printData.setDCC_ConversionMarkUp(Amount.valueOf(e.getIntValue()).divide(Amount.CENT_FACTOR, 2).format("0.00"));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x3000D:
                    try {
                        printData.setDCC_CurrencyAmount(Amount.valueOf(e.getIntValue()).divide(Amount.CENT_FACTOR, 2));
                    } catch (Exception ex) {
                    }
                    break;
                case 0x2001F:
                    try {
                        printData.setEMV_AID(e.getRawValue());
                    } catch (Exception ex) {
                    }
                    break;
                case 0x20023:
                    printData.setEMV_TC(e.getRawValue());
                    break;
            }
        }

        // the card name is set in the first pass, so the suffix is added afterwards
        for (TlvElement e : responseMessage.getElements()) {
            switch (e.getTag()) {
                case 0x2000F:
                    try {
                        // A value of 4 appends " Contactless" to whatever card name the first pass
                        // left.
                        if (e.getIntValue() == 4) {
                            String t = printData.getCardName();
                            printData.setCardName(t+" Contactless");
                        }
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
        // The expiration date is set to the same fixed timestamp on every call rather than to one
        // from the response; the constant matches the pattern, so the catch is not expected to
        // run.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date d = format.parse("20000101120000");
            printData.setDateExpiration(d);
        } catch (ParseException e) {
        }
        // The DCC service name is likewise a constant.
        printData.setDCC_Service("Elavon");
    }

    /**
     * This touches only the cashback field, so it can be called before or after fillFromResponse.
     */
    public void applyCashback(CashbackAmount cashbackAmount) {
        printData.setCashbackAmountAuthorized(cashbackAmount);
    }

    /**
     * Returns the mapper's own object, so later calls on the mapper still change what the caller
     * holds.
     */
    IEFTPrintableData getPrintData() {
        return printData;
    }

}
