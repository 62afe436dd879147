/*
 * Declares what the main window offers the rest of the program and holds no state or logic of its
 * own. Callers get the main view and export context through it, pass it dispenser commands, petrol
 * tank events and software update notices, and ask it for amount dialogs and the daily fiscal
 * report. The interface sets no thread or call order, so any such rule belongs to the class that
 * implements it.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.CashbackAmount;
import unnamed.DispenserCommand;
import unnamed.ExportContext;
import unnamed.PetrolTankEvent;
import unnamed.StateHandler;

/**
 * The main window as the rest of the program sees it: its views, its jobs for the fiscal
 * printer, the dispensers and the software update, and its own display.
 */
public interface MainWindow {

    /** Prints the daily fiscal report, after a question and a rights check when asked for. */
    void printDailyFiscalReport(boolean askConfirmation, boolean checkPermission);

    /** Changes the payment of a receipt; lastSold tells that it is the last receipt sold. */
    void changePayment(Integer id, boolean lastSold);

    MainView getMainView();

    ExportContext getExportContext();

    void showFrame();

    void dispose();

    /** Runs a dispenser command; txt is the title of its confirmation. */
    boolean executeDispenserCommand(DispenserCommand command, String txt);

    /** Asks for an amount of at most maxCashback. */
    CashbackAmount showAmountDialog(String txt1, String txt2, CashbackAmount maxCashback, int priceType,
            int operatorId, boolean includeCashback);

    void onPetrolTankEvent(PetrolTankEvent event);

    /** Told when a software update has been downloaded; message is shown to the user. */
    void onSoftwareUpdateDownloaded(String message);

    StateHandler getMainMenuState();

    /** Starts listening to the queue of receipts waiting to be stored. */
    void registerReceiptQueueListener();
}
