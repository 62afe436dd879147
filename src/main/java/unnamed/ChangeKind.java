/*
 * Plain enum of five constants with no data or behaviour of its own.
 */
package unnamed;

/**
 * What an item of an import request does: update (add or change) or delete its record, add or
 * delete a barcode of a product, or only synchronise a customer.
 */
public enum ChangeKind {
    UPDATE, DELETE_ONE_ITEM, PRODUCT_BARCODE_ADD, PRODUCT_BARCODE_DELETE, CUSTOMER_SYNCH
}
