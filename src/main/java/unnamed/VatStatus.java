/*
 * Contractor VAT registration states, indexed by their stored numeric code.
 */
package unnamed;

/**
 * The VAT registration of a contractor (Customer.VatStatus: 0 not registered, 1 active, 2 exempt).
 */
public enum VatStatus {
    Niezarejestrowany, ZarejestrowanyJakoCzynny, ZarejestrowanyJakoZwolniony;

    static VatStatus of(Integer code) {
        // Null, negative or too-large codes fall back to Niezarejestrowany: code 2 gives
        // ZarejestrowanyJakoZwolniony, and code 5 gives Niezarejestrowany.
        return code == null || code < 0 || code >= values().length ? Niezarejestrowany : values()[code];
    }
}
