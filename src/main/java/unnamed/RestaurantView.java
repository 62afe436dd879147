/*
 * Extends the default view with a panel of table buttons, placed at the west of the frame's
 * content pane before the default show runs. The panel is built on the first show only and reused
 * afterwards.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of a restaurant ([Application] RestaurantView=true): the sale's view with the
 * tables of the room beside it ([Application] Tables of them); a table opens its receipt.
 */
public class RestaurantView extends DefaultView {

    private final MainAppFrame frame;
    private JPanel tables = null;

    public RestaurantView(MainAppFrame frame) {
        super(frame);
        this.frame = frame;
    }

    @Override
    public void show(CashierClearing user, ViewMode mode) {
        if (tables == null) {
            tables = new JPanel(new GridLayout(0, 3, 4, 4));
            // The count comes from [Application] Tables, or 12 when unset. Three columns with
            // 4-pixel gaps give four rows for 12 tables.
            for (int table = 1; table <= MainApplication.getParams().getInt("Application", "Tables", 12); table++) {
                // A copy is needed because the lambda may capture only an effectively final value;
                // each button opens the receipt of its own table number.
                int number = table;
                tables.add(frame.createButton("Stolik " + number, Icons.RECEIPT, true, null, IconPosition.ICON_ON_TOP,
                        e -> frame.createReceiptForTable(true, null, number)));
            }
            frame.getContentPane().add(tables, BorderLayout.WEST);
        }
        super.show(user, mode);
    }
}
