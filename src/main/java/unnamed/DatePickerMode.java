/*
 * Enum with a single constant, passed to the DatePicker constructor to say that it picks a day.
 */
package unnamed;

/**
 * What a date picker asks for: a day.
 */
enum DatePickerMode {
    Date
}
