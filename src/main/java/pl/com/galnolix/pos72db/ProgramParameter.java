package pl.com.galnolix.pos72db;

/**
 * Local program parameters, stored by name in the parameter table (scope "_pcm").
 */
public enum ProgramParameter {
    CEIDG_Token, GUS_UserKey, IsPriceFifoInThePriceStore, PasswordCaseSensitive, checkTINCustomer,
    checkUniqueTINCustomer, controlDeliveryForCustomerNonUE, controlDeliveryForCustomerTaxPayerUE,
    controlDeliveryForCustomerTaxPayerVat, controlSaleForCustomerNonUE,
    controlSaleForCustomerTaxPayerUE, controlSaleForCustomerTaxPayerVat,
    defaultCustomerCardDateValidUntil, endOfCLosedPeriod, findCustomerByTaxNumberOnNewDocuments,
    formulaAutoPurchasePrice, kompletyTowarow, mplatformLastErrorMsg, mplatformLastUpdate,
    orderFromCustomerExecutePriceFromProduct, orderFromCustomerStatusLimit,
    paymentOnExternalReleaseDocument, printRegisterNumberBDO, registerNumberBDO, resourcesUrl,
    supportArticle, supportCustomerAccount, supportDiscountRule, supportPCLPeriodicity,
    supportProductSerialNumbers
}
