/*
 * Checks a product's column values against Towar and the lookup tables before the product is
 * stored, and throws TableAccessException for the first rule broken. Values are found by column
 * name, so a column that is not present counts as null and its check is skipped. Database and
 * missing-field errors also become TableAccessException, with the original kept as the cause.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;

/**
 * The rules of a product of the product list before it is stored: its code is not another
 * product's, its price is not negative, and the VAT rate, unit and assortment it names exist.
 */
public class ProductValidator {

    private final DbSession session;

    public ProductValidator(DbSession session) {
        this.session = session;
    }

    /**
     * @param row the product's values in the order of the columns
     * @throws TableAccessException with the rule the product breaks
     */
    public void check(Column[] columns, Object[] row, boolean isNew) throws TableAccessException {
        Object code = value(columns, row, "Kod");
        Object price = value(columns, row, "CenaDet");
        try {
            DataRecord other = code == null ? null : DbUtil.querySingle(session,
                    "SELECT TowId FROM Towar WHERE Kod = :Kod", params("Kod", code), null, false);
            // The code belongs to another product when a row has it and either this product is new
            // or that row's TowId differs from this one's; e.g. editing TowId 5 with a code owned
            // by 5 passes.
            if (other != null && (isNew || !other.getValue("TowId").equals(value(columns, row, "TowId")))) {
                throw new TableAccessException("Kod " + code + " ma już inny towar.", null);
            }
            // Only a BigDecimal price is checked, and zero passes.
            if (price instanceof BigDecimal && ((BigDecimal) price).signum() < 0) {
                throw new TableAccessException("Cena nie może być ujemna.", null);
            }
            exists("SELECT VatRateId FROM VatRate WHERE VatRateId = :Id", value(columns, row, "Stawka"),
                    "Nie ma stawki VAT o id ");
            exists("SELECT JmId FROM Jm WHERE JmId = :Id", value(columns, row, "JMId"), "Nie ma jednostki o id ");
            exists("SELECT AsId FROM Asort WHERE AsId = :Id", value(columns, row, "AsId"),
                    "Nie ma asortymentu o id ");
        } catch (DbException | MissingFieldException e) {
            throw new TableAccessException(e.getMessage(), e);
        }
    }

    private void exists(String sql, Object id, String message) throws TableAccessException, DbException {
        // A null id skips the check; an id with no row fails with the message followed by the id.
        if (id != null && DbUtil.querySingle(session, sql, params("Id", id), null, false) == null) {
            throw new TableAccessException(message + id + ".", null);
        }
    }

    private static ArrayList<SqlParam> params(String name, Object value) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param(name, value));
        return params;
    }

    private static Object value(Column[] columns, Object[] row, String name) {
        for (int i = 0; i < columns.length; i++) {
            // The first column with the name wins; with no such column, null is returned.
            if (columns[i].name.equals(name)) {
                return row[i];
            }
        }
        return null;
    }
}
