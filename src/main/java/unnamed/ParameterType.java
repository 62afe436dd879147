/*
 * The field kinds a report parameter can take, from a date to a cashier panel.
 */
package unnamed;

/**
 * Kind of field of a report parameter.
 */
public enum ParameterType {
    DATE, DATE_TIME, NO_YES_COMBO, TEXT, CASHIERPANEL
}
