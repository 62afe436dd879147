/*
 * Maps five party fields between a DataRecord and a map keyed by description type, one field per
 * consecutive type. The public methods only pick the party's first type and pass it to toMap or
 * fromMap, so the field order in FIELDS fixes every type number.
 */
package unnamed;

import java.util.HashMap;

/**
 * Converts the customer and tax payer data printed on a document to and from document
 * descriptions. The fields Name, Street, PostCode, City and TaxId are stored as description
 * types 59-63 (customer) and 75-79 (tax payer), in that order.
 */
public final class PrintDataMapper {

    /** Description type of the first customer field (the name). */
    public static final int CUSTOMER_TYPES_FROM = 59;

    /** Description type of the first tax payer field (the name). */
    public static final int TAX_PAYER_TYPES_FROM = 75;

    /**
     * Reordering or inserting here shifts the type of every later field and changes which stored
     * descriptions are read; e.g. City at index 3 is type 62 for the customer and 78 for the tax
     * payer.
     */
    private static final String[] FIELDS = {"Name", "Street", "PostCode", "City", "TaxId"};

    /** Number of fields, so the types of each party run from its first type on. */
    public static final int FIELD_COUNT = FIELDS.length;

    private PrintDataMapper() {
    }

    /** The customer fields of data that are present and not empty, by description type. */
    public static HashMap<Integer, String> customerDataToMap(DataRecord data) {
        return toMap(data, CUSTOMER_TYPES_FROM);
    }

    /** As customerDataToMap, for the tax payer. */
    public static HashMap<Integer, String> taxPayerDataToMap(DataRecord data) {
        return toMap(data, TAX_PAYER_TYPES_FROM);
    }

    /**
     * The customer fields found among the descriptions (text by type); with blankMissing a field
     * without a description is "", otherwise it is left out.
     */
    public static DataRecord customerDataFromMap(HashMap<Integer, String> descriptions, boolean blankMissing) {
        return fromMap(descriptions, CUSTOMER_TYPES_FROM, blankMissing);
    }

    /** As customerDataFromMap, for the tax payer. */
    public static DataRecord taxPayerDataFromMap(HashMap<Integer, String> descriptions, boolean blankMissing) {
        return fromMap(descriptions, TAX_PAYER_TYPES_FROM, blankMissing);
    }

    private static HashMap<Integer, String> toMap(DataRecord data, int firstType) {
        HashMap<Integer, String> map = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            // Absent, null and empty fields are all skipped, so the map never holds a blank text.
            if (data.has(FIELDS[i]) && data.getString(FIELDS[i]) != null && !data.getString(FIELDS[i]).isEmpty()) {
                map.put(firstType + i, data.getString(FIELDS[i]));
            }
        }
        return map;
    }

    private static DataRecord fromMap(HashMap<Integer, String> descriptions, int firstType, boolean blankMissing) {
        MutableDataRecord data = new MutableDataRecord();
        for (int i = 0; i < FIELDS.length; i++) {
            String text = descriptions.get(firstType + i);
            // A stored empty text is kept as it is, even when blankMissing is false; only an
            // absent key counts as missing.
            if (text != null) {
                data.put(FIELDS[i], text);
            } else if (blankMissing) {
                // With blankMissing every field is filled, so the result always has all five
                // names.
                data.put(FIELDS[i], "");
            }
        }
        return data;
    }
}
