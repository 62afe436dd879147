/*
 * Menu listener that calls the main frame's printXmlGraphicTemplate on every click, ignoring the
 * event; the frame does all the printing work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Drukuj szablony wydruków > Wydruki graficzne: prints a graphic XML template.
 */
class GraphicTemplatesPrintAction implements ActionListener {

    final MainAppFrame frame;

    GraphicTemplatesPrintAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.printXmlGraphicTemplate();
    }
}
