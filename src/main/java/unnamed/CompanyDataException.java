/*
 * Checked exception for failures with shop or company data, carrying a message and the underlying
 * cause.
 */
package unnamed;

/**
 * Checked failure while reading or building the shop or company data.
 */
public class CompanyDataException extends Exception {

    public CompanyDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
