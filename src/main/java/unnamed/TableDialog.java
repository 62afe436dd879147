package unnamed;

/**
 * The table number, description and customer of a gastronomy receipt.
 */
public class TableDialog implements ContentView {

    public TableDialog(MainAppFrame frame, EventHandler events, AppConfig.LookupService lookupService) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setTableNumber(int tableNumber) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isConfirmed() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int getTableNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Customer getCustomer() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
