/*
 * One constant, Today, so code choosing by Period has only this case to handle.
 */
package pl.com.galnolix.pos72db;

/**
 * A period a report is made for.
 */
public enum Period {
    Today
}
