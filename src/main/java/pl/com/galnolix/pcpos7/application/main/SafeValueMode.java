/*
 * Lists the two valuations the safe cash document can be made with.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * How the document that takes the cash into the safe is valued.
 */
public enum SafeValueMode {
    WITH_CASHIER_VALUES, WITH_REAL_VALUES
}
