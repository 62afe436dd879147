/*
 * Non-instantiable holder of two mutable static strings, shared by every class that reads or sets
 * them.
 */
package unnamed;

/**
 * The print format and layout the document lists print with, taken from the settings before a
 * list is built.
 */
final class ReportDefaults {

    static String defaultFormat;
    static String defaultLayout;

    private ReportDefaults() {
    }
}
