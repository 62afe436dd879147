/*
 * Card panel that shows, in a two-column table, the values a contract will be filled with, and
 * prints the chosen template. A model listener refills the table whenever the client changes. The
 * print key passes the combo box's index to ContractModel.print and reports the written file, or
 * the error, through the frame.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with a client contract: the values it is filled with, the template to fill, and the
 * key that prints it through the office program.
 */
public class ContractPanel extends CardPanel {

    /** The theme is not needed here. */
    public ContractPanel(ContractModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText) {
        this("Umowa", model, frame, background, panelFont, selectionBackground, selectionText);
    }

    protected ContractPanel(String title, ContractModel model, MainAppFrame frame, PanelColors background,
            Font panelFont, PanelColors selectionBackground, PanelColors selectionText) {
        super(title, background);
        DefaultTableModel values = new DefaultTableModel(new Object[] {"Pole", "Wartość"}, 0);
        JTable table = new JTable(values);
        table.setFont(panelFont);
        table.setSelectionBackground(selectionBackground.getColor());
        table.setSelectionForeground(selectionText.getColor());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Clears all rows and re-adds every entry of values(), so a text the new client lacks
        // disappears, and the Date row shows the day of the last refill.
        ValueListener<ContractModel> fill = m -> {
            values.setRowCount(0);
            for (Map.Entry<String, String> value : m.values().entrySet()) {
                values.addRow(new Object[] {value.getKey(), value.getValue()});
            }
        };
        model.addListener(fill);
        // Fills the table once right away, since the listener only runs on later changes.
        fill.valueChanged(model);
        JComboBox<String> files = new JComboBox<>(model.getFiles());
        JButton print = new JButton("Drukuj");
        print.addActionListener(e -> {
            // An index below 0 means the combo box is empty, that is, no template files were
            // configured.
            if (files.getSelectedIndex() < 0) {
                frame.showError(title, "Nie ustawiono pliku szablonu ([Crm] w pliku ustawień).");
                return;
            }
            try {
                // The print runs on the Swing event thread, so the window waits for the office
                // program, including ContractModel's 15 s start-up wait, before the message shows
                // the written file.
                frame.showInfo(title, "Wydrukowano: " + model.print(files.getSelectedIndex()));
            } catch (IOException ex) {
                frame.showError(title, ex.getMessage(), ex);
            }
        });
        JPanel keys = new JPanel();
        keys.setOpaque(false);
        keys.add(files);
        keys.add(print);
        add(keys, BorderLayout.SOUTH);
    }
}
