package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.math.BigDecimal;

import unnamed.DocumentId;

/**
 * Single product description that is a part of price plan.
 */
class PlanProduct {

    final PricePlan owner;

    // Product ID
    DocumentId productId;

    // Prices per price level
    BigDecimal[] levelPrices;

    // Prices read from fields Price1..Price4
    BigDecimal[] prices;

    // Short catalogue descriptors.
    String productName;
    String productAbbrevName;
    String barcode;
    String pkwiu;
    BigDecimal vatRate;

    /**
     * Fields are filled in directly by PricePlan after construction; levelPrices and prices are
     * both length 4, one slot per level 1..4.
     */
    PlanProduct(PricePlan owner) {
        this.owner = owner;
    }
}
