/*
 * Runs DbUtil against in-memory H2 databases in MSSQLServer mode, each test opening a session
 * under its own name so they share no tables. It checks named parameter binding and the identity
 * returned by an insert, a RowMapper that renames, reorders and drops columns, and that a query
 * cursor closes its session's connection when closed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DbUtilTest {

    private static DbSession open(String name) throws Exception {
        // NON_KEYWORDS=VALUE lets a column be called Value, which H2 otherwise treats as a
        // keyword.
        return DbSession.open("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE", "sa", "");
    }

    @Test
    void bindsNamedParametersAndReturnsTheNewIdentity() throws Exception {
        DbSession session = open("binding");
        DbUtil.execute(session, "create table Receipt (ReceiptId int identity(1,1) primary key, PosId int, Copy int,"
                + " Note varchar(20), Value decimal(10,2))", DbUtil.newParams(), "", false);
        // Names match regardless of case: POSID binds both :PosId and :posid, so Copy also gets 7;
        // Note is given only a type and stays null; Unused is never referenced and is ignored.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("POSID", 7));
        params.add(DbUtil.param("note", SqlType.STRING));
        params.add(DbUtil.param("Unused", 1));
        params.add(DbUtil.param("value", new BigDecimal("2.50")));
        String insert = "insert into Receipt (PosId, Copy, Note, Value) values (:PosId, :posid, :Note, :Value)";
        DbUtil.execute(session, insert, params, "", false);

        // The first insert took identity 1, so the second returns 2 as its new identity.
        assertEquals(2, DbUtil.execute(session, insert, params, "", false));
        DataRecord row = DbUtil.querySingle(session, "select * from Receipt where ReceiptId = ?",
                List.of(DbUtil.param(1, 2)), null, true);
        // Copy was bound through :posid, so it holds 7 like PosId.
        assertEquals(7, row.getInteger("copy"));
        assertTrue(row.has("note"));
        assertNull(row.getString("NOTE"));
        assertEquals(new BigDecimal("2.50"), row.getDecimal("value"));
    }

    @Test
    void mapperReadsColumnsByNameAndLeavesOutNullOptionalColumns() throws Exception {
        // The mapper defines the output columns Total at index 1 and an optional Comment at index
        // 0, and mapRow fills them from the input's remark and AMOUNT, found regardless of case.
        RowMapper mapper = new RowMapper() {
            @Override
            public ColumnMap defineColumns(ColumnMap inputColumns) {
                ColumnMap columns = ColumnMapFactory.create();
                columns.addColumn("Total", new ColumnInfo(1, ColumnType.BIGDECIMAL));
                columns.addColumn("Comment", OptionalColumn.of(0, ColumnType.STRING));
                return columns;
            }

            @Override
            public Object[] mapRow(ColumnMap inputColumns, Object[] inputRow) {
                return new Object[] { inputRow[inputColumns.getColumn("remark").getIndex()],
                        inputRow[inputColumns.getColumn("AMOUNT").getIndex()] };
            }
        };
        DataRecord row = DbUtil.querySingle(open("mapper"),
                "select cast(null as varchar(5)) as Remark, 3 as Amount", DbUtil.newParams(), mapper, true);

        assertEquals(new BigDecimal(3), row.getDecimal("total"));
        // Comment is optional and its value is null, so the record leaves it out.
        assertFalse(row.has("Comment"));
    }

    @Test
    void cursorReleasesItsSessionOnClose() throws Exception {
        DbSession session = open("cursor");
        // The cursor takes over the session; closing it closes the connection underneath.
        DeviceIterator cursor = DbUtil.query(session, "select 1 as One", DbUtil.newParams(), null, true);
        assertEquals(1, cursor.next().getInteger("one"));
        assertFalse(session.getConnection().isClosed());

        cursor.close();
        assertTrue(session.getConnection().isClosed());
    }
}
