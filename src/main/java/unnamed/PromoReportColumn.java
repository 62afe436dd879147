/*
 * Keys that PromotionUsage.get maps to the cell values of a report line.
 */
package unnamed;

/**
 * Column keys. LP is declared but createColumns never adds it.
 */
public enum PromoReportColumn
{
    LP,
    PRODUCT_NAME,
    PRODUCT_BARCODE,
    RULE_NAME,    
    DOC_NR,
    DOC_CREATION,
    BASEPRICE,
    PRICE,
    DISCOUNT,
    QUANTITY;
}
