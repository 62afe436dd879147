/*
 * Three constants with no data; PosAdmin keeps its mixed-case name as declared.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Origin roles of an operator.
 */
public enum OperatorRole {
    EXTERNAL_CASHIER, EXTERNAL_USER, PosAdmin
}
