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
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.ChangeSet;
import unnamed.FiscalPrinter;
import unnamed.FiscalReportType;
import unnamed.PrinterException;

/**
 * Stand-in for the fiscal printer with its cash drawer (`[Printers] FiscalPrinter=stubs.FilePrinter`):
 * what the printer would print is appended to the text file `[Printers] OutputFile` (default
 * ./data/printer.txt), one printout after another, each under a line with its time and title.
 */
public class FilePrinter implements FiscalPrinter {

    private final Path file;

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
        MainApplication.getLogger().log(Level.INFO, "Drukarka fiskalna (stand-in): " + file.toAbsolutePath());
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
                List.of("Od: " + from.format("yyyy-MM-dd"), "Do: " + to.format("yyyy-MM-dd")));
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
}
