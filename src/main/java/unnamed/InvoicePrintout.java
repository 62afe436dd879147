/*
 * Builds an invoice printout as a list of text lines and sends it to the fiscal printer's text
 * printout or to a document printer through a template. The constructor writes the title, dates
 * and seller lines from the Sklep settings. Callers then append the parties, items, payment and
 * free lines in the order they should appear, and finally call one of the print methods. Every
 * call appends, so calling a section twice prints it twice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The text printout of an invoice on the printer's non-fiscal printout: the title (with DUPLIKAT on
 * a copy), dates, seller (the shop's data, Konfig section Sklep), buyer and payer, the lines with
 * their VAT rates, the totals by rate, the payment and the notes.
 */
class InvoicePrintout {

    private final String title;
    private final List<String> lines = new ArrayList<>();

    InvoicePrintout(String title, boolean duplicate, ChangeSet date) {
        this.title = title;
        // The title is always the first line, and print with a template relies on index 0 to
        // append the copy label.
        lines.add(title + (duplicate ? " DUPLIKAT" : ""));
        lines.add("Data wystawienia: " + date.format("yyyy-MM-dd") + "  Data sprzedaży: " + date.format("yyyy-MM-dd"));
        String street = shop("Ulica");
        // Trimmed so that a missing postal code or town leaves no stray space; if both are
        // missing, the place is empty and no comma follows the street.
        String place = (shop("KodPocztowy") + " " + shop("Miejscowosc")).trim();
        lines.add("Sprzedawca: " + shop("Nazwa"));
        add((street + (place.isEmpty() ? "" : ", " + place)).trim());
        // With no NIP setting this yields an empty string, which add drops.
        add(shop("NIP").isEmpty() ? "" : "NIP: " + shop("NIP"));
    }

    private static String shop(String key) {
        // Missing keys read as empty text, which the header treats as absent.
        return MainApplication.getSettingsStore().getValueOrDefault("Sklep", key, "");
    }

    /** Adds the line; an empty one is left out. */
    void add(String line) {
        if (!line.isEmpty()) {
            lines.add(line);
        }
    }

    /** The buyer and, when another one pays, the payer; a buyer that is no active VAT payer is marked. */
    void parties(Contractor buyer, Contractor payer, boolean vatPayer) {
        if (buyer != null) {
            // A multi-line description is joined with commas so each party takes one printout
            // line.
            lines.add("Nabywca: " + buyer.getDescription().replace("\n", ", "));
            if (!vatPayer) {
                lines.add("Nabywca nie jest czynnym podatnikiem VAT");
            }
        }
        // The payer is listed only when there is no buyer, or when its id compares as different
        // from the buyer's.
        if (payer != null && (buyer == null || payer.getId().compareTo(buyer.getId()) != 0)) {
            lines.add("Płatnik: " + payer.getDescription().replace("\n", ", "));
        }
    }

