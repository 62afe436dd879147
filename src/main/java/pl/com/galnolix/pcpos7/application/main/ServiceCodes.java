/*
 * Names the two devices whose state the device registry can report.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * The devices of the station whose state the device registry tells: the cash register (the
 * fiscal printer) and the POS printer.
 */
public enum ServiceCodes {
    CASH_REGISTER, PRINTER
}
