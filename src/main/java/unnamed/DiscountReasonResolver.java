/*
 * Maps a loyalty rule's code to its reason.
 */
package unnamed;

/**
 * The reason of a loyalty rule from its code: 5 is a message for the cashier, any other code a
 * discount.
 */
public final class DiscountReasonResolver {

    private DiscountReasonResolver() {
    }

    public static DiscountReason resolve(int code) {
        // Only 5 gives the message; 4 or 6, for example, both give Regula_Rabat.
        return code == 5 ? DiscountReason.Regula_KomunikatDlaKasjera : DiscountReason.Regula_Rabat;
    }
}
