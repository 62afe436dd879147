/*
 * Six prompt modes as plain constants with no data or behaviour of their own.
 */
package unnamed;

/**
 * Whether and how the operator is asked for a receipt.
 */
public enum ReceiptPromptMode {
    YES_NO_RECEIPT, YES_NO_RECEIPT_DEF, YES_WITH_RECEIPT, YES_ON_RECEIPT_TAB,
    YES_ON_RECEIPT_TAB_DEF, NO
}
