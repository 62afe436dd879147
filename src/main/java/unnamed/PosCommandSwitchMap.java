/*
 * Builds a table, once when the class is initialized, that turns a PosCommand constant's ordinal
 * into a fixed case number from 1 to 162, so a switch can branch on an int that does not change
 * when the enum's declaration order does. The static block fills the table one constant at a time,
 * each in its own try block, so a constant that cannot be resolved at run time leaves its slot at
 * 0 and initialization still finishes. Callers index the array with a constant's ordinal() and
 * switch on the stored number; a slot with no entry reads 0, which no assignment here uses.
 */
package unnamed;

// Maps PosCommand ordinals to case indices for switches over PosCommand.
class PosCommandSwitchMap {
	/**
	 * Sized from PosCommand.values().length, so every ordinal, which runs from 0 to length minus
	 * 1, is a valid index. A new int array starts as all zeros, so a constant with no assignment
	 * below reads back as 0. If PosCommand had 170 constants and all 162 names below resolved, 8
	 * slots would stay 0. Static initializers run in source order, so this array exists before the
	 * static block writes into it. The reference is final but its elements are not; after class
	 * initialization completes, its contents are visible to every thread that uses the class.
	 */
	static final int[] posCommandOrdinals = new int[PosCommand.values().length];

	static {
		// The constant is resolved by name when this line first runs, so a PosCommand with no
		// dataExchangeObject throws NoSuchFieldError here. Catching it per entry skips only this
		// slot and lets the other 161 assignments run. Without the try, the error would end the
		// static block and the class would fail to initialize.
		try {
			posCommandOrdinals[PosCommand.dataExchangeObject
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		// Case numbers follow source order, not ordinal order. readProductStock gets 2 wherever it
		// sits in the enum. If it were declared fifth, with ordinal 4, slot 4 would hold 2, and
		// posCommandOrdinals[readProductStock.ordinal()] would return 2.
		try {
			posCommandOrdinals[PosCommand.readProductStock
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Because ordinal() is read at initialization, reordering or inserting constants in
			// PosCommand changes which slots are written but not the numbers stored, so echo still
			// maps to 3 after a reorder.
			posCommandOrdinals[PosCommand.echo.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readMW.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			// The catch blocks are empty: nothing is logged or counted. The only trace of an
			// unresolved constant is a slot that reads 0 instead of its number, here 5 for
			// notifySavedDocument.
			posCommandOrdinals[PosCommand.notifySavedDocument
					.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.saveDocument
					.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			// No two constants may receive the same number, or a switch on this table could not
			// tell them apart. The numbers here run from 1 to 162 with no gaps or repeats, so 7
			// belongs to readBarcodeFormats alone.
			posCommandOrdinals[PosCommand.readBarcodeFormats
					.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCategories
					.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCurrencies
					.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCurrencyRates
					.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCustomersByTime
					.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Each block is independent of the ones before it. A failure on readCustomersByTime at
			// 11 does not stop this block from storing 12, so the table can hold a mix of filled
			// and zero slots.
			posCommandOrdinals[PosCommand.readCustomersByTimePaczka
					.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCustomerCardFormats
					.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readDiscountLevel
					.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readDocNumberFormats
					.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readOperators
					.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProfiles
					.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readPaymentForms
					.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Different constants have different ordinals, so storing 19 for readPricePlanProducts
			// cannot disturb the slot written for any other constant.
			posCommandOrdinals[PosCommand.readPricePlanProducts
					.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductGroups
					.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readShopInfo
					.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCompanyInfo
					.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.isAllDocsOneCommentList
					.ordinal()] = 23;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentForDoc
					.ordinal()] = 24;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readDataForGastroSet
					.ordinal()] = 25;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForPayIn
					.ordinal()] = 26;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForPayOut
					.ordinal()] = 27;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForInvoiceForReceipt
					.ordinal()] = 28;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForReceiptRefund
					.ordinal()] = 29;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForInternalDeliveryCorrection
					.ordinal()] = 30;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCommentsForDomesticRelease
					.ordinal()] = 31;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readUnitNames
					.ordinal()] = 32;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readVatRates
					.ordinal()] = 33;
		} catch (NoSuchFieldError e) {
		}
		try {
			// The index cannot fall outside the array, because the ordinal and the array length
			// both come from the same loaded PosCommand class. For example, a constant with
			// ordinal 40 in an enum of 170 constants writes slot 40 of a 170-slot array.
			posCommandOrdinals[PosCommand.getInfoAllocateProductGroupOnPos
					.ordinal()] = 34;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readFormulaPatterns
					.ordinal()] = 35;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductShiftPatterns
					.ordinal()] = 36;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readPos
					.ordinal()] = 37;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductsByAsort
					.ordinal()] = 38;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductsByTime
					.ordinal()] = 39;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductsByTimePaczka
					.ordinal()] = 40;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readProductsToDeleteByAsort
					.ordinal()] = 41;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readRulesDiscountLoyaltySystem
					.ordinal()] = 42;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendCorrectionFormula
					.ordinal()] = 43;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendDailyFiscalReport
					.ordinal()] = 44;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendDomesticRelease
					.ordinal()] = 45;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Only NoSuchFieldError is caught. Any other error thrown while evaluating this
			// assignment is not handled; it ends the static block, and later uses of the class
			// then fail.
			posCommandOrdinals[PosCommand.sendExternalRelease
					.ordinal()] = 46;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendFormula
					.ordinal()] = 47;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendInvoice
					.ordinal()] = 48;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendReceipt
					.ordinal()] = 49;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendStanStacji
					.ordinal()] = 50;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendReceiptBill
					.ordinal()] = 51;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendReceiptRefund
					.ordinal()] = 52;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendServiceReceipt
					.ordinal()] = 53;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendShiftClearingDoc
					.ordinal()] = 54;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.signalPosPremiumExportCompleted
					.ordinal()] = 55;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.startDbxSessionAsPrinter
					.ordinal()] = 56;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.stopDbxSession
					.ordinal()] = 57;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readServiceReceiptsOnMarketDb
					.ordinal()] = 58;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendExternalDelivery
					.ordinal()] = 59;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendInternalDelivery
					.ordinal()] = 60;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendInternalDeliveryCorrection
					.ordinal()] = 61;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendWaste
					.ordinal()] = 62;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendInventory
					.ordinal()] = 63;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getExternalDelivery
					.ordinal()] = 64;
		} catch (NoSuchFieldError e) {
		}
		try {
			// getPW is stored as 65 and getRW, next, as 66. The numbers say nothing about how
			// related the commands are; they only give each constant its own case value.
			posCommandOrdinals[PosCommand.getPW
					.ordinal()] = 65;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getRW
					.ordinal()] = 66;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getZwrotDoDostawy
					.ordinal()] = 67;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getZamowienieWewnetrzne
					.ordinal()] = 68;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getMW
					.ordinal()] = 69;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getWZ
					.ordinal()] = 70;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getObrotOpakowaniami
					.ordinal()] = 71;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getReklamacja
					.ordinal()] = 72;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getContract
					.ordinal()] = 73;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendInternalIssue
					.ordinal()] = 74;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendExternalIssue
					.ordinal()] = 75;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendObrotOpakowaniami
					.ordinal()] = 76;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendReclamation
					.ordinal()] = 77;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendZamowienieWewnetrzne
					.ordinal()] = 78;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendExternalDeliveryCorrection
					.ordinal()] = 79;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Case 80 goes to getInventory, even though sendInventory got 63 earlier. Commands
			// with related names are not grouped by number, so a switch must list each one's value
			// separately.
			posCommandOrdinals[PosCommand.getInventory
					.ordinal()] = 80;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getExternalDeliveryCorrection
					.ordinal()] = 81;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readConfigParamsForPos
					.ordinal()] = 82;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readPointsRuleLoyaltySystem
					.ordinal()] = 83;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readWebRulesDiscountLoyaltySystem
					.ordinal()] = 84;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendCustomer
					.ordinal()] = 85;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendProduct
					.ordinal()] = 86;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendZwrotDoDostawcy
					.ordinal()] = 87;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendPrzesuniecieTowarowPrzecenionych
					.ordinal()] = 88;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getWaste
					.ordinal()] = 89;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendVignetteDoc
					.ordinal()] = 90;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendOperator
					.ordinal()] = 91;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCustomerSaleLimitInfo
					.ordinal()] = 92;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendFifo
					.ordinal()] = 93;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendLotClear
					.ordinal()] = 94;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendLotStore
					.ordinal()] = 95;
		} catch (NoSuchFieldError e) {
		}
		try {
			// The constant name is used exactly as PosCommand declares it, capital letter
			// included. A field lookup is case-sensitive, so a name that differs only in case
			// would resolve to nothing and leave this slot at 0 instead of 96.
			posCommandOrdinals[PosCommand.ReadDokumentZmianaVat
					.ordinal()] = 96;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendZamowienieZewnetrzne
					.ordinal()] = 97;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.documentCounterIncAndRead
					.ordinal()] = 98;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.documentCounterRead
					.ordinal()] = 99;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Entries 100 to 105 are plain sequential values like the rest. A switch that treats
			// several quantity commands alike must list each number, since no range check over the
			// table is implied.
			posCommandOrdinals[PosCommand.quantityIsAvailable
					.ordinal()] = 100;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.quantityLock
					.ordinal()] = 101;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.quantityRead
					.ordinal()] = 102;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.quantityRemove
					.ordinal()] = 103;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.quantityRemoveLocked
					.ordinal()] = 104;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.quantityUnlock
					.ordinal()] = 105;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readAirportData
					.ordinal()] = 106;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendReceiptRefundInvoice
					.ordinal()] = 107;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.mmBlockDocumentToEdit
					.ordinal()] = 108;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendExceptionTab
					.ordinal()] = 109;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendAndReadTime
					.ordinal()] = 110;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCashOutForLatestShift
					.ordinal()] = 111;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.getPartieTowaru
					.ordinal()] = 112;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.isInventoryLotCleared
					.ordinal()] = 113;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readMMDocParam
					.ordinal()] = 114;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readImagesForConfig
					.ordinal()] = 115;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readLotProfiles
					.ordinal()] = 116;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendMonitoringTypeDef
					.ordinal()] = 117;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendMonitoringOperation
					.ordinal()] = 118;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendMonitoringValChange
					.ordinal()] = 119;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendPartClearingDoc
					.ordinal()] = 120;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readConfigParams
					.ordinal()] = 121;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readReceipt
					.ordinal()] = 122;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readDocuments
					.ordinal()] = 123;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCustomerAccount
					.ordinal()] = 124;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendPosDbUUID
					.ordinal()] = 125;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.rcpEventSend
					.ordinal()] = 126;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Entries 127 to 130 and later 142 to 143 are separate assignments. If any one of
			// these constants is absent, only its own slot stays 0, and the others keep their
			// numbers.
			posCommandOrdinals[PosCommand.clPosLoginRequest
					.ordinal()] = 127;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.clPosRegister
					.ordinal()] = 128;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.clPosUnRegister
					.ordinal()] = 129;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.clPosInitExchangeSession
					.ordinal()] = 130;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Entries 131 to 137, 140, 151, 154 and 155 are not contiguous. Treating them as a
			// block in a switch requires listing every value, not a single range.
			posCommandOrdinals[PosCommand.initDbVatRate
					.ordinal()] = 131;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbUnitName
					.ordinal()] = 132;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbRegula
					.ordinal()] = 133;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbCurrency
					.ordinal()] = 134;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbPaymentForm
					.ordinal()] = 135;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbBarcodeFormat
					.ordinal()] = 136;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbProductGroup
					.ordinal()] = 137;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.localParamWrite
					.ordinal()] = 138;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.localParamRead
					.ordinal()] = 139;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbProductGroupTree
					.ordinal()] = 140;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readReceiptFooter
					.ordinal()] = 141;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.clPosVerifyConnect
					.ordinal()] = 142;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.clPosStartDataExchange
					.ordinal()] = 143;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readMinimarketDok
					.ordinal()] = 144;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readInternalOrderFromCustomer
					.ordinal()] = 145;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readMinimarketPozDok
					.ordinal()] = 146;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readWojewodztwa
					.ordinal()] = 147;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readKraje
					.ordinal()] = 148;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readCategoryGroups
					.ordinal()] = 149;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Whether sendInvoiceVAT resolves does not depend on sendInvoice at 48. Each name is
			// looked up on its own, so one can be present while the other leaves its slot at 0.
			posCommandOrdinals[PosCommand.sendInvoiceVAT
					.ordinal()] = 150;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbGastroSet
					.ordinal()] = 151;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.sendEKopiaRaportuFiskalnego
					.ordinal()] = 152;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.deleteEKopieRaportuFiskalnego
					.ordinal()] = 153;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbCustomerCardFormat
					.ordinal()] = 154;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.initDbDiscountLevel
					.ordinal()] = 155;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readBarcode
					.ordinal()] = 156;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readConsent
					.ordinal()] = 157;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readPersonType
					.ordinal()] = 158;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readConsentStatus
					.ordinal()] = 159;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readKomplety
					.ordinal()] = 160;
		} catch (NoSuchFieldError e) {
		}
		try {
			posCommandOrdinals[PosCommand.readArticle
					.ordinal()] = 161;
		} catch (NoSuchFieldError e) {
		}
		try {
			// The last entry, 162, is the highest number stored, so the table holds values from 0
			// to 162. A command added later would take 163 in its own try block. To be reachable,
			// it also needs a case for 163 wherever the table is switched on.
			posCommandOrdinals[PosCommand.zapiszDokument
					.ordinal()] = 162;
		} catch (NoSuchFieldError e) {
		}
	}
}
