/*
 * Static helper that prints each pending voucher as its own text printout, headed with the station
 * number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Prints the vouchers a receipt's discounts gave, one printout each, on the printer's text printout.
 */
public final class VoucherPrinter {

    private VoucherPrinter() {
    }

    /** @param station the number of the station the vouchers were given at */
    public static void print(PendingVoucher[] vouchers, int station) throws PrintException {
        // An empty array prints nothing. A printer failure stops the loop, leaving the vouchers
        // before it already printed.
        for (PendingVoucher voucher : vouchers) {
            List<String> lines = new ArrayList<>();
            lines.add("BON - stanowisko " + station);
            lines.add(voucher.text);
            try {
                MainApplication.getFiscalPrinter().printText("BON", lines);
            } catch (PrinterException e) {
                // The printer failure is rethrown as a PrintException with the same message and
                // the original cause.
                throw new PrintException(e.getMessage(), e);
            }
        }
    }
}
