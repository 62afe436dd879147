/*
 * Menu listener that ignores the event's details and leaves all the work to printXmlTextTemplate
 * on the frame it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Drukuj szablony wydruków > Wydruki tekstowe: prints a text XML template.
 */
class TextTemplatesPrintAction implements ActionListener {

    final MainAppFrame frame;

    TextTemplatesPrintAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.printXmlTextTemplate();
    }
}
