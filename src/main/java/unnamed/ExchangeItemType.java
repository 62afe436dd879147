/*
 * The duty-free kinds that ExchangeItem.getItemType parses, by exact name, from an ItemType field.
 */
package unnamed;

/**
 * The kind of a duty-free item of an import request.
 */
public enum ExchangeItemType {
    AIRLINE, AIRPORT
}
