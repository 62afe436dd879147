/*
 * Carries a receipt's formula add-ons and turns each one into a document record.
 * getFormulaDocument builds a DocItems array of struct lines: one for the formula and one per
 * ingredient. Each line is made by line from the add-on's product id, quantity, VAT rate and uuid.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What a request to the document service carries: the formulas of a receipt whose documents are
 * to be saved.
 */
public class RequestData {

    private final ArrayList<ItemAddon> formulas;

    public RequestData(ArrayList<ItemAddon> formulas) {
        this.formulas = formulas;
    }

    /**
     * Returns the list held by this object, so changes to it are seen here.
     */
    public ArrayList<ItemAddon> getFormulas() {
        return formulas;
    }

    /**
     * The FORMULA document of formula: in DocItems the product made (positive quantity) and the
     * ingredients used (negative quantity), each with its VAT rate and the uuid of its add-on
     * (ItemFormulaUUID).
     */
    public DataRecord getFormulaDocument(ItemAddon formula) {
        ArrayValue items = new ArrayValue(ColumnType.STRUCT);
        items.add(line(formula, formula.getQuantity()));
        for (ItemAddon ingredient : formula.getIngredients()) {
            items.add(line(ingredient, ingredient.getQuantity().negate()));
        }
        MutableDataRecord document = new MutableDataRecord();
        document.putArray("DocItems", items);
        return document;
    }

    /**
     * Values are stored as plain types: the product identifier's value, the quantity and VAT rate
     * as BigDecimal, and the uuid as text.
     */
    private static DataRecord line(ItemAddon addon, CashbackAmount quantity) {
        MutableDataRecord line = new MutableDataRecord();
        line.put("ProductId", addon.getProduct().getIdentifier().getValue());
        line.put("Quantity", quantity.toBigDecimal());
        line.put("VatRateValue", addon.vatRate.toBigDecimal());
        line.put("ItemFormulaUUID", addon.getUuid().toString());
        return line;
    }
}
