/*
 * Looks up a customer by id, either just ExternalId or the whole row. Both methods go through
 * params, which turns the DocumentId into the database integer through the cache, and pass release
 * straight to DbUtil, so that single query lets the session go.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.SqlParam;

/**
 * Reads customers (Customer). Each method releases the session at the end when asked.
 */
public final class CustomerService {

    private CustomerService() {
    }

    /** The customer's id in the head office system, or null when it has none. */
    public static String getExternalId(DocumentId customerId, DbSession session, PosCache cache, boolean release) {
        // A missing customer gives null here rather than an error, unlike getCustomer.
        DataRecord row = DbUtil.querySingle(session, "SELECT ExternalId FROM Customer WHERE CustomerId = :CustomerId",
                params(customerId, cache), null, release);
        return row == null ? null : row.getString("ExternalId");
    }

    /**
     * The customer's row.
     *
     * @throws unnamed.DbException when there is no such customer
     */
    public static DataRecord getCustomer(DocumentId customerId, DbSession session, boolean release, PosCache cache) {
        // The message names the requested id, so the error that is thrown shows which customer was
        // absent.
        return DbUtil.queryRequired(session, "SELECT * FROM Customer WHERE CustomerId = :CustomerId",
                params(customerId, cache), null, "Brak kontrahenta " + customerId, release);
    }

    private static ArrayList<SqlParam> params(DocumentId customerId, PosCache cache) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CustomerId", cache.toInt(customerId)));
        return params;
    }
}
