package unnamed;

/**
 * Turns each result row of a query into the values of a record. A query given no mapper makes
 * a record of the result columns as they are.
 */
public interface RowMapper {

    /**
     * The output columns: each name and the index of its value in the array mapRow returns.
     *
     * @param inputColumns the result columns, as passed to mapRow
     */
    ColumnMap defineColumns(ColumnMap inputColumns);

    /**
     * Maps one result row.
     *
     * @param inputColumns the result columns by name, each with the index of its value in inputRow
     * @param inputRow the row's values as read from JDBC (NULL gives null)
     * @return the output values, at the indexes given by defineColumns
     */
    Object[] mapRow(ColumnMap inputColumns, Object[] inputRow);
}
