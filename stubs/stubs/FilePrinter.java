package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.ChangeSet;
import unnamed.FiscalPrinter;
import unnamed.FiscalReportType;
import unnamed.PrinterException;

/**
 * Stand-in for the fiscal printer with its cash drawer (`[Printers] FiscalPrinter=stubs.FilePrinter`):
 * what the printer would print is appended to the text file `[Printers] OutputFile` (default
 * ./data/printer.txt), one printout after another, each under a line with its time and title. Like
 * the printer it keeps the receipt being printed and the day's totals by VAT letter (the letters of
 * table VatRate) until the daily report, and refuses what the printer would refuse. The day's totals
 * and receipts and the daily reports made (each with its date, receipts and totals) stay across a
 * restart in the file beside OutputFile named as it with ".state" added: a line "date;receipts;
 * letter=total;..." each, the day's first (its date empty), then the reports in their order.
 */
public class FilePrinter implements FiscalPrinter {

    private final Path file;
    private final Path state;
    /** The daily reports made, a line each as in the state file. */
    private final List<String> reports = new ArrayList<>();
    private final Map<String, CashbackAmount> dayTotals = new TreeMap<>();
    private Map<String, CashbackAmount> receiptTotals = null;
    private List<String> receipt = null;
    private int receiptCount = 0;
    private boolean reportDone = false;

    public FilePrinter() throws IOException {
        file = Paths.get(MainApplication.getParams().getString("Printers", "OutputFile", "./data/printer.txt"));
        state = file.resolveSibling(file.getFileName() + ".state");
        if (Files.exists(state)) {
            List<String> lines = Files.readAllLines(state, StandardCharsets.UTF_8);
            receiptCount = add(lines.get(0), dayTotals);
            reports.addAll(lines.subList(1, lines.size()));
        }
    }

    /** The printer keeps one receipt open at a time. */
    @Override
    public boolean isMultiReceiptAllowed() {
        return false;
    }

    /** The stand-in's state is the state it keeps in memory; it is always current. */
    @Override
    public void refreshStatus() {
        MainApplication.getLogger().log(Level.INFO, "Drukarka fiskalna (stand-in): " + file.toAbsolutePath()
                + (receipt != null ? ", paragon otwarty" : ""));
    }

