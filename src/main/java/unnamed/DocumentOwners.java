/*
 * One constant per program edition, each usable wherever a DocumentOwner is expected.
 */
package unnamed;

/**
 * Owners of the documents of the document editor, one per program edition.
 */
public enum DocumentOwners implements DocumentOwner {
    PC_POS7, GASTRONOM, GASTRONOM_NET, PETROL
}
