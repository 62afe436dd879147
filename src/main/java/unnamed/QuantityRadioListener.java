/*
 * Radio-button handler in the kitchen print-order editor: it stores its 1-based column as the
 * chosen priority in the editor's kitchenListData entry, looked up by the line UUID it was built
 * with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

class QuantityRadioListener implements ActionListener
{
    
    private final UUID transactionUuid;
    private final int position;
    final KitchenOrderEditor editor;

    QuantityRadioListener(KitchenOrderEditor editor, UUID transactionUuid, int position)
    {
        super();
        this.editor = editor;
        this.transactionUuid = transactionUuid;
        this.position = position;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The entry is present, because the editor adds it for the same line whose buttons get
        // these listeners.
        editor.kitchenListData.get(transactionUuid).quantity = position;
    }
}
