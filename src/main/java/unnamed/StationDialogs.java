package unnamed;

import javax.swing.JOptionPane;

/**
 * The dialogs of the dispensers and the station state: the prices to program and the state read,
 * each shown for the operator to confirm.
 */
class StationDialogs implements Session.Ui {

    @Override
    public boolean confirmPrices(MainAppFrame frame, DispenserPrice[] prices) {
        StringBuilder text = new StringBuilder("Zaprogramować ceny na dystrybutorach?");
        for (DispenserPrice price : prices) {
            text.append("\n").append(price.getProductCode()).append(": ").append(price.getPrice().format(2));
        }
        return JOptionPane.showConfirmDialog(frame, text.toString(), "Ceny na dystrybutorach", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    @Override
    public boolean confirmStationState(MainAppFrame frame, StationStateReader reader) {
        return JOptionPane.showConfirmDialog(frame, "Zapisać stan stacji?\n" + String.join("\n", reader.getState()),
                "Stan stacji", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    @Override
    public void register(Best best, MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void unregister(Best best, MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public CardList getCards() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public BankList getBanks() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    /** Shows the loaded report in its window. */
    public void showReport(MainAppFrame frame, ChangeReport report) {
        frame.showDialog(report.createView(), true);
    }
}
