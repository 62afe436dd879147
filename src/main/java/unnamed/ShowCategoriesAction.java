/*
 * Opens the category editor when its menu item fires, keeping only the frame that does the work;
 * the event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz kategorii: opens the category editor.
 */
class ShowCategoriesAction implements ActionListener {

    final MainAppFrame frame;

    ShowCategoriesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCategoryEditor();
    }
}
