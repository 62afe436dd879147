/*
 * Loads every name/value pair of one parameter group from the ParamConfig table over a session the
 * caller supplies and keeps. Callers choose the group with setGroup and then call getValues, which
 * runs one parameterised query per call and copies the rows into a fresh map; nothing is cached
 * between calls.
 */
package pl.com.galnolix.paramconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.SqlParam;

/**
 * Reads the parameters of one group (table ParamConfig: a value per name in a group, e.g. the
 * images of CardPanels) over the program's database session.
 */
public class ParamReader {

    private final DbSession session;
    private String group = "";

    public ParamReader(DbSession session) {
        this.session = session;
    }

    /** The group read from now on. */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The group's values by name, in name order.
     *
     * @throws unnamed.DbException when the table cannot be read
     */
    public LinkedHashMap<String, String> getValues() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Grupa", group));
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        DeviceIterator rows = DbUtil.query(session,
                "SELECT Nazwa, Wartosc FROM ParamConfig WHERE Grupa = :Grupa ORDER BY Nazwa", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                // The ORDER BY Nazwa fixes the insertion order, which the LinkedHashMap keeps;
                // should a name appear twice in a group, put leaves the later row's value.
                values.put(row.getString("Nazwa"), row.getString("Wartosc"));
            }
        } finally {
            // Closed in finally so the cursor is freed even when reading a row throws.
            rows.close();
        }
        return values;
    }
}
