/*
 * Each click of the menu item reads the card panel images through the current database session and
 * hands a new list window to the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Menu item Wykazy > Wykaz obrazków: the images of the card panels, read from image files.
 */
class ShowImagesAction implements ActionListener {

    final MainAppFrame frame;

    ShowImagesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only images under the CardPanels key are read; the key is passed as the constant's name,
        // so renaming that constant changes the lookup.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_obrazkow"),
                PosDatabase.images(MainApplication.getDatabase().getSession(), ImageKey.CardPanels.name()), true, false,
                null), true);
    }
}
