/*
 * On activation, queries every active product with its code, name, retail price and stock summed
 * over all stock rows. It writes one tab-separated UTF-8 line per product to the configured file
 * and reports either the saved count or the error in a frame dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Kontrola > Eksport danych na inwentaryzator: the active products go to the file the
 * inventory device reads ([Inventory] ExportFile), a line each: code, name, retail price and the
 * stock of all stores, separated by tabs.
 */
class InventoryExportAction implements ActionListener {

    final MainAppFrame frame;

    InventoryExportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String title = Messages2.getBundle().getString("TMainAppFrame.Eksport_danych_na_inwentaryzator");
        // A relative path, such as the default, is resolved against the program's working
        // directory.
        Path file = Paths.get(MainApplication.getParams().getString("Inventory", "ExportFile",
                "./data/inwentaryzator.txt"));
        try {
            // The LEFT JOIN with COALESCE keeps products that have no stock rows, giving them 0
            // instead of dropping them. Grouping by product sums the stock rows of all stores, and
            // ORDER BY makes the file follow product codes.
            DeviceIterator products = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT t.Kod, t.Nazwa,"
                    + " t.CenaDet, COALESCE(SUM(s.StanMag), 0) AS Stan FROM Towar t LEFT JOIN Istw s ON s.TowId"
                    + " = t.TowId WHERE t.Aktywny = 1 GROUP BY t.TowId, t.Kod, t.Nazwa, t.CenaDet ORDER BY t.Kod",
                    DbUtil.newParams(), null, false);
            ArrayList<String> lines = new ArrayList<>();
            try {
                while (products.hasNext()) {
                    DataRecord product = products.next();
                    lines.add(product.getString("Kod") + "\t" + product.getString("Nazwa") + "\t"
                            + product.getString("CenaDet") + "\t" + product.getString("Stan"));
                }
            } finally {
                // The iterator is closed in finally, so it is released even when reading a row
                // throws.
                products.close();
            }
            // A bare file name such as "x.txt" has no parent, and Files.createDirectories would
            // fail on null, so missing folders are made only when there is a parent.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // Files.write replaces any existing file with the new lines.
            Files.write(file, lines, StandardCharsets.UTF_8);
            frame.showInfo(title, "Zapisano towarów: " + lines.size() + " (" + file + ")");
        } catch (DbException | IOException ex) {
            frame.showError(title, ex.getMessage(), ex);
        }
    }
}
