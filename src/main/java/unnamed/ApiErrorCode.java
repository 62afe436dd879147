/*
 * Reason codes that ApiException carries for failed plate or tax-id lookups.
 */
package unnamed;

/**
 * Why a contractor lookup by licence plate or tax id failed.
 */
public enum ApiErrorCode {
    LICENSE_PLATE_NOT_FOUND, LICENSE_PLATE_NOT_SELECTED, NIP_NOT_FOUND
}
