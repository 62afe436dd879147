/*
 * Menu listener that ignores the event and always calls the frame's repairReturnInvoices method,
 * so the frame does all the repair work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Naprawa faktur do zwrotów: repairs the return invoices.
 */
class RepairReturnInvoicesAction implements ActionListener {

    /**
     * The frame is set once at construction and must not be null.
     */
    final MainAppFrame frame;

    RepairReturnInvoicesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.repairReturnInvoices();
    }
}
