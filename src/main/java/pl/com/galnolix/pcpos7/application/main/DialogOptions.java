/*
 * A one-constant enum that marks the receipt details option.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Options of the receipt details dialog.
 */
public enum DialogOptions {
    RECEIPT_DETAILS
}
