/*
 * Holds, for one receipt line, the editor it belongs to and the print quantity to apply; the item
 * and the quantity stay mutable, while the editor is fixed.
 */
package unnamed;

/**
 * Pending kitchen print order for one receipt line, kept until saveOrder writes it.
 */
class KitchenOrderItem
{
    
    KitchenOrderItem(KitchenOrderEditor editor, ReceiptItem item, int quantity)
    {
        super();
        this.editor = editor;
        this.item = item;
        this.quantity = quantity;
    }
    
    ReceiptItem item;
    int quantity; // 0 = bez zmiany; > 0 = kolejnosc na wydruku kuchennym
    final KitchenOrderEditor editor;
}
