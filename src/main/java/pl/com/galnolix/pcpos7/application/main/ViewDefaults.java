/*
 * Names the three styles that the payments and stock views use.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Styles of the payments and stock views.
 */
public enum ViewDefaults {
    DEFAULT_STYLE, HEADER_STYLE, STOCK_STYLE
}