    @Override
    public void openDrawer() {
        try {
            printText("Szuflada", List.of("[otwarcie szuflady]"));
        } catch (PrinterException e) {
            MainApplication.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public void feedLines(int lines) throws PrinterException {
        List<String> empty = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            empty.add("");
        }
        printText("Wysuw papieru", empty);
    }

    @Override
    public synchronized void printPeriodicReport(ChangeSet from, ChangeSet to, FiscalReportType type) throws PrinterException {
        String first = from.format("yyyy-MM-dd");
        String last = to.format("yyyy-MM-dd");
        Map<String, CashbackAmount> totals = new TreeMap<>();
        int receipts = 0;
        int count = 0;
        for (String report : reports) {
            String date = report.substring(0, report.indexOf(';'));
            if (date.compareTo(first) >= 0 && date.compareTo(last) <= 0) {
                receipts += add(report, totals);
                count++;
            }
        }
        List<String> lines = new ArrayList<>(List.of("Od: " + first, "Do: " + last));
        lines.addAll(summary(totals, receipts));
        lines.add("Raportów dobowych: " + count);
        printText("Raport okresowy " + (type == FiscalReportType.SHORT ? "skrócony" : "pełny"), lines);
    }

    /** Adds the totals by VAT letter of a line of the state file to the map; the line's receipts. */
    private static int add(String line, Map<String, CashbackAmount> totals) {
        String[] fields = line.split(";");
        for (int i = 2; i < fields.length; i++) {
            String[] rate = fields[i].split("=");
            totals.merge(rate[0], Amount.parse(rate[1]), CashbackAmount::add);
        }
        return Integer.parseInt(fields[1]);
    }

    /** A line of the state file. */
    private static String line(String date, int receipts, Map<String, CashbackAmount> totals) {
        StringBuilder line = new StringBuilder(date + ";" + receipts);
        totals.forEach((letter, total) -> line.append(';').append(letter).append('=').append(total));
        return line.toString();
    }

    /** The totals by VAT letter, their sum and the receipts, as a report prints them. */
    private static List<String> summary(Map<String, CashbackAmount> totals, int receipts) {
        List<String> lines = new ArrayList<>();
        CashbackAmount sum = Amount.ZERO;
        for (Map.Entry<String, CashbackAmount> rate : totals.entrySet()) {
            lines.add("Sprzedaż " + rate.getKey() + ": " + rate.getValue());
            sum = sum.add(rate.getValue());
        }
        lines.add("Razem: " + sum);
        lines.add("Paragonów: " + receipts);
        return lines;
    }

    /** Writes the day and the reports to the state file. */
    private void save() throws PrinterException {
        List<String> lines = new ArrayList<>(List.of(line("", receiptCount, dayTotals)));
        lines.addAll(reports);
        try {
            Files.write(state, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PrinterException("Drukarka: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void openReceipt() throws PrinterException {
        if (receipt != null) {
            throw new PrinterException("Paragon jest już otwarty", null);
        }
        receipt = new ArrayList<>();
        receiptTotals = new TreeMap<>();
    }

    @Override
    public synchronized void printReceiptLine(String name, CashbackAmount quantity, CashbackAmount price,
            CashbackAmount value, String vatSymbol) throws PrinterException {
        if (receipt == null) {
            throw new PrinterException("Brak otwartego paragonu", null);
        }
        if (!value.isPositive() || vatSymbol == null || vatSymbol.isEmpty()) {
            cancelReceipt();
            throw new PrinterException("Błędna pozycja: " + name + " " + value + " " + vatSymbol, null);
        }
        receipt.add(name + "  " + quantity + " x " + price + " = " + value + " " + vatSymbol);
        receiptTotals.merge(vatSymbol, value, CashbackAmount::add);
    }

    @Override
    public synchronized void printInfoLine(String text) throws PrinterException {
        if (receipt == null) {
            throw new PrinterException("Brak otwartego paragonu", null);
        }
        receipt.add(text);
    }

    @Override
    public synchronized void printPayment(String form, CashbackAmount value) throws PrinterException {
        printInfoLine("  " + form + " " + value);
    }

    @Override
    public synchronized void closeReceipt(String number, CashbackAmount total, CashbackAmount change)
            throws PrinterException {
        if (receipt == null) {
            throw new PrinterException("Brak otwartego paragonu", null);
        }
        CashbackAmount sum = Amount.ZERO;
        for (CashbackAmount value : receiptTotals.values()) {
            sum = sum.add(value);
        }
        if (sum.compareTo(total) != 0) {
            cancelReceipt();
            throw new PrinterException("Suma " + total + " różna od sumy pozycji " + sum, null);
        }
        List<String> lines = new ArrayList<>(receipt);
        lines.add("SUMA PLN " + total);
        if (change.isPositive()) {
            lines.add("Reszta " + change);
        }
        lines.add("Nr " + number + "  #" + (receiptCount + 1));
        for (Map.Entry<String, CashbackAmount> rate : receiptTotals.entrySet()) {
            dayTotals.merge(rate.getKey(), rate.getValue(), CashbackAmount::add);
        }
        receiptCount++;
        receipt = null;
        receiptTotals = null;
        printText("PARAGON FISKALNY", lines);
        save();
    }

    private void cancelReceipt() {
        receipt = null;
        receiptTotals = null;
    }

    @Override
    public synchronized boolean hasSales() {
        return !dayTotals.isEmpty();
    }

    @Override
    public synchronized void printDailyReport() throws PrinterException {
        if (receipt != null) {
            throw new PrinterException("Paragon jest otwarty", null);
        }
        reportDone = false;
        printText("RAPORT DOBOWY nr " + (reports.size() + 1), summary(dayTotals, receiptCount));
        reports.add(line(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), receiptCount, dayTotals));
        dayTotals.clear();
        receiptCount = 0;
        save();
        reportDone = true;
    }

    @Override
    public synchronized boolean isDailyReportDone() {
        return reportDone;
    }

    @Override
    public synchronized void printText(String title, List<String> lines) throws PrinterException {
        List<String> printout = new ArrayList<>();
        printout.add("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + title);
        printout.addAll(lines);
        try {
            if (file.toAbsolutePath().getParent() != null) {
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
            Files.write(file, printout, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new PrinterException("Drukarka: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isInTransaction() {
        return receipt != null;
    }

    /** The printer prints a loyalty coupon as a printout of its own. */
    @Override
    public boolean supportsCouponPrinting() {
        return true;
    }

    @Override
    public void printCoupon(unnamed.Coupon coupon, String transaction) {
        try {
            printText("Kupon", List.of((coupon.getKind() == unnamed.CouponKind.kupon ? "KUPON " : "BON ")
                    + coupon.getNumber(), "Wartość: " + coupon.getValue().format(2)
                    + (coupon.getValueType() == unnamed.CouponValueType.kwota ? " zł" : " %"), "Transakcja: " + transaction));
        } catch (PrinterException e) {
            MainApplication.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
