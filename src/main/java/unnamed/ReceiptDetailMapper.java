/*
 * Builds a 28-column receipt detail record from one input row, combining values copied from the
 * row with lookups through DocumentService, CustomerService and ReceiptDao on the session given to
 * the constructor. The docType set at construction decides which lookups run: which description
 * code supplies the comment, whether payments are read, whether header texts replace the customer
 * and taxpayer names, and how the connected document and the text fields at indices 22 to 25 are
 * filled. Most optional values fall back to 0, an empty string or a zero amount, and a failed
 * database call is printed and leaves the default in place.
 */
package unnamed;

import pl.com.galnolix.pos72db.CustomerService;
import pl.com.galnolix.pos72db.DocumentService;

class ReceiptDetailMapper implements RowMapper{
	
	/**
	 * Turns POS and receipt ids into DocumentIds and is passed on to every service lookup in
	 * mapRow.
	 */
	PosCache		receiptLoader;
	DbSession		session = null;
	/**
	 * Selects the lookup behaviour in mapRow; it holds -1 only until the constructor sets it.
	 */
	int 			docType = -1;

	ReceiptDetailMapper(PosCache receiptLoader, DbSession session, int docType){
		this.receiptLoader = receiptLoader;
		this.session = session;
		this.docType = docType;
	}
	
	@Override
	public ColumnMap defineColumns(ColumnMap inputColumns){
		ColumnMap columns = ColumnMapFactory.create();
		columns.addColumn("DocId", new ColumnInfo(0,ColumnType.IDENTIFIER));
		columns.addColumn("ReceiptDate", new ColumnInfo(1,ColumnType.DATE));
		columns.addColumn("SystemNumber", new ColumnInfo(2,ColumnType.INTEGER));
		columns.addColumn("DocNumber", new ColumnInfo(3,ColumnType.STRING));
		columns.addColumn("OperatorName", new ColumnInfo(4,ColumnType.STRING));
		columns.addColumn("CustomerName", new ColumnInfo(5,ColumnType.STRING));
		columns.addColumn("Status", new ColumnInfo(6,ColumnType.INTEGER));
		columns.addColumn("UpdatedByPcm", new ColumnInfo(7,ColumnType.INTEGER));
		columns.addColumn("LastUpdate", new ColumnInfo(8,ColumnType.DATE));
		columns.addColumn("PosId", new ColumnInfo(9,ColumnType.INTEGER));
		columns.addColumn("TotalBrutto", new ColumnInfo(10,ColumnType.BIGDECIMAL));
		columns.addColumn("Comment", new ColumnInfo(11,ColumnType.STRING));
		columns.addColumn("ShopNumber", new ColumnInfo(12,ColumnType.INTEGER));
		columns.addColumn("ExternalDocNumber", new ColumnInfo(13,ColumnType.STRING));
		columns.addColumn("IssueDateTime", new ColumnInfo(14,ColumnType.DATE));
		columns.addColumn("DeliveryDateTime", new ColumnInfo(15,ColumnType.DATE));
		columns.addColumn("Type", new ColumnInfo(16,ColumnType.INTEGER));
		columns.addColumn("TotalNetto", new ColumnInfo(17,ColumnType.BIGDECIMAL));
		columns.addColumn("PaymentForm",new ColumnInfo(18,ColumnType.TABLE));
		// From index 19 onward, columns are declared with OptionalColumn rather than ColumnInfo.
		columns.addColumn("SystemNumberConnected",OptionalColumn.of(19,ColumnType.INTEGER));
		columns.addColumn("TaxPayerName",OptionalColumn.of(20,ColumnType.STRING));
		columns.addColumn("DocumentConnected",OptionalColumn.of(21,ColumnType.STRING));
		columns.addColumn("Text1",OptionalColumn.of(22,ColumnType.STRING));
		columns.addColumn("Text2",OptionalColumn.of(23,ColumnType.STRING));
		columns.addColumn("Text3",OptionalColumn.of(24,ColumnType.STRING));
		columns.addColumn("Text4",OptionalColumn.of(25,ColumnType.STRING));
		columns.addColumn("TotalVat",OptionalColumn.of(26,ColumnType.BIGDECIMAL));
		columns.addColumn("RoomReservationId",OptionalColumn.of(27,ColumnType.STRING));
		
		return columns;
	}
	

