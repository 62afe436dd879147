/*
 * Enumerates the command names as constants with no fields or behaviour, so each constant holds
 * only its name() and its position. Both are fixed by this list: name() returns the identifier
 * spelled exactly as written, and ordinal() and values() follow the declaration order. The list
 * mixes naming styles, which valueOf does not smooth over, since it matches names exactly and
 * case-sensitively.
 */
package unnamed;

/**
 * The commands of the data exchange between the station and the head office, each named by its
 * constant: the head office's requests to the station (an import of its data, an export of the
 * station's, the end of a session ...) and the station's calls to the head office (read* the
 * sections of its data, send* and initDb* the station's records, the counters and quantities it
 * keeps). A session dispatches on them through PosCommandSwitchMap.
 */
public enum PosCommand {
    /**
     * Adding a constant anywhere but the end renumbers every later ordinal, which matters to any
     * code that stores ordinals; a switch without a default also passes silently over constants
     * added later.
     */
    dataExchangeObject, readProductStock, echo, readMW, notifySavedDocument, saveDocument, readBarcodeFormats,
    readCategories, readCurrencies, readCurrencyRates, readCustomersByTime, readCustomersByTimePaczka,
    readCustomerCardFormats, readDiscountLevel, readDocNumberFormats, readOperators, readProfiles,
    readPaymentForms, readPricePlanProducts, readProductGroups, readShopInfo, readCompanyInfo,
    isAllDocsOneCommentList, readCommentForDoc, readDataForGastroSet, readCommentsForPayIn,
    readCommentsForPayOut, readCommentsForInvoiceForReceipt, readCommentsForReceiptRefund,
    readCommentsForInternalDeliveryCorrection, readCommentsForDomesticRelease, readUnitNames, readVatRates,
    getInfoAllocateProductGroupOnPos, readFormulaPatterns, readProductShiftPatterns, readPos,
    readProductsByAsort, readProductsByTime, readProductsByTimePaczka, readProductsToDeleteByAsort,
    readRulesDiscountLoyaltySystem, sendCorrectionFormula, sendDailyFiscalReport, sendDomesticRelease,
    sendExternalRelease, sendFormula, sendInvoice, sendReceipt, sendStanStacji, sendReceiptBill,
    sendReceiptRefund, sendServiceReceipt, sendShiftClearingDoc, signalPosPremiumExportCompleted,
    startDbxSessionAsPrinter, stopDbxSession, readServiceReceiptsOnMarketDb, sendExternalDelivery,
    sendInternalDelivery, sendInternalDeliveryCorrection, sendWaste, sendInventory, getExternalDelivery,
    getPW, getRW, getZwrotDoDostawy, getZamowienieWewnetrzne, getMW, getWZ, getObrotOpakowaniami,
    getReklamacja, getContract, sendInternalIssue, sendExternalIssue, sendObrotOpakowaniami, sendReclamation,
    sendZamowienieWewnetrzne, sendExternalDeliveryCorrection, getInventory, getExternalDeliveryCorrection,
    readConfigParamsForPos, readPointsRuleLoyaltySystem, readWebRulesDiscountLoyaltySystem, sendCustomer,
    sendProduct, sendZwrotDoDostawcy, sendPrzesuniecieTowarowPrzecenionych, getWaste, sendVignetteDoc,
    /**
     * ReadDokumentZmianaVat starts with a capital R, unlike its neighbours, so
     * valueOf("readDokumentZmianaVat") throws IllegalArgumentException.
     */
    sendOperator, readCustomerSaleLimitInfo, sendFifo, sendLotClear, sendLotStore, ReadDokumentZmianaVat,
    sendZamowienieZewnetrzne, documentCounterIncAndRead, documentCounterRead, quantityIsAvailable,
    quantityLock, quantityRead, quantityRemove, quantityRemoveLocked, quantityUnlock, readAirportData,
    sendReceiptRefundInvoice, mmBlockDocumentToEdit, sendExceptionTab, sendAndReadTime,
    readCashOutForLatestShift, getPartieTowaru, isInventoryLotCleared, readMMDocParam, readImagesForConfig,
    readLotProfiles, sendMonitoringTypeDef, sendMonitoringOperation, sendMonitoringValChange,
    sendPartClearingDoc, readConfigParams, readReceipt, readDocuments, readCustomerAccount, sendPosDbUUID,
    rcpEventSend, clPosLoginRequest, clPosRegister, clPosUnRegister, clPosInitExchangeSession, initDbVatRate,
    /**
     * The initDb constants sit in separate runs of the list, from initDbVatRate here to
     * initDbCustomerCardFormat further down, and values() returns them in that scattered order,
     * not grouped.
     */
    initDbUnitName, initDbRegula, initDbCurrency, initDbPaymentForm, initDbBarcodeFormat, initDbProductGroup,
    localParamWrite, localParamRead, initDbProductGroupTree, readReceiptFooter, clPosVerifyConnect,
    clPosStartDataExchange, readMinimarketDok, readInternalOrderFromCustomer, readMinimarketPozDok,
    readWojewodztwa, readKraje, readCategoryGroups, sendInvoiceVAT, initDbGastroSet,
    sendEKopiaRaportuFiskalnego, deleteEKopieRaportuFiskalnego, initDbCustomerCardFormat, initDbDiscountLevel,
    /**
     * The last constant; new ones appended after it leave every existing ordinal unchanged.
     */
    readBarcode, readConsent, readPersonType, readConsentStatus, readKomplety, readArticle, zapiszDokument
}
