/*
 * Builds printout line lists for cash movements as lambdas over CashMovementPrintData.
 * invoicePayment reuses the payment lines and appends the invoice number, so the two layouts
 * differ only in that last line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The report definitions of the cash movement printouts.
 */
public final class ReportDefinitions {

    private ReportDefinitions() {
    }

    /** The pay-in or pay-out of an invoice's payment: the payment's lines and the invoice's number. */
    public static Definition invoicePayment() {
        return data -> {
            // Each call of the payment lambda returns a new ArrayList, so appending here does not
            // change any other printout's lines.
            List<String> lines = payment().lines(data);
            lines.add("Zapłata do faktury nr " + data.movement.getNumber());
            return lines;
        };
    }

    /** The pay-in or pay-out: its title, amount and operator. */
    public static Definition payment() {
        return data -> {
            List<String> lines = new ArrayList<>();
            lines.add(data.title);
            // The amount is written as plain string concatenation renders it, with no number
            // formatting.
            lines.add("Kwota: " + data.amount);
            lines.add("Operator: " + data.operatorName);
            return lines;
        };
    }

    /** A report definition: the lines of the printout of the data. */
    public interface Definition {
        List<String> lines(CashMovementPrintData data);
    }
}
