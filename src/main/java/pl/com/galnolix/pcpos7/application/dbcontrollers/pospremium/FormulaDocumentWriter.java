/*
 * Saves one document per formula in a request that has no document id yet, then writes the saved
 * product ids and VAT rates back onto the request's formula and ingredient details. Each saved
 * document yields a ResultRow holding its id, number and receipt lines, matched to the request
 * through item uuids. Formulas that already carry an id are only logged, so the returned list
 * holds rows for newly saved documents and is empty when none were saved.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pos72db.DocumentCategory;
import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DocumentId;
import unnamed.ItemAddon;
import unnamed.ItemAddonDetail;
import unnamed.RecordArray;
import unnamed.ReceiptLine;
import unnamed.RequestData;
import unnamed.ResultRow;

public class FormulaDocumentWriter {
	
	static public ArrayList<ResultRow> createFormulaDocuments( RequestData requestData, boolean anonymous,
			DbSession c, DocumentId docId, String docKind ) throws DbException {
		// Read once per call and passed to every document save.
		boolean collectHistory = MainApplication.isCollectHistory();
		ArrayList<ItemAddon> formulaList = requestData.getFormulas();
		ArrayList<ResultRow> resultList = new ArrayList<>();
		for( ItemAddon formula : formulaList ) {
			// Builds a name-and-quantity summary of the ingredients, used only in the log
			// messages.
			String tmp = "";
			for( ItemAddon ingredient : formula.getIngredients() ) {
				tmp += " składnik = " + ingredient.getProduct().getName() + " ilość = " + ingredient.getQuantity() + " |";
			}
			// a formula that already has a saved document is not saved again
			if( formula.getDocumentId() == null || formula.getDocumentId().isEmpty() ) {
				LogManager.getLogger().log( Level.INFO, "[FORMULA] Automatyczny zapis dokumentu receptury" 
					+ " | produkt = " + formula.getProduct().getName() + " ilość = " + formula.getQuantity() + " |"
					+ "|" + tmp );
				// A DbException here leaves the loop; formulas saved earlier in the same call keep
				// their new ids but are not returned.
				DataRecord h = pl.com.galnolix.pos72db.DocumentRepository.save(
						pl.com.galnolix.pos72db.DocumentRepository.prepare( requestData.getFormulaDocument( formula ), anonymous ),
						DocumentCategory.FORMULA, c, docKind, docId, currentUserId(), false, false, collectHistory );
				DocumentId idFOR = h.getId( "DocId" );
				String symbolFOR = h.getString( "DocNumber" );
	            // Storing the id makes a repeat call with the same request skip this formula.
	            formula.setDocumentId( idFOR );
	            ResultRow resultRow = new ResultRow( idFOR, symbolFOR );
	            // Saved lines are found by uuid: the formula's own line and one line per
	            // ingredient, each expected to exist in the saved document.
	            HashMap<String, DataRecord> linesMap = indexItemsByUuid( h );
	            {
		            DataRecord itemData = linesMap.get( formula.getUuid().toString() );
		            Integer documentPosition = itemData.getInteger( "receiptItemId" );
		            CashbackAmount vatRate = Amount.of( itemData.getValue( "VatRateValue" ) );
		            DocumentId productId = itemData.getId( "productId" );
		            ItemAddonDetail master = formula.getDetail();
		            // Without a detail the row gets no formula line, but ingredient lines are
		            // still added.
		            if( master != null ) { 
			            master.setProductId( productId );
			            master.setVatRate( vatRate );
			            resultRow.setFormulaLine( new ReceiptLine( documentPosition, master ));
		            }
	            }
	            for( ItemAddon component : formula.getIngredients() ) {
		            DataRecord itemData = linesMap.get( component.getUuid().toString() );
		            Integer documentPosition = itemData.getInteger( "receiptItemId" );
		            CashbackAmount vatRate = Amount.of( itemData.getValue( "VatRateValue" ) );
		            DocumentId productId = itemData.getId( "productId" );
		            // Every detail shares its ingredient's line position, product and VAT rate, so
		            // an ingredient with three details adds three lines.
		            for( ItemAddonDetail component2 : component.getDetails() ) {
		            	component2.setVatRate( vatRate );
		            	component2.setProductId( productId );
			            resultRow.addIngredientLine( new ReceiptLine( documentPosition, component2 ));
		            }
	            }
	            resultList.add( resultRow );
			} else {
				LogManager.getLogger().log( Level.INFO, "[FORMULA] Pominięto ponowny zapis dokumentu receptury [ " + formula.getDocumentId() + "]"
					+ " | produkt = " + formula.getProduct().getName() + " ilość = " + formula.getQuantity() + " |"
					+ "|" + tmp );				
			}
		}

		return resultList;
	}
	
	private static DocumentId currentUserId() 
	{
		return UserSession.getCurrentUserId();
	}

	/**
	 * Keys each DocItems entry by its ItemFormulaUUID string; when two lines share a uuid the
	 * later one replaces the earlier.
	 */
	private static HashMap<String, DataRecord> indexItemsByUuid( DataRecord docData )
	{	
		RecordArray items = docData.getArray( "DocItems" );
		HashMap<String, DataRecord> result = new HashMap<>();
		for( int i=0; i < items.size(); i++ ) {
			DataRecord itemData = (DataRecord) items.get( i );
			result.put( itemData.getString( "ItemFormulaUUID" ), itemData );
		}
		return result;
	}
}
