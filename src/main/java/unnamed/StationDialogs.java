/*
 * Implements the session's UI callbacks with modal JOptionPane dialogs owned by the frame, along
 * with listener registration, card format and bank lists read from the database and its settings,
 * and report display.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The dialogs of the dispensers and the station state: the prices to program and the state read,
 * each shown for the operator to confirm.
 */
class StationDialogs implements Session.Ui {

    @Override
    public boolean confirmPrices(MainAppFrame frame, DispenserPrice[] prices) {
        StringBuilder text = new StringBuilder("Zaprogramować ceny na dystrybutorach?");
        for (DispenserPrice price : prices) {
            // Each price adds a line of product code and price to two decimals, e.g. "A1: 6.49",
            // below the question.
            text.append("\n").append(price.getProductCode()).append(": ").append(price.getPrice().format(2));
        }
        // Only YES confirms; NO or closing the dialog returns false.
        return JOptionPane.showConfirmDialog(frame, text.toString(), "Ceny na dystrybutorach", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    @Override
    public boolean confirmStationState(MainAppFrame frame, StationStateReader reader) {
        // The reader's state must already have been read, because its lines are joined one per
        // line into the message.
        return JOptionPane.showConfirmDialog(frame, "Zapisać stan stacji?\n" + String.join("\n", reader.getState()),
                "Stan stacji", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** The window hears the start and end of the fuellings. */
    @Override
    public void register(Best best, MainAppFrame frame) {
        best.addListener(frame);
    }

    @Override
    public void unregister(Best best, MainAppFrame frame) {
        best.removeListener(frame);
    }

    /** The card formats the station knows (CardFormat), by name. */
    @Override
    public CardList getCards() {
        List<String> names = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                "SELECT Name FROM CardFormat ORDER BY Name", DbUtil.newParams(), null, false);
        // Names arrive in the query's alphabetical order; the iterator is closed in the finally
        // block even when reading a row fails.
        try {
            while (rows.hasNext()) {
                names.add(rows.next().getString("Name"));
            }
        } finally {
            rows.close();
        }
        return new CardList(names);
    }

    /** The company's bank (Firma, Bank of the settings kept in the database), when it has one. */
    @Override
    public BankList getBanks() {
        String bank = MainApplication.getSettingsStore().getValueOrDefault("Firma", "Bank", "");
        // An empty or missing setting yields an empty list, never a list holding an empty name.
        return new BankList(bank.isEmpty() ? List.of() : List.of(bank));
    }

    @Override
    /** Shows the loaded report in its window. */
    public void showReport(MainAppFrame frame, ChangeReport report) {
        frame.showDialog(report.createView(), true);
    }
}
