/*
 * Reasons for locking the session; operator change is the only one.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Why the session is locked.
 */
public enum LockDialogCause {
    LDC_OperatorChange
}
