package unnamed;
import java.util.logging.Level;

/**
 * Exports one document at a time through an ExportHandler, sending it in numbered parts and
 * storing progress in the ExportCursor after each part so an interrupted export can resume.
 */
class DataExchangeHandler implements ExportJob, ExportTask {
  private final DocumentRepository dataSource;
  ExportCursor context = null;
  private ExportContext context2 ;
  private AppLogger logger = null;
  private ExportSession cacheHelper = null;

  /**
   * Wykonanie eksportu dokumentów
   * 
   * @param doc - dokument do eksportu
   * @return Liczba wyeksportowanych dokumentów.
   * @throws ExportException gdy eksport dokumentu się nie powiedzie.
   */
  private int exportDocuments(DataRecord doc, ExportHandler importer, boolean validateId) throws ExportException {
    // Returns how many documents were exported: 0 when the document is skipped or its Type has no
    // case, 1 for a part-wise export, and for Type 1015 the connected formulas plus the issue
    // itself. Needs context, logger and the importer set before the call; only dataSource is
    // assigned on construction.
    int result = 0;
    DocumentId docId = null;
    boolean isLast = true;
    int lastNumber = -2;
    String info = "";
    // Runs on every call, before any return path, including the early skip of an already exported
    // document.
    ChangeSetFactory.getInstance().reset();

    try {
      docId = doc.getId("Docid");
      // When validateId is false, lastNumber stays -2, so the skip check below can never match and
      // export always starts at part 0.
      if (validateId) {
        lastNumber = context.getLastExportedPart(docId);
      }

      // Progress -1 means the last part was stored earlier. With a non-empty ExternalId the
      // document is not exported again; at most a pending notice is sent, and the method returns
      // 0. With -1 but no ExternalId, export starts over from part 0.
      if (doc.has("ExternalId") && doc.getString("ExternalId") != null && doc.getString("ExternalId").length() > 0 && lastNumber == -1) {
        // Pending state 4 sends the remote identifier (ExternalId, put under DocId) unless type is
        // 13. The pending state is reset to 0 in both cases.
        if (doc.has("IsPending") && doc.getInteger("IsPending").intValue() == 4) {
          if (doc.getInteger("type").intValue() != 13) {
            MutableDataRecord bdidoc = new MutableDataRecord();
            bdidoc.put("DocId", doc.getString("ExternalId"));
            importer.sendPendingDocument(bdidoc);
          }
          context.setPendingState(docId, 0);
        }
        return 0;
      }

      // -2 means no part has been exported yet; otherwise continue after the last exported part
      if (lastNumber == -2) {
        lastNumber = 0;
      } else {
        // Stored progress 3 resumes at part 4. Stored -1 without an ExternalId becomes 0.
        lastNumber = lastNumber + 1;
      }

      DataRecord importedDocument = null;
      isLast = false;
      DataRecord document = null;

      // A Type with no case falls through the switch, changes no progress and returns 0.
      switch (doc.getInteger("Type").intValue()) {
      case 1001:

        while (!isLast) {
          // Parts are read in order from lastNumber, one per pass, until a part reports itself as
          // last.
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1001(document);
          // On Abort the loop ends before this part is applied or recorded, so the stored progress
          // still points to the previous part and the next call retries this one. The store event
          // and the count below still run.
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          // The summary line is logged only for part 0, so an export resumed at a later part logs
          // nothing here.
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }

          // A part without a LastPart field counts as last. Only an explicit false keeps the loop
          // going.
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          // The response is applied before progress is stored. If applying throws, this part is
          // not marked and is sent again on the next call.
          DocumentApplier.apply(context, docId, importedDocument);

          // The external id is assigned only from the first part's response. The change set stays
          // null when the response has no Zmiana field.
          if (lastNumber == 0) {
            ChangeSet changeSet = null;
            if (importedDocument.has("Zmiana")) {
              changeSet = ChangeSetFactory.create(importedDocument.getValue("Zmiana"));
            }
            if (importedDocument.has("Docid")) {
              context.assignExternalId(doc.getId("Docid"), importedDocument.getString("DocId"), changeSet);
            }
          }

          // -1 marks the whole document as done, which is what the skip check at the top reads.
          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        // Counted once per document, whatever the number of parts and even after Abort.
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1002:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1002(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1003:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1003(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            // Unlike the other types, this log line carries both the issue date and the delivery
            // date.
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("IssueDateTime") + " | Data realizacji: " + document.getValue("DeliveryDateTime")
                + " | Identyfikator w bazie lokalnej: " + document.getString("MMid") + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1004:
        // Declared here but in scope for the whole switch. Cases 1009 and 1010 must assign it
        // again, because a jump straight to them skips this initializer.
        String duplicateKey = "";
        while (!isLast) {
          // Only this type reads its parts with the flag set to true.
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, true));
          // The key returned for an earlier part is sent with every later part of the same
          // document. On a resumed export it starts empty until a response supplies it.
          if (duplicateKey.length() > 0) {
            mdoc.put("KorektaWydaniaDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportIssueCorrection(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          // Only the first non-empty key is kept. Later responses cannot replace it.
          if (duplicateKey.length() == 0 && importedDocument.has("KorektaWydaniaDocId")) {
            duplicateKey = importedDocument.getString("KorektaWydaniaDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);

          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1005:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1005(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            String docNumber = "";
            // DocNumber is optional for this type and is logged as empty when absent.
            if (document.has("DocNumber")) {
              docNumber = document.getString("DocNumber");
            }
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + docNumber + " | Data wystawienia: "
                + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1006:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1006(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1007:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1007(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1008:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1008(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1012:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1012(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1013:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1013(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1009:
        // Resets the key left over from scope sharing so parts of this document carry only their
        // own receipt key.
        duplicateKey = "";
        while (!isLast) {
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, false));
          if (duplicateKey.length() > 0) {
            mdoc.put("PrzyjecieDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportReceipt(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          if (duplicateKey.length() == 0 && importedDocument.has("PrzyjecieDocId")) {
            duplicateKey = importedDocument.getString("PrzyjecieDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1010:
        // Same reset as for 1009, for the issue key.
        duplicateKey = "";
        while (!isLast) {
          MutableDataRecord mdoc = ColumnMapFactory.toMutable(context.getDocumentPart(docId, lastNumber, false));
          if (duplicateKey.length() > 0) {
            mdoc.put("WydanieDocId", duplicateKey);
          }
          document = mdoc;

          importedDocument = importer.exportIssue(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }

          if (duplicateKey.length() == 0 && importedDocument.has("WydanieDocId")) {
            duplicateKey = importedDocument.getString("WydanieDocId");
          }

          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("Docid")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1016:
        while (!isLast) {
          document = context.getDocumentPart(docId, lastNumber, false);
          importedDocument = importer.exportType1016(document);
          if (importedDocument.has("Abort") && importedDocument.getBoolean("Abort")) {
            break;
          }
          String externalId = "";
          if (importedDocument.has("docid")) {
            externalId = importedDocument.getString("docid");
          } else {
            externalId = document.getString("docid");
          }
          if (lastNumber == 0) {
            info = "Eksport dokumentu | Operacja: " + getOperationName(document.getInteger("IsActive").intValue()) + " | Numer: " + document.getString("DocNumber")
                + " | Data wystawienia: " + document.getValue("DeliveryDateTime") + " | Identyfikator w bazie lokalnej: " + document.getString("MMid")
                + " | Identyfikator w bazie zdalnej: " + externalId + " |";
            logger.log(Level.INFO, info);
          }
          isLast = !(document.has("LastPart") && document.getBoolean("LastPart") == false);
          DocumentApplier.apply(context, docId, importedDocument);

          if (lastNumber == 0 && importedDocument.has("DocId")) {
            context.setExternalId(doc.getId("Docid"), importedDocument.getString("DocId"));
          }

          if (isLast) {
            context.setLastExportedPart(docId, -1);
          } else {
            context.setLastExportedPart(docId, lastNumber);
          }
          lastNumber++;
        }
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      case 1015:
        // The id is read again from the lowercase docid field. This type has no part loop, ignores
        // stored progress and exports the full document from dataSource in one call.
        docId = doc.getId("docid");
        DataRecord tmpDoc = dataSource.getDocument(docId);
        info = "Eksport dokumentu Wydania Zewnętrznego o identyfikatorze wewnętrznym: " + docId.toString() + "  | START  ";
        logger.log(Level.INFO, info);
        String mdname = "ConnectedFormulaTable";
        // Connected formulas are exported first because the issue export needs their external ids
        // in the table rows.
        if (tmpDoc.has(mdname)) {
          // export the connected formulas first and collect their external ids
          ArrayValue array = new ArrayValue(ColumnType.STRUCT);
          RecordArray array2 = tmpDoc.getArray(mdname);
          for (int j = 0; j < array2.size(); j++) {
            DataRecord rec = (DataRecord)array2.get(j);
            DocumentId docid = rec.getId("docid");
            DataRecord doc1 = dataSource.findDocument(docid, true, false);
            // Rows whose formula document is not found are left out of the rebuilt table, so the
            // issue is exported without them.
            if (doc1 != null) {
              info = "Eksport dokumentu receptury o identyfikatorze wewnętrznym: " + docid.toString()
                  + " powiązanej z dokumentem Wydania Zewnętrznego: " + docId.toString() + " | START";
              logger.log(Level.INFO, info);

              MutableDataRecord mut = ColumnMapFactory.toMutable(doc1);
              // Formulas exported alongside an issue are sent with price update turned off.
              mut.put("isFormulaUpdatePrice", false);
              DataRecord  result2 = importer.exportFormula(mut);
              // Each formula result is saved as soon as it returns. If a later formula or the
              // issue fails, the formulas already saved stay saved.
              dataSource.saveResult(docid, result2);
              // Each exported formula adds to the count. With two formulas found the method
              // returns 3.
              result++;

              info = "Eksport dokumentu receptury o identyfikatorze wewnętrznym: " + docid.toString()
                  + " powiązanej z dokumentem Wydania Zewnętrznego: " + docId.toString() + " | STOP";
              logger.log(Level.INFO, info);

              mut = ColumnMapFactory.toMutable(rec);
              mut.put("ExtDokId", result2.getString("ExtDokId"));
              array.add(mut);
            }
          }
          // The table is replaced with the rebuilt rows so the issue export sees each row's
          // ExtDokId.
          MutableDataRecord mut = ColumnMapFactory.toMutable(tmpDoc);
          mut.remove(mdname);
          mut.put(mdname, array);
          tmpDoc = mut;
        }

        importedDocument = importer.exportExternalIssue(tmpDoc);
        docId = doc.getId("docid");
        dataSource.saveResult(docId, importedDocument);
        // The document is marked exported only after its result has been saved.
        dataSource.markExported(docId);
        info = "Eksport dokumentu Wydania Zewnętrznego o identyfikatorze wewnętrznym: " + docId.toString() + "  | STOP ";
        logger.log(Level.INFO, info);
        forwardEvent(ExportStep.StoreDocuments);
        result++;
        break;
      }
    } catch (Throwable ex) {
      // Any failure, including runtime exceptions and errors, reaches the caller as an
      // ExportException with the same message. Progress stored for earlier parts is kept, so a
      // later call with validateId set resumes after the last stored part.
      throw new ExportException(ex.getMessage(), ex);
    }
    return result;
  }


}
