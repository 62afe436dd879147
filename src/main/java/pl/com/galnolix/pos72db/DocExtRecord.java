/*
 * Maps one DocExt row, identified by PosId and ReceiptId, onto typed setters over the column store
 * of TableRecord. load reads the row for a document and fills a new record from it, or returns
 * null; each setter stores one value under the column it is named after.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.CashbackAmount;
import unnamed.ChangeSet;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.SqlParam;

/**
 * Row of DocExt: the dates, VAT total, external number, values and status a document keeps beside
 * its Receipt row (one per document).
 */
public class DocExtRecord extends TableRecord {

    public DocExtRecord() {
        // Passes the table name and the column names PosId and ReceiptId to TableRecord, with the
        // second argument left null.
        super("DocExt", null, "PosId", "ReceiptId");
    }

    /** The row of the document, or null when it has none. */
    public static DocExtRecord load(DbSession session, int posId, int receiptId, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posId));
        params.add(DbUtil.param("ReceiptId", receiptId));
        // SELECT * sends every column of the row to record.load, including columns that have no
        // setter here.
        DataRecord row = DbUtil.querySingle(session,
                "SELECT * FROM DocExt WHERE PosId = :PosId AND ReceiptId = :ReceiptId", params, null, release);
        // No row means the document has no DocExt data, so callers must handle null.
        if (row == null) {
            return null;
        }
        DocExtRecord record = new DocExtRecord();
        record.load(row);
        return record;
    }

    /**
     * The only getter; this class only writes every other column.
     */
    public Integer getStatus() {
        return getInteger("Status");
    }

    public void setPosId(Integer value) {
        set("PosId", value);
    }

    public void setReceiptId(Integer value) {
        set("ReceiptId", value);
    }

    public void setIssueDateTime(ChangeSet value) {
        set("IssueDateTime", value);
    }

    public void setDeliveryDateTime(ChangeSet value) {
        set("DeliveryDateTime", value);
    }

    public void setTotalRetailVat(CashbackAmount value) {
        set("TotalRetailVat", value);
    }

    public void setStatus(Integer value) {
        set("Status", value);
    }

    /**
     * Value1 to Value3 are stored as given; this class gives them no meaning.
     */
    public void setValue1(CashbackAmount value) {
        set("Value1", value);
    }

    public void setValue2(CashbackAmount value) {
        set("Value2", value);
    }

    public void setValue3(CashbackAmount value) {
        set("Value3", value);
    }

    public void setExternalDocNumber(String value) {
        set("ExternalDocNumber", value);
    }
}