    /**
     * The lines (a gastronomic invoice: one service line for each VAT rate), then the totals by rate.
     */
    void items(List<Invoice.Item> items, boolean gastronomic) {
        lines.add("Lp. Nazwa  Ilość x Cena = Wartość  VAT");
        // Insertion order keeps the rates in the order they first appear among the items; each
        // entry holds the net sum at index 0 and the gross sum at index 1.
        Map<String, CashbackAmount[]> rates = new LinkedHashMap<>();
        int lp = 1;
        for (Invoice.Item item : items) {
            String rate = rate(item.vatRate);
            CashbackAmount[] sum = rates.computeIfAbsent(rate, r -> new CashbackAmount[] {Amount.ZERO, Amount.ZERO});
            sum[0] = sum[0].add(item.getNet());
            sum[1] = sum[1].add(item.total);
            if (!gastronomic) {
                // When discountMode is 0, the list price and the discount are printed; otherwise a
                // unit price is derived from the total, so a total of 10.00 over a quantity of 4
                // prints 2.50.
                String price = item.discountMode == 0 ? item.price.format(2) + " rabat " + item.getDiscount().format(2)
                        : item.total.divide(item.quantity, 2).format(2);
                lines.add(lp++ + ". " + item.name + "  " + item.quantity.format("0.###") + " x " + price + " = "
                        + item.total.format(2) + "  " + rate);
            }
        }
        if (gastronomic) {
            for (Map.Entry<String, CashbackAmount[]> rate : rates.entrySet()) {
                // One service line per rate, quantity 1, at that rate's gross sum; for example,
                // items of 12.30 and 7.70 at 8% print as a single line of 20.00.
                lines.add(lp++ + ". Usługa gastronomiczna  1 x " + rate.getValue()[1].format(2) + " = "
                        + rate.getValue()[1].format(2) + "  " + rate.getKey());
            }
        }
        lines.add("Stawka  Netto  VAT  Brutto");
        CashbackAmount net = Amount.ZERO;
        CashbackAmount gross = Amount.ZERO;
        for (Map.Entry<String, CashbackAmount[]> rate : rates.entrySet()) {
            CashbackAmount[] sum = rate.getValue();
            // VAT per rate is gross minus net, so a net of 100.00 and a gross of 123.00 print a
            // VAT of 23.00.
            lines.add(rate.getKey() + "  " + sum[0].format(2) + "  " + sum[1].subtract(sum[0]).format(2) + "  "
                    + sum[1].format(2));
            net = net.add(sum[0]);
            gross = gross.add(sum[1]);
        }
        // The totals are built from the same per-rate sums, so they always agree with the rate
        // rows above.
        lines.add("Razem  " + net.format(2) + "  " + gross.subtract(net).format(2) + "  " + gross.format(2));
    }

    private static String rate(CashbackAmount vatRate) {
        // A negative rate prints as zw.; otherwise up to two decimals are kept, so 23 prints 23%
        // and 5.5 prints 5.5%.
        return vatRate.isNegative() ? "zw." : vatRate.format("0.##") + "%";
    }

    /** The payment form, the due date (when there is one), what was paid at the till and what is left. */
    void payment(String form, ChangeSet dueDate, CashbackAmount paidInCash, CashbackAmount total) {
        lines.add("Forma płatności: " + form + (dueDate == null ? "" : "  Termin płatności: "
                + dueDate.format("yyyy-MM-dd")));
        // The amount still to pay is the total less the cash paid, so a total of 150.00 with 50.00
        // paid shows 100.00.
        lines.add("Zapłacono: " + paidInCash.format(2) + "  Do zapłaty: " + total.subtract(paidInCash).format(2));
    }

    /** Prints the invoice on the printer's text printout. */
    void print() throws PrintException {
        try {
            MainApplication.getFiscalPrinter().printText(title, lines);
        } catch (PrinterException e) {
            // Printer failures are rewrapped so that both print methods report a single
            // PrintException type.
            throw new PrintException(e.getMessage(), e);
        }
    }

    /**
     * Prints the invoice on the document printer in the template's lines (each broken to its width),
     * once for each copy label, the label after the title.
     */
    void print(PrintTemplate template, String[] copyLabels, DocumentPrinter printer) throws PrintException {
        // The width is taken as ten units per character and never below one, so the cutting loop
        // always advances; a width of 400 gives 40 characters per row.
        int chars = Math.max(1, template.getWidth() / 10);
        for (String copy : copyLabels) {
            ReportOwner rows = template.getOwner();
            // The owner's rows are cleared for every copy so that each copy holds only its own
            // lines.
            rows.rows.clear();
            for (int i = 0; i < lines.size(); i++) {
                String line = i == 0 ? lines.get(i) + "  " + copy : lines.get(i);
                // Lines are cut at fixed character counts rather than at word boundaries, and an
                // empty line adds no row.
                for (int start = 0; start < line.length(); start += chars) {
                    rows.addRow(line.substring(start, Math.min(line.length(), start + chars)));
                }
            }
            // One print per label, so an empty label array prints nothing.
            printer.print(template, rows, title);
        }
    }
}
