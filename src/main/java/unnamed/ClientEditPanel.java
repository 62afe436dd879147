/*
 * Extends the generic form panel with a save button. Pressing it saves the model's record and then
 * shows a message naming the client. If the save fails with a table access error, that error is
 * shown with its exception instead.
 */
package unnamed;

import java.awt.Font;

import javax.swing.JButton;

import pl.com.galnolix.pcpos7.application.main.Colors;
import pl.com.galnolix.pcpos7.application.main.PanelColors;

/**
 * Card panel with the edit form of a CRM client; the client is stored in the CRM database with
 * its key.
 */
public class ClientEditPanel extends FormPanel<ClientRecord> {

    /** The theme is not needed here. */
    public ClientEditPanel(ClientRecordModel model, MainAppFrame frame, PanelColors background,
            Object theme, Font panelFont, PanelColors selectionBackground,
            PanelColors selectionText, Colors fieldBackground, PanelColors headerBackground,
            Colors text, PanelColors headerText, Font editFont, Font buttonFont) {
        super("Dane klienta", model, background, panelFont, selectionBackground, selectionText, fieldBackground,
                headerBackground, text, headerText, editFont);
        JButton save = new JButton("Zapisz klienta");
        save.setFont(buttonFont);
        // The record's Name field is read only after a successful save; a failed save shows the
        // error and no confirmation.
        save.addActionListener(e -> {
            try {
                model.save();
                frame.showInfo(getTitle(), "Zapisano klienta " + model.getRecord().get("Name") + ".");
            } catch (TableAccessException ex) {
                frame.showError(getTitle(), ex.getMessage(), ex);
            }
        });
        // The button joins the inherited keys collection after super has built the form.
        keys.add(save);
    }
}