	@Override
	public Object[] mapRow(ColumnMap dest, Object[] inputRow){
		// Sized for the 28 columns declared in defineColumns, indices 0 to 27.
		Object[] row = new Object[28];
		// ReceiptId and PosId are required: both are parsed without a null check, and the docId
		// built from them is the key for every service call below.
		Integer receiptId = Amount.parse(inputRow[dest.getColumn("ReceiptId").getIndex()].toString()).toInteger();
		Integer posId = Amount.parse(inputRow[dest.getColumn("PosId").getIndex()].toString()).toInteger();
		
		DocumentId docId = 
			receiptLoader.fromParts(posId.intValue(),receiptId.intValue());
		//ID [0]
		row[0] = docId;
	
		//Receipt Date [1]
		row[1] = inputRow[dest.getColumn("OperationDate").getIndex()];
		
		//System Number [2]
		row[2] = (inputRow[dest.getColumn("ReceiptId").getIndex()] != null) ? Amount.parse(inputRow[dest.getColumn("ReceiptId").getIndex()].toString()).toInteger() : 
			new Integer(0);
		
		//Doc Number [3]
		row[3] = "";
		// DocNr, FamilyName and CustomerName each default to an empty string when their input cell
		// is null.
		if (inputRow[dest.getColumn("DocNr").getIndex()] != null)
			row[3] = inputRow[dest.getColumn("DocNr").getIndex()];

			
		//operator name [4]
		row[4] = "";
		if(inputRow[dest.getColumn("FamilyName").getIndex()] != null)
			row[4] = inputRow[dest.getColumn("FamilyName").getIndex()];
		
		//Customer Name [5]		
		row[5] = "";
		if((inputRow[dest.getColumn("CustomerName").getIndex()] != null))
			row[5] = inputRow[dest.getColumn("CustomerName").getIndex()];
		
	    //Status [6]
		try{
		    // The catch turns a Status column absent from dest into 0.
		    row[6] = (inputRow[dest.getColumn("Status").getIndex()] != null) ? Amount.parse(inputRow[dest.getColumn("Status").getIndex()].toString()).toInteger() : 
	       		 0;
		}catch(NullPointerException npe){
			row[6] = 0;
		}
		
		//UpdatedByPcm [7] 
		String data = "";
		// Description code 25 is read as text, and if the lookup throws, data stays "".
		try {
			data = DocumentService.getDescription(session, docId, 
					25, receiptLoader, false);
		}catch(DbException e) {
			e.printStackTrace();
		}
		// Only the exact strings "0", "1" and "2" map to those integers. Anything else, including
		// the empty default after a failed lookup, gives 0.
		if(data.equals("0")) {
			row[7] = 0;
		}else {
			if(data.equals("1")) {
				row[7] = 1;
			}else {
				if(data.equals("2")) {
					row[7] = 2;
				}else {
					row[7] = 0;
				}
			}
		}
		//Last Update [8]
		row[8] = inputRow[dest.getColumn("LastUpdate").getIndex()];
		
		//POS Id [9]
		row[9] = posId;
		
		//TotalBrutto [10]		
		CashbackAmount totalBrutto = Amount.ZERO;
		// The total is kept as a CashbackAmount rather than only stored, because index 26 later
		// subtracts netto from it.
		if( (dest.getColumn("TotalBrutto") != null) && (inputRow[dest.getColumn("TotalBrutto").getIndex()] != null) )
			totalBrutto = Amount.parse(inputRow[dest.getColumn("TotalBrutto").getIndex()].toString());
		row[10] = totalBrutto.toBigDecimal();
		
		//Receipt Comment [11]
		String s="";
		try {
			int type=0;
			// Document types 9, 12 and 8 read the comment with description code 1, and all other
			// types use code 0.
			if(docType==9 || docType==12 || docType==8) type=1;
			s = DocumentService.getDescription(session, docId, type, receiptLoader, false); 
		}catch(DbException e) {
			e.printStackTrace();
		}
		row[11]=s;
		
		//Shop Number [12]
		int sn=0;
		// The shop number is looked up only when a customer id is present. It stays 0 if the
		// customer record has no ShopNumber field, if the field is null or if the lookup throws.
		if((dest.getColumn("CustomerId") != null) && (inputRow[dest.getColumn("CustomerId").getIndex()] != null))
		{
			DocumentId customerId = receiptLoader.fromInt(ColumnMapFactory.toInt(inputRow[dest.getColumn("CustomerId").getIndex()]));
			try{
				DataRecord cust_rec = CustomerService.getCustomer(customerId, session, false, receiptLoader);
				if(cust_rec.has("ShopNumber"))
					if(cust_rec.getInteger("ShopNumber") != null)
						sn =  cust_rec.getInteger("ShopNumber"); 
			}catch(DbException e){
				e.printStackTrace();
			}
		}
		row[12] = sn;
		
		//Ext Doc. Number [13]
		if((dest.getColumn("ExternalDocNumber") != null) && (inputRow[dest.getColumn("ExternalDocNumber").getIndex()] != null))
			row[13] = inputRow[dest.getColumn("ExternalDocNumber").getIndex()];
		else
			row[13] = "";
		
		//Issue DateTime [14]
		if((dest.getColumn("IssueDateTime") != null) && (inputRow[dest.getColumn("IssueDateTime").getIndex()] != null))
			row[14] = inputRow[dest.getColumn("IssueDateTime").getIndex()];
		
		//Delivery DateTime [15]
		if((dest.getColumn("DeliveryDateTime") != null) && (inputRow[dest.getColumn("DeliveryDateTime").getIndex()] != null))
			row[15] = inputRow[dest.getColumn("DeliveryDateTime").getIndex()];
		
		//Type [16]
		if((dest.getColumn("Type") != null) && (inputRow[dest.getColumn("Type").getIndex()] != null))
			row[16] = Amount.parse(inputRow[dest.getColumn("Type").getIndex()].toString()).toInteger();
		
		//Total Netto [17]
		CashbackAmount netto = Amount.ZERO;
		// Netto defaults to zero in the same way as the brutto total, and both feed the VAT at
		// index 26.
		if((dest.getColumn("TotalNetto") != null) && (inputRow[dest.getColumn("TotalNetto").getIndex()] != null))
			netto = Amount.parse(inputRow[dest.getColumn("TotalNetto").getIndex()].toString());
		row[17] = netto.toBigDecimal();
		
		//PaymentForm [18]
		if(docType==1 || docType==13 || docType==14 || docType==8 || docType==31){
			try {
				row[18] = ReceiptDao.readPayments(docId, session, receiptLoader, false);
			} catch (DbException e) {
				e.printStackTrace();
				row[18] = new ArrayValue(ColumnType.STRUCT);
			}
		}
		else
			row[18] = new ArrayValue(ColumnType.STRUCT);
		
		//SystemNumberConnected [19]
		Integer connectedId = 0;
		// hasColumn is checked first, so a missing column short-circuits before getColumn is
		// dereferenced; a null cell also gives 0.
		if(!dest.hasColumn("ReceiptIdConnected") || inputRow[dest.getColumn("ReceiptIdConnected").getIndex()] == null)
			connectedId = 0;
		else
			connectedId = Amount.parse(inputRow[dest.getColumn("ReceiptIdConnected").getIndex()].toString()).toInteger();
		
		row[19] = connectedId;
		
		//TaxPayerName [20]
		if((dest.getColumn("TaxPayerName") != null) && inputRow[dest.getColumn("TaxPayerName").getIndex()] != null)
			row[20] = inputRow[dest.getColumn("TaxPayerName").getIndex()];
		else 
			row[20] = "";
		
		//Nadpisanie Customer Name [5] i TaxPayerName [20] tekstami nagłówka dokumentu
		if(docType==31 || docType==13 || docType==9 || docType==12){
			//Receipt Header Text
			try {
				// For types 31, 13, 9 and 12, description code 59 overrides the customer name at
				// index 5 and code 75 overrides the taxpayer name at index 20, each only when its
				// text is non-empty. An exception on the first read skips the second read as well.
				String s2 = DocumentService.getDescription(session, docId, 59, receiptLoader, false);
				if(s2.length()>0)
					row[5] = s2;
				
				s2 = DocumentService.getDescription(session, docId, 75, receiptLoader, false);
				if(s2.length()>0)
					row[20] = s2;
				
			}catch(DbException e) {
				e.printStackTrace();
			}
		}
		
		//Document Connected [21]
		row[21] = "";
		try{
			// Only types 33 and 10 look up connected documents, each with its own arguments. Index
			// 21 takes the DocNr of the first result and stays empty when there is none. The catch
			// covers every Exception, not only DbException, so any failure leaves the empty
			// string.
			switch(this.docType){
				case 33: {
					RecordArray receipt_header_values = 
						DocumentService.getConnectedDocuments(docId, session, receiptLoader, 22, true, false);
					if(receipt_header_values.size() > 0)
						row[21] = 
							((DataRecord)receipt_header_values.get(0)).getString("DocNr");
					break;
				}
				case 10: {
					RecordArray receipt_header_values = 
						DocumentService.getConnectedDocuments(docId, session, receiptLoader, -1, false, false);
					if(receipt_header_values.size() > 0)
						row[21] = 
							((DataRecord)receipt_header_values.get(0)).getString("DocNr");
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//Receipt Header Text
		//Inicjalizacja - pól tekstowych
		row[22] = "";
		row[23] = "";
		row[24] = "";
		row[25] = "";
		try{
			// The text fields are filled only for type 33, by scanning every description line and
			// matching its Type against codes 101 to 104. A later line with the same code
			// overwrites an earlier one.
			if(docType==33) {
				RecordArray receiptItems = 
					DocumentService.getDescriptions(session, docId, receiptLoader, false);
				
				//iteracja po wierszach paragonu aby znaleźć te zawierające 
				//specjalne dane tekstowe z nagłówkiem dokumentu
				for(int r=0;r<receiptItems.size();r++) {
					DataRecord receiptItem = (DataRecord)receiptItems.get(r);
					String receiptItemText = receiptItem.getString("Description");
					int type=receiptItem.getInteger("Type");
					switch(type) {
					case 101: {
						// For code 101, when the second marker phrase is present, the text is cut
						// just before it, the leading label is removed, both are trimmed, and the
						// final character is dropped. So a text made of the label, then "cash;",
						// then the marker yields "cash".
						if(receiptItemText.indexOf("Termin p\u0142atno\u015bci")>=0) {
							receiptItemText = receiptItemText.substring(0,receiptItemText.indexOf("Termin p\u0142atno\u015bci")).
								trim().replaceFirst("Forma p\u0142atno\u015bci:", "").trim();
							if(receiptItemText.length()>0)
								receiptItemText = receiptItemText.substring(0,receiptItemText.length()-1);
						}
						row[22] = receiptItemText;
						break;
					}
					case 102:
						row[23] = receiptItemText.
							replaceFirst("Dokument realizuj\u0105cy:", "").
							trim();
						break;
					case 103:
						row[24] = receiptItemText;
						break;		
					case 104:
						// Follows the same pattern as code 102: the label is removed at its first
						// occurrence only, and the rest is trimmed.
						row[25] = receiptItemText.
							replaceFirst("Data wystawienia zam\u00f3wienia:", "").
							trim();
						break;
					default:
						break;
					}
				}
			}
		}catch(DbException e){
			e.printStackTrace();
		}
		
		//Total VAT [26]
		row[26] = totalBrutto.subtract(netto).toBigDecimal();
		
		//Room Reservation Id [27]
		if((dest.getColumn("RoomReservationId") != null) && (inputRow[dest.getColumn("RoomReservationId").getIndex()] != null))
			row[27] = inputRow[dest.getColumn("RoomReservationId").getIndex()];
		else
			row[27] = "";
 		
		// Indices 14, 15 and 16 have no default and stay null when their input is missing, while
		// indices 1 and 8 are copied from the input as they are.
		return row;
	}

}
