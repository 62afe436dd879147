/*
 * Gastronomic-print button handler: it stores GASTRO as the dialog's print type before closing it,
 * so getPrintType returns that choice afterwards; a failed close is only printed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GastroPrintListener implements ActionListener
{
    
    final PrintTypeDialog f;
    
    GastroPrintListener(PrintTypeDialog parent)
    {
        super();
        this.f = parent;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        f.printType = InvoicePrintType.GASTRO;
        try
        {
            f.close(true);
        }
        catch (ViewException ex)
        {
            ex.printStackTrace();
        }
    }
}
