/*
 * Forwards the menu click to the frame's openOperatorListEditor; its only state is the frame
 * reference set at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz operatorów: opens the operator list editor.
 */
class ShowOperatorsAction implements ActionListener {

    final MainAppFrame frame;

    ShowOperatorsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openOperatorListEditor();
    }
}
