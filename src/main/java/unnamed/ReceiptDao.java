/*
 * Persists POS documents as one Receipt header row plus child rows (items, item extensions, item
 * indexes, lots, lot clears, payments, currencies, VAT, descriptions and document links), all
 * keyed by the PosId/ReceiptId pair that PosCache.split takes out of a DocumentId. saveDocument is
 * the main write path: saveReceiptHeader inserts or updates the header first, because every child
 * row needs the DocId it returns, and saveDocument then optionally wipes old child data and writes
 * links, VAT, currencies, items with their lots, DocExt, descriptions and statuses, committing or
 * rolling back when it owns the transaction. readDocument rebuilds the same data as one
 * DataRecord, and readDocumentPart returns it in pages of items for export. The find methods join
 * SQL text from the private builders with appended filter clauses and return cursors mapped by row
 * mappers. The only shared state is the static dbController, which, once set, takes over counter
 * allocation for some document types.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.DocumentCounterController;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.DocumentKindMapper;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.OperatorController;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.ProductController;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pos72db.ConnectedReceiptItem;
import pl.com.galnolix.pos72db.ContractService;
import pl.com.galnolix.pos72db.CustomerService;
import pl.com.galnolix.pos72db.DocExtRecord;
import pl.com.galnolix.pos72db.DocItemExtRecord;
import pl.com.galnolix.pos72db.DocumentCategory;
import pl.com.galnolix.pos72db.DocumentKind;
import pl.com.galnolix.pos72db.DocumentService;
import pl.com.galnolix.pos72db.DocumentStatusCodes;
import pl.com.galnolix.pos72db.DocumentStatusService;
import pl.com.galnolix.pos72db.ItemIndexTypes;
import pl.com.galnolix.pos72db.LotClearRecord;
import pl.com.galnolix.pos72db.LotService;
import pl.com.galnolix.pos72db.LotStoreParamRecord;
import pl.com.galnolix.pos72db.LotStoreRecord;
import pl.com.galnolix.pos72db.LoyaltyPointsService;
import pl.com.galnolix.pos72db.LoyaltyRuleService;
import pl.com.galnolix.pos72db.PosCounterLock;
import pl.com.galnolix.pos72db.PosService;
import pl.com.galnolix.pos72db.ReceiptCurrencyRecord;
import pl.com.galnolix.pos72db.ReceiptItemIndexRecord;
import pl.com.galnolix.pos72db.ReceiptItemIndexService;
import pl.com.galnolix.pos72db.ReceiptItemRecord;
import pl.com.galnolix.pos72db.ReceiptLinkRecord;
import pl.com.galnolix.pos72db.ReceiptPaymentRecord;
import pl.com.galnolix.pos72db.StockService;
import pl.com.galnolix.pos72db.StoreService;

/**
 * Every member is static. Callers pass in the DbSession and PosCache, and the releaseSession flags
 * decide whether a method releases the session in its finally block, so a caller that chains
 * several calls on one session passes false to all but the last.
 */
public class ReceiptDao {
  /**
   * Null until setDbController is called. saveReceiptHeader checks it for null and otherwise falls
   * back to DocumentService.nextCounter, so leaving it unset only changes where counters come from
   * for types 1015 and 31 on insert and for 1015 on update.
   */
  private static DocumentCounterController dbController = null;

  /**
   * The field is static, so this replaces the controller for every caller in the process; passing
   * null brings back the DocumentService counters.
   */
  public static void setDbController(DocumentCounterController controller) {
    dbController = controller;
  }

  // === SQL builders ===

  private static String insertReceiptSql(boolean hasCustomer, boolean hasTaxPayer, boolean hasOperator, boolean hasShift,
                                        boolean hasExternal, boolean hasDocSource, boolean hasCreation, boolean hasExtType) {
    // The column list and the VALUES list are built from the same flags in the same order, so each
    // optional column lines up with its :name placeholder. A new optional column must be added to
    // both halves at matching positions, or the values shift into the wrong columns.
    String sql = "INSERT INTO Receipt("
        + "PosId,isActive,Type,IsPending,PendingOwner,";
    if (hasCustomer) {
      sql += "CustomerId,";
    }
    if (hasTaxPayer) {
      sql += "TaxPayerId,";
    }
    if (hasOperator) {
      sql += "OperatorId,";
    }
    if (hasShift) {
      sql += "ShiftId,";
    }
    if (hasExternal) {
      sql += "ExternalId,";
    }
    if (hasDocSource) {
      sql += "DocumentSource,";
    }
    if (hasExtType) {
      sql += "ExtType,";
    }
    // PrinterStatus is always inserted as the literal 0 and LastUpdate always as getDate(), so
    // callers never bind either of them.
    sql += "DocCounter,DocNr,OperationDate,TotalBrutto,TotalNetto,TotalToPay,StoreId,PrinterStatus,Creation,LastUpdate, PriceLevel) VALUES (";
    sql += ":PosId,:IsActive,:Type,:IsPending,:PendingOwner,";
    if (hasCustomer) {
      sql += ":CustomerId,";
    }
    if (hasTaxPayer) {
      sql += ":TaxPayerId,";
    }
    if (hasOperator) {
      sql += ":OperatorId,";
    }
    if (hasShift) {
      sql += ":ShiftId,";
    }
    if (hasExternal) {
      sql += ":ExternalId,";
    }
    if (hasDocSource) {
      sql += ":DocumentSource,";
    }
    if (hasExtType) {
      sql += ":ExtType,";
    }
    // The trailing 0 is the PrinterStatus value that matches the column list above.
    sql += ":DocCounter,:DocNr,:OperationDate,:TotalBrutto,:TotalNetto,:TotalToPay,:StoreId,0";
    // With hasCreation the caller's :Creation fills Creation. Otherwise Creation and LastUpdate
    // both take getDate() from the database, so a new row starts with the two equal.
    if (hasCreation) {
      sql += ", :Creation, getDate()";
    } else {
      sql += ",getDate(),getDate()";
    }
    // PriceLevel is always part of the statement, which is why saveReceiptHeader binds a
    // PriceLevel parameter in every case, typed as INTEGER when the document has none.
    sql += " , :PriceLevel )";
    return sql;
  }

  /**
   * Used by setStatus. It only changes an existing DocExt row, so a document without DocExt keeps
   * no status.
   */
  private static String updateDocExtStatusSql() {
    return "UPDATE DocExt SET Status=:Status WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
  }

  /**
   * With hasDocSource, DocumentSource is set to the literal 2 rather than to a bound value.
   * LastUpdate always becomes the database time, so the row shows up in later LastUpdate-based
   * syncs.
   */
  private static String updatePendingShiftOperatorSql(boolean hasDocSource) {
    StringBuffer sql = new StringBuffer("UPDATE Receipt SET"
        + " IsPending=:IsPending"
        + " , ShiftId = :ShiftId"
        + " , OperatorId=:OperatorId"
        + ", LastUpdate=GetDate() ");
    if (hasDocSource) {
      sql.append(" ,DocumentSource = 2");
    }
    sql.append(" WHERE ReceiptId=:ReceiptId AND PosId=:PosId");
    return sql.toString();
  }

  /**
   * Used by setPendingOwner. It changes the owner and the pending flag together and leaves
   * LastUpdate alone.
   */
  private static String updatePendingOwnerSql() {
    return "UPDATE Receipt SET PendingOwner=:PendingOwner, IsPending=:IsPending WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
  }

  /**
   * Each flag adds a SET clause only when saveReceiptHeader bound the matching parameter.
   * hasLastUpdate picks between the database time and a bound :LastUpdate, which saveReceiptHeader
   * turns off when the document carries LastUpdateReclamation.
   */
  private static String updateReceiptSql(boolean hasCustomer, boolean hasTaxPayer, boolean hasOperator, boolean hasShift,
                                         boolean hasExternal, boolean hasLastUpdate, boolean hasPendingOwner, boolean hasDocSource) {
    String sql = "UPDATE Receipt SET "
        + "isActive=:IsActive,";
    if (hasCustomer) {
      sql += "CustomerId=:CustomerId, ";
    }
    if (hasTaxPayer) {
      sql += "TaxPayerId=:TaxPayerId, ";
    }
    if (hasOperator) {
      sql += "OperatorId =:OperatorId, ";
    }
    if (hasShift) {
      sql += "ShiftId=:ShiftId, ";
    }
    if (hasExternal) {
      sql += "ExternalId=:ExternalId, ";
    }
    // Every optional clause before this point ends with a comma, and every one after LastUpdate
    // starts with one, so any mix of flags still gives valid SQL. Keep that pattern when adding
    // clauses.
    sql += "DocCounter=:DocCounter,"
        + "DocNr=:DocNr,"
        + "Type=:Type,"
        + "OperationDate=:OperationDate,"
        + "TotalBrutto=:TotalBrutto,"
        + "TotalNetto=:TotalNetto,"
        + "TotalToPay=:TotalToPay,"
        + "StoreId=:StoreId, "
        + "IsPending=:IsPending,"
        + "LastUpdate=   ";
    if (hasLastUpdate) {
      sql += " getDate() ";
    } else {
      sql += ":LastUpdate ";
    }
    if (hasPendingOwner) {
      sql += ", PendingOwner = :PendingOwner ";
    }
    if (hasDocSource) {
      sql += ", DocumentSource = :DocumentSource ";
    }
    // PriceLevel is always rewritten on update, so a document sent without PriceLevel overwrites
    // the stored value with the INTEGER-typed parameter that saveReceiptHeader binds in that case.
    sql += " , PriceLevel = :PriceLevel ";
    sql += "WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
    return sql;
  }

  /**
   * Used by renumberDocument. Only the counter and number change; addDocumentNumberParams binds
   * both.
   */
  private static String updateDocCounterSql() {
    return "UPDATE Receipt SET DocCounter=:DocCounter,DocNr=:DocNr WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
  }

  /**
   * Shared by updatePending and setStatus. Any pending change also moves LastUpdate to the
   * database time.
   */
  private static String updatePendingFlagSql() {
    return "UPDATE Receipt SET IsPending=:IsPending, LastUpdate=getDate() WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
  }

