/*
 * Save-button handler for the kitchen print-order editor: a click calls saveOrder, which writes
 * and saves the chosen priorities and then closes the view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveOrderListener implements ActionListener
{
    final KitchenOrderEditor f;
    
    SaveOrderListener(KitchenOrderEditor f)
    {
        super();
        this.f = f;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // A ViewException from saveOrder is swallowed here without logging.
        try
        {
            f.saveOrder();
        }
        catch (ViewException de)
        {
            
        }
    }
}
