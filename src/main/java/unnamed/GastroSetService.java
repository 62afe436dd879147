/*
 * Writes and removes the components of catering set products in SkladnikWzorca, together with each
 * component's choice products in TowarSkladnika, which point to their component by SkWzId. Every
 * public method takes a session and a releaseSession flag, and releases the session in finally
 * when the flag is set. A caller running several calls in one session therefore passes false until
 * the last call. Deleting removes the product rows before their components. Saving inserts each
 * component and then, when asked, its products under the new component's id.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Writes catering sets: the components of a set product (SkladnikWzorca) and the products to
 * choose from in each (TowarSkladnika). TowarRepository.readGastroSetComponents reads them back.
 */
public final class GastroSetService {

    private GastroSetService() {
    }

    /** Whether the database has the set tables (older databases have none). */
    public static boolean hasSetTables(DbSession session, boolean releaseSession) {
        try {
            // Any DbException while reading the column list counts as the table being absent, so
            // other database failures also give false.
            DbUtil.getTableColumns(session, "SkladnikWzorca", releaseSession);
            return true;
        } catch (DbException e) {
            return false;
        }
    }

    /** Deletes the components of the set product (the record's TowId) with their products. */
    public static void deleteComponents(DataRecord product, DbSession session, boolean releaseSession)
            throws DbException {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("TowId", product.getInteger("TowId")));
            // Product rows go first, found through a subquery on the components while those still
            // exist; once the components were deleted the subquery could no longer match them.
            DbUtil.execute(session, "DELETE FROM TowarSkladnika WHERE SkWzId IN"
                    + " (SELECT SkWzId FROM SkladnikWzorca WHERE TowIdWzorca = :TowId)", params, "", false);
            // The same params list serves both statements because both bind only :TowId.
            DbUtil.execute(session, "DELETE FROM SkladnikWzorca WHERE TowIdWzorca = :TowId", params, "", false);
        } finally {
            if (releaseSession) {
                session.release();
            }
        }
    }

    /**
     * Inserts set components. The record is one component of the set GastroSetProductId, or a
     * product (TowId) whose components are its GastroSet array. A component has Ordinal, Name,
     * Type (1 mandatory, 0 optional), Quantity, Price and Produkty: the products to choose from,
     * each with Ordinal, ProductId and optionally Price and Quantity.
     *
     * @param withProducts whether the components' products are written too
     */
    public static void saveComponents(DataRecord record, DbSession session, boolean withProducts,
            boolean releaseSession) throws DbException {
        try {
            // With a GastroSet array, every element becomes a component under the record's own
            // TowId; without one, the record itself is a single component of the set named by
            // GastroSetProductId.
            if (record.has("GastroSet")) {
                RecordArray components = record.getArray("GastroSet");
                for (int i = 0; i < components.size(); i++) {
                    insertComponent(record.getInteger("TowId"), (DataRecord) components.get(i), session, withProducts);
                }
            } else {
                insertComponent(record.getInteger("GastroSetProductId"), record, session, withProducts);
            }
        } finally {
            if (releaseSession) {
                session.release();
            }
        }
    }

    /**
     * Inserts one SkladnikWzorca row, always with Aktywny set to 1 and the database's current time
     * as Zmiana, then its TowarSkladnika rows under the id that insert returns.
     */
    private static void insertComponent(int setId, DataRecord component, DbSession session, boolean withProducts)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowIdWzorca", setId));
        params.add(DbUtil.param("Nazwa", component.getString("Name")));
        params.add(DbUtil.param("Kolejnosc", component.getInteger("Ordinal")));
        params.add(DbUtil.param("Ilosc", component.getDecimal("Quantity")));
        params.add(DbUtil.param("Cena", component.getDecimal("Price")));
        params.add(DbUtil.param("Obowiazkowy", component.getInteger("Type")));
        // The value returned by execute is used as the new component's SkWzId, which the product
        // rows link to.
        int skWzId = DbUtil.execute(session, "INSERT INTO SkladnikWzorca(TowIdWzorca, Nazwa, Kolejnosc, Ilosc, Cena,"
                + " Obowiazkowy, Aktywny, Zmiana) VALUES(:TowIdWzorca, :Nazwa, :Kolejnosc, :Ilosc, :Cena, :Obowiazkowy,"
                + " 1, GETDATE())", params, "", false);
        RecordArray products = component.getArray("Produkty");
        // Products are skipped when they are not wanted or when the component has no Produkty
        // array; the component row is written either way.
        if (!withProducts || products == null) {
            return;
        }
        for (int i = 0; i < products.size(); i++) {
            DataRecord product = (DataRecord) products.get(i);
            // A fresh params list for each product keeps the previous product's bindings from
            // carrying over.
            params = DbUtil.newParams();
            params.add(DbUtil.param("SkWzId", skWzId));
            params.add(DbUtil.param("Kolejnosc", product.getInteger("Ordinal")));
            params.add(DbUtil.param("TowId", product.getInteger("ProductId")));
            // A missing Price or Quantity binds the parameter by its NUMBER type only, with no
            // value given for that product.
            params.add(product.has("Price") ? DbUtil.param("Cena", product.getDecimal("Price"))
                    : DbUtil.param("Cena", SqlType.NUMBER));
            params.add(product.has("Quantity") ? DbUtil.param("Ilosc", product.getDecimal("Quantity"))
                    : DbUtil.param("Ilosc", SqlType.NUMBER));
            DbUtil.execute(session, "INSERT INTO TowarSkladnika(SkWzId, Kolejnosc, TowId, Cena, Ilosc)"
                    + " VALUES(:SkWzId, :Kolejnosc, :TowId, :Cena, :Ilosc)", params, "", false);
        }
    }
}
