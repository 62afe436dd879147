package unnamed;

import java.sql.Connection;

import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.InputMode;

/**
 * Dialog choosing the receipt an invoice is issued for. Joined with the invoice jobs.
 */
public class ReceiptSelectionDialog implements ContentView {

    private final ButtonFactory buttonFactory;
    private final ReceiptSelectionListener listener;
    private final Connection connection;
    private final boolean fuelLoaded;
    private final boolean receiptFilter;
    private final boolean printBarcodeSystemNo;
    private final AppMode mode;
    private final int storeType;
    private final boolean useReceiptSource;
    private final InputMode inputMode;
    private final boolean codeEnabled;
    private final boolean codePrefixed;

    public ReceiptSelectionDialog(ButtonFactory buttonFactory, ReceiptSelectionListener listener,
            Connection connection, boolean fuelLoaded, boolean receiptFilter,
            boolean printBarcodeSystemNo, AppMode mode, int storeType, boolean useReceiptSource,
            InputMode inputMode, boolean codeEnabled, boolean codePrefixed) {
        this.buttonFactory = buttonFactory;
        this.listener = listener;
        this.connection = connection;
        this.fuelLoaded = fuelLoaded;
        this.receiptFilter = receiptFilter;
        this.printBarcodeSystemNo = printBarcodeSystemNo;
        this.mode = mode;
        this.storeType = storeType;
        this.useReceiptSource = useReceiptSource;
        this.inputMode = inputMode;
        this.codeEnabled = codeEnabled;
        this.codePrefixed = codePrefixed;
    }
}
