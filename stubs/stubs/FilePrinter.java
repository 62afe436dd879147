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
 * table VatRate) until the daily report, and refuses what the printer would refuse.
 */
public class FilePrinter implements FiscalPrinter {

    private final Path file;
    private final Map<String, CashbackAmount> dayTotals = new TreeMap<>();
    private Map<String, CashbackAmount> receiptTotals = null;
    private List<String> receipt = null;
    private int receiptCount = 0;
    private int reportNumber = 0;
    private boolean reportDone = false;

    public FilePrinter() {
        file = Paths.get(MainApplication.getParams().getString("Printers", "OutputFile", "./data/printer.txt"));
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
    public void printPeriodicReport(ChangeSet from, ChangeSet to, FiscalReportType type) throws PrinterException {
        printText("Raport okresowy " + (type == FiscalReportType.SHORT ? "skrócony" : "pełny"),
                List.of("Od: " + from.format("yyyy-MM-dd"), "Do: " + to.format("yyyy-MM-dd"),
                        "Raportów dobowych: " + reportNumber));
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
        List<String> lines = new ArrayList<>();
        CashbackAmount sum = Amount.ZERO;
        for (Map.Entry<String, CashbackAmount> rate : dayTotals.entrySet()) {
            lines.add("Sprzedaż " + rate.getKey() + ": " + rate.getValue());
            sum = sum.add(rate.getValue());
        }
        lines.add("Razem: " + sum);
        lines.add("Paragonów: " + receiptCount);
        reportDone = false;
        printText("RAPORT DOBOWY nr " + (reportNumber + 1), lines);
        reportNumber++;
        dayTotals.clear();
        receiptCount = 0;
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
