package unnamed;

/** How a sale is documented: JakFakturaVAT, invoiced as it goes. */
public enum SaleType {
    JakFakturaVAT
}
