/*
 * Pairs each NULL-bindable parameter type with its java.sql.Types code; NUMBER maps to DECIMAL and
 * STRING to VARCHAR.
 */
package unnamed;

import java.sql.Types;

/**
 * SQL type of a parameter bound as NULL ({@link DbUtil#param(String, SqlType)}).
 */
public enum SqlType {
    INTEGER(Types.INTEGER),
    NUMBER(Types.DECIMAL),
    STRING(Types.VARCHAR);

    /** The java.sql.Types code passed to PreparedStatement.setNull. */
    final int jdbcType;

    SqlType(int jdbcType) {
        this.jdbcType = jdbcType;
    }
}