  private static String updateExternalIdSql() {
    return "UPDATE Receipt SET ExternalId=:ExternalId WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Writes to DocExt, not Receipt, so it affects a document only if saveDocExt has already created
   * its DocExt row.
   */
  private static String updateDeliveryDateTimeSql() {
    return "update DocExt set IssueDateTime= :IssueDateTime, DeliveryDateTime= :DeliveryDateTime where posId = :PosId and ReceiptId = :ReceiptId";
  }

  /**
   * The delete builders from here on each clear one child table for a document.
   * deleteDocumentData, deleteItems and deleteItemsAfter run them in a fixed order, and
   * deleteItemsAfter appends an extra AND condition to some of them.
   */
  private static String deleteDocItemExtByReceiptSql() {
    return "DELETE FROM DocItemExt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Filters on the item id alone, with no PosId or ReceiptId, and is used by deleteItem.
   */
  private static String deleteDocItemExtByItemSql() {
    return "DELETE FROM DocItemExt WHERE ReceiptItemId=:ReceiptItemId ";
  }

  private static String deleteDocStatusChangeSql() {
    return "DELETE FROM DocStatusChange WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteDocExtSql() {
    return "DELETE FROM DocExt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Removes links where this document is the first side (PosId/ReceiptId), the side linkDocuments
   * writes from its documentId argument.
   */
  private static String deleteReceiptToReceiptSql() {
    return "DELETE FROM ReceiptToReceipt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Removes links where this document is the second side. It binds the same :PosId/:ReceiptId
   * names against PosId2/ReceiptId2, so deleteDocumentData can pass the same values to both link
   * deletes.
   */
  private static String deleteReceiptToReceiptByReceipt2Sql() {
    return "DELETE FROM ReceiptToReceipt WHERE PosId2=:PosId AND ReceiptId2=:ReceiptId ";
  }

  private static String deleteReceiptVatSql() {
    return "DELETE FROM ReceiptVat WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteReceiptPaymentSql() {
    return "DELETE FROM ReceiptPayment WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
  }

  private static String deleteReceiptCurrencySql() {
    return "DELETE FROM ReceiptCurrency WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteReceiptItemSql() {
    return "DELETE FROM ReceiptItem WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteReceiptItemByIdSql() {
    return "DELETE FROM ReceiptItem WHERE ReceiptItemId=:ReceiptItemId ";
  }

  private static String deleteReceiptItemIndexSql() {
    return "DELETE FROM ReceiptItemIndex WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteReceiptItemIndexByIdSql() {
    return "DELETE FROM ReceiptItemIndex WHERE ReceiptItemId=:ReceiptItemId ";
  }

  private static String deleteReceiptDescriptionSql() {
    return "DELETE FROM ReceiptDescription WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  private static String deleteLotClearSql() {
    return "DELETE FROM LotClear WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Removes clears that any document made against lots this document created, unlike
   * deleteLotClearSql, which removes the clears this document made itself. deleteDocumentData uses
   * it only for type 1017.
   */
  private static String deleteLotClearByStoreSql() {
    return "DELETE FROM LotClear WHERE LotId IN(SELECT Lotid FROM LotStore WHERE PosId=:PosId AND ReceiptId=:ReceiptId) ";
  }

  private static String deleteLotStoreSql() {
    return "DELETE FROM LotStore WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
  }

  /**
   * Finds its lots through this document's LotStore rows, so it has to run before
   * deleteLotStoreSql; once those rows are gone the subquery matches nothing and the params stay
   * behind.
   */
  private static String deleteLotStoreParamSql() {
    return "DELETE FROM LotStoreParam WHERE LotId IN ( Select LotId FROM LotStore WHERE PosId=:PosId AND ReceiptId=:ReceiptId  )";
  }

  /**
   * The LEFT JOIN keeps the Receipt row when no DocExt exists and leaves the DocExt columns null.
   * OperatorExtId comes from a correlated subquery, so it is null when the receipt has no
   * operator.
   */
  private static String selectReceiptWithDocExtSql() {
    return "SELECT Receipt.* , docExt.IssueDateTime,docExt.DeliveryDateTime,docExt.TotalRetailVat,docExt.ExternalDocNumber,"
        + " docExt.Value1, docExt.Value2, docExt.Value3, (select ExternalId from Operator op where op.OperatorId = Receipt.OperatorId) as OperatorExtId , docExt.Status  FROM Receipt"
        + " LEFT JOIN DocExt ON (Receipt.ReceiptId=DocExt.ReceiptId AND Receipt.PosId = DocExt.PosId)"
        + " WHERE Receipt.PosId=:PosId AND Receipt.ReceiptId=:ReceiptId";
  }

  /**
   * Filters only on externalId, so it can match a receipt of any POS; findByExternalId takes a
   * single row through querySingle.
   */
  private static String selectReceiptByExternalIdSql() {
    return "SELECT * FROM Receipt  WHERE externalId=:externalId ";
  }

  private static String selectReceiptByReceiptIdSql() {
    return "SELECT * FROM Receipt WHERE receiptId=:receiptId AND posId=:PosId ";
  }

  /**
   * DocNr alone is the key, with no type or POS, so readDocumentByNumber gets whichever single row
   * querySingle returns.
   */
  private static String selectReceiptByDocNrSql() {
    return "SELECT * FROM Receipt  WHERE DocNr=:DocNr ";
  }

  /**
   * Adds a type condition to the DocNr lookup and returns only the two key columns that
   * findIdByNumber turns back into a DocumentId.
   */
  private static String selectReceiptIdByDocNrAndTypeSql() {
    return "SELECT Receipt.ReceiptId,Receipt.PosId FROM Receipt  WHERE DocNr=:DocNr  AND Type = :type";
  }

  /**
   * includeStockQuantity adds a correlated subquery that reads each item's ReceiptItemIndex row of
   * Type 23. saveItem writes that row from StockQuantity for types 1003, 1012, 1017 and 1018, and
   * readItems asks for the column only for 1003 and 1012.
   */
  private static String selectReceiptItemsSql(boolean includeStockQuantity) {
    String stockClause = "";
    if (includeStockQuantity) {
      stockClause = " , (SELECT ReceiptItemIndex.ItemIndex  FROM ReceiptItemIndex WHERE ReceiptItemIndex.ReceiptItemId = ReceiptItem.receiptItemId"
          + " AND ReceiptItemIndex.ReceiptId = ReceiptItem.ReceiptId"
          + " AND ReceiptItemIndex.PosId = ReceiptItem.PosId "
          + " AND ReceiptItemIndex.Type = 23 )  AS stockQuantity ";
    }

    // All joins are LEFT JOINs, so an item whose DocItemExt, Product, group or unit row is missing
    // is still returned, with nulls in those columns. The text ends at the WHERE clause so callers
    // can append ORDER BY or more AND conditions.
    return "SELECT ReceiptItem.* "
        + ",DocItemExt.OldRetailPriceBrutto "
        + ",DocItemExt.OldRetailPriceNetto "
        + " "
        + ",DocItemExt.RetailPriceBrutto "
        + ",DocItemExt.RetailPriceNetto "
        + ",DocItemExt.CorrectedPurchasePriceBrutto "
        + " "
        + ",DocItemExt.CorrectedPurchasePriceNetto "
        + ",DocItemExt.DefaultPurchasePriceNetto "
        + ",DocItemExt.DefaultPurchasePriceBrutto "
        + " "
        + ",DocItemExt.PurchasePriceNetto "
        + ",DocItemExt.PurchasePriceBrutto "
        + ",DocItemExt.OriginalTotalRetailBrutto "
        + " "
        + ",DocItemExt.OriginalTotalRetailNetto "
        + " "
        + ",DocItemExt.OriginalTotalPurchaseBrutto "
        + ",DocItemExt.OriginalTotalPurchaseNetto "
        + " "
        + ",DocItemExt.OriginalQuantity "
        + ",DocItemExt.CorrectedTotalRetailBrutto "
        + ",DocItemExt.CorrectedTotalRetailNetto "
        + " "
        + ",DocItemExt.CorrectedTotalPurchaseBrutto "
        + ",DocItemExt.CorrectedTotalPurchaseNetto "
        + "  "
        + ",DocItemExt.IsActive "
        + ",DocItemExt.IsSourcePurchaseValueBrutto "
        + " "
        + ",DocItemExt.IsSourceRetailValueBrutto "
        + " "
        + ",DocItemExt.IsSourcePriceValueQuantity "
        + ",DocItemExt.IsPriceRetailPurchase"
        + ", Product.Name, Product.GroupId, ProductGroup.Name as ProductGroupName,  UnitName.Name as UnitName, Product.Indeks,"
        + " Product.HideOnPos "
        + stockClause
        + "FROM ReceiptItem  LEFT JOIN DocItemExt ON ReceiptItem.ReceiptId= DocItemExt.ReceiptId AND ReceiptItem.PosId= DocItemExt.PosId AND ReceiptItem.ReceiptItemId = DocItemExt.ReceiptItemId  "
        + " LEFT JOIN Product on (ReceiptItem.ProductId = Product.ProductId) "
        + " LEFT JOIN ProductGroup on (Product.GroupId = ProductGroup.GroupId)"
        + " LEFT JOIN UnitName on (Product.UnitNameId = UnitName.UnitNameId)"
        + " WHERE ReceiptItem.ReceiptId=:ReceiptId AND ReceiptItem.PosId=:PosId ";
  }

  private static String selectReceiptItemsOrderedSql(boolean includeStockQuantity) {
    // Orders by ReceiptItemId so items come back in the order their ids were assigned on insert.
    return selectReceiptItemsSql(includeStockQuantity) + " ORDER BY ReceiptItem.ReceiptItemId ";
  }

  /**
   * Pages by offset from the document's smallest ReceiptItemId: page p covers ids from min +
   * p*size up to, but not including, min + (p+1)*size. Example: min 500, partSize 100, part 2
   * gives ids 700 to 799. It counts ids rather than rows, so gaps in the ids make a page hold
   * fewer than partSize items. The two MIN subqueries use their own parameter names, which
   * readItemsPart binds with the same values.
   */
  private static String selectReceiptItemsPartSql() {
    return selectReceiptItemsSql(false)
        + " and ReceiptItem.ReceiptItemId >=((select MIN(ReceiptItemId) from ReceiptItem where PosId = :posId2 and ReceiptId = :receiptId2)+(:part * :partSize))  and ReceiptItem.ReceiptItemId <((select MIN(ReceiptItemId) from ReceiptItem where PosId = :posId3 and ReceiptId = :receiptId3)+(:part2* :partSize2)) "
        + " ORDER BY ReceiptItem.ReceiptItemId ";
  }

  /**
   * Each ReceiptCurrency row is joined to every ReceiptPayment in the same currency, so a currency
   * paid with three payment forms yields three rows. ReceiptCurrencyMapper gets them ordered by
   * CurrencyId.
   */
  private static String selectReceiptCurrencySql() {
    return "SELECT ReceiptCurrency.*, Currency.isActive, Currency.Name, Currency.Rate, Currency.Code,Currency.isDefault,  Currency.IsPayOUtAllowed, Currency.ExternalId,"
        + " ReceiptPayment.PaymentFormId,  ReceiptPayment.Value , ReceiptPayment.ValueInCurrency,  ReceiptPayment.Change, ReceiptPayment.ChangeInCurrency, ReceiptPayment.Description,"
        + "  PaymentForm.Name as PaymentFormName, PaymentForm.isChangeAllowed,  PaymentForm.Type,PaymentForm.isActive as PaymentFormIsActive, PaymentForm.ExternalId, PaymentForm.CardPaymentService "
        + " FROM ReceiptCurrency "
        + " LEFT JOIN Currency on ReceiptCurrency.CurrencyId=Currency.CurrencyId "
        + " LEFT JOIN ReceiptPayment ON "
        + "       ReceiptCurrency.ReceiptId = ReceiptPayment.ReceiptId "
        + "       AND  ReceiptCurrency.PosId = ReceiptPayment.PosId "
        + "       AND  ReceiptCurrency.CurrencyId = ReceiptPayment.CurrencyId"
        + " LEFT JOIN PaymentForm ON ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId"
        + " WHERE ReceiptCurrency.ReceiptId=:ReceiptId AND ReceiptCurrency.PosId=:PosId ORDER BY  Currency.CurrencyId";
  }

  /**
   * Keyed by the full PosId/ReceiptId/ReceiptItemId triple. readDocItemExt keeps the last row it
   * reads.
   */
  private static String selectDocItemExtSql() {
    return "SELECT * FROM DocItemExt WHERE DocItemExt.PosId=:PosId AND DocItemExt.ReceiptId=:ReceiptId AND DocItemExt.ReceiptItemId=:ReceiptItemId";
  }

  /**
   * Returns the stored VAT rows of one document as they are; readVatInfo maps them with
   * ReceiptVatMapper.
   */
  private static String selectReceiptVatSql() {
    return "SELECT * FROM ReceiptVat WHERE ReceiptVat.ReceiptId=:ReceiptId AND ReceiptVat.PosId=:PosId";
  }

  /**
   * additionalColumns and joinClause are spliced in as raw text; extraColumnsSql and extraJoinsSql
   * supply them and must agree, since an extra column may name a table that only the extra join
   * brings in. The result ends after the DocExt join, so callers append WHERE directly.
   */
  private static String selectReceiptsWithJoinsStatus(String additionalColumns, String joinClause) {
    return "SELECT Receipt.*, Operator.FirstName , Operator.FamilyName , Customer.Name as CustomerName , DocExt.Status"
        + ", DocExt.ExternalDocNumber, DocExt.IssueDateTime, DocExt.DeliveryDateTime"
        + " " + additionalColumns
        + " FROM Receipt "
        + " LEFT JOIN Operator ON (Receipt.OperatorId=Operator.OperatorId)"
        + " LEFT JOIN Customer ON (Receipt.CustomerId=Customer.CustomerId)"
        + joinClause
        + "LEFT JOIN DocExt ON (Receipt.ReceiptId= DocExt.ReceiptId AND Receipt.PosId= DocExt.PosId) ";
  }

  /**
   * Same as selectReceiptsWithJoinsStatus except that DocExt.Status is not selected. findDocuments
   * and findRoomReservationDocuments pick it when withoutStatus is true.
   */
  private static String selectReceiptsWithJoins(String additionalColumns, String joinClause) {
    return "SELECT Receipt.*, Operator.FirstName , Operator.FamilyName , Customer.Name as CustomerName"
        + ", DocExt.ExternalDocNumber, DocExt.IssueDateTime, DocExt.DeliveryDateTime"
        + " " + additionalColumns
        + " FROM Receipt "
        + " LEFT JOIN Operator ON (Receipt.OperatorId=Operator.OperatorId) "
        + " LEFT JOIN Customer ON (Receipt.CustomerId=Customer.CustomerId) "
        + joinClause
        + " LEFT JOIN DocExt ON (Receipt.ReceiptId= DocExt.ReceiptId AND Receipt.PosId= DocExt.PosId) ";
  }

  /**
   * Saves the header first, then optionally wipes old child data, then writes links, VAT,
   * currencies, items, DocExt, stock, loyalty rules, descriptions and statuses. With inTransaction
   * it owns the transaction: failures roll back and surface as DocumentSaveException, success
   * commits. The result combines the saved item list, the input document and the header values
   * (DocId, DocNumber, DocCounter and, on update, WasUpdated).
   */
  static DataRecord saveDocument(DataRecord document, DocumentId documentId, DocumentId parentId, String numberPattern,
                                 DbSession dbSession, String msgParam, PosCache posCache,
                                 int pending, String pendingOwner, boolean async, int storeNumber,
                                 boolean inTransaction, boolean releaseSession, Releasable dataRecord, int posNumber,
                                 boolean deleteOnUpdate, boolean keepItemsOnUpdate, boolean paramFlagD)
      throws DocumentSaveException, TransactionException {
    try {
      // Holds only DocItems, and only when every input item got a positive saved id.
      MutableDataRecord result = new MutableDataRecord();
      int documentType = document.getInt("DocumentType");
      // Without inTransaction no transaction is started here, so the writes run inside whatever
      // the caller has on the session.
      if (inTransaction) {
        beginTransaction(dbSession);
      }
      // orders from customers are numbered on the parent POS
      DocumentId posId = documentId;
      // posId is not only used for numbering: saveReceiptHeader also takes it as the PosId of a
      // newly inserted header and for the counter lock, and it is passed to the description writes
      // below.
      if (documentType == 33) {
        posId = parentId;
      }
      DataRecord header = saveReceiptHeader(dbSession, document, pending, pendingOwner, numberPattern, posId, storeNumber,
          posCache, msgParam, posNumber);
      // WasUpdated is set only by the update branch of saveReceiptHeader; a fresh insert leaves
      // the key absent, hence the has() check before reading it.
      boolean wasUpdated = header.has("WasUpdated") && header.getBoolean("WasUpdated").booleanValue();
      // With deleteOnUpdate, every child row of the updated document is removed so the steps below
      // write from scratch. Without it the old rows stay in place and the steps below write
      // alongside them.
      if (wasUpdated && deleteOnUpdate) {
        deleteDocumentData(header.getId("DocId"), documentType, dbSession, posCache);
      }
      // Any Throwable from the child writes, including runtime exceptions, rolls back an owned
      // transaction and is rethrown as DocumentSaveException.
      try {
        DocumentId savedId = header.getId("DocId");
        // In ConnectedDocumentTable this document is the first side of each link.
        if (document.has("ConnectedDocumentTable")) {
          RecordArray connected = document.getArray("ConnectedDocumentTable");
          for (int index = 0; index < connected.size(); index++) {
            DataRecord link = (DataRecord) connected.get(index);
            linkDocuments(savedId, link.getId("DocId"), link.getInt("Type").intValue(), dbSession, posCache);
          }
        }
        // In ConnectedInDocumentTable the listed document is the first side and this document the
        // second, so the link points the other way.
        if (document.has("ConnectedInDocumentTable")) {
          RecordArray connected = document.getArray("ConnectedInDocumentTable");
          for (int index = 0; index < connected.size(); index++) {
            DataRecord link = (DataRecord) connected.get(index);
            linkDocuments(link.getId("DocId"), savedId, link.getInt("Type").intValue(), dbSession, posCache);
          }
        }
        // Called with no presence check on VatRateRetailInfo, so how a document without that key
        // behaves depends on getArray and DocumentService.saveVatRates.
        DocumentService.saveVatRates(savedId, document.getArray("VatRateRetailInfo"), dbSession, posCache, false, false);
        String currencyKey = "CurrencyInfo";
        if (document.has(currencyKey)) {
          RecordArray currencies = document.getArray(currencyKey);
          for (int index = 0; index < currencies.size(); index++) {
            saveCurrencyInfo((DataRecord) currencies.get(index), savedId, dbSession, msgParam, posCache);
          }
        }
        // Maps each item's ReceiptItemUUID to its saved ReceiptItemId, so LoyaltyRuleService.save
        // can attach loyalty rules to items that had no database id when the document was sent.
        HashMap<String, Integer> itemIdsByUuid = new HashMap<>();
        // Merged into every item so that saveItem and its lot code can read StoreId, DocNr and
        // OperationDate from the item record itself. DocNr comes from the header, so a newly
        // generated number reaches the items and lots.
        MutableDataRecord itemDefaults = new MutableDataRecord();
        itemDefaults.put("StoreId", Integer.valueOf(posCache.toInt(document.getId("WarehouseId"))));
        itemDefaults.put("DocNr", header.getString("DocNumber"));
        itemDefaults.put("OperationDate", document.getDate("OperationDate"));
        // Items are written on insert. On update they are written only for types 1018 and 1003,
        // when keepItemsOnUpdate is false, when ChangeDocumentTypeForThisId is set, or after a
        // deleteOnUpdate wipe. Any other update leaves the stored items untouched and puts no
        // DocItems in the result.
        if (!wasUpdated || documentType == 1018 || documentType == 1003 || !keepItemsOnUpdate
            || document.has("ChangeDocumentTypeForThisId") && document.getBoolean("ChangeDocumentTypeForThisId")
            || wasUpdated && deleteOnUpdate) {
          // Reported after each item, starting at 0, so the last value reported is one less than
          // the item count.
          int progress = 0;
          boolean itemsDisabled = false;
          if (document.has("DisableWriteDocItems") && document.getBoolean("DisableWriteDocItems")) {
            itemsDisabled = true;
          }
          // Tracks the largest ReceiptItemId returned for this save; deleteItemsAfter uses it as
          // the cut-off.
          int maxItemId = 0;
          if (document.has("DocItems") && !itemsDisabled) {
            RecordArray items = document.getArray("DocItems");
            ArrayList<MutableDataRecord> savedItems = new ArrayList<>();
            // Shared by all items of the document: saveItem stores each created lot number under
            // "ItemId;lotIndex", and a type 1013 coupled item later in the list looks up its
            // partner's number under "CoupledItemId;lotIndex".
            HashMap<String, String> lotNumbers = new HashMap<>();
            for (int index = 0; index < items.size(); index++) {
              DataRecord item = (DataRecord) items.get(index);
              Integer itemDbId = null;
              // A non-empty ItemDbId is passed to saveItem, which sets it as the ReceiptItemId
              // before the record is saved.
              if (item.has("ItemDbId") && !item.getId("ItemDbId").isEmpty()) {
                itemDbId = PosCacheFactory.getInstance().toInt(item.getId("ItemDbId"));
              }
              ReceiptItemRecord savedItem = saveItem(Records.merge(item, itemDefaults), savedId, documentType, dbSession,
                  msgParam, posCache, Integer.valueOf(posNumber), Integer.valueOf(storeNumber), lotNumbers, false,
                  itemDbId);
              if (dataRecord != null) {
                dataRecord.reportProgress(ProgressKind.COUNT, progress++);
              }
              // Items whose saved id is not positive are left out of savedItems, which makes the
              // two lists differ in size and keeps DocItems out of the result.
              if (savedItem.getReceiptItemId().intValue() > 0) {
                if (savedItem.getReceiptItemId().intValue() > maxItemId) {
                  maxItemId = savedItem.getReceiptItemId();
                }
                MutableDataRecord savedItemInfo = Records.toMutable(item);
                savedItemInfo.put("SavedReceiptItemId", posCache.fromInt(savedItem.getReceiptItemId().intValue()));
                if (item.has("ReceiptItemUUID")) {
                  itemIdsByUuid.put(item.getString("ReceiptItemUUID"), savedItem.getReceiptItemId());
                }
                savedItems.add(savedItemInfo);
              }
            }
            // drop items left over from the previous version of the document
            if (wasUpdated && (documentType == 33 || documentType == 1003) && maxItemId > 0) {
              // Deletes every item of this document whose id is above maxItemId, along with its
              // DocItemExt and index rows. Example: stored ids 10 to 15 and maxItemId 12 remove
              // rows 13, 14 and 15; lot rows are not touched.
              deleteItemsAfter(savedId, maxItemId, dbSession, posCache);
            }
            // The list goes into the result only when every input item was saved, so a caller
            // never gets a partial mapping of input items to SavedReceiptItemId.
            if (savedItems.size() > 0 && items.size() == savedItems.size()) {
              ArrayValue savedList = new ArrayValue(ColumnType.STRUCT);
              for (MutableDataRecord savedItemInfo : savedItems) {
                savedList.add(savedItemInfo);
              }
              result.put("DocItems", savedList);
            }
          }
        }
        // Runs after the items. For type 1006 it copies the header's DocNumber into
        // ExternalDocNumber.
        saveDocExt(document, savedId, dbSession, msgParam, posCache, header);
        // Stock is updated here only in async mode; otherwise it is left to the caller.
        if (async) {
          StockService.update(document, document.getId("WarehouseId"), dbSession, posCache, false, false);
        }
        String loyaltyKey = "LoyaltyWebRules";
        if (document.has(loyaltyKey)) {
          RecordArray rules = document.getArray(loyaltyKey);
          // LoyaltyRuleService.save gets the POS and receipt numbers from the split id plus the
          // UUID map built above.
          int[] parts = posCache.split(savedId);
          LoyaltyRuleService.save(dbSession, parts[0], parts[1], rules, posCache, itemIdsByUuid);
        }
        // The plain Description is stored as description type 0, and only when the document has no
        // type 0 text yet, so a repeated save does not add a second one.
        if (document.has("Description") && document.getString("Description") != null
            && document.getString("Description").length() > 0) {
          String existing = DocumentService.getDescription(dbSession, savedId, 0, posCache, false);
          if (existing == null || existing.length() == 0) {
            DocumentService.addDescription(dbSession, savedId, posId, 0, document.getString("Description"), false, false);
          }
        }
        if (document.has("Descriptions")) {
          RecordArray descriptions = document.getArray("Descriptions");
          for (int index = 0; index < descriptions.size(); index++) {
            DataRecord description = (DataRecord) descriptions.get(index);
            int descType = description.getInt("type");
            String text = description.getString("Description");
            // A type 52 entry from the list is stored only for types 1002, 1001, 1023, 1003 and
            // 1009; every other description type is stored for any document, each only if that
            // type has no text yet.
            if (descType != 52 || documentType == 1002 || documentType == 1001 || documentType == 1023
                || documentType == 1003 || documentType == 1009) {
              String existing = DocumentService.getDescription(dbSession, savedId, descType, posCache, false);
              if (existing == null || existing.length() == 0) {
                DocumentService.addDescription(dbSession, savedId, posId, descType, text, false, false);
              }
            }
          }
        }
        String customerPrintKey = "CustomerPrintData";
        if (document.has(customerPrintKey)) {
          // On update the old customer descriptions are removed first, so the new print data
          // replaces them instead of adding to them.
          if (wasUpdated) {
            DocumentService.deleteCustomerDescriptions(dbSession, savedId, posCache, false);
          }
          HashMap<Integer, String> printData = PrintDataMapper.customerDataToMap(document.getRecord(customerPrintKey));
          for (Integer descType : printData.keySet()) {
            String text = printData.get(descType);
            DocumentService.addDescription(dbSession, savedId, null, descType.intValue(), text, false, false);
          }
        }
        String taxPayerPrintKey = "TaxPayerPrintData";
        if (document.has(taxPayerPrintKey)) {
          if (wasUpdated) {
            DocumentService.deleteTaxPayerDescriptions(dbSession, savedId, posCache, false);
          }
          // Tax payer print data is written only when CustomerId and TaxPayerId are both present
          // and differ; with customer 7 and tax payer 7 nothing is added, though on update the old
          // tax payer descriptions were still deleted above.
          if (document.has("CustomerId") && document.getId("CustomerId") != null && document.has("TaxPayerId")
              && document.getId("TaxPayerId") != null
              && posCache.toInt(document.getId("CustomerId")) != posCache.toInt(document.getId("TaxPayerId"))) {
            HashMap<Integer, String> printData = PrintDataMapper.taxPayerDataToMap(document.getRecord(taxPayerPrintKey));
            for (Integer descType : printData.keySet()) {
              String text = printData.get(descType);
              DocumentService.addDescription(dbSession, savedId, null, descType.intValue(), text, false, false);
            }
          }
        }
        if (document.has("AdditionalInfo")) {
          saveAdditionalInfo(dbSession, savedId, document.getRecord("AdditionalInfo"));
        }
        // The integer is stored as its text in description 52, which readDocumentPart later
        // compares with 1 and 0. Unlike the Descriptions loop above, this write does not check for
        // an existing type 52 text.
        if (document.has("DeliveryInTransit") && (documentType == 1002 || documentType == 1001 || documentType == 1023
            || documentType == 1003 || documentType == 1017)) {
          DocumentService.addDescription(dbSession, savedId, posId, 52,
              String.valueOf(document.getInt("DeliveryInTransit")), false, false);
        }
        // Types 33 and 1017 store the payment info as description 92 and the create-document value
        // as 93.
        if (documentType == 33 || documentType == 1017) {
          String paymentInfoKey = "OrderFromCustomerPaymentInfo";
          if (document.has(paymentInfoKey)) {
            DocumentService.addDescription(dbSession, savedId, posId, 92, String.valueOf(document.getString(paymentInfoKey)),
                false, false);
          }
          String createDocumentKey = "OrderFromCustomerCreateDocument";
          if (document.has(createDocumentKey)) {
            DocumentService.addDescription(dbSession, savedId, posId, 93,
                String.valueOf(document.getString(createDocumentKey)), false, false);
          }
        }
        // Text1 to Text10 map by position to description types 101 to 110, so Text3 becomes type
        // 103; the two arrays must keep the same length and order.
        String[] textKeys = {"Text1", "Text2", "Text3", "Text4", "Text5", "Text6", "Text7", "Text8", "Text9",
            "Text10"};
        Integer[] textTypes = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110};
        for (int index = 0; index < textKeys.length; index++) {
          String textKey = textKeys[index];
          if (document.has(textKey) && document.getString(textKey).length() > 0) {
            DocumentService.addDescription(dbSession, savedId, posId, textTypes[index].intValue(),
                document.getString(textKey), false, false);
          }
        }
        // Stores a fixed marker text as description type 15 when DocumentService reports that
        // stock changes are disabled for this document.
        if (DocumentService.isStockChangeDisabled(document)) {
          DocumentService.addDescription(dbSession, savedId, posId, 15, "NotChangeStockOnPcmSynchronization", false,
              false);
        }
        // Only a positive Status goes through DocumentStatusService here; saveDocExt has already
        // written the raw Status into DocExt.
        if (document.has("Status") && document.getInt("Status").intValue() > 0) {
          DocumentStatusService.setStatus(savedId, document.getInt("Status").intValue(), dbSession, posCache, msgParam,
              false);
        }
        String orderKey = "OrderFromCustomerDocumentId";
        // setStatus gives the referenced document DocExt status 5 and IsPending 4 in the same
        // session, so it rolls back together with this save.
        if (document.has(orderKey) && document.getId(orderKey) != null) {
          setStatus(dbSession, document.getId(orderKey), 5, posCache);
        }
        // ClearSendedPart removes description type 13 from this document.
        if (document.has("ClearSendedPart") && document.getBoolean("ClearSendedPart")) {
          DocumentService.deleteDescription(dbSession, savedId, 13, posCache, false);
        }
      } catch (Throwable e) {
        // Rolls back only if the session still reports an open transaction.
        if (inTransaction && dbSession.isInTransaction()) {
          rollback(dbSession);
        }
        throw new DocumentSaveException(e.getMessage(), e);
      }
      // The commit comes after the inner block; a failing commit is rolled back and turned into
      // DocumentSaveException like any other failure.
      if (inTransaction) {
        try {
          commit(dbSession);
        } catch (TransactionException e) {
          rollback(dbSession);
          throw new DocumentSaveException(e.getMessage(), e);
        }
      }
      return Records.merge(Records.merge(result, document), header);
    } catch (RecordException e) {
      if (inTransaction) {
        rollback(dbSession);
      }
      throw new DocumentSaveException(e.getMessage(), e);
    } catch (DbException e) {
      if (inTransaction) {
        rollback(dbSession);
      }
      throw new DocumentSaveException(e.getMessage(), e);
    } finally {
      // The session is released on every path, including failures, when releaseSession is set.
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  // false when lots created by this document were already cleared by another document
  public static boolean areLotsUnused(DbSession dbSession, DocumentId documentId, PosCache posCache)
      throws RecordException {
    new ArrayList<>();
    // PosId2 and ReceiptId2 carry the same values as PosId and ReceiptId, because the statement
    // uses them a second time under different names.
    int[] parts = posCache.split(documentId);
    ArrayList<SqlParam> params = new ArrayList<>();
    params.add(DbUtil.param("PosId", parts[0]));
    params.add(DbUtil.param("PosId2", parts[0]));
    params.add(DbUtil.param("ReceiptId", parts[1]));
    params.add(DbUtil.param("ReceiptId2", parts[1]));
    String sql = new StringBuilder().append(" SELECT 1 FROM LotClear")
        .append(" WHERE LotId IN (SELECT LotId FROM LotStore WHERE ReceiptId = :ReceiptId AND PosId = :PosId)")
        .toString();
    // Looks for any LotClear row against a lot this document created that was made by a different
    // receipt or POS. One such row returns false; clears the document made itself do not count.
    if (DbUtil.querySingle(dbSession, sql + " AND (LotClear.ReceiptId <> :ReceiptId2 OR PosId <> :PosId2)", params,
        (RowMapper) null, false) != null) {
      return false;
    }
    return true;
  }

  /**
   * Each non-empty field becomes a description of its own type: CarType 7, RegistrationNumber 3,
   * Name 4, MeterInfo 5, Comment 6. Empty fields write nothing, and no POS id is passed for these
   * rows.
   */
  private static void saveAdditionalInfo(DbSession dbSession, DocumentId documentId, DataRecord info)
      throws DbException {
    String carTypeKey = "CarType";
    if (info.has(carTypeKey) && info.getString(carTypeKey).length() > 0) {
      DocumentService.addDescription(dbSession, documentId, null, 7, info.getString(carTypeKey), false, false);
    }
    String registrationKey = "RegistrationNumber";
    if (info.has(registrationKey) && info.getString(registrationKey).length() > 0) {
      DocumentService.addDescription(dbSession, documentId, null, 3, info.getString(registrationKey), false, false);
    }
    String nameKey = "Name";
    if (info.has(nameKey) && info.getString(nameKey).length() > 0) {
      DocumentService.addDescription(dbSession, documentId, null, 4, info.getString(nameKey), false, false);
    }
    String meterKey = "MeterInfo";
    if (info.has(meterKey) && info.getString(meterKey).length() > 0) {
      DocumentService.addDescription(dbSession, documentId, null, 5, info.getString(meterKey), false, false);
    }
    String commentKey = "Comment";
    if (info.has(commentKey) && info.getString(commentKey).length() > 0) {
      DocumentService.addDescription(dbSession, documentId, null, 6, info.getString(commentKey), false, false);
    }
  }

  /**
   * Inserts one ReceiptCurrency row for the currency, then one ReceiptPayment row for each of its
   * payment forms, all under the same PosId, ReceiptId and CurrencyId.
   */
  private static void saveCurrencyInfo(DataRecord currencyInfo, DocumentId documentId, DbSession dbSession,
      String message, PosCache posCache) throws DbException, RecordException {
    int currencyId = posCache.toInt(currencyInfo.getRecord("Currency").getId("CurrencyId"));
    int[] parts = posCache.split(documentId);
    ReceiptCurrencyRecord currency = new ReceiptCurrencyRecord();
    currency.setPosId(parts[0]);
    currency.setReceiptId(parts[1]);
    currency.setCurrencyId(currencyId);
    currency.setRate(Amount.of(currencyInfo.getDecimal("CurrencyRate")));
    currency.setTotal(Amount.of(currencyInfo.getDecimal("Total")));
    currency.setTotalInCurrency(Amount.of(currencyInfo.getDecimal("TotalInCurrency")));
    currency.insert(dbSession);
    RecordArray paymentForms = currencyInfo.getArray("PaymentForms");
    // the change is booked on the first cash payment only
    boolean changeAssigned = false;
    for (int index = 0; index < paymentForms.size(); index++) {
      DataRecord payment = (DataRecord) paymentForms.get(index);
      DataRecord paymentForm = payment.getRecord("PaymentForm");
      int formType = paymentForm.getInt("Type");
      CashbackAmount change = Amount.ZERO;
      CashbackAmount changeInCurrency = Amount.ZERO;
      // Only the first form with Type 0 takes the currency's Change and ChangeInCurrency; later
      // Type 0 forms and all other types get zero. Example: forms of types 2, 0, 0 put the change
      // on the middle one and zero on the last.
      if (!changeAssigned && formType == 0) {
        change = Amount.of(currencyInfo.getDecimal("Change"));
        changeInCurrency = Amount.of(currencyInfo.getDecimal("ChangeInCurrency"));
        changeAssigned = true;
      }
      ReceiptPaymentRecord paymentRecord = new ReceiptPaymentRecord();
      paymentRecord.setPosId(parts[0]);
      paymentRecord.setReceiptId(parts[1]);
      paymentRecord.setCurrencyId(currencyId);
      paymentRecord.setPaymentFormId(posCache.toInt(paymentForm.getId("PaymentFormId")));
      paymentRecord.setValue(Amount.of(payment.getDecimal("Value")));
      paymentRecord.setValueInCurrency(Amount.of(payment.getDecimal("ValueInCurrency")));
      paymentRecord.setChange(change);
      paymentRecord.setChangeInCurrency(changeInCurrency);
      paymentRecord.setDescription(payment.getString("Description"));
      paymentRecord.insert(dbSession);
    }
  }

  /**
   * Maps each item's ExternalId to its ReceiptItemId; items without an ExternalId are skipped. If
   * two items share an ExternalId, the row read last wins.
   */
  static HashMap<String, Integer> getItemIdsByExternalId(DocumentId documentId, DbSession dbSession,
      PosCache posCache) throws DbException, RecordException {
    String sql = "SELECT ReceiptItemId, ExternalId FROM ReceiptItem WHERE ReceiptId = :ReceiptId AND posId = :posId AND ExternalId is NOT NULL ";
    ArrayList<SqlParam> params = new ArrayList<>();
    int[] parts = posCache.split(documentId);
    params.add(DbUtil.param("PosId", parts[0]));
    params.add(DbUtil.param("ReceiptId", parts[1]));
    HashMap<String, Integer> itemIds = new HashMap<>();
    DeviceIterator cursor = DbUtil.query(dbSession, sql, params, (RowMapper) null, false);
    while (cursor.hasNext()) {
      DataRecord row = cursor.next();
      // The id goes through toString and Amount.parse, so any numeric column type the driver
      // returns ends up as an Integer.
      itemIds.put(row.getString("ExternalId"), Amount.parse(row.getValue("ReceiptItemId").toString()).toInteger());
    }
    cursor.close();
    return itemIds;
  }

  /**
   * Writes one item in three layers: the ReceiptItem row, then its DocItemExt row keyed by the id
   * that save returns, then optional ReceiptItemIndex rows and lot rows. saveDocument reads
   * getReceiptItemId from the returned record.
   */
  static ReceiptItemRecord saveItem(DataRecord item, DocumentId documentId, int documentType, DbSession dbSession,
      String message, PosCache posCache, Integer posNumber, Integer storeNumber, HashMap<String, String> lotNumbers,
      boolean forceUpdate, Integer receiptItemId) throws DbException, RecordException {
    ReceiptItemRecord receiptItem = new ReceiptItemRecord();
    int[] parts = posCache.split(documentId);
    receiptItem.setPosId(Integer.valueOf(parts[0]));
    receiptItem.setReceiptId(Integer.valueOf(parts[1]));
    // Every saved item starts with State 0.
    receiptItem.setState(Integer.valueOf(0));
    // With a known id the save targets that item row; otherwise the id comes from the save below.
    if (receiptItemId != null) {
      receiptItem.setReceiptItemId(receiptItemId);
    }
    receiptItem.setProductId(Integer.valueOf(posCache.toInt(item.getId("ProductId"))));
    if (documentType == 1015 && item.has("PriceLEvel") && item.getInt("PriceLevel") != null) {
      receiptItem.setPriceLevel(item.getInt("PriceLevel"));
    }
    // ExternalId wins; externalpossition is used only when ExternalId is absent or null.
    if (item.has("ExternalId") && item.getString("ExternalId") != null) {
      receiptItem.setExternalId(item.getString("ExternalId"));
    } else if (item.has("externalpossition") && item.getString("externalpossition") != null) {
      receiptItem.setExternalId(item.getString("externalpossition"));
    }
    if (item.getInt("Ordinal") != null) {
      receiptItem.setOrdinal(item.getInt("Ordinal"));
    }
    if (item.has("ExtReceiptItemId") && item.getValue("ExtReceiptItemId") != null
        && !item.getId("ExtReceiptItemId").isEmpty()) {
      receiptItem.setExtReceiptItemId(Integer.valueOf(posCache.toInt(item.getId("ExtReceiptItemId"))));
    }
    CashbackAmount zero = Amount.ZERO;
    CashbackAmount vatRate;
    // Tax-free items store the rate -1 instead of a percent, which keeps them apart from a real 0
    // rate. The same vatRate is passed on to any lot created below.
    if (item.getInt("VatRateTaxFree").intValue() == 1) {
      vatRate = Amount.parse("-1");
    } else {
      vatRate = Amount.of(item.getDecimal("VatRateValue"));
    }
    receiptItem.setVatRate(vatRate);
    receiptItem.setProductType(item.getInt("ProductType"));
    // Type 1016 takes the quantity from Income when present; its OriginalQuantity below comes from
    // Outflow in the same way.
    if (documentType == 1016 && item.has("Income")) {
      receiptItem.setQuantity(Amount.of(item.getDecimal("Income")));
    } else {
      receiptItem.setQuantity(Amount.of(item.getDecimal("CorrectedDeliveryQuantity")));
    }
    receiptItem.setBarcode(item.getString("Barcode"));
    CashbackAmount percentDiscount = Amount.ZERO;
    CashbackAmount discount = Amount.ZERO;
    int discountType = 0;
    // PercentDiscount sets both the percent and the stored discount, with type 1 when positive.
    if (item.has("PercentDiscount")) {
      percentDiscount = Amount.of(item.getDecimal("PercentDiscount"));
      discount = Amount.of(item.getDecimal("PercentDiscount"));
      if (discount.isPositive()) {
        discountType = 1;
      }
    }
    // A positive DiscountItemValue of type 1, 3 or 4 overrides the discount and its type, and only
    // type 1 also replaces the percent. Example: PercentDiscount 5 plus a type 3 discount of 2.50
    // stores Discount 2.50 and DiscountType 3 while the percent stays 5.
    if (item.has("DiscountItemType")) {
      CashbackAmount itemDiscount = Amount.of(item.getDecimal("DiscountItemValue"));
      if (itemDiscount.isPositive()) {
        int itemDiscountType = item.getInt("DiscountItemType");
        if (itemDiscountType == 1 || itemDiscountType == 3 || itemDiscountType == 4) {
          discount = itemDiscount;
          discountType = itemDiscountType;
        }
        if (itemDiscountType == 1) {
          percentDiscount = itemDiscount;
        }
      }
    }
    receiptItem.setDiscount(discount);
    if (item.has("IsReturn") && item.getBoolean("IsReturn")) {
      receiptItem.setIsReturn(Integer.valueOf(1));
    } else {
      receiptItem.setIsReturn(Integer.valueOf(0));
    }
    if (item.has("RemainingQuantity")) {
      receiptItem.setRemainingQuantity(Amount.of(item.getDecimal("RemainingQuantity")));
    } else {
      receiptItem.setRemainingQuantity(Amount.ZERO);
    }
    if (item.has("SellPrice")) {
      receiptItem.setSellPrice(Amount.of(item.getDecimal("SellPrice")));
    } else {
      receiptItem.setSellPrice(Amount.ZERO);
    }
    if (item.has("ExpireDate") && item.getDate("ExpireDate") != null) {
      receiptItem.setExpireDate(ChangeSetFactory.fromDate(item.getDate("ExpireDate")));
    }
    if (item.has("CalcType")) {
      receiptItem.setCalcType(item.getInt("CalcType"));
    } else {
      receiptItem.setCalcType(Integer.valueOf(0));
    }
    receiptItem.setTotalNetto(Amount.of(item.getDecimal("CorrectedTotalRetailNetto")));
    receiptItem.setTotalBrutto(Amount.of(item.getDecimal("CorrectedTotalRetailBrutto")));
    // DiscountAmount is RetailPriceBrutto times percent times 0.01, so 20.00 at 5 percent gives
    // 1.00. It always uses the percent, so a type 3 or 4 value discount with no percent yields 0.
    receiptItem.setDiscountAmount(Amount.of(item.getDecimal("RetailPriceBrutto")
        .multiply(percentDiscount.toBigDecimal().multiply(Amount.valueOf(0.01).toBigDecimal()))));
    receiptItem.setDiscountType(Integer.valueOf(discountType));
    if (item.has("PriceLevel") && item.getInt("PriceLEvel") != null) {
      receiptItem.setPriceLevel(item.getInt("PriceLEvel"));
    }
    // Stays zero when QuantityInBullPack is absent or null.
    CashbackAmount bulkPackQuantity = Amount.ZERO;
    String bulkPackKey = "QuantityInBullPack";
    if (item.has(bulkPackKey) && item.getDecimal(bulkPackKey) != null) {
      bulkPackQuantity = Amount.of(item.getDecimal(bulkPackKey));
    }
    receiptItem.setBulkPackQuantity(bulkPackQuantity);
    // The id returned here keys every child row below: DocItemExt, item indexes and, through
    // itemParts, the lot rows.
    int savedItemId = receiptItem.save(true, dbSession, false);
    DocItemExtRecord itemExt = new DocItemExtRecord();
    itemExt.setPosId(Integer.valueOf(parts[0]));
    itemExt.setReceiptId(Integer.valueOf(parts[1]));
    itemExt.setReceiptItemId(Integer.valueOf(savedItemId));
    itemExt.setOldRetailPriceBrutto(Amount.of(item.getDecimal("OldRetailPriceBrutto")));
    itemExt.setOldRetailPriceNetto(Amount.of(item.getDecimal("OldRetailPriceNetto")));
    itemExt.setRetailPriceBrutto(Amount.of(item.getDecimal("RetailPriceBrutto")));
    itemExt.setRetailPriceNetto(Amount.of(item.getDecimal("RetailPriceNetto")));
    itemExt.setCorrectedPurchasePriceBrutto(Amount.of(item.getDecimal("CorrectedPurchasePriceBrutto")));
    itemExt.setCorrectedPurchasePriceNetto(Amount.of(item.getDecimal("CorrectedPurchasePriceNetto")));
    itemExt.setDefaultPurchasePriceNetto(Amount.of(item.getDecimal("DefaultPurchasePriceNetto")));
    itemExt.setDefaultPurchasePriceBrutto(Amount.of(item.getDecimal("DefaultPurchasePriceBrutto")));
    itemExt.setPurchasePriceNetto(Amount.of(item.getDecimal("PurchasePriceNetto")));
    itemExt.setPurchasePriceBrutto(Amount.of(item.getDecimal("PurchasePriceBrutto")));
    itemExt.setOriginalTotalRetailBrutto(Amount.of(item.getDecimal("OriginalTotalRetailBrutto")));
    itemExt.setOriginalTotalRetailNetto(Amount.of(item.getDecimal("OriginalTotalRetailNetto")));
    itemExt.setOriginalTotalPurchaseBrutto(Amount.of(item.getDecimal("OriginalTotalPurchaseBrutto")));
    itemExt.setOriginalTotalPurchaseNetto(Amount.of(item.getDecimal("OriginalTotalPurchaseNetto")));
    if (documentType == 1016 && item.has("Outflow")) {
      itemExt.setOriginalQuantity(Amount.of(item.getDecimal("Outflow")));
    } else {
      itemExt.setOriginalQuantity(Amount.of(item.getDecimal("OriginalDeliveryQuantity")));
    }
    itemExt.setCorrectedTotalRetailBrutto(Amount.of(item.getDecimal("CorrectedTotalRetailBrutto")));
    itemExt.setCorrectedTotalRetailNetto(Amount.of(item.getDecimal("CorrectedTotalRetailNetto")));
    itemExt.setCorrectedTotalPurchaseBrutto(Amount.of(item.getDecimal("CorrectedTotalPurchaseBrutto")));
    itemExt.setCorrectedTotalPurchaseNetto(Amount.of(item.getDecimal("CorrectedTotalPurchaseNetto")));
    itemExt.setIsActive(item.getInt("IsActive"));
    itemExt.setIsSourcePurchaseValueBrutto(
        Integer.valueOf(item.getBoolean("IsSourcePurchaseValueBrutto").booleanValue() ? 1 : 0));
    // Packs two flags into one code: brutto plus VAT-from-value gives 3, brutto alone 1,
    // VAT-from-value alone 2, neither 0.
    if (item.getBoolean("IsSourceRetailValueBrutto")) {
      if (item.has("isSourceRetailVatFromValue") && item.getBoolean("isSourceRetailVatFromValue")) {
        itemExt.setIsSourceRetailValueBrutto(Integer.valueOf(3));
      } else {
        itemExt.setIsSourceRetailValueBrutto(Integer.valueOf(1));
      }
    } else if (item.has("isSourceRetailVatFromValue") && item.getBoolean("isSourceRetailVatFromValue")) {
      itemExt.setIsSourceRetailValueBrutto(Integer.valueOf(2));
    } else {
      itemExt.setIsSourceRetailValueBrutto(Integer.valueOf(0));
    }
    itemExt.setIsSourcePriceValueQuantity(item.getInt("IsSourcePriceValueQuantity"));
    itemExt.setIsPriceRetailPurchase(item.getInt("IsPriceRetailPurchase"));
    itemExt.save(true, dbSession, false);
    // The description index is written only when the text is non-empty.
    if (item.has("Description")) {
      String description = item.getString("Description");
      if (description.length() > 0) {
        ReceiptItemIndexService.save(description, ItemIndexTypes.DESCRIPTION, documentId, posCache.fromInt(savedItemId),
            dbSession, posCache, false);
      }
    }
    if (item.has("SerialNumber")) {
      String serialNumber = item.getString("SerialNumber");
      if (serialNumber != null && serialNumber.length() > 0) {
        ReceiptItemIndexService.save(serialNumber, ItemIndexTypes.SERIAL_NUMBER, documentId,
            posCache.fromInt(savedItemId), dbSession, posCache, false);
      }
    }
    String baseIndexKey = "BaseItemIndex";
    if (item.has(baseIndexKey)) {
      // The integer is stored as text under CONNECTED_ITEM, the same index type that the
      // connectedItemIndexExt lookup below writes.
      String baseIndex = Integer.toString(item.getInt(baseIndexKey).intValue());
      if (baseIndex != null && baseIndex.length() > 0) {
        ReceiptItemIndexService.save(baseIndex, ItemIndexTypes.CONNECTED_ITEM, documentId,
            posCache.fromInt(savedItemId), dbSession, posCache, false);
      }
    }
    String comment1Key = "Comment1";
    if (item.has(comment1Key) && item.getString(comment1Key) != null && item.getString(comment1Key).length() > 0) {
      ReceiptItemIndexService.save(item.getString(comment1Key), ItemIndexTypes.COMMENT1, documentId,
          posCache.fromInt(savedItemId), dbSession, posCache, false);
    }
    String comment2Key = "Comment2";
    if (item.has(comment2Key) && item.getString(comment2Key) != null && item.getString(comment2Key).length() > 0) {
      ReceiptItemIndexService.save(item.getString(comment2Key), ItemIndexTypes.COMMENT2, documentId,
          posCache.fromInt(savedItemId), dbSession, posCache, false);
    }
    String orderLinkKey = "LinkItemToOrderFromCustomer";
    // Only type 31 stores LinkItemToOrderFromCustomer, as index type 22.
    if (documentType == 31 && item.has(orderLinkKey) && item.getString(orderLinkKey) != null
        && item.getString(orderLinkKey).length() > 0) {
      ReceiptItemIndexService.save(item.getString(orderLinkKey), 22, documentId, posCache.fromInt(savedItemId),
          dbSession, posCache, false);
    }
    String changedPriceKey = "ChangedPriceRetail";
    // Checks only for null, so an empty ChangedPriceRetail is still stored as index type 20.
    if (item.has(changedPriceKey) && item.getString(changedPriceKey) != null) {
      ReceiptItemIndexService.save(item.getString(changedPriceKey), 20, documentId, posCache.fromInt(savedItemId),
          dbSession, posCache, false);
    }
    String relatedInfoKey = "ItemRelatedInfo";
    // Stored as index type 16; readItemsPart reads it back and parses it with
    // ItemRelatedInfoParser.
    if (item.has(relatedInfoKey)) {
      ReceiptItemIndexService.save(item.getString(relatedInfoKey), 16, documentId, posCache.fromInt(savedItemId),
          dbSession, posCache, false);
    }
    String stockQuantityKey = "StockQuantity";
    // Stored as index type 23 with four decimals, so 12.5 becomes "12.5000"; the stockQuantity
    // subquery of selectReceiptItemsSql reads this row back.
    if (item.has(stockQuantityKey) && (documentType == 1003 || documentType == 1012 || documentType == 1017
        || documentType == 1018)) {
      String stockQuantity = Amount.of(item.getDecimal(stockQuantityKey)).format("0.0000");
      ReceiptItemIndexRecord index = new ReceiptItemIndexRecord();
      index.setPosId(receiptItem.getPosId().intValue());
      index.setReceiptId(receiptItem.getReceiptId().intValue());
      index.setReceiptItemId(receiptItem.getReceiptItemId().intValue());
      index.setSequence(Integer.valueOf(0));
      index.setType(23);
      index.setValue(stockQuantity);
      index.save(true, dbSession, false);
    }
    // For types 1010 and 1008 the value is "document;itemExternalId". It stores the zero-based row
    // number in ConnectedReceiptItem.findByDocument's result whose external id (ignoring case) and
    // product both match; a match on the third row stores "2". readDocument later uses such a
    // number as an index into the connected items.
    if (item.has("connectedItemIndexExt") && item.getString("connectedItemIndexExt") != null
        && (documentType == 1010 || documentType == 1008)) {
      String[] connectedParts = item.getString("connectedItemIndexExt").split(";");
      // A value that does not split into exactly two parts is ignored.
      if (connectedParts.length == 2) {
        int posNr = parts[0];
        String connectedDocument = connectedParts[0];
        String connectedItemExternalId = connectedParts[1];
        int productId = posCache.toInt(item.getId("ProductId"));
        try {
          DeviceIterator cursor = ConnectedReceiptItem.findByDocument(dbSession, posNr, connectedDocument, false);
          int foundIndex = -1;
          int currentIndex = -1;
          while (cursor.hasNext()) {
            currentIndex++;
            DataRecord row = cursor.next();
            String rowExternalId = row.getString("receiptItemExternalId");
            BigDecimal rowProductId = row.getDecimal("productid");
            if (rowExternalId.equalsIgnoreCase(connectedItemExternalId)
                && rowProductId.toBigInteger().intValue() == productId) {
              foundIndex = currentIndex;
              break;
            }
          }
          if (cursor != null) {
            cursor.close();
          }
          if (foundIndex > -1) {
            int receiptNr = parts[1];
            ReceiptItemIndexService.saveByIds(String.valueOf(foundIndex), ItemIndexTypes.CONNECTED_ITEM, posNr,
                receiptNr, savedItemId, dbSession, false);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Lot rows are handled for every type except 31 whenever LotTab is present.
    if (documentType != 31 && item.has("LotTab")) {
      // The three-part id (POS, receipt, item) identifies this item in every lot and lot-clear
      // call below.
      int[] itemParts = new int[3];
      itemParts[0] = parts[0];
      itemParts[1] = parts[1];
      itemParts[2] = savedItemId;
      boolean updateLotStore = false;
      if (item.has("IsUpdateLotStore")) {
        updateLotStore = item.getBoolean("IsUpdateLotStore");
      }
      DocumentId itemId = posCache.createId(itemParts);
      RecordArray lots = item.getArray("LotTab");
      for (int lotIndex = 0; lotIndex < lots.size(); lotIndex++) {
        DataRecord lot = (DataRecord) lots.get(lotIndex);
        DocumentId lotId = lot.getId("LotId");
        CashbackAmount quantity = Amount.of(lot.getDecimal("Quantity"));
        String tag = lot.has("Tag") && lot.getString("Tag") != null ? lot.getString("Tag") : "";
        Integer itemTag = item.has("Tag") ? item.getInt("Tag").intValue() : 0;
        try {
          // An empty LotId means a new lot is created for the item; a non-empty one means an
          // existing lot is cleared or updated.
          if (lotId.isEmpty()) {
            // no lot given: a new lot is created for the item
            String docNumber = "";
            if (item.has("DocNumber")) {
              docNumber = item.getString("DocNumber");
            } else if (item.has("DocNr")) {
              docNumber = item.getString("DocNr");
            }
            // The default purchase price is the item's RetailPriceNetto; the branches below may
            // replace it with the lot's own price.
            CashbackAmount purchasePrice = Amount.of(item.getDecimal("RetailPriceNetto"));
            DocumentId storeId = posCache.fromInt(item.getInt("StoreId").intValue());
            // Defaults to now and is replaced by the item's OperationDate, which saveDocument
            // fills in through itemDefaults; createLot gets the start of that day.
            ChangeSet operationDate = ChangeSetFactory.now();
            ChangeSet expireDate = null;
            CashbackAmount lotZero = Amount.ZERO;
            String lotNr = "";
            boolean checkExisting = true;
            boolean generateLotNr = false;
            CashbackAmount lotQuantity;
            // This branch covers every type except 1001/1002 and every tag except
            // INCOME_ORIGINAL_LOT_NOT_EXISTS, which take the lot as given in the else branch
            // further down.
            if (documentType != 1001 && documentType != 1002
                && !tag.equalsIgnoreCase(LotTag.INCOME_ORIGINAL_LOT_NOT_EXISTS.toString())) {
              if (documentType == 1013) {
                lotQuantity = Amount.copyOf(quantity);
                // A coupled item with a negative quantity gets a positive lot: -3 becomes 3.
                if (itemTag.intValue() == DocItemTags.COUPLED_ITEM && lotQuantity.isNegative()) {
                  lotQuantity = lotQuantity.negate();
                }
                lotNr = lot.getString("lotNr");
                // The lot's purchase price is used only when it is above zero; otherwise
                // DefaultPurchasePriceNetto is used.
                if (lot.has("PurchasePrice") && lot.getDecimal("PurchasePrice") != null
                    && lot.getDecimal("PurchasePrice").signum() == 1) {
                  purchasePrice = Amount.of(lot.getDecimal("PurchasePrice"));
                } else {
                  purchasePrice = Amount.of(item.getDecimal("DefaultPurchasePriceNetto"));
                }
                if (lot.has("ExpireDate") && lot.getDate("ExpireDate") != null) {
                  expireDate = ChangeSetFactory.fromDate(lot.getDate("ExpireDate"));
                }
                // Type 1013 always creates a new lot instead of matching an existing one.
                checkExisting = false;
                if (lotNr.length() == 0) {
                  generateLotNr = true;
                  // A coupled item reuses the lot number its partner got for the same lotIndex, so
                  // both end up with one number; a new number is generated only if the partner has
                  // none.
                  if (itemTag.intValue() == DocItemTags.COUPLED_ITEM) {
                    String coupledItemId = String.valueOf(item.getInt("CoupledItemId"));
                    String coupledLotNr = lotNumbers.get(coupledItemId + ";" + String.valueOf(lotIndex));
                    if (coupledLotNr != null && coupledLotNr.length() > 0) {
                      lotNr = coupledLotNr;
                      generateLotNr = false;
                    }
                  }
                }
              } else if (documentType == 1010) {
                lotNr = item.getString("Barcode");
                // Type 1010 makes the lot quantity negative whatever the sign: 4 becomes -4 and -4
                // stays -4.
                lotQuantity = Amount.copyOf(quantity.isPositive() ? quantity.negate() : quantity);
              } else if (documentType != 1008 && documentType != 1004
                  || !tag.equalsIgnoreCase(LotTag.OUTCOME_ORIGINAL_LOT_NOT_EXISTS.toString())) {
                lotNr = item.getString("Barcode");
                lotQuantity = Amount.copyOf(quantity.negate());
              } else {
                // Types 1008 and 1004 with the OUTCOME tag keep the quantity's sign and take the
                // price from the lot.
                lotQuantity = Amount.copyOf(quantity);
                purchasePrice = Amount.of(lot.getDecimal("PurchasePrice"));
              }
            } else {
              // Types 1001/1002 and the INCOME tag keep the quantity as given and take number,
              // price (when positive) and expiry date from the lot; an empty number is generated.
              lotQuantity = Amount.copyOf(quantity);
              lotNr = lot.getString("lotNr");
              if (lot.has("PurchasePrice") && lot.getDecimal("PurchasePrice") != null
                  && lot.getDecimal("PurchasePrice").signum() == 1) {
                purchasePrice = Amount.of(lot.getDecimal("PurchasePrice"));
              }
              if (lot.has("ExpireDate") && lot.getDate("ExpireDate") != null) {
                expireDate = ChangeSetFactory.fromDate(lot.getDate("ExpireDate"));
              }
              if (lotNr.length() == 0) {
                generateLotNr = true;
              }
            }
            String defaultBarcode = null;
            if (lot.has("DefaultBarcode")) {
              defaultBarcode = lot.getString("DefaultBarcode");
            }
            if (item.has("OperationDate")) {
              operationDate = ChangeSetFactory.fromDate(item.getDate("OperationDate"));
            }
            DataRecord createdLot = LotService.createLot(dbSession, posCache.toInt(item.getId("ProductId")),
                defaultBarcode, purchasePrice, Amount.copyOf(vatRate), operationDate.startOfDay(), lotNr,
                lotQuantity, docNumber, itemId, true, checkExisting, generateLotNr, posCache, storeId, posNumber,
                storeNumber, expireDate);
            // Records the created lot number under "ItemId;lotIndex" so a coupled item later in
            // the same document can reuse it.
            lotNumbers.put(String.valueOf(item.getInt("ItemId")) + ";" + String.valueOf(lotIndex),
                createdLot.getString("LotNr"));
            Integer newLotId = createdLot.getInt("LotId");
            // Lot parameters are saved only when createLot returned a positive LotId.
            if (lot.has("LotStoreParam") && newLotId.intValue() > 0) {
              RecordArray lotParams = lot.getArray("LotStoreParam");
              for (int paramIndex = 0; paramIndex < lotParams.size(); paramIndex++) {
                DataRecord lotParam = (DataRecord) lotParams.get(paramIndex);
                Integer paramType = lotParam.getInt("ParamType");
                String paramValue = lotParam.getString("ParamValue");
                LotService.saveLotParam(dbSession, posCache.fromInt(newLotId.intValue()), paramType, paramValue,
                    posCache, false);
              }
            }
            // For these types and tags the new lot is cleared at once by the opposite of its
            // quantity, so lotQuantity 5 gives a clear of -5.
            if (newLotId.intValue() > 0 && (documentType == 1001 || documentType == 1002 || documentType == 1013
                || documentType == 1010
                || tag.equalsIgnoreCase(LotTag.INCOME_ORIGINAL_LOT_NOT_EXISTS.toString())
                || tag.equalsIgnoreCase(LotTag.OUTCOME_ORIGINAL_LOT_NOT_EXISTS.toString()))) {
              CashbackAmount clearQuantity = lotQuantity.negate();
              LotService.insertLotClear(dbSession, posCache.fromInt(newLotId.intValue()), itemId, clearQuantity,
                  ChangeSetFactory.now(), posCache, true, false);
            }
          } else if (updateLotStore) {
            LotService.updateLotClear(dbSession, lotId, itemId, quantity, ChangeSetFactory.now(), posCache, false);
          } else if (documentType == 1013 && itemTag.intValue() == DocItemTags.COUPLED_ITEM) {
            LotService.updateLotClear(dbSession, lotId, itemId, quantity, ChangeSetFactory.now(), posCache, false);
          } else {
            // Otherwise an existing clear for this lot and item is looked up: with none, one is
            // inserted; with one, a clear of the summed quantity is written, so 2 stored plus 3
            // now gives 5. A found record without Quantity writes nothing.
            DataRecord existingClear = LotService.findLotClear(dbSession, lotId, itemId, quantity, ChangeSetFactory.now(),
                posCache, false);
            if (existingClear == null) {
              LotService.insertLotClear(dbSession, lotId, itemId, quantity, ChangeSetFactory.now(), posCache, false, false);
            } else if (existingClear.has("Quantity")) {
              LotService.insertLotClear(dbSession, lotId, itemId,
                  quantity.add(Amount.of(existingClear.getDecimal("quantity"))), ChangeSetFactory.now(), posCache,
                  true, false);
            }
          }
        } catch (Exception e) {
          // Any lot failure is printed and rethrown as DbException, which fails the item and,
          // through saveDocument, the whole document.
          e.printStackTrace();
          throw new DbException(e.getLocalizedMessage(), e);
        }
      }
    }
    return receiptItem;
  }

  /**
   * Creates or reuses lot rows from the item's LotCreateInfo and books one LotClear for each
   * entry. The type chooses how: 1017 uses reservation clears, 1023 income clears matched by lot
   * number and price, 1001/1002 income or outcome by lotMode. Other types and items without
   * LotCreateInfo do nothing.
   */
  public static void createLotsFromInfo(DataRecord item, DocumentId documentId, int documentType, int lotMode,
      ReceiptItemRecord receiptItem, DbSession dbSession, PosCache posCache) {
    String lotInfoKey = "LotCreateInfo";
    if (!item.has(lotInfoKey)) {
      return;
    }
    RecordArray lotInfos = item.getArray(lotInfoKey);
    Integer storeId = item.getInt("StoreId");
    String docNr = item.getString("DocNr");
    int posNr = receiptItem.getPosId();
    int receiptNr = receiptItem.getReceiptId();
    int itemNr = receiptItem.getReceiptItemId();
    // The item quantity becomes DocumentQuantity on new lots, and for 1023 it is also passed to
    // findLot.
    CashbackAmount itemQuantity = receiptItem.getQuantity();
    int productId = receiptItem.getProductId();
    if (documentType == 1017) {
      for (int index = 0; index < lotInfos.size(); index++) {
        DataRecord lotInfo = (DataRecord) lotInfos.get(index);
        CashbackAmount lotQuantity = Amount.of(lotInfo.getDecimal("Ilosc"));
        // The key joins the TowId and PmId values with ':' and is what findByExternalKey matches,
        // so a lot created once is reused by later documents with the same key.
        String externalKey = Amount.of(lotInfo.getDecimal("TowId")).toString() + ":"
            + Amount.of(lotInfo.getDecimal("PmId")).toString();
        try {
          int clearType = LotClearRecord.TYPE_RESERVATION;
          LotStoreRecord lot = LotStoreRecord.findByExternalKey(dbSession, externalKey, false);
          if (lot == null) {
            int origin = LotStoreRecord.ORIGIN_PRIMARY;
            lot = createLotStore(dbSession, posCache, posNr, receiptNr, itemNr, lotInfo, storeId.intValue(),
                productId, itemQuantity, docNr, origin, externalKey);
          }
          addLotClear(posCache.fromInt(lot.getLotId()), Integer.valueOf(itemNr), documentId, lotQuantity, clearType,
              dbSession, posCache);
        } catch (Exception e) {
          // Each entry's failure is printed and skipped, so one bad entry does not stop the rest,
          // and the method never throws.
          e.printStackTrace();
        }
      }
    } else if (documentType == 1023) {
      for (int index = 0; index < lotInfos.size(); index++) {
        DataRecord lotInfo = (DataRecord) lotInfos.get(index);
        String lotNr = lotInfo.getString("NrPartii");
        CashbackAmount purchasePrice = Amount.of(lotInfo.getDecimal("CenaZak"));
        CashbackAmount lotQuantity = Amount.of(lotInfo.getDecimal("Ilosc"));
        try {
          // Type 1023 looks up an existing lot by product, store, lot number and purchase price,
          // and creates one with no external key only when none is found.
          DataRecord existingLot = LotService.findLot(posCache.fromInt(productId), itemQuantity,
              posCache.fromInt(storeId.intValue()), lotNr, purchasePrice, posCache, dbSession, false);
          DocumentId lotId;
          if (existingLot == null) {
            LotStoreRecord lot = createLotStore(dbSession, posCache, posNr, receiptNr, itemNr, lotInfo,
                storeId.intValue(), productId, itemQuantity, docNr, LotStoreRecord.ORIGIN_PRIMARY, null);
            lotId = PosCacheFactory.getInstance().fromInt(lot.getLotId());
          } else {
            lotId = existingLot.getId("lotid");
          }
          addLotClear(lotId, Integer.valueOf(itemNr), documentId, lotQuantity, LotClearRecord.TYPE_INCOME, dbSession,
              posCache);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (documentType == 1001 || documentType == 1002) {
      for (int index = 0; index < lotInfos.size(); index++) {
        DataRecord lotInfo = (DataRecord) lotInfos.get(index);
        CashbackAmount lotQuantity = Amount.of(lotInfo.getDecimal("Ilosc"));
        String externalKey = Amount.of(lotInfo.getDecimal("TowId")).toString() + ":"
            + Amount.of(lotInfo.getDecimal("PmId")).toString();
        try {
          int origin = LotStoreRecord.ORIGIN_PRIMARY;
          int clearType = LotClearRecord.TYPE_OUTCOME;
          // lotMode 0 books an income clear on a primary lot, 1 an outcome clear on a secondary
          // lot, and any other value an outcome clear on a primary lot.
          if (lotMode == 0) {
            clearType = LotClearRecord.TYPE_INCOME;
          } else if (lotMode == 1) {
            origin = LotStoreRecord.ORIGIN_SECONDARY;
          }
          LotStoreRecord lot = LotStoreRecord.findByExternalKey(dbSession, externalKey, false);
          if (lot == null) {
            lot = createLotStore(dbSession, posCache, posNr, receiptNr, itemNr, lotInfo, storeId.intValue(),
                productId, itemQuantity, docNr, origin, externalKey);
          } else if (lot.getReceiptItemId() == null || lot.getReceiptId() == null) {
            lot.setReceiptId(Integer.valueOf(receiptNr));
            lot.setReceiptItemId(Integer.valueOf(itemNr));
            lot.update(dbSession, false);
          }
          addLotClear(posCache.fromInt(lot.getLotId()), Integer.valueOf(itemNr), documentId, lotQuantity, clearType,
              dbSession, posCache);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Books one outcome LotClear per entry for this item. An empty list returns at once; any failure
   * is wrapped in DbException.
   */
  public static void clearLots(DataRecord document, RecordArray lotClears, DocumentId documentId, int documentType,
      ReceiptItemRecord receiptItem, DbSession dbSession, PosCache posCache, Integer storeId) throws DbException {
    if (lotClears.size() == 0) {
      return;
    }
    String docNumber = document.getString("DocNumber");
    int receiptNr = receiptItem.getReceiptId();
    int itemNr = receiptItem.getReceiptItemId();
    try {
      for (int index = 0; index < lotClears.size(); index++) {
        DataRecord lotClear = (DataRecord) lotClears.get(index);
        Integer lotNumber = lotClear.getInt("lotId");
        DocumentId lotId = posCache.fromInt(lotNumber.intValue());
        // LotClearQuantity is read as an int before being turned into an Amount.
        CashbackAmount quantity = Amount.valueOf(lotClear.getInt("LotClearQuantity").intValue());
        LotStoreRecord lot = LotStoreRecord.findById(dbSession, lotNumber.intValue(), false);
        // A lot created under the same document number, compared ignoring case, is moved onto this
        // receipt item before the clear is booked.
        if (lot.getDocNr().equalsIgnoreCase(docNumber)) {
          lot.setReceiptId(Integer.valueOf(receiptNr));
          lot.setReceiptItemId(Integer.valueOf(itemNr));
          lot.update(dbSession, false);
        }
        addLotClear(lotId, Integer.valueOf(itemNr), documentId, quantity, LotClearRecord.TYPE_OUTCOME, dbSession,
            posCache);
      }
      return;
    } catch (Exception e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  private static LotStoreRecord createLotStore(DbSession dbSession, PosCache posCache, int posNr, int receiptNr,
      int itemNr, DataRecord lotInfo, int storeId, int productId, CashbackAmount documentQuantity, String docNr, int origin,
      String externalKey) throws DbException {
    // A new lot starts with Quantity and RemainingQuantity both set to Ilosc and ClearedQuantity
    // 0.
    LotStoreRecord lot = new LotStoreRecord();
    lot.setCreation(ChangeSetFactory.now());
    lot.setDocNr(docNr);
    if (lotInfo.has("DataWazn")) {
      lot.setWeighingDate(ChangeSetFactory.fromDate(lotInfo.getDate("DataWazn")));
    }
    lot.setLotNr(lotInfo.getString("NrPartii"));
    if (lotInfo.has("DataProd")) {
      lot.setProductionDate(ChangeSetFactory.fromDate(lotInfo.getDate("DataProd")));
    }
    if (lotInfo.has("SeriaProd")) {
      lot.setProductionSeries(lotInfo.getString("SeriaProd"));
    }
    if (lotInfo.has("CenaZak") && lotInfo.getValue("CenaZak") != null) {
      lot.setPurchasePrice(Amount.of(lotInfo.getDecimal("CenaZak")));
    }
    lot.setPosId(Integer.valueOf(posNr));
    lot.setReceiptId(Integer.valueOf(receiptNr));
    lot.setReceiptItemId(Integer.valueOf(itemNr));
    lot.setProductId(productId);
    lot.setQuantity(Amount.of(lotInfo.getDecimal("Ilosc")));
    lot.setRemainingQuantity(lot.getQuantity());
    lot.setClearedQuantity(Amount.ZERO);
    lot.setOrigin(origin);
    lot.setDocumentQuantity(documentQuantity);
    lot.setStoreId(storeId);
    lot.setExternalKey(externalKey);
    try {
      // The lot is saved before its parameters because the LotStoreParam rows below need
      // lot.getLotId(), read after this save.
      lot.save(false, dbSession, false);
    } catch (Exception e) {
      e.printStackTrace();
      throw new DbException(e.getLocalizedMessage(), e);
    }
    // Describe1 to Describe4 become lot parameters 101 to 104; a missing or null field writes
    // nothing.
    if (lotInfo.has("Describe1") && lotInfo.getString("Describe1") != null) {
      new LotStoreParamRecord(Integer.valueOf(lot.getLotId()), Integer.valueOf(101), lotInfo.getString("Describe1"))
          .save(true, dbSession, false);
    }
    if (lotInfo.has("Describe2") && lotInfo.getString("Describe2") != null) {
      new LotStoreParamRecord(Integer.valueOf(lot.getLotId()), Integer.valueOf(102), lotInfo.getString("Describe2"))
          .save(true, dbSession, false);
    }
    if (lotInfo.has("Describe3") && lotInfo.getString("Describe3") != null) {
      new LotStoreParamRecord(Integer.valueOf(lot.getLotId()), Integer.valueOf(103), lotInfo.getString("Describe3"))
          .save(true, dbSession, false);
    }
    if (lotInfo.has("Describe4") && lotInfo.getString("Describe4") != null) {
      new LotStoreParamRecord(Integer.valueOf(lot.getLotId()), Integer.valueOf(104), lotInfo.getString("Describe4"))
          .save(true, dbSession, false);
    }
    return lot;
  }

  private static void addLotClear(DocumentId lotId, Integer itemNr, DocumentId documentId, CashbackAmount quantity,
      int clearType, DbSession dbSession, PosCache posCache) throws DbException, RecordException {
    LotClearRecord lotClear = new LotClearRecord();
    // PosId and ReceiptId come from the document, not the lot, so the clear records which document
    // used the lot.
    int[] parts = posCache.split(documentId);
    lotClear.setLotId(posCache.toInt(lotId));
    lotClear.setPosId(parts[0]);
    lotClear.setReceiptId(Integer.valueOf(parts[1]));
    lotClear.setReceiptItemId(itemNr);
    lotClear.setType(clearType);
    lotClear.setQuantity(quantity);
    // One timestamp fills both Creation and LastUpdate, so the two are equal on a new clear.
    ChangeSet now = ChangeSetFactory.now();
    lotClear.setCreation(now);
    lotClear.setLastUpdate(now);
    lotClear.save(true, dbSession, false);
  }

  private static void saveDocExt(DataRecord document, DocumentId documentId, DbSession dbSession, String message,
      PosCache posCache, DataRecord header) throws DbException, RecordException {
    // Builds the whole DocExt row from the document each time and saves it with the header's key.
    DocExtRecord docExt = new DocExtRecord();
    int[] parts = posCache.split(documentId);
    docExt.setPosId(Integer.valueOf(parts[0]));
    docExt.setReceiptId(Integer.valueOf(parts[1]));
    docExt.setIssueDateTime(ChangeSetFactory.fromDate(document.getDate("IssueDateTime")));
    docExt.setDeliveryDateTime(ChangeSetFactory.fromDate(document.getDate("DeliveryDateTime")));
    docExt.setTotalRetailVat(Amount.of(document.getDecimal("TotalRetailVat")));
    if (document.has("Status") && document.getInt("Status") != null) {
      docExt.setStatus(document.getInt("Status"));
    }
    if (document.has("Value1") && document.getDecimal("Value1") != null) {
      docExt.setValue1(Amount.of(document.getDecimal("Value1")));
    } else {
      docExt.setValue1(Amount.ZERO);
    }
    if (document.has("Value2") && document.getDecimal("Value2") != null) {
      docExt.setValue2(Amount.of(document.getDecimal("Value2")));
    } else {
      docExt.setValue2(Amount.ZERO);
    }
    // Value3 is stored inverted: true becomes 0, false becomes 1, absent becomes null.
    // readDocumentPart reports back the stored number, not the boolean.
    if (document.has("Value3") && document.getBoolean("Value3") != null) {
      docExt.setValue3(document.getBoolean("Value3").booleanValue() ? Amount.ZERO : Amount.ONE);
    } else {
      docExt.setValue3(null);
    }
    if (document.has("ExternalDocNumber") && document.getString("ExternalDocNumber") != null) {
      docExt.setExternalDocNumber(document.getString("ExternalDocNumber"));
    }
    // ExternalDocNumber precedence: the input value, replaced by the header's DocNumber for type
    // 1006, then by EdiOrginalClearedDocumentNumber for type 1004.
    if (document.getInt("DocumentType").intValue() == 1006) {
      docExt.setExternalDocNumber(header.getString("DocNumber"));
    }
    if (document.getInt("DocumentType").intValue() == 1004 && document.has("EdiOrginalClearedDocumentNumber")
        && document.getString("EdiOrginalClearedDocumentNumber") != null) {
      docExt.setExternalDocNumber(document.getString("EdiOrginalClearedDocumentNumber"));
    }
    docExt.save(true, dbSession, false);
  }

  static void deleteDocumentData(DocumentId documentId, int documentType, DbSession dbSession, PosCache posCache)
      throws DbException, RecordException {
    new ArrayList<>();
    // Removes every child row of the document but keeps the Receipt header row itself.
    int[] parts = posCache.split(documentId);
    ArrayList<SqlParam> lotParamParams = new ArrayList<>();
    lotParamParams.add(DbUtil.param("PosId", parts[0]));
    lotParamParams.add(DbUtil.param("ReceiptId", parts[1]));
    // Lot parameters, and for 1017 the clears against this document's lots, must go before the
    // LotStore rows, because both find their rows through LotStore.
    DbUtil.execute(dbSession, deleteLotStoreParamSql(), lotParamParams, "", false);
    ArrayList<SqlParam> lotClearParams = new ArrayList<>();
    lotClearParams.add(DbUtil.param("PosId", parts[0]));
    lotClearParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteLotClearSql(), lotClearParams, "", false);
    if (documentType == 1017) {
      ArrayList<SqlParam> storeClearParams = new ArrayList<>();
      storeClearParams.add(DbUtil.param("PosId", parts[0]));
      storeClearParams.add(DbUtil.param("ReceiptId", parts[1]));
      DbUtil.execute(dbSession, deleteLotClearByStoreSql(), storeClearParams, "", false);
    }
    ArrayList<SqlParam> lotStoreParams = new ArrayList<>();
    lotStoreParams.add(DbUtil.param("PosId", parts[0]));
    lotStoreParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteLotStoreSql(), lotStoreParams, "", false);
    ArrayList<SqlParam> itemExtParams = new ArrayList<>();
    itemExtParams.add(DbUtil.param("PosId", parts[0]));
    itemExtParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteDocItemExtByReceiptSql(), itemExtParams, "", false);
    ArrayList<SqlParam> docExtParams = new ArrayList<>();
    docExtParams.add(DbUtil.param("PosId", parts[0]));
    docExtParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteDocExtSql(), docExtParams, "", false);
    ArrayList<SqlParam> linkParams = new ArrayList<>();
    linkParams.add(DbUtil.param("PosId", parts[0]));
    linkParams.add(DbUtil.param("ReceiptId", parts[1]));
    // Links are removed in both directions, so no ReceiptToReceipt row points at the document
    // afterwards.
    DbUtil.execute(dbSession, deleteReceiptToReceiptSql(), linkParams, "", false);
    ArrayList<SqlParam> reverseLinkParams = new ArrayList<>();
    reverseLinkParams.add(DbUtil.param("PosId", parts[0]));
    reverseLinkParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptToReceiptByReceipt2Sql(), reverseLinkParams, "", false);
    ArrayList<SqlParam> vatParams = new ArrayList<>();
    vatParams.add(DbUtil.param("PosId", parts[0]));
    vatParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptVatSql(), vatParams, "", false);
    ArrayList<SqlParam> paymentParams = new ArrayList<>();
    paymentParams.add(DbUtil.param("PosId", parts[0]));
    paymentParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptPaymentSql(), paymentParams, "", false);
    ArrayList<SqlParam> currencyParams = new ArrayList<>();
    currencyParams.add(DbUtil.param("PosId", parts[0]));
    currencyParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptCurrencySql(), currencyParams, "", false);
    ArrayList<SqlParam> statusParams = new ArrayList<>();
    statusParams.add(DbUtil.param("PosId", parts[0]));
    statusParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteDocStatusChangeSql(), statusParams, "", false);
    ArrayList<SqlParam> itemIndexParams = new ArrayList<>();
    itemIndexParams.add(DbUtil.param("PosId", parts[0]));
    itemIndexParams.add(DbUtil.param("ReceiptId", parts[1]));
    // Item indexes and DocItemExt rows go before the ReceiptItem rows they describe.
    DbUtil.execute(dbSession, deleteReceiptItemIndexSql(), itemIndexParams, "", false);
    ArrayList<SqlParam> itemParams = new ArrayList<>();
    itemParams.add(DbUtil.param("PosId", parts[0]));
    itemParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptItemSql(), itemParams, "", false);
    ArrayList<SqlParam> descriptionParams = new ArrayList<>();
    descriptionParams.add(DbUtil.param("PosId", parts[0]));
    descriptionParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptDescriptionSql(), descriptionParams, "", false);
  }

  /**
   * Removes one item's extension, index and item rows by item id alone; its lot rows are left
   * untouched.
   */
  static void deleteItem(int receiptItemId, DbSession dbSession) throws DbException {
    ArrayList<SqlParam> itemExtParams = new ArrayList<>();
    itemExtParams.add(DbUtil.param("ReceiptItemId", receiptItemId));
    DbUtil.execute(dbSession, deleteDocItemExtByItemSql(), itemExtParams, "", false);
    ArrayList<SqlParam> itemIndexParams = new ArrayList<>();
    itemIndexParams.add(DbUtil.param("ReceiptItemId", receiptItemId));
    DbUtil.execute(dbSession, deleteReceiptItemIndexByIdSql(), itemIndexParams, "", false);
    ArrayList<SqlParam> itemParams = new ArrayList<>();
    itemParams.add(DbUtil.param("ReceiptItemId", receiptItemId));
    DbUtil.execute(dbSession, deleteReceiptItemByIdSql(), itemParams, "", false);
  }

  /**
   * Clears only the item side of a document: its lot clears, item extensions, indexes and items.
   * The header, LotStore rows, payments and descriptions stay.
   */
  static void deleteItems(DocumentId documentId, DbSession dbSession, PosCache posCache)
      throws DbException, RecordException {
    new ArrayList<>();
    int[] parts = posCache.split(documentId);
    ArrayList<SqlParam> lotClearParams = new ArrayList<>();
    lotClearParams.add(DbUtil.param("PosId", parts[0]));
    lotClearParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteLotClearSql(), lotClearParams, "", false);
    ArrayList<SqlParam> itemExtParams = new ArrayList<>();
    itemExtParams.add(DbUtil.param("PosId", parts[0]));
    itemExtParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteDocItemExtByReceiptSql(), itemExtParams, "", false);
    ArrayList<SqlParam> itemIndexParams = new ArrayList<>();
    itemIndexParams.add(DbUtil.param("PosId", parts[0]));
    itemIndexParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptItemIndexSql(), itemIndexParams, "", false);
    ArrayList<SqlParam> itemParams = new ArrayList<>();
    itemParams.add(DbUtil.param("PosId", parts[0]));
    itemParams.add(DbUtil.param("ReceiptId", parts[1]));
    DbUtil.execute(dbSession, deleteReceiptItemSql(), itemParams, "", false);
  }

  /**
   * Appends "AND ReceiptItemId > :ReceiptItemId" to each receipt-level delete, so only items after
   * lastItemId go; their lot rows are not touched.
   */
  static void deleteItemsAfter(DocumentId documentId, int lastItemId, DbSession dbSession, PosCache posCache)
      throws DbException, RecordException {
    new ArrayList<>();
    int[] parts = posCache.split(documentId);
    ArrayList<SqlParam> itemExtParams = new ArrayList<>();
    itemExtParams.add(DbUtil.param("PosId", parts[0]));
    itemExtParams.add(DbUtil.param("ReceiptId", parts[1]));
    itemExtParams.add(DbUtil.param("ReceiptItemId", lastItemId));
    String itemExtSql = deleteDocItemExtByReceiptSql();
    DbUtil.execute(dbSession, itemExtSql + " AND ReceiptItemId > :ReceiptItemId", itemExtParams, "", false);
    ArrayList<SqlParam> itemIndexParams = new ArrayList<>();
    itemIndexParams.add(DbUtil.param("PosId", parts[0]));
    itemIndexParams.add(DbUtil.param("ReceiptId", parts[1]));
    itemIndexParams.add(DbUtil.param("ReceiptItemId", lastItemId));
    String itemIndexSql = deleteReceiptItemIndexSql();
    DbUtil.execute(dbSession, itemIndexSql + " AND ReceiptItemId > :ReceiptItemId", itemIndexParams, "", false);
    ArrayList<SqlParam> itemParams = new ArrayList<>();
    itemParams.add(DbUtil.param("PosId", parts[0]));
    itemParams.add(DbUtil.param("ReceiptId", parts[1]));
    itemParams.add(DbUtil.param("ReceiptItemId", lastItemId));
    String itemSql = deleteReceiptItemSql();
    DbUtil.execute(dbSession, itemSql + " AND ReceiptItemId > :ReceiptItemId", itemParams, "", false);
  }

  static DataRecord readDocumentByNumber(String docNr, DbSession dbSession, PosCache posCache, boolean forExport,
      boolean releaseSession) throws DocumentReadException, DbException, RecordException {
    // Starts as the empty id, so a missing row leaves it empty and the method returns null.
    DocumentId documentId = posCache.emptyId();
    ArrayList<SqlParam> params = new ArrayList<>();
    params.add(DbUtil.param("DocNr", docNr));
    DataRecord receipt = DbUtil.querySingle(dbSession, selectReceiptByDocNrSql(), params, new ReceiptKeyMapper(),
        false);
    if (receipt != null) {
      documentId = receipt.getId("DocId");
    }
    if (!documentId.isEmpty()) {
      return readDocument(documentId, dbSession, posCache, forExport, releaseSession, null);
    }
    return null;
  }

  /**
   * Returns the raw Receipt row from querySingle, which callers in this class treat as null when
   * nothing matches.
   */
  public static DataRecord findReceipt(DbSession dbSession, int posId, int receiptId, boolean releaseSession) {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("posId", posId));
      params.add(DbUtil.param("receiptId", receiptId));
      return DbUtil.querySingle(dbSession, selectReceiptByReceiptIdSql(), params, (RowMapper) null, false);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Returns the PosId and ReceiptId of every row of the given type whose isPending is 1.
   */
  static DeviceIterator findPendingByType(DbSession dbSession, int documentType, boolean releaseSession)
      throws DbException {
    try {
      String sql = "Select posId, receiptId from Receipt where type = :type and isPending = 1";
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("type", documentType));
      return DbUtil.query(dbSession, sql, params, (RowMapper) null, false);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Reads every type 33 receipt with this DocNr into a list; more than one can match.
   */
  static List<DataRecord> findOrdersFromCustomer(String docNr, DbSession dbSession) throws DbException {
    List<DataRecord> orders = new ArrayList<>();
    String sql = "SELECT * FROM RECEIPT WHERE Type =:dType AND DocNr = :dDocNr";
    ArrayList<SqlParam> params = new ArrayList<>();
    params.add(DbUtil.param("dType", 33));
    params.add(DbUtil.param("dDocNr", docNr));
    DeviceIterator cursor = DbUtil.query(dbSession, sql, params, new ReceiptRowMapper(), false);
    while (cursor.hasNext()) {
      orders.add(cursor.next());
    }
    return orders;
  }

  /**
   * Builds the full document: header via readReceipt, items, currencies, VAT, links, descriptions
   * and payments, plus extras chosen by type. forExport swaps internal ids for external ones
   * (DocId, operator, customer, products, links) and drops the internal DocumentTable and ShiftID.
   */
  static DataRecord readDocument(DocumentId documentId, DbSession dbSession, PosCache posCache, boolean forExport,
      boolean releaseSession, Releasable progress) throws DocumentReadException, DbException, RecordException {
    try {
      DataRecord receipt = readReceipt(documentId, dbSession, posCache, false);
      RecordArray items = readItems(documentId, dbSession, posCache, forExport, false,
          receipt.getInt("DocumentType").intValue(), progress);
      RecordArray currencyInfo = readCurrencyInfo(documentId, dbSession, posCache, false);
      RecordArray vatInfo = readVatInfo(documentId, dbSession, posCache, false);
      // The two calls differ only in their boolean flag: the first fills ConnectedDocumentTable,
      // the second DocumentTable and the type 7 refresh further down.
      RecordArray connectedDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1,
          false, false);
      RecordArray documentTable = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1, true,
          false);
      MutableDataRecord result = new MutableDataRecord();
      RecordArray tempDocuments = null;
      // For types other than 1008 and 1004, temp documents come from this document's type 10
      // links; for those two they come from the source document found through type 1 links.
      if (receipt.getInt("DocumentType").intValue() != 1008 && receipt.getInt("documentType").intValue() != 1004) {
        tempDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, 10, true, false);
      } else {
        RecordArray sourceDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, 1, false,
            false);
        DocumentId sourceId = null;
        // If several type 1 links exist, the last one in the list is used as the source.
        for (int index = 0; index < sourceDocuments.size(); index++) {
          DataRecord sourceDocument = (DataRecord) sourceDocuments.get(index);
          if (sourceDocument.getInt("Type").intValue() == 1) {
            sourceId = sourceDocument.getId("DocId");
          }
        }
        if (sourceId != null && !sourceId.isEmpty()) {
          tempDocuments = DocumentService.getConnectedDocuments(sourceId, dbSession, posCache, 10, true, false);
        }
      }
      if (tempDocuments != null) {
        for (int index = 0; index < tempDocuments.size(); index++) {
          DataRecord tempDocument = (DataRecord) tempDocuments.get(index);
          // Each type 10 document overwrites TempDocItems, so only the last one's items are kept.
          if (tempDocument.getInt("Type").intValue() == 10) {
            result.put("TempDocItems", readItems(tempDocument.getId("DocId"), dbSession, posCache, forExport, false,
                -1, progress));
          }
        }
      }
      if (!forExport) {
        int documentType = receipt.getInt("DocumentType");
        if (documentType == 1008) {
          // Type 1008 adds ConnectedDocItemExt to its items, using only the first connected
          // document.
          if (connectedDocuments != null && connectedDocuments.size() > 0) {
            int[] parts = posCache.split(((DataRecord) connectedDocuments.get(0)).getId("docid"));
            try {
              List connectedItems = ConnectedReceiptItem.findByReceipt(dbSession, parts[0], parts[1], true, false);
              ArrayValue itemsWithExt = new ArrayValue(ColumnType.STRUCT);
              if (connectedItems.size() > 0) {
                for (int index = 0; index < items.size(); index++) {
                  MutableDataRecord itemCopy = Records.toMutable((DataRecord) items.get(index));
                  DataRecord connection = itemCopy.getRecord("receiptitemconnected");
                  if (connection.has("PowiazaniePoz")) {
                    Integer position = connection.getInt("PowiazaniePoz");
                    // PowiazaniePoz is a zero-based index into the connected items: 2 picks the
                    // third of five, and only if its product equals the item's. It matches the
                    // position saveItem writes from connectedItemIndexExt.
                    if (position.intValue() < connectedItems.size()) {
                      int productId = posCache.toInt(itemCopy.getId("productid"));
                      ConnectedReceiptItem connectedItem = (ConnectedReceiptItem) connectedItems.get(position);
                      if (connectedItem.getProductId().intValue() == productId) {
                        DataRecord itemExt = readDocItemExt(dbSession, connectedItem.getPosId().intValue(),
                            connectedItem.getReceiptId().intValue(), connectedItem.getReceiptItemId().intValue());
                        if (itemExt != null) {
                          itemCopy.put("ConnectedDocItemExt", itemExt);
                        }
                      }
                    }
                  }
                  itemsWithExt.add(itemCopy);
                }
                // Items are replaced only when connected items were found; any failure is printed
                // and the items stay as read.
                items = itemsWithExt;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (documentType == 31) {
          try {
            result.put("PosNumber", PosService.find(dbSession, posCache.split(documentId)[0], false).getNumber());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (documentType == 1003) {
          result.put("DocumentCreatedSource", receipt.getInt("documentsource"));
        }
      }
      int itemIndexMode = 0;
      if (receipt.getInt("DocumentType").intValue() == 1001) {
        // Only type 1001 refreshes item indexes.
        itemIndexMode = 1;
      }
      if (itemIndexMode != 0) {
        for (int index = 0; index < items.size(); index++) {
          Records.toMutable((DataRecord) items.get(index)).getId("receiptitemid");
          int itemIndex = index;
          // For each item and each type 7 link, refresh gets the link's DocId and the item's
          // position: 3 items and 2 such links make 6 calls.
          for (int docIndex = 0; docIndex < documentTable.size(); docIndex++) {
            DataRecord linkedDocument = (DataRecord) documentTable.get(docIndex);
            if (linkedDocument.getInt("type").intValue() == 7) {
              ReceiptItemIndexService.refresh(dbSession, posCache, linkedDocument.getId("docid"), itemIndex, false);
            }
          }
        }
      }
      if (receipt.getId("OperatorId") != null && !receipt.getId("OperatorId").isEmpty()) {
        // forExport reads the whole operator to add its ExternalId as well; otherwise only the
        // name is added.
        if (forExport) {
          DataRecord operator = OperatorController.getOperator(dbSession, receipt.getId("OperatorId"), false);
          result.put("OperatorName", operator.getString("Name"));
          if (operator.getString("ExternalId") != null && operator.getString("ExternalId").length() > 0) {
            result.put("OperatorExtId", operator.getString("ExternalId"));
          }
        } else {
          result.put("OperatorName", OperatorController.getOperatorName(dbSession, receipt.getId("OperatorId"), false));
        }
        result.put("OperatorId", receipt.getId("operatorId"));
      }
      if (forExport) {
        result.put("StoreNumber",
            Integer.valueOf(StoreService.getStoreNumber(dbSession, receipt.getId("WarehouseId"), posCache, false)));
        if (receipt.has("CustomerId") && receipt.getId("CustomerId") != null) {
          String customerExternalId = CustomerService.getExternalId(receipt.getId("CustomerId"), dbSession, posCache,
              false);
          // A customer with an ExternalId is exported by that id alone; one without is embedded as
          // a full record.
          if (customerExternalId != null && customerExternalId.length() != 0) {
            result.put("CustomerExternalId", customerExternalId);
          } else {
            result.put("Customer", CustomerService.getCustomer(receipt.getId("CustomerId"), dbSession, false, posCache));
          }
        }
      }
      if (receipt.has("LastUpdate") && receipt.getDate("LastUpdate") != null) {
        result.put("LastUpdate", receipt.getDate("LastUpdate"));
      }
      if (receipt.has("IsPending") && receipt.getInt("IsPending") != null) {
        result.put("IsPending", receipt.getInt("IsPending"));
      }
      if (receipt.has("OperatorExtId") && receipt.getValue("OperatorExtId") != null) {
        result.put("OperatorExtId", receipt.getString("OperatorExtId"));
      }
      result.put("ExtType", receipt.getInt("ExtType"));
      result.put("PriceLevel", receipt.getInt("PriceLEvel"));
      result.put("DocItems", items);
      result.put("CurrencyInfo", currencyInfo);
      result.put("VatRateRetailInfo", vatInfo);
      // Only connected documents with a non-empty ExternalId are exported, with that id as DocId;
      // the table is omitted when none qualify.
      if (forExport) {
        ArrayValue exportedLinks = new ArrayValue(ColumnType.STRUCT);
        for (int index = 0; index < connectedDocuments.size(); index++) {
          DataRecord connectedDocument = (DataRecord) connectedDocuments.get(index);
          MutableDataRecord link = new MutableDataRecord();
          link.put("Type", connectedDocument.getInt("Type"));
          String externalId = readReceipt(connectedDocument.getId("DocId"), dbSession, posCache, false)
              .getString("ExternalId");
          if (externalId != null && externalId.length() > 0) {
            link.put("DocId", externalId);
            exportedLinks.add(link);
          }
        }
        if (exportedLinks.size() > 0) {
          result.put("ConnectedDocumentTable", exportedLinks);
        }
      } else {
        result.put("ConnectedDocumentTable", connectedDocuments);
        result.put("DocumentTable", documentTable);
      }
      String description = DocumentService.getDescription(dbSession, documentId, 0, posCache, false);
      if (description != null) {
        result.put("Description", description);
      }
      RecordArray descriptions = DocumentService.getDescriptions(dbSession, documentId, posCache, false);
      // Taken from description type 25, whose text must be an integer; with several, the last
      // wins, and 0 is used when there is none.
      int updatedByPcm = 0;
      for (int index = 0; index < descriptions.size(); index++) {
        DataRecord descriptionRecord = (DataRecord) descriptions.get(index);
        if (descriptionRecord.getInt("Type").intValue() == 25) {
          updatedByPcm = Integer.parseInt(descriptionRecord.getString("Description"));
        }
      }
      result.put("UpdatedByPcm", Integer.valueOf(updatedByPcm));
      result.put("Descriptions", descriptions);
      if (forExport) {
        // The exported DocId is the ExternalId, and only when it is non-empty; PosNumber is the
        // first part of the internal id.
        if (receipt.getString("ExternalId").length() > 0) {
          result.put("DocId", receipt.getString("ExternalId"));
        }
        result.put("PosNumber", Integer.valueOf(posCache.split(receipt.getId("DocId"))[0]));
      } else {
        result.put("DocId", receipt.getId("DocId"));
        result.put("ExternalId", receipt.getString("ExternalId"));
      }
      if (receipt.has("CustomerId") && receipt.getId("CustomerId") != null) {
        result.put("CustomerId", receipt.getId("CustomerId"));
      }
      if (receipt.has("TaxPayerId") && receipt.getId("TaxPayerId") != null) {
        result.put("TaxPayerId", receipt.getId("TaxPayerId"));
      }
      result.put("IssueDateTime", receipt.getDate("IssueDateTime"));
      result.put("DeliveryDateTime", receipt.getDate("DeliveryDateTime"));
      result.put("CreationDateTime", receipt.getDate("CreationDateTime"));
      result.put("TotalRetailBrutto", receipt.getDecimal("TotalRetailBrutto"));
      result.put("TotalRetailNetto", receipt.getDecimal("TotalRetailNetto"));
      result.put("TotalRetailVat", receipt.getDecimal("TotalRetailVat"));
      result.put("DocNumber", receipt.getString("DocNumber"));
      result.put("DocumentType", receipt.getInt("DocumentType"));
      if (!forExport) {
        result.put("ShiftID", receipt.getId("ShiftID"));
      }
      result.put("ExternalDocNumber", receipt.getString("ExternalDocNumber"));
      result.put("Value1", receipt.getDecimal("Value1"));
      result.put("Value2", receipt.getDecimal("Value2"));
      result.put("isActive", receipt.getInt("isActive"));
      result.put("Status", receipt.getInt("Status"));
      result.put("OperationDate", receipt.getDate("OperationDate"));
      result.put("TotalToPay", receipt.getDecimal("TotalToPay"));
      result.put("StoreId", receipt.getId("StoreId"));
      // Payments come from readPayments, which returns whatever rows it read even when mapping
      // fails.
      result.put("ReceiptPayments", readPayments(documentId, dbSession, posCache, false));
      return result;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  // reads one part of a document's items; the header data is added to the first part only
  public static DataRecord readDocumentPart(DocumentId documentId, int part, int partSize, DbSession dbSession,
      PosCache posCache, boolean releaseSession) throws DocumentReadException, DbException, RecordException {
    // Besides the items of the page, every part carries identity fields, customer ids, print data,
    // descriptions and type-specific flags. LastPart is true on an empty page, so a caller asks
    // for part + 1 until then, and the header data is added only on part 0.
    try {
      DataRecord receipt = readReceipt(documentId, dbSession, posCache, false);
      int documentType = receipt.getInt("DocumentType");
      Integer extType = receipt.getInt("ExtType");
      RecordArray connectedDocuments = null;
      // Types 1010, 1002 and 31 need their connected documents for every part; other types load
      // them only for part 0.
      if (documentType == 1010 || documentType == 1002 || documentType == 31) {
        connectedDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1, false, false);
      }
      boolean withConnectedIndexes = false;
      boolean withComments = false;
      boolean invoiceMode = false;
      // Types 1008, 1004, 1010 and 1002 read connected item indexes, 1003 and 33 read item
      // comments, 31 uses invoice mode in the mapper, and all others read none of these.
      if (documentType != 1008 && documentType != 1004 && documentType != 1010 && documentType != 1002) {
        if (documentType != 1003 && documentType != 33) {
          if (documentType == 31) {
            invoiceMode = true;
          }
        } else {
          withComments = true;
        }
      } else {
        withConnectedIndexes = true;
      }
      RecordArray items = readItemsPart(documentId, part, partSize, withConnectedIndexes, withComments, invoiceMode,
          documentType, dbSession, posCache, false);
      MutableDataRecord result = new MutableDataRecord();
      if (receipt.getString("ExternalId").length() > 0) {
        result.put("DocId", receipt.getString("ExternalId"));
      }
      if (receipt.has("NotChangeStockOnPcmSynchronization")) {
        result.put("NotChangeStockOnPcmSynchronization", receipt.getBoolean("NotChangeStockOnPcmSynchronization"));
      }
      int[] parts = posCache.split(receipt.getId("DocId"));
      // MiniMarketId is the ReceiptId as text and MMid is "pos;receipt", so a DocId split into 3
      // and 120 gives "120" and "3;120".
      result.put("MiniMarketId", "" + parts[1]);
      result.put("SystemNumber", Integer.valueOf(parts[1]));
      result.put("PosNumber", Integer.valueOf(parts[0]));
      result.put("PosId", Integer.valueOf(parts[0]));
      result.put("DocItems", items);
      result.put("Part", Integer.valueOf(part));
      result.put("DocumentSource", receipt.getInt("DocumentSource"));
      result.put("IsPending", receipt.getInt("IsPending"));
      result.put("PriceLevel", receipt.getInt("PriceLevel"));
      result.put("DocNumberPart", receipt.getString("DocNumber"));
      result.put("MMid", "" + parts[0] + ";" + parts[1]);
      result.put("isActive", receipt.getInt("isActive"));
      result.put("ExtType", extType);
      if (items.size() == 0) {
        result.put("LastPart", Boolean.valueOf(true));
        // On the empty last page, type 33 with ExtType 1, or type 1003, also reports the largest
        // ReceiptItemId.
        if (documentType == 33 && extType.intValue() == 1 || documentType == 1003) {
          int[] idParts = posCache.split(documentId);
          result.put("MaxReceiptitemId",
              readLastItem(dbSession, idParts[0], idParts[1], false).getDecimal("receiptitemid"));
        }
      } else {
        // These flags come from the first item of the page only.
        DataRecord firstItem = (DataRecord) items.get(0);
        if (firstItem.has("isSourceRetailVatFromValue")) {
          result.put("isSourceRetailVatFromValue", firstItem.getBoolean("isSourceRetailVatFromValue"));
        }
        if (firstItem.has("issourceretailvaluebrutto")) {
          result.put("issourceretailvaluebrutto", firstItem.getBoolean("issourceretailvaluebrutto"));
        }
        result.put("LastPart", Boolean.valueOf(false));
      }
      result.put("IssueDateTime", receipt.getDate("IssueDateTime"));
      result.put("DeliveryDateTime", receipt.getDate("DeliveryDateTime"));
      result.put("CreationDateTime", receipt.getDate("CreationDateTime"));
      result.put("ExternalDocNumber", receipt.getString("ExternalDocNumber"));
      result.put("DocumentType", receipt.getInt("DocumentType"));
      if (receipt.has("CustomerId") && receipt.getId("CustomerId") != null) {
        String customerExternalId = CustomerService.getExternalId(receipt.getId("CustomerId"), dbSession, posCache,
            false);
        if (customerExternalId != null && customerExternalId.length() != 0) {
          result.put("CustomerExternalId", customerExternalId);
        } else {
          result.put("Customer", CustomerService.getCustomer(receipt.getId("CustomerId"), dbSession, false, posCache));
        }
      }
      if (receipt.has("TaxPayerId") && receipt.getId("TaxPayerId") != null) {
        // When the tax payer is the customer, CustomerExternalId already put above is reused and
        // may be absent; otherwise an ExternalId is added only when non-empty.
        if (receipt.getId("CustomerId").compareTo(receipt.getId("TaxPayerId")) == 0) {
          result.put("TaxPayerExternalId", result.getString("CustomerExternalId"));
        } else {
          String taxPayerExternalId = CustomerService.getExternalId(receipt.getId("TaxPayerId"), dbSession, posCache,
              false);
          if (taxPayerExternalId != null && taxPayerExternalId.length() != 0) {
            result.put("TaxPayerExternalId", taxPayerExternalId);
          }
        }
      }
      String description = DocumentService.getDescription(dbSession, documentId, 0, posCache, false);
      if (description != null) {
        result.put("Description", description);
      }
      RecordArray descriptions = DocumentService.getDescriptions(dbSession, documentId, posCache, false);
      // Keeps one text per description type, the last one read, so duplicates of a type collapse;
      // the Descriptions list built from this map comes out in HashMap order.
      HashMap<Integer, String> descriptionsByType = new HashMap<>();
      for (int index = 0; index < descriptions.size(); index++) {
        DataRecord descriptionRecord = (DataRecord) descriptions.get(index);
        int descType = descriptionRecord.getInt("Type");
        String text = descriptionRecord.getString("Description");
        descriptionsByType.put(descType, text);
      }
      result.put("CustomerPrintData", PrintDataMapper.customerDataFromMap(descriptionsByType, true));
      if (documentType == 31) {
        result.put("TaxPayerPrintData", PrintDataMapper.taxPayerDataFromMap(descriptionsByType, true));
      }
      ArrayValue descriptionList = new ArrayValue(ColumnType.STRUCT);
      for (Integer descType : descriptionsByType.keySet()) {
        String text = descriptionsByType.get(descType);
        MutableDataRecord descriptionRecord = new MutableDataRecord();
        descriptionRecord.put("Type", descType);
        descriptionRecord.put("Description", text);
        descriptionList.add(descriptionRecord);
      }
      result.put("Descriptions", descriptionList);
      if (connectedDocuments != null) {
        for (int index = 0; index < connectedDocuments.size(); index++) {
          DocumentId connectedId = ((DataRecord) connectedDocuments.get(index)).getId("DocId");
          DataRecord connectedReceipt = readReceipt(connectedId, dbSession, posCache, false);
          String connectedExternalId = connectedReceipt.getString("ExternalId");
          Integer connectedType = connectedReceipt.getInt("DocumentType");
          if (connectedExternalId != null && connectedExternalId.length() > 0) {
            RecordArray sourceDocuments = DocumentService.getConnectedDocuments(connectedId, dbSession, posCache, 0,
                false, false);
            // Type 1010 sets czyMPBezMW unless the connected document's first source has an
            // ExternalId and type 1023. The flag is only ever set to true, so one qualifying
            // connected document is enough.
            if (documentType == 1010) {
              boolean withoutMw = true;
              if (sourceDocuments.size() > 0) {
                DataRecord sourceReceipt = readReceipt(((DataRecord) sourceDocuments.get(0)).getId("DocId"), dbSession,
                    posCache, false);
                if (sourceReceipt.getString("ExternalId").length() > 0
                    && sourceReceipt.getInt("documenttype").intValue() == 1023) {
                  withoutMw = false;
                }
              }
              if (withoutMw) {
                result.put("czyMPBezMW", Boolean.valueOf(true));
              }
            } else if (documentType == 1002 && connectedType.intValue() == 1023) {
              boolean inTransit = false;
              boolean mwNotInTransit = false;
              for (int descIndex = 0; descIndex < descriptions.size(); descIndex++) {
                DataRecord descriptionRecord = (DataRecord) descriptions.get(descIndex);
                if (descriptionRecord.getInt("type").intValue() == 52
                    && Integer.valueOf(descriptionRecord.getString("description")).intValue() == 1) {
                  inTransit = true;
                  break;
                }
              }
              if (inTransit) {
                String connectedInTransit = DocumentService.getDescription(dbSession, connectedId, 52, posCache, false);
                if (connectedInTransit != null && connectedInTransit.length() > 0
                    && Integer.valueOf(connectedInTransit).intValue() == 0) {
                  mwNotInTransit = true;
                }
              }
              if (mwNotInTransit) {
                MutableDataRecord transitInfo = new MutableDataRecord();
                transitInfo.put("Value", "1");
                transitInfo.put("ExternalId", Integer.valueOf(connectedExternalId));
                transitInfo.put("DeliveryDateTime", receipt.getDate("DeliveryDateTime"));
                result.put("MWDeliveryInTransit", transitInfo);
              }
            }
          }
          // An invoice of type 31 linked to a 1015 document cannot be edited; DocExt status 1 on
          // the invoice and inactive type 18 linked receipts add more flags.
          if (documentType == 31 && connectedType.intValue() == 1015) {
            result.put("DisableEditOnPCM", Boolean.valueOf(true));
            try {
              DocExtRecord docExt = DocExtRecord.load(dbSession, posCache.split(documentId)[0],
                  posCache.split(documentId)[1], false);
              if (docExt != null && docExt.getStatus() != null && docExt.getStatus().intValue() == 1) {
                result.put("InvoiceVatCreatedBySaveAsInvoiceVat", Boolean.valueOf(true));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            RecordArray linkedDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1,
                true, false);
            for (int linkIndex = 0; linkIndex < linkedDocuments.size(); linkIndex++) {
              DataRecord linkedDocument = (DataRecord) linkedDocuments.get(linkIndex);
              if (linkedDocument.getInt("type").intValue() == 18) {
                DocumentId payInId = linkedDocument.getId("docid");
                String payInSql = "SELECT IsActive,ExternalId FROM Receipt WHERE PosId = :PosId AND ReceiptId = :ReceiptId";
                ArrayList<SqlParam> params = new ArrayList<>();
                params.add(DbUtil.param("PosId", posCache.split(payInId)[0]));
                params.add(DbUtil.param("ReceiptId", posCache.split(payInId)[1]));
                DataRecord payIn = DbUtil.querySingle(dbSession, payInSql, params, (RowMapper) null, false);
                // With several inactive type 18 receipts, the last one's ExternalId is kept.
                if (payIn.getInt("isActive").intValue() == 0) {
                  result.put("InvoiceVatConnectedToInactivePayInExternalId", payIn.getString("ExternalId"));
                }
              }
            }
          }
        }
      }
      // Type 1015 returns loyalty points on every part, collects type 20 links as formulas for
      // part 0, and type 17 links block editing.
      if (documentType == 1015) {
        result.put("LoyaltyPointsTable",
            LoyaltyPointsService.getForReceipt(parts[0], parts[1], dbSession, false).getArray("LoyaltyPointsTable"));
        RecordArray linkedDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1, true,
            false);
        ArrayValue formulas = new ArrayValue(ColumnType.STRUCT);
        for (int index = 0; index < linkedDocuments.size(); index++) {
          DataRecord linkedDocument = (DataRecord) linkedDocuments.get(index);
          Integer linkType = linkedDocument.getInt("Type");
          if (linkType.intValue() == 20) {
            formulas.add(linkedDocument);
          } else if (linkType.intValue() == 17) {
            result.put("DisableEditOnPCM", Boolean.valueOf(true));
            DocumentId linkedId = linkedDocument.getId("docId");
            try {
              DocExtRecord docExt = DocExtRecord.load(dbSession, posCache.split(linkedId)[0],
                  posCache.split(linkedId)[1], false);
              if (docExt.getStatus() != null && docExt.getStatus().intValue() == 1) {
                result.put("WZCreatedBySaveAsInvoiceVat", Boolean.valueOf(true));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        if (part == 0 && formulas.size() > 0) {
          result.put("ConnectedFormulaTable", formulas);
        }
      }
      // Header data, currencies, VAT, operator, store and exported links are added only to the
      // first part.
      if (part == 0) {
        RecordArray currencyInfo = readCurrencyInfo(documentId, dbSession, posCache, false);
        RecordArray vatInfo = readVatInfo(documentId, dbSession, posCache, false);
        if (connectedDocuments == null) {
          connectedDocuments = DocumentService.getConnectedDocuments(documentId, dbSession, posCache, -1, false, false);
        }
        if (receipt.getId("OperatorId") != null && !receipt.getId("OperatorId").isEmpty()) {
          DataRecord operator = OperatorController.getOperator(dbSession, receipt.getId("OperatorId"), false);
          result.put("OperatorName", operator.getString("Name"));
          if (operator.getString("ExternalId") != null && operator.getString("ExternalId").length() > 0) {
            result.put("OperatorExtId", operator.getString("ExternalId"));
          }
        }
        result.put("StoreNumber",
            Integer.valueOf(StoreService.getStoreNumber(dbSession, receipt.getId("WarehouseId"), posCache, false)));
        result.put("CurrencyInfo", currencyInfo);
        result.put("VatRateRetailInfo", vatInfo);
        ArrayValue exportedLinks = new ArrayValue(ColumnType.STRUCT);
        for (int index = 0; index < connectedDocuments.size(); index++) {
          DataRecord connectedDocument = (DataRecord) connectedDocuments.get(index);
          MutableDataRecord link = new MutableDataRecord();
          link.put("Type", connectedDocument.getInt("Type"));
          DataRecord connectedReceipt = readReceipt(connectedDocument.getId("DocId"), dbSession, posCache, false);
          String connectedExternalId = connectedReceipt.getString("ExternalId");
          if (connectedExternalId != null && connectedExternalId.length() > 0) {
            link.put("DocId", connectedExternalId);
            link.put("ExternalDocNumber", connectedReceipt.getString("ExternalDocNumber"));
            link.put("DocumentType", connectedReceipt.getInt("DocumentType"));
            // For type 1010 each exported link also carries the ExternalId of its first source
            // document as OrgMWDocId.
            if (documentType == 1010) {
              RecordArray sourceDocuments = DocumentService.getConnectedDocuments(connectedDocument.getId("DocId"),
                  dbSession, posCache, 0, false, false);
              if (sourceDocuments.size() > 0) {
                String sourceExternalId = readReceipt(((DataRecord) sourceDocuments.get(0)).getId("DocId"), dbSession,
                    posCache, false).getString("ExternalId");
                if (sourceExternalId.length() > 0) {
                  link.put("OrgMWDocId", sourceExternalId);
                }
              }
            }
            exportedLinks.add(link);
          }
        }
        if (exportedLinks.size() > 0) {
          result.put("ConnectedDocumentTable", exportedLinks);
        }
        if (receipt.has("CustomerId") && receipt.getId("CustomerId") != null) {
          result.put("CustomerId", receipt.getId("CustomerId"));
        }
        result.put("IssueDateTime", receipt.getDate("IssueDateTime"));
        result.put("DeliveryDateTime", receipt.getDate("DeliveryDateTime"));
        result.put("CreationDateTime", receipt.getDate("CreationDateTime"));
        result.put("TotalRetailBrutto", receipt.getDecimal("TotalRetailBrutto"));
        result.put("TotalRetailNetto", receipt.getDecimal("TotalRetailNetto"));
        result.put("TotalRetailVat", receipt.getDecimal("TotalRetailVat"));
        result.put("DocNumber", receipt.getString("DocNumber"));
        result.put("DocumentType", receipt.getInt("DocumentType"));
        result.put("ExternalDocNumber", receipt.getString("ExternalDocNumber"));
        result.put("Value1", receipt.getDecimal("Value1"));
        result.put("Value2", receipt.getDecimal("Value2"));
        // Maps the stored Value3 back to 0 for zero and 1 for positive; a negative value keeps -1,
        // and the key is left out when the column is null.
        int value3 = -1;
        if (receipt.has("Value3") && receipt.getDecimal("Value3") != null) {
          if (Amount.of(receipt.getDecimal("value3")).isZero()) {
            value3 = 0;
          } else if (Amount.of(receipt.getDecimal("value3")).isPositive()) {
            value3 = 1;
          }
          result.put("Value3", Integer.valueOf(value3));
        }
        result.put("Status", receipt.getInt("Status"));
      }
      return result;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Returns one row per payment with form name, currency name and the value in currency. On
   * RecordException it returns the rows gathered so far, and the cursor is always closed.
   */
  public static RecordArray readPayments(DocumentId documentId, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DbException {
    DeviceIterator cursor = null;
    ArrayValue payments = new ArrayValue(ColumnType.STRUCT);
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      cursor = DbUtil.query(dbSession,
          "select PaymentForm.Name, Currency.Name as CurrencyName, ReceiptPayment.ValueInCurrency as Value from ReceiptPayment left join PaymentForm on (ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId) left join Currency on (ReceiptPayment.CurrencyId = Currency.CurrencyId) where ReceiptId=:ReceiptId and posId=:PosId",
          params, new ReceiptPaymentMapper(), releaseSession);
      while (cursor.hasNext()) {
        payments.add(cursor.next());
      }
    } catch (RecordException e) {
      return payments;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return payments;
  }

  public static DataRecord readReceipt(DocumentId documentId, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    ArrayList<SqlParam> params = new ArrayList<>();
    int[] parts = posCache.split(documentId);
    params.add(DbUtil.param("PosId", parts[0]));
    params.add(DbUtil.param("ReceiptId", parts[1]));
    // queryRequired gets a localized message text from the bundle for the case when the header row
    // is not found.
    return DbUtil.queryRequired(dbSession, selectReceiptWithDocExtSql(), params, new ReceiptDocumentMapper(posCache, dbSession),
        Messages.getBundle().getString("TDbLibDeliveryDocument.Nie_mozna_odczytac_dokumentu_z_bazy"), releaseSession);
  }

  /**
   * Returns the last row read, or null when the item has no DocItemExt.
   */
  static DataRecord readDocItemExt(DbSession dbSession, int posId, int receiptId, int receiptItemId)
      throws DbException {
    ArrayList<SqlParam> params = new ArrayList<>();
    params.add(DbUtil.param("PosId", posId));
    params.add(DbUtil.param("ReceiptId", receiptId));
    params.add(DbUtil.param("ReceiptItemId", receiptItemId));
    DeviceIterator cursor = DbUtil.query(dbSession, selectDocItemExtSql(), params, new CorrectedPurchaseMapper(), false);
    DataRecord itemExt = null;
    while (cursor.hasNext()) {
      itemExt = cursor.next();
    }
    if (cursor != null) {
      cursor.close();
    }
    return itemExt;
  }

  static DataRecord readLastItem(DbSession dbSession, int posId, int receiptId, boolean releaseSession)
      throws DbException {
    try {
      // Picks the row with the highest ReceiptItemId: TOP 1 by default, LIMIT 1 on MySQL and
      // PostgreSQL; any failure is wrapped in DbException.
      String sql = "select top 1 * from ReceiptItem where PosId=:dPosId and ReceiptId=:dReceiptId order by ReceiptItemId desc";
      if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
        sql = "select * from ReceiptItem where PosId=:dPosId and ReceiptId=:dReceiptId order by ReceiptItemId desc limit 1";
      }
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("dPosId", posId));
      params.add(DbUtil.param("dReceiptId", receiptId));
      return DbUtil.querySingle(dbSession, sql, params, (RowMapper) null, false);
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  static RecordArray readItems(DocumentId documentId, DbSession dbSession, PosCache posCache, boolean forExport,
      boolean releaseSession, int documentType, Releasable progress) throws DbException, RecordException {
    try {
      int readCount = 0;
      ArrayValue items = new ArrayValue(ColumnType.STRUCT);
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      boolean includeStockQuantity = false;
      // Only 1003 and 1012 ask for the stockQuantity column from the Type 23 item index.
      if (documentType == 1003 || documentType == 1012) {
        includeStockQuantity = true;
      }
      DeviceIterator cursor = DbUtil.query(dbSession, selectReceiptItemsOrderedSql(includeStockQuantity), params,
          new ReceiptItemMapper(posCache, documentType, true, !forExport, false, dbSession), false);
      if (progress != null) {
        progress.reportStatus("Odczyt pozycji dokumentu");
      }
      while (cursor.hasNext()) {
        items.add(cursor.next());
        if (progress != null) {
          progress.reportProgress(ProgressKind.COUNT, readCount++);
        }
      }
      cursor.close();
      // For export every item gets its product's ExternalId, or, when the product has none, an
      // empty ExternalId plus the full product record.
      if (forExport) {
        if (progress != null) {
          progress.reportStatus("Uzupe\u0142nianie informacji o pozycjach");
        }
        ArrayValue exportedItems = new ArrayValue(ColumnType.STRUCT);
        int completedCount = 0;
        for (int index = 0; index < items.size(); index++) {
          DataRecord item = (DataRecord) items.get(index);
          DocumentId productId = item.getId("ProductId");
          String productExternalId = ProductController.getExternalId(productId, dbSession, posCache, false);
          if (productExternalId.length() > 0) {
            MutableDataRecord extra = new MutableDataRecord();
            extra.put("ExternalId", productExternalId);
            exportedItems.add(Records.merge(item, extra));
          } else {
            try {
              DataRecord product = ProductController.getProduct(posCache, productId, dbSession, false);
              MutableDataRecord extra = new MutableDataRecord();
              extra.put("Product", product);
              extra.put("ExternalId", "");
              exportedItems.add(Records.merge(item, extra));
            } catch (DocumentReadException e) {
              throw new DbException(e.getMessage(), e);
            }
          }
          if (progress != null) {
            progress.reportProgress(ProgressKind.COUNT, completedCount++);
          }
        }
        return exportedItems;
      }
      return items;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  static RecordArray readItemsPart(DocumentId documentId, int part, int partSize, boolean withConnectedIndexes,
      boolean withComments, boolean invoiceMode, int documentType, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    try {
      ArrayValue items = new ArrayValue(ColumnType.STRUCT);
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      // The main filter and the two MIN subqueries each get their own copy of PosId and ReceiptId,
      // and part2 is part + 1 for the upper bound.
      params.add(DbUtil.param("PosId2", parts[0]));
      params.add(DbUtil.param("ReceiptId2", parts[1]));
      params.add(DbUtil.param("PosId3", parts[0]));
      params.add(DbUtil.param("ReceiptId3", parts[1]));
      params.add(DbUtil.param("part", part));
      params.add(DbUtil.param("partSize", partSize));
      params.add(DbUtil.param("part2", part + 1));
      params.add(DbUtil.param("partSize2", partSize));
      DeviceIterator cursor = DbUtil.query(dbSession, selectReceiptItemsPartSql(), params,
          new ReceiptItemMapper(posCache, -1, false, false, invoiceMode, dbSession), false);
      while (cursor.hasNext()) {
        DataRecord row = cursor.next();
        DocumentId itemId = row.getId("ReceiptItemId");
        MutableDataRecord extra = new MutableDataRecord();
        // Each row gets its description and serial number from the item indexes, then connected
        // indexes or comments according to the flags.
        String description = ReceiptItemIndexService.get(dbSession, ItemIndexTypes.DESCRIPTION, documentId, itemId,
            posCache, false);
        if (description != null && description.length() > 0) {
          extra.put("Description", description);
        }
        String serialNumber = ReceiptItemIndexService.get(dbSession, ItemIndexTypes.SERIAL_NUMBER, documentId, itemId,
            posCache, false);
        if (serialNumber != null && serialNumber.length() > 0) {
          extra.put("SerialNumber", serialNumber);
        }
        if (withConnectedIndexes) {
          String connectedIndex = ReceiptItemIndexService.get(dbSession, ItemIndexTypes.CONNECTED_ITEM, documentId,
              itemId, posCache, false);
          if (connectedIndex != null && connectedIndex.length() > 0) {
            extra.put("connectedItemIndex", Integer.valueOf(connectedIndex));
          }
          // Index type 16 holds the text saveItem stored from ItemRelatedInfo. The related item's
          // ExternalId must be numeric text, because it is turned into an Integer.
          String relatedInfoText = ReceiptItemIndexService.get(dbSession, 16, documentId, itemId, posCache, false);
          if (relatedInfoText != null && relatedInfoText.length() > 0) {
            ItemRelatedInfo relatedInfo = ItemRelatedInfoParser.parse(relatedInfoText);
            DocumentId relatedDocumentId = relatedInfo.getDocumentId();
            Integer relatedItemId = relatedInfo.getReceiptItemId();
            extra.put("itemRelatedInfo", relatedInfoText);
            ArrayList<SqlParam> relatedParams = new ArrayList<>();
            int[] relatedParts = posCache.split(relatedDocumentId);
            relatedParams.add(DbUtil.param("PosId", relatedParts[0]));
            relatedParams.add(DbUtil.param("ReceiptId", relatedParts[1]));
            relatedParams.add(DbUtil.param("ReceiptItemId", relatedItemId));
            DataRecord relatedItem = DbUtil.querySingle(dbSession,
                "SELECT externalId FROM ReceiptItem WHERE receiptid = :ReceiptId AND posId =:PosId AND ReceiptItemId = :ReceiptItemId ",
                relatedParams, (RowMapper) null, false);
            if (relatedItem != null) {
              extra.put("ConnectedReceiptItemExternalId", Integer.valueOf(relatedItem.getString("ExternalId")));
            }
          }
        }
        if (withComments) {
          String comment1 = ReceiptItemIndexService.get(dbSession, ItemIndexTypes.COMMENT1, documentId, itemId,
              posCache, false);
          String comment2 = ReceiptItemIndexService.get(dbSession, ItemIndexTypes.COMMENT2, documentId, itemId,
              posCache, false);
          if (comment1 != null && comment1.length() > 0) {
            extra.put("comment1", comment1);
          }
          if (comment2 != null && comment2.length() > 0) {
            extra.put("comment2", comment2);
          }
        }
        int itemNr = posCache.toInt(itemId);
        // Item MMid extends the document's MMid with the item number: POS 3, receipt 120, item 7
        // gives "3;120;7".
        extra.put("MMid", "" + parts[0] + ";" + parts[1] + ";" + itemNr);
        items.add(Records.merge(row, extra));
      }
      cursor.close();
      ArrayValue exportedItems = new ArrayValue(ColumnType.STRUCT);
      boolean withLotDetails = false;
      // Types 1002 and 1010 ask LotService for detailed lot info.
      if (documentType == 1002 || documentType == 1010) {
        withLotDetails = true;
      }
      for (int index = 0; index < items.size(); index++) {
        DataRecord item = (DataRecord) items.get(index);
        DocumentId productId = item.getId("ProductId");
        String productExternalId = ProductController.getExternalId(productId, dbSession, posCache, false);
        RecordArray lotInfo = LotService.getLotInfo(item.getId("receiptItemId"), posCache, dbSession, withLotDetails,
            false);
        if (productExternalId.length() > 0) {
          MutableDataRecord extra = new MutableDataRecord();
          extra.put("ExternalId", productExternalId);
          extra.put("LotInfo", lotInfo);
          exportedItems.add(Records.merge(item, extra));
        } else {
          try {
            DataRecord product = ProductController.getProduct(posCache, productId, dbSession, false);
            MutableDataRecord extra = new MutableDataRecord();
            extra.put("Product", product);
            extra.put("ExternalId", "");
            extra.put("LotInfo", lotInfo);
            exportedItems.add(Records.merge(item, extra));
          } catch (DocumentReadException e) {
            throw new DbException(e.getMessage(), e);
          }
        }
      }
      return exportedItems;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  // contracts are presented as documents of type 1011
  static DataRecord readContract(DocumentId contractId, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DocumentReadException {
    // Turns a contract into a document record; any failure is printed and rethrown as
    // DocumentReadException.
    MutableDataRecord result = new MutableDataRecord();
    try {
      DataRecord contract = ContractService.getContract(dbSession, posCache, contractId, true);
      result.put("DocId", contract.getId("ContractId"));
      result.put("DocNumber", contract.getString("Name"));
      result.put("ContractStart", contract.getDate("ContractStart"));
      result.put("ContractEnd", contract.getDate("ContractEnd"));
      result.put("DocumentType", Integer.valueOf(1011));
      result.put("Description", contract.getString("Desc1"));
      if (contract.has("CustomerId") && contract.getId("CustomerId") != null) {
        result.put("CustomerId", contract.getId("CustomerId"));
      }
      result.put("IssueDateTime", contract.getDate("ContractStart"));
      result.put("DeliveryDateTime", contract.getDate("ContractEnd"));
      // Items are zero-filled except PurchasePriceNetto, taken from the contract price, and
      // PercentDiscount, the contract discount multiplied by Amount.CENT_FACTOR; Ordinal is the
      // zero-based position.
      ArrayValue items = new ArrayValue(ColumnType.STRUCT);
      RecordArray products = contract.getArray("Products");
      for (int index = 0; index < products.size(); index++) {
        DataRecord product = (DataRecord) products.get(index);
        MutableDataRecord item = new MutableDataRecord();
        item.put("ProductId", product.getId("ProductId"));
        item.put("OriginalDeliveryQuantity", Amount.ZERO.toBigDecimal());
        item.put("CorrectedDeliveryQuantity", Amount.ZERO.toBigDecimal());
        item.put("CalcType", Integer.valueOf(0));
        item.put("RetailPriceBrutto", Amount.ZERO.toBigDecimal());
        item.put("RetailPriceNetto", Amount.ZERO.toBigDecimal());
        item.put("PurchasePriceBrutto", Amount.ZERO.toBigDecimal());
        item.put("PurchasePriceNetto", product.getDecimal("Price"));
        item.put("PercentDiscount", product.getDecimal("PercentDiscount").multiply(Amount.CENT_FACTOR.toBigDecimal()));
        item.put("IsSourcePurchaseValueBrutto", Boolean.valueOf(false));
        item.put("IsSourceRetailValueBrutto", Boolean.valueOf(false));
        item.put("VatRateTaxFree", Integer.valueOf(0));
        item.put("VatRateValue", Amount.ZERO.toBigDecimal());
        item.put("IsActive", Integer.valueOf(1));
        item.put("Ordinal", Integer.valueOf(index));
        items.add(item);
      }
      result.put("DocItems", items);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
      throw new DocumentReadException(e.getLocalizedMessage(), e);
    }
  }

  static RecordArray readCurrencyInfo(DocumentId documentId, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    ArrayValue currencies = new ArrayValue(ColumnType.STRUCT);
    ArrayList<SqlParam> params = new ArrayList<>();
    int[] parts = posCache.split(documentId);
    params.add(DbUtil.param("PosId", parts[0]));
    params.add(DbUtil.param("ReceiptId", parts[1]));
    // releaseSession is handed to DbUtil.query, not handled in a finally block here.
    DeviceIterator cursor = DbUtil.query(dbSession, selectReceiptCurrencySql(), params, new ReceiptCurrencyMapper(posCache),
        releaseSession);
    while (cursor.hasNext()) {
      currencies.add(cursor.next());
    }
    cursor.close();
    return currencies;
  }

  static RecordArray readVatInfo(DocumentId documentId, DbSession dbSession, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    ArrayValue vatRates = new ArrayValue(ColumnType.STRUCT);
    ArrayList<SqlParam> params = new ArrayList<>();
    int[] parts = posCache.split(documentId);
    params.add(DbUtil.param("PosId", parts[0]));
    params.add(DbUtil.param("ReceiptId", parts[1]));
    // releaseSession is handed to DbUtil.query, as in readCurrencyInfo.
    DeviceIterator cursor = DbUtil.query(dbSession, selectReceiptVatSql(), params, new ReceiptVatMapper(), releaseSession);
    while (cursor.hasNext()) {
      vatRates.add(cursor.next());
    }
    cursor.close();
    return vatRates;
  }

  /**
   * Builds the SQL in steps: base select, pending filter, types, customer, POS, connected type,
   * column filters, date range and ReceiptFilter, then orders by the date column, newest first.
   * types must hold at least one element, because types[0] also picks the extra columns, joins and
   * mapper.
   */
  public static DeviceIterator findDocuments(DbSession dbSession, int[] types, ChangeSet from, ChangeSet to,
      DocumentId posId, PosCache posCache, DocumentDateColumn dateField, DocumentId customerId, Integer connectedDocType,
      ArrayList<ColumnFilter> columnFilters, boolean withoutStatus, ReceiptFilter filter) throws DbException {
    String unusedSql = "";
    String extraColumns = extraColumnsSql(dbSession.getDialect(), types[0]);
    String extraJoins = extraJoinsSql(types[0]);
    String baseSql;
    if (withoutStatus) {
      baseSql = selectReceiptsWithJoins(extraColumns, extraJoins);
    } else {
      baseSql = selectReceiptsWithJoinsStatus(extraColumns, extraJoins);
    }
    ArrayList<SqlParam> params = new ArrayList<>();
    // Only rows with IsPending 0, 2 or 4 are listed.
    String sql = baseSql + "WHERE ( IsPending = 0  OR IsPending = 2  OR IsPending = 4 ) ";
    // Several types become a literal IN list, so {31, 14} gives "IN (31,14)"; one non-zero type is
    // bound as a parameter; a single 0 adds neither a type nor an isActive condition.
    if (types.length > 1) {
      String typeList = "";
      for (int type : types) {
        typeList = typeList + type + ",";
      }
      String joinedTypes = typeList.substring(0, typeList.length() - 1);
      sql = sql + " AND Receipt.Type IN (" + joinedTypes + ") AND Receipt.isActive = 1 ";
    } else if (types[0] != 0) {
      sql = sql + " AND Receipt.Type = :Type  AND Receipt.isActive = 1 ";
      params.add(DbUtil.param("Type", types[0]));
    }
    if (customerId != null && !customerId.isEmpty()) {
      params.add(DbUtil.param("customerId", posCache.toInt(customerId)));
      sql = sql + " AND receipt.CustomerId = :customerId ";
    }
    if (posId != null) {
      params.add(DbUtil.param("PosId", posCache.toInt(posId)));
      sql = sql + " AND receipt.posId = :PosId ";
    }
    // Keeps documents linked, as first side, to a document of connectedDocType, or documents with
    // no such links at all.
    if (connectedDocType != null) {
      sql = sql + " and ("
          + "( exists (select 1 from Receipt r where exists (select 1 from receipttoreceipt rr where r.posid=rr.posid2 and r.receiptid=rr.receiptid2 and rr.posid=receipt.posid and rr.receiptid=receipt.receiptid) and r.type in (:ConnectedDocType)) )"
          + " or "
          + "( not exists (select 1 from receipttoreceipt rr1 where rr1.posid=receipt.posid and rr1.receiptid=receipt.receiptid) )"
          + ") ";
      params.add(DbUtil.param("ConnectedDocType", connectedDocType));
    }
    // Values of one filter are ORed and filters are ANDed; Status with "1" and "2" gives "and
    // (Status = :ColFilter0x0 OR Status = :ColFilter0x1)". Only the column name is spliced into
    // the text, after isColumnName checks it; values are bound.
    if (columnFilters != null) {
      for (int filterIndex = 0; filterIndex < columnFilters.size(); filterIndex++) {
        String clause = sql + " and (";
        String column = columnFilters.get(filterIndex).getColumn();
        if (!isColumnName(column)) {
          throw new IllegalArgumentException("Invalid column name: " + column);
        }
        ArrayList values = columnFilters.get(filterIndex).getValues();
        for (int valueIndex = 0; valueIndex < values.size(); valueIndex++) {
          String paramName = "ColFilter" + filterIndex + "x" + valueIndex;
          params.add(DbUtil.param(paramName, (String) values.get(valueIndex)));
          clause = clause + column + " = :" + paramName;
          if (valueIndex < values.size() - 1) {
            clause = clause + " OR ";
          }
        }
        sql = clause + ") ";
      }
      // The one case of a single Status filter with value "4" also requires a type 6 link whose
      // target has no other link from a document with ExtType 2.
      if (columnFilters.size() == 1 && columnFilters.get(0).getColumn().equalsIgnoreCase("Status")
          && columnFilters.get(0).getValues().size() == 1
          && ((String) columnFilters.get(0).getValues().get(0)).equalsIgnoreCase("4")) {
        sql = sql + "AND EXISTS (select 1 from Receipt r where EXISTS (select 1 from receipttoreceipt rr where ( rr.ReceiptId=receipt.ReceiptId AND rr.PosId=receipt.posid  and type=6 and NOT EXISTS (select 1 from receipt r4 join ReceiptToReceipt rr2 on(r4.ReceiptId=rr2.ReceiptId AND   r4.PosId=rr2.PosId AND   rr.PosId2=rr2.PosId2 AND   rr.ReceiptId2=rr2.ReceiptId2  )    where r4.ExtType=2 ) ) ) )";
      }
    }
    String unusedOrder = "";
    String dateColumn;
    switch (dateField) {
      case OperationDate:
        dateColumn = "Receipt.OperationDate";
        break;
      case DeliveryDateTime:
        dateColumn = "DocExt.DeliveryDateTime";
        break;
      case IssueDateTime:
        dateColumn = "DocExt.IssueDateTime";
        break;
      case LastUpdate:
        dateColumn = "Receipt.LastUpdate";
        break;
      default:
        dateColumn = "Receipt.OperationDate";
        break;
    }
    // from is inclusive and to exclusive, so back-to-back ranges never share a row.
    if (from != null) {
      params.add(DbUtil.param("Od", from));
      sql = sql + " AND  " + dateColumn + " >= :Od ";
    }
    if (to != null) {
      params.add(DbUtil.param("Do", to));
      sql = sql + " AND " + dateColumn + " < :Do ";
    }
    if (filter != null) {
      // Both status filters bind the name Status, but at most one applies, since types[0] cannot
      // be both 1003 and 33.
      if (filter.getOrderStatus() != null && types[0] == 1003) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getOrderStatus())));
        sql = sql + " AND DocExt.Status = :Status ";
      }
      if (filter.getCustomerOrderStatus() != null && types[0] == 33) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getCustomerOrderStatus())));
        sql = sql + " AND DocExt.Status = :Status ";
      }
      // Operator ids are joined into a literal IN list, so ids 4 and 9 give "(4,9)"; product ids
      // below are joined the same way.
      if (filter.getOperatorIds().size() > 0) {
        Iterator iterator = filter.getOperatorIds().iterator();
        String idList = "(";
        while (iterator.hasNext()) {
          idList = idList + iterator.next();
          if (iterator.hasNext()) {
            idList = idList + ",";
          }
        }
        String operatorIds = idList + ")";
        sql = sql + " AND Receipt.OperatorId IN " + operatorIds;
      }
      if (filter.getProductIds().size() > 0) {
        Iterator iterator = filter.getProductIds().iterator();
        String idList = "(";
        while (iterator.hasNext()) {
          idList = idList + iterator.next();
          if (iterator.hasNext()) {
            idList = idList + ",";
          }
        }
        String productIds = idList + ")";
        sql = sql + " AND EXISTS (SELECT 1 FROM ReceiptItem WHERE ReceiptItem.ProductId in " + productIds
            + " AND ReceiptItem.ReceiptId = Receipt.ReceiptId AND ReceiptItem.PosId = Receipt.PosId) ";
      }
    }
    return DbUtil.query(dbSession, sql + " ORDER BY " + dateColumn + "  DESC", params,
        new ReceiptDetailMapper(posCache, dbSession, types[0]), true);
  }

  /**
   * Accepts a plain identifier or table.column: "DocExt.Status" passes, while "Status = 1" or any
   * text with spaces is rejected.
   */
  private static boolean isColumnName(String column) {
    return column != null && column.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
  }

  /**
   * Type 9 adds the smallest linked ReceiptId2 (TOP 1 or LIMIT 1 by dialect). Types 31, 14, 9 and
   * 12 add TaxPayerName, which needs the TaxPayer join from extraJoinsSql, so both lists of types
   * must stay the same.
   */
  private static String extraColumnsSql(DbDialect dialect, int documentType) {
    String columns = "";
    if (documentType == 9) {
      if (dialect != DbDialect.POSTGRESQL && dialect != DbDialect.MYSQL) {
        columns = columns + ",(select TOP 1 receiptid2 from ReceiptToReceipt where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc) as ReceiptIdConnected ";
      } else {
        columns = columns + ",(select receiptid2 from ReceiptToReceipt where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc LIMIT 1 ) as ReceiptIdConnected ";
      }
    }
    if (documentType == 31 || documentType == 14 || documentType == 9 || documentType == 12) {
      columns = columns + ", TaxPayer.Name as TaxPayerName ";
    }
    return columns;
  }

  private static String extraJoinsSql(int documentType) {
    String joins = "";
    if (documentType == 31 || documentType == 14 || documentType == 9 || documentType == 12) {
      joins = joins + " LEFT JOIN Customer TaxPayer ON (Receipt.TaxPayerId = TaxPayer.CustomerId) ";
    }
    return joins;
  }

  static DeviceIterator findPcmUpdatedDocuments(DbSession dbSession, int documentType, ChangeSet from, ChangeSet to,
      DocumentId posId, PosCache posCache, DocumentDateColumn dateField, ReceiptFilter filter) throws DbException {
    // Lists active documents that have a description of type 25, the same type readDocument reads
    // as UpdatedByPcm; a document appears once for each such row.
    String baseSql = selectReceiptsWithJoinsStatus("", "");
    String joinedSql = baseSql + " left join ReceiptDescription on (Receipt.ReceiptId = ReceiptDescription.ReceiptId AND Receipt.PosId = ReceiptDescription.PosId) ";
    String sql = joinedSql + " WHERE Receipt.isActive = 1  AND ReceiptDescription.DescType =25 ";
    ArrayList<SqlParam> params = new ArrayList<>();
    // -1 stands for types 1001, 1007, 1005 and 1002 together; 0 applies no type filter.
    if (documentType == -1) {
      sql = sql + " And Receipt.Type in (1001, 1007, 1005, 1002) ";
    } else if (documentType != 0) {
      sql = sql + " AND Receipt.Type = :Type ";
      params.add(DbUtil.param("Type", documentType));
    }
    if (posId != null) {
      params.add(DbUtil.param("PosId", posCache.toInt(posId)));
      sql = sql + " AND receipt.posId = :PosId ";
    }
    String unusedOrder = "";
    String dateColumn;
    switch (dateField) {
      case OperationDate:
        dateColumn = "Receipt.OperationDate";
        break;
      case DeliveryDateTime:
        dateColumn = "DocExt.DeliveryDateTime";
        break;
      case IssueDateTime:
        dateColumn = "DocExt.IssueDateTime";
        break;
      case LastUpdate:
        dateColumn = "Receipt.LastUpdate";
        break;
      default:
        dateColumn = "Receipt.OperationDate";
        break;
    }
    if (from != null) {
      params.add(DbUtil.param("Od", from));
      sql = sql + " AND  " + dateColumn + " >= :Od ";
    }
    if (to != null) {
      params.add(DbUtil.param("Do", to));
      sql = sql + " AND " + dateColumn + " < :Do ";
    }
    if (filter != null) {
      if (filter.getOrderStatus() != null && documentType == 1003) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getOrderStatus())));
        sql = sql + " AND DocExt.Status = :Status ";
      }
      if (filter.getCustomerOrderStatus() != null && documentType == 33) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getCustomerOrderStatus())));
        sql = sql + " AND DocExt.Status = :Status ";
      }
      if (filter.getOperatorIds().size() > 0) {
        Iterator iterator = filter.getOperatorIds().iterator();
        String idList = "(";
        while (iterator.hasNext()) {
          idList = idList + iterator.next();
          if (iterator.hasNext()) {
            idList = idList + ",";
          }
        }
        String operatorIds = idList + ")";
        sql = sql + " AND Receipt.OperatorId IN " + operatorIds;
      }
    }
    return DbUtil.query(dbSession, sql + " ORDER BY " + dateColumn + "  DESC", params,
        new ReceiptDetailMapper(posCache, dbSession, documentType), true);
  }

  /**
   * Finds a type 1017 document that links to this one with link type 9, this document being the
   * second side; returns null when there is none.
   */
  static DocumentId findConnectedOrder(DbSession dbSession, DocumentId documentId, PosCache posCache,
      boolean releaseSession) throws RecordException {
    try {
      String sql = "SELECT Receipt.PosId, Receipt.ReceiptId FROM Receipt   JOIN ReceiptToReceipt  ON (Receipt.PosId = ReceiptToReceipt.PosId AND Receipt.ReceiptId = ReceiptToReceipt.ReceiptId ) WHERE  ReceiptToReceipt.ReceiptId2 = :dReceiptId   AND ReceiptToReceipt.PosId2 = :dPosId  AND ReceiptToReceipt.Type =   :dReceiptToReceiptType  AND Receipt.Type = :dDocumentType";
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("dReceiptId", posCache.split(documentId)[1]));
      params.add(DbUtil.param("dPosId", posCache.split(documentId)[0]));
      params.add(DbUtil.param("dReceiptToReceiptType", 9));
      params.add(DbUtil.param("dDocumentType", 1017));
      DataRecord found = DbUtil.querySingle(dbSession, sql, params, (RowMapper) null, false);
      if (found == null) {
        return null;
      }
      return posCache.fromParts(found.getInt("PosId").intValue(), found.getInt("ReceiptId").intValue());
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  static DocumentId findIdByNumber(DbSession dbSession, String docNr, int documentType, PosCache posCache,
      boolean releaseSession) {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("DocNr", docNr));
      params.add(DbUtil.param("Type", documentType));
      // Returns null when no receipt has this number and type; otherwise the id is rebuilt from
      // the two key columns.
      DataRecord found = DbUtil.querySingle(dbSession, selectReceiptIdByDocNrAndTypeSql(), params, (RowMapper) null, false);
      if (found == null) {
        return null;
      }
      return posCache.fromParts(found.getInt("PosId").intValue(), found.getInt("ReceiptId").intValue());
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Returns the row mapped by ReceiptKeyMapper, whose DocId saveReceiptHeader reads, or null; the
   * ExternalId is matched across all POS ids.
   */
  public static DataRecord findByExternalId(DbSession dbSession, String externalId, PosCache posCache,
      boolean releaseSession) {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("externalId", externalId));
      DataRecord found = DbUtil.querySingle(dbSession, selectReceiptByExternalIdSql(), params, new ReceiptKeyMapper(),
          false);
      if (found == null) {
        return null;
      }
      return found;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * documentId fills PosId/ReceiptId and linkedId fills the second side, the layout that the two
   * link deletes and findConnectedOrder rely on.
   */
  public static void linkDocuments(DocumentId documentId, DocumentId linkedId, int linkType, DbSession dbSession,
      PosCache posCache) throws DbException, RecordException {
    int[] parts = posCache.split(documentId);
    int[] linkedParts = posCache.split(linkedId);
    ReceiptLinkRecord link = new ReceiptLinkRecord();
    link.setPosId(parts[0]);
    link.setReceiptId(parts[1]);
    link.setLinkedPosId(linkedParts[0]);
    link.setLinkedReceiptId(linkedParts[1]);
    link.setType(linkType);
    link.save(true, dbSession, false);
  }

  // inserts a new receipt header or updates an existing one (found by DocId or ExternalId)
  private static DataRecord saveReceiptHeader(DbSession dbSession, DataRecord document, int pending,
      String pendingOwner, String numberPattern, DocumentId posId, int storeNumber, PosCache posCache, String message,
      int posNumber) throws DocumentSaveException {
    // Builds one parameter list for either the INSERT or the UPDATE; the has* flags record which
    // optional parameters were bound, so the SQL builders add matching columns. The result holds
    // DocId, DocNumber, DocCounter and, on update, WasUpdated.
    MutableDataRecord result = new MutableDataRecord();
    boolean setLastUpdateNow = true;
    boolean exists = false;
    boolean hasExternal = false;
    boolean hasOperator = false;
    boolean hasShift = false;
    boolean hasExtType = false;
    boolean hasCustomer = false;
    boolean hasTaxPayer = false;
    boolean setCreationDate = document.has("SetCreationDate");
    int counter = 0;
    ArrayList<SqlParam> params = new ArrayList<>();
    int documentType;
    try {
      // A DocId in the input always takes the update path for that row.
      if (document.has("DocId")) {
        exists = true;
        int[] parts = posCache.split(document.getId("DocId"));
        params.add(DbUtil.param("PosId", parts[0]));
        params.add(DbUtil.param("ReceiptId", parts[1]));
        result.put("DocId", document.getId("DocId").copy());
      } else {
        // Without DocId, a header with the same ExternalId is updated instead. A failed lookup is
        // printed and treated as not found, so a new header is inserted.
        if (document.has("ExternalId") && document.getString("ExternalId").length() > 0) {
          try {
            DocumentId existingId = null;
            DataRecord existing = findByExternalId(dbSession, document.getString("ExternalId"), posCache, false);
            if (existing != null) {
              existingId = existing.getId("DocId");
            }
            if (existingId != null) {
              exists = true;
              int[] parts = posCache.split(existingId);
              params.add(DbUtil.param("PosId", parts[0]));
              params.add(DbUtil.param("ReceiptId", parts[1]));
              result.put("DocId", existingId.copy());
              exists = true;
            }
          } catch (DbException e) {
            e.printStackTrace();
          }
        }
        // A new header binds only PosId; its ReceiptId comes from the insert.
        if (!exists) {
          params.add(DbUtil.param("PosId", posCache.toInt(posId)));
        }
      }
      if (document.has("ExternalId") && document.getString("ExternalId").length() > 0) {
        params.add(DbUtil.param("ExternalId", document.getString("ExternalId")));
        hasExternal = true;
      }
      documentType = document.getInt("DocumentType");
      params.add(DbUtil.param("Type", documentType));
      if (document.has("OperatorId") && document.getId("OperatorId") != null
          && !document.getId("OperatorId").isEmpty()) {
        params.add(DbUtil.param("OperatorId", posCache.toInt(document.getId("OperatorId"))));
        hasOperator = true;
      }
      if (document.has("ShiftId") && document.getId("ShiftId") != null && !document.getId("ShiftId").isEmpty()) {
        // ShiftId is bound as the first part of the split shift id.
        params.add(DbUtil.param("ShiftId", posCache.split(document.getId("ShiftId"))[0]));
        hasShift = true;
      }
      if (document.has("ExtType")) {
        params.add(DbUtil.param("ExtType", document.getInt("ExtType")));
        hasExtType = true;
      }
      // LastUpdateReclamation binds an explicit LastUpdate and stops the update from using the
      // database time; the insert always uses getDate().
      if (document.has("LastUpdateReclamation")) {
        params.add(DbUtil.param("LastUpdate", document.getDate("LastUpdateReclamation")));
        setLastUpdateNow = false;
      }
      if (document.has("CustomerId")) {
        hasCustomer = true;
        params.add(DbUtil.param("CustomerId", posCache.toInt(document.getId("CustomerId"))));
      }
      if (document.has("TaxPayerId")) {
        hasTaxPayer = true;
        params.add(DbUtil.param("TaxPayerId", posCache.toInt(document.getId("TaxPayerId"))));
      }
      // Type 1006 always gets source 2, other types take DocumentSource from the input or default
      // to 0. The insert always writes it; the update writes it only for 1006.
      if (documentType == 1006) {
        params.add(DbUtil.param("DocumentSource", 2));
      } else if (document.has("DocumentSource")) {
        params.add(DbUtil.param("DocumentSource", document.getInt("DocumentSource")));
      } else {
        params.add(DbUtil.param("DocumentSource", 0));
      }
      if (document.has("IsActive")) {
        params.add(DbUtil.param("IsActive", document.getBoolean("IsActive").booleanValue() ? 1 : 0));
      } else {
        params.add(DbUtil.param("IsActive", 1));
      }
      params.add(DbUtil.param("OperationDate", document.getDate("OperationDate")));
      params.add(DbUtil.param("TotalBrutto", document.getDecimal("TotalRetailBrutto")));
      params.add(DbUtil.param("TotalNetto", document.getDecimal("TotalRetailNetto")));
      params.add(DbUtil.param("TotalToPay", document.getDecimal("TotalToPay")));
      params.add(DbUtil.param("StoreId", posCache.toInt(document.getId("WarehouseId"))));
      params.add(DbUtil.param("IsPending", pending));
      params.add(DbUtil.param("PendingOwner", pendingOwner));
      if (document.has("PriceLevel")) {
        params.add(DbUtil.param("PriceLevel", document.getInt("PriceLEvel")));
      } else {
        params.add(DbUtil.param("PriceLevel", SqlType.INTEGER));
      }
      if (setCreationDate) {
        params.add(DbUtil.param("Creation", document.getDate("CreationDateTime")));
      }
    } catch (RecordException e) {
      rollback(dbSession);
      throw new DocumentSaveException(e.getMessage(), e);
    }
    try {
      if (!exists) {
        ChangeSet now = ChangeSetFactory.now();
        ChangeSet issueDate = now;
        ChangeSet yearStart;
        try {
          // Counters are drawn per calendar year from January 1 of the current year; if that date
          // cannot be built, now is used instead.
          yearStart = ChangeSetFactory.of(now.getYear(), 1, 1);
        } catch (ChangeSetException e) {
          e.printStackTrace();
          yearStart = now;
        }
        int docCounter = 0;
        // A counter is drawn only for pending 0, 2 or 4; other pending values insert counter 0.
        // With dbController set, types 1015 and 31 draw from it using the DocumentKind mapped from
        // the type.
        if (pending == 0 || pending == 2 || pending == 4) {
          if (ReceiptDao.dbController != null && (documentType == 1015 || documentType == 31)) {
            DocumentKind kind = DocumentKindMapper.fromCode(DocumentService.toKindCode(documentType));
            docCounter = ReceiptDao.dbController.nextCounter(kind, yearStart, false);
          } else {
            docCounter = DocumentService.nextCounter(documentType, yearStart, dbSession, false, false);
          }
        }
        // The POS counter lock is taken after the counter is drawn and before the number is
        // formatted and the row inserted.
        PosCounterLock.lock(dbSession, posId, posCache, false);
        String unusedNumber = "";
        String docNumber;
        // An input DocNumber wins; otherwise the pattern is formatted with the counter (as both
        // counter and sequence), now, the POS and store numbers and CustomerDocumentNumber.
        if (document.has("DocNumber")) {
          docNumber = document.getString("DocNumber");
        } else {
          DocumentNumberData numberData = DocumentNumbers.create();
          numberData.setCounter(docCounter);
          numberData.setSequence(docCounter);
          numberData.setDate(ChangeSetFactory.now());
          numberData.setPosNumber(posNumber);
          numberData.setStoreNumber(storeNumber);
          numberData.setCustomerNumber(document.getString("CustomerDocumentNumber"));
          docNumber = DocumentNumbers.format(numberPattern, numberData);
        }
        params.add(DbUtil.param("DocNr", docNumber));
        params.add(DbUtil.param("DocCounter", docCounter));
        // The value execute returns is taken as the new ReceiptId and combined with posId into the
        // DocId.
        int newReceiptId = DbUtil.execute(dbSession,
            insertReceiptSql(hasCustomer, hasTaxPayer, hasOperator, hasShift, hasExternal, true, setCreationDate,
                hasExtType), params, message, false);
        result.put("DocId", posCache.fromParts(posCache.toInt(posId), newReceiptId));
        result.put("DocNumber", docNumber);
        result.put("DocCounter", Integer.valueOf(docCounter));
      } else {
        int docCounter = 0;
        String docNumber;
        // On update only type 1015 without DocNumber gets a fresh counter and number, drawn as
        // EXTERNAL_RELEASE when dbController is set; every other update keeps the input DocNumber.
        if (documentType == 1015 && !document.has("DocNumber")) {
          DocumentNumberData numberData = DocumentNumbers.create();
          ChangeSet yearStart = startOfYear();
          if (ReceiptDao.dbController != null) {
            docCounter = ReceiptDao.dbController.nextCounter(DocumentKind.EXTERNAL_RELEASE, yearStart, false);
          } else {
            docCounter = DocumentService.nextCounter(documentType, yearStart, dbSession, false, false);
          }
          numberData.setCounter(docCounter);
          numberData.setSequence(docCounter);
          numberData.setDate(ChangeSetFactory.now());
          numberData.setPosNumber(posNumber);
          numberData.setStoreNumber(storeNumber);
          numberData.setCustomerNumber(document.getString("CustomerDocumentNumber"));
          docNumber = DocumentNumbers.format(numberPattern, numberData);
        } else {
          docNumber = document.getString("DocNumber");
        }
        params.add(DbUtil.param("DocNr", docNumber));
        // An input DocCounter is kept; otherwise the value from above is written, which is 0
        // unless the 1015 branch ran.
        if (document.has("DocCounter")) {
          params.add(DbUtil.param("DocCounter", document.getInt("DocCounter")));
          result.put("DocCounter", document.getInt("DocCounter"));
        } else {
          params.add(DbUtil.param("DocCounter", docCounter));
          result.put("DocCounter", Integer.valueOf(docCounter));
        }
        boolean updatePendingOwner = false;
        boolean updateDocSource = false;
        // Type 1006 also rewrites PendingOwner and DocumentSource on update.
        if (documentType == 1006) {
          updatePendingOwner = true;
          updateDocSource = true;
        }
        DbUtil.execute(dbSession, updateReceiptSql(hasCustomer, hasTaxPayer, hasOperator, hasShift, hasExternal,
            setLastUpdateNow, updatePendingOwner, updateDocSource), params, "", false);
        result.put("WasUpdated", new Boolean(true));
        result.put("DocNumber", docNumber);
      }
      return result;
    } catch (Throwable e) {
      throw new DocumentSaveException(e.getMessage(), e);
    }
  }

  /**
   * Returns January 1 of the current year, or null if it cannot be built; unlike the inline code
   * above, it does not fall back to now.
   */
  private static ChangeSet startOfYear() {
    ChangeSet yearStart = null;
    try {
      yearStart = ChangeSetFactory.of(ChangeSetFactory.now().getYear(), 1, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return yearStart;
  }

  static DeviceIterator findPendingChanges(DbSession dbSession, ChangeSet from, ChangeSet to, int[] types,
      PosCache posCache) throws DbException {
    ArrayList<SqlParam> params = new ArrayList<>();
    String baseSql = selectReceiptsWithJoinsStatus("", "");
    String sql = baseSql + " WHERE 1 = 1 ";
    // Each type gets its own numbered parameter, so {31, 33} gives "( Type = :type0 OR Type =
    // :type1 )"; an empty array adds no type condition.
    if (types.length > 0) {
      String typeClause = sql + " AND ( ";
      boolean first = true;
      for (int index = 0; index < types.length; index++) {
        if (!first) {
          typeClause = typeClause + " OR ";
        } else {
          first = false;
        }
        typeClause = typeClause + " Type = :type" + index;
        params.add(DbUtil.param("type" + index, types[index]));
      }
      sql = typeClause + " ) ";
    }
    if (from != null) {
      params.add(DbUtil.param("Od", from));
      sql = sql + " AND receipt.LastUpdate >= :Od ";
    }
    if (to != null) {
      params.add(DbUtil.param("Do", to));
      sql = sql + " AND  receipt.LastUpdate < :Do ";
    }
    String withAnd = sql + " AND ";
    // Only IsPending 2 or 4 rows are returned, oldest LastUpdate first.
    String finalSql = new StringBuilder().append(withAnd).append(" ( IsPending = ").append(2)
        .append(" OR IsPending = ").append(4).append(") ").toString();
    return DbUtil.query(dbSession, finalSql + " ORDER BY receipt.LastUpdate ", params, new ReceiptHeaderMapper(posCache),
        true);
  }

  static DataRecord findPendingReceipt(DbSession dbSession, int posId, int receiptId, PosCache posCache) {
    ArrayList<SqlParam> params = new ArrayList<>();
    String baseSql = selectReceiptsWithJoinsStatus("", "");
    // Reads one header by PosId and ReceiptId with operator, customer and DocExt columns; no
    // pending condition is applied.
    String sql = baseSql + " WHERE receipt.PosId = :dPosId and receipt.ReceiptId=:dReceiptId";
    params.add(DbUtil.param("dPosId", posId));
    params.add(DbUtil.param("dReceiptId", receiptId));
    return DbUtil.querySingle(dbSession, sql, params, new ReceiptHeaderMapper(posCache), true);
  }

  static void updateDeliveryDateTime(DbSession dbSession, DocumentId documentId, PosCache posCache,
      ChangeSet issueDateTime, ChangeSet deliveryDateTime, boolean releaseSession) throws DbException, RecordException {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      params.add(DbUtil.param("IssueDateTime", issueDateTime));
      params.add(DbUtil.param("DeliveryDateTime", deliveryDateTime));
      DbUtil.execute(dbSession, updateDeliveryDateTimeSql(), params, "", false);
    } finally {
      // The null check lets callers pass no session and still ask for a release.
      if (releaseSession && dbSession != null) {
        dbSession.release();
      }
    }
  }

  static void updateExternalId(DbSession dbSession, DocumentId documentId, String externalId, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      params.add(DbUtil.param("ExternalId", externalId));
      DbUtil.execute(dbSession, updateExternalIdSql(), params, "", false);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  static void updateItemExternalId(DbSession dbSession, int posId, int receiptId, int receiptItemId,
      String externalId, boolean releaseSession) throws DbException {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      params.add(DbUtil.param("dPosId", posId));
      params.add(DbUtil.param("dReceiptId", receiptId));
      params.add(DbUtil.param("dReceiptItemId", receiptItemId));
      params.add(DbUtil.param("dExternalId", externalId));
      DbUtil.execute(dbSession,
          "update ReceiptItem set ExternalId = :dExternalId where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId",
          params, "", false);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Draws a new counter and number through addDocumentNumberParams and rewrites only DocCounter
   * and DocNr; returns the new number.
   */
  static String renumberDocument(DbSession dbSession, DocumentId documentId, int documentType, DocumentId posId,
      String numberPattern, PosCache posCache, int storeNumber, boolean releaseSession, int posNumber)
      throws DocumentReadException, DbException, RecordException {
    try {
      String unusedNumber = "";
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      String docNumber = addDocumentNumberParams(params, dbSession, documentType, posId, numberPattern, posCache,
          storeNumber, posNumber);
      DbUtil.execute(dbSession, updateDocCounterSql(), params, "", false);
      return docNumber;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  static String updatePending(DbSession dbSession, DocumentId documentId, int pending, PosCache posCache,
      boolean releaseSession) throws DbException, RecordException {
    try {
      // Always returns an empty string. The update also sets LastUpdate to the database time.
      String result = "";
      ArrayList<SqlParam> params = new ArrayList<>();
      int[] parts = posCache.split(documentId);
      params.add(DbUtil.param("PosId", parts[0]));
      params.add(DbUtil.param("ReceiptId", parts[1]));
      params.add(DbUtil.param("IsPending", pending));
      DbUtil.execute(dbSession, updatePendingFlagSql(), params, "", false);
      return result;
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  private static String addDocumentNumberParams(ArrayList<SqlParam> params, DbSession dbSession, int documentType,
      DocumentId posId, String numberPattern, PosCache posCache, int storeNumber, int posNumber)
      throws DocumentReadException {
    // Always uses DocumentService.nextCounter, never dbController, and formats the number without
    // a customer number. It appends DocNr and DocCounter to the caller's list and turns any
    // failure into DocumentReadException.
    ChangeSet now = ChangeSetFactory.now();
    ChangeSet issueDate = now;
    ChangeSet yearStart;
    try {
      yearStart = ChangeSetFactory.of(now.getYear(), 1, 1);
    } catch (ChangeSetException e) {
      e.printStackTrace();
      yearStart = now;
    }
    int docCounter;
    try {
      docCounter = DocumentService.nextCounter(documentType, yearStart, dbSession, false, false);
    } catch (DbException e) {
      throw new DocumentReadException(e.getMessage(), e);
    } catch (DbConnectionException e) {
      throw new DocumentReadException(e.getMessage(), e);
    }
    try {
      PosCounterLock.lock(dbSession, posId, posCache, false);
    } catch (DbException e) {
      throw new DocumentReadException(e.getMessage(), e);
    }
    String unusedNumber = "";
    DocumentNumberData numberData = DocumentNumbers.create();
    numberData.setCounter(docCounter);
    numberData.setSequence(docCounter);
    numberData.setDate(ChangeSetFactory.now());
    numberData.setPosNumber(posNumber);
    numberData.setStoreNumber(storeNumber);
    String docNumber = DocumentNumbers.format(numberPattern, numberData);
    params.add(DbUtil.param("DocNr", docNumber));
    params.add(DbUtil.param("DocCounter", docCounter));
    return docNumber;
  }

  static DeviceIterator findReceiptsForSync(DbSession dbSession, PosCache posCache, ChangeSet lastUpdate,
      boolean releaseSession) throws DbException {
    ArrayList<SqlParam> params = DbUtil.newParams();
    String baseSql = "select PosId, ReceiptId, IsActive, Type, DocNr, IsPending, PendingOwner, LastUpdate from Receipt ";
    String sql;
    // With lastUpdate, rows changed strictly after it; without, pending rows (IsPending 1) that
    // are active, or inactive ones of type 1017.
    if (lastUpdate != null) {
      sql = baseSql + " where LastUpdate>:dLastUpdate";
      params.add(DbUtil.param("dLastUpdate", lastUpdate));
    } else {
      sql = baseSql + " where IsPending=1 and (IsActive=1 or (IsActive=0 AND Type=1017 ))";
    }
    return DbUtil.query(dbSession, sql, params, new DocumentMapper(posCache), releaseSession);
  }

  static DeviceIterator findContractsForSync(DbSession dbSession, PosCache posCache, ChangeSet lastUpdate,
      boolean releaseSession) throws DbException {
    ArrayList<SqlParam> params = DbUtil.newParams();
    ChangeSet now = ChangeSetFactory.now();
    String baseSql = "select ContractId, IsActive, Name, ContractType, ContractStart, ContractEnd, LastUpdate from Contract ";
    String sql;
    if (lastUpdate != null) {
      sql = baseSql + " where LastUpdate>:dLastUpdate";
      params.add(DbUtil.param("dLastUpdate", lastUpdate));
    } else {
      params.add(DbUtil.param("dData", now.startOfDay().toSqlDate()));
      params.add(DbUtil.param("dData1", now.startOfDay().toSqlDate()));
      sql = baseSql + " where ContractStart<=:dData and ContractEnd>=:dData1 and IsActive<>0";
    }
    return DbUtil.query(dbSession, sql, params, new ContractMapper(posCache), releaseSession);
  }

  /**
   * Turns connection and state errors into TransactionException, so callers handle a single
   * exception type.
   */
  static void beginTransaction(DbSession dbSession) throws TransactionException {
    try {
      dbSession.beginTransaction();
      return;
    } catch (DbConnectionException e) {
      throw new TransactionException(e.getMessage(), e);
    } catch (DbStateException e) {
      throw new TransactionException(e.getMessage(), e);
    }
  }

  static void commit(DbSession dbSession) throws TransactionException {
    try {
      dbSession.commit();
    } catch (SQLException e) {
      throw new TransactionException(e.getMessage(), e);
    } catch (DbStateException e) {
      throw new TransactionException(e.getMessage(), e);
    }
  }

  /**
   * Errors are printed and swallowed, so the exception that caused the rollback is the one the
   * caller sees.
   */
  static void rollback(DbSession dbSession) {
    try {
      dbSession.rollback();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DbStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * Always runs in its own transaction and always releases the session. IsPending defaults to 0,
   * ChangeDataSource sets DocumentSource to 2, and stock is updated only when asked and not
   * disabled in MainApplication.
   */
  static DataRecord updatePendingShiftOperator(DataRecord document, DbSession dbSession, PosCache posCache,
      boolean updateStock) throws DocumentSaveException, TransactionException {
    try {
      MutableDataRecord result = new MutableDataRecord();
      ArrayList<SqlParam> params = new ArrayList<>();
      beginTransaction(dbSession);
      try {
        int[] parts = posCache.split(document.getId("DocId"));
        params.add(DbUtil.param("PosId", parts[0]));
        params.add(DbUtil.param("ReceiptId", parts[1]));
        result.put("DocId", document.getId("DocId").copy());
        params.add(DbUtil.param("OperatorId", posCache.toInt(document.getId("OperatorId"))));
        params.add(DbUtil.param("ShiftId", posCache.split(document.getId("ShiftId"))[0]));
        int pending = 0;
        if (document.has("IsPending")) {
          pending = document.getInt("IsPending");
        }
        params.add(DbUtil.param("IsPending", pending));
        DbUtil.execute(dbSession, updatePendingShiftOperatorSql(document.has("ChangeDataSource")
            && document.getBoolean("ChangeDataSource").booleanValue()), params, "", false);
        if (updateStock && !MainApplication.isStockUpdateDisabled()) {
          StockService.update(document, document.getId("WarehouseId"), dbSession, posCache, false, false);
        }
      } catch (RecordException e) {
        rollback(dbSession);
        throw new DocumentSaveException(e.getMessage(), e);
      } catch (DbException e) {
        rollback(dbSession);
        throw new DocumentSaveException(e.getMessage(), e);
      }
      commit(dbSession);
      return Records.merge(result, document);
    } finally {
      dbSession.release();
    }
  }

  /**
   * Sets the owner and pending flag together, optionally in its own transaction, rolling back on
   * failure.
   */
  public static void setPendingOwner(DocumentId documentId, String pendingOwner, int pending, DbSession dbSession,
      PosCache posCache, boolean inTransaction, boolean releaseSession)
      throws DocumentSaveException, TransactionException {
    try {
      ArrayList<SqlParam> params = new ArrayList<>();
      if (inTransaction) {
        beginTransaction(dbSession);
      }
      try {
        int[] parts = posCache.split(documentId);
        params.add(DbUtil.param("PosId", parts[0]));
        params.add(DbUtil.param("ReceiptId", parts[1]));
        params.add(DbUtil.param("PendingOwner", pendingOwner));
        params.add(DbUtil.param("IsPending", pending));
        DbUtil.execute(dbSession, updatePendingOwnerSql(), params, "", false);
      } catch (RecordException e) {
        if (inTransaction) {
          rollback(dbSession);
        }
        throw new DocumentSaveException(e.getMessage(), e);
      } catch (DbException e) {
        if (inTransaction) {
          rollback(dbSession);
        }
        throw new DocumentSaveException(e.getMessage(), e);
      }
      if (inTransaction) {
        commit(dbSession);
      }
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Creates the document as a FORMULA through DocumentService, then applies it to stock in the
   * given store; every failure becomes DocumentSaveException.
   */
  static DataRecord saveFormula(DataRecord document, DocumentId posId, DocumentId parentId, DocumentId storeId,
      DbSession dbSession, String message, PosCache posCache, boolean releaseSession) throws DocumentSaveException {
    try {
      boolean formulaOption = MainApplication.isFormulaAutoPurchasePrice();
      DataRecord formula = DocumentService.createDocument(document, DocumentCategory.FORMULA, dbSession, message,
          posId, parentId, true, false, formulaOption);
      StockService.applyDocument(formula.getId("DocId"), "", storeId, true, dbSession, posCache, message, true, true);
      return Records.merge(formula, document);
    } catch (RecordException e) {
      throw new DocumentSaveException(e.getMessage(), e);
    } catch (DbException e) {
      throw new DocumentSaveException(e.getMessage(), e);
    } catch (DbConnectionException e) {
      e.printStackTrace();
      throw new DocumentSaveException(e.getMessage(), e);
    } finally {
      if (releaseSession) {
        dbSession.release();
      }
    }
  }

  /**
   * Runs two updates in the caller's session, with no transaction of its own: DocExt.Status, then
   * IsPending 4 with the database time as LastUpdate.
   */
  public static void setStatus(DbSession dbSession, DocumentId documentId, int status, PosCache posCache)
      throws DbException, RecordException {
    ArrayList<SqlParam> statusParams = new ArrayList<>();
    int[] parts = posCache.split(documentId);
    statusParams.add(DbUtil.param("PosId", parts[0]));
    statusParams.add(DbUtil.param("ReceiptId", parts[1]));
    statusParams.add(DbUtil.param("Status", status));
    DbUtil.execute(dbSession, updateDocExtStatusSql(), statusParams, "", false);
    ArrayList<SqlParam> pendingParams = new ArrayList<>();
    pendingParams.add(DbUtil.param("PosId", parts[0]));
    pendingParams.add(DbUtil.param("ReceiptId", parts[1]));
    pendingParams.add(DbUtil.param("IsPending", 4));
    DbUtil.execute(dbSession, updatePendingFlagSql(), pendingParams, "", false);
  }

  // documents carrying a room reservation id (description type 113)
  public static DeviceIterator findRoomReservationDocuments(DbSession dbSession, int[] types, ChangeSet from,
      ChangeSet to, PosCache posCache, DocumentDateColumn dateField, boolean withoutStatus, ReceiptFilter filter)
      throws DbException {
    // Uses the same filters as findDocuments minus customer, POS, connected type and column
    // filters. The ReceiptDescription join is restricted in WHERE to type 113 with non-null text,
    // so documents without such a row drop out and one with several appears once per row.
    StringBuilder sql = new StringBuilder();
    String extraColumns = extraColumnsSql(dbSession.getDialect(), types[0])
        + ", ReceiptDescription.Description as RoomReservationId ";
    String extraJoins = extraJoinsSql(types[0])
        + " LEFT JOIN ReceiptDescription ON (Receipt.ReceiptId= ReceiptDescription.ReceiptId AND Receipt.PosId= ReceiptDescription.PosId) ";
    if (withoutStatus) {
      sql.append(selectReceiptsWithJoins(extraColumns, extraJoins));
    } else {
      sql.append(selectReceiptsWithJoinsStatus(extraColumns, extraJoins));
    }
    ArrayList<SqlParam> params = new ArrayList<>();
    // Only rows with IsPending 0, 2 or 4, as in findDocuments.
    sql.append("WHERE ( IsPending = 0  OR IsPending = 2  OR IsPending = 4 ) ");
    if (types.length > 1) {
      String typeList = "";
      for (int type : types) {
        typeList = typeList + type + ",";
      }
      String joinedTypes = typeList.substring(0, typeList.length() - 1);
      sql.append(" AND Receipt.Type IN (" + joinedTypes + ") AND Receipt.isActive = 1 ");
    } else if (types[0] != 0) {
      sql.append(" AND Receipt.Type = :Type  AND Receipt.isActive = 1 ");
      params.add(DbUtil.param("Type", types[0]));
    }
    String unusedOrder = "";
    String dateColumn;
    switch (dateField) {
      case OperationDate:
        dateColumn = "Receipt.OperationDate";
        break;
      case DeliveryDateTime:
        dateColumn = "DocExt.DeliveryDateTime";
        break;
      case IssueDateTime:
        dateColumn = "DocExt.IssueDateTime";
        break;
      case LastUpdate:
        dateColumn = "Receipt.LastUpdate";
        break;
      default:
        dateColumn = "Receipt.OperationDate";
        break;
    }
    if (from != null) {
      params.add(DbUtil.param("Od", from));
      sql.append(" AND " + dateColumn + " >= :Od ");
    }
    if (to != null) {
      params.add(DbUtil.param("Do", to));
      sql.append(" AND " + dateColumn + " < :Do ");
    }
    if (filter != null) {
      if (filter.getOrderStatus() != null && types[0] == 1003) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getOrderStatus())));
        sql.append(" AND DocExt.Status = :Status ");
      }
      if (filter.getCustomerOrderStatus() != null && types[0] == 33) {
        params.add(DbUtil.param("Status", DocumentStatusCodes.toCode(filter.getCustomerOrderStatus())));
        sql.append(" AND DocExt.Status = :Status ");
      }
      if (filter.getOperatorIds().size() > 0) {
        Iterator iterator = filter.getOperatorIds().iterator();
        String idList = "(";
        while (iterator.hasNext()) {
          idList = idList + iterator.next();
          if (iterator.hasNext()) {
            idList = idList + ",";
          }
        }
        String operatorIds = idList + ")";
        sql.append(" AND Receipt.OperatorId IN " + operatorIds);
      }
    }
    // The type 113 condition comes after the ReceiptFilter clauses and before ORDER BY; any new
    // filter has to be added before this line.
    sql.append(" AND ReceiptDescription.DescType = 113 AND ReceiptDescription.Description IS NOT NULL");
    sql.append(" ORDER BY " + dateColumn + " DESC");
    return DbUtil.query(dbSession, sql.toString(), params, new ReceiptDetailMapper(posCache, dbSession, types[0]), true);
  }
}
