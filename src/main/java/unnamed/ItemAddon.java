/*
 * Holds one formula or ingredient of a receipt line as a tree: a formula carries its own detail
 * and a list of child ItemAddon ingredients, and each ingredient carries its own list of details.
 * The lists start empty and are handed out live, so callers fill them in place. The uuid is fixed
 * at construction, and the document id is set later, after the save.
 */
package unnamed;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A formula (recipe) attached to a receipt line, or one ingredient of a formula: the product and
 * quantity, and the uuid that finds its line in the saved formula document. A formula has the
 * detail of its own line and its ingredients; an ingredient has the details of its lines. Once
 * its formula document is saved, the formula keeps the document's id.
 */
public class ItemAddon {

    private final Product product;
    private final CashbackAmount quantity;
    final CashbackAmount vatRate;
    private final ItemAddonDetail detail;
    /**
     * Both lists start empty and are never replaced, so the getters below always return these same
     * list objects.
     */
    private final ArrayList<ItemAddon> ingredients = new ArrayList<>();
    private final ArrayList<ItemAddonDetail> details = new ArrayList<>();
    /**
     * A random UUID per object, so two add-ons with the same product and quantity still map to
     * different lines.
     */
    private final UUID uuid = UUID.randomUUID();
    private DocumentId documentId;

    /** detail is the formula's own line, null for an ingredient. */
    public ItemAddon(Product product, CashbackAmount quantity, CashbackAmount vatRate, ItemAddonDetail detail) {
        this.product = product;
        this.quantity = quantity;
        this.vatRate = vatRate;
        this.detail = detail;
    }

    public Product getProduct() {
        return product;
    }

    public CashbackAmount getQuantity() {
        return quantity;
    }

    /** The formula's ingredients (the list itself). */
    public ArrayList<ItemAddon> getIngredients() {
        return ingredients;
    }

    public ItemAddonDetail getDetail() {
        return detail;
    }

    /** The ingredient's lines (the list itself). */
    public ArrayList<ItemAddonDetail> getDetails() {
        return details;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** The id of the saved formula document; null before the save. */
    public DocumentId getDocumentId() {
        return documentId;
    }

    public void setDocumentId(DocumentId documentId) {
        this.documentId = documentId;
    }
}
