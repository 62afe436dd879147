/*
 * Watches the active field's document during phone entry and queues a DashInsertTask on the event
 * thread for every change; the edit runs later because Swing forbids changing a document inside
 * its own change notification.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DashFormatListener implements DocumentListener {
    final PrepaidBillScreen screen;

    DashFormatListener(PrepaidBillScreen screen){
        this.screen = screen;
    }

    private void scheduleFormat() {
        SwingUtilities.invokeLater(new DashInsertTask(this));
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.scheduleFormat();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.scheduleFormat();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.scheduleFormat();
    }
}
