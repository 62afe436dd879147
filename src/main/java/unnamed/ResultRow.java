/*
 * Holds a saved document's id and number, set at construction, and collects the receipt lines
 * bound to it. The one formula line is set later and is null until then. Ingredient lines are kept
 * in the order they are added.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A document a request saved: its id and number, and for a formula document the receipt lines of
 * the formula and of its ingredients.
 */
public class ResultRow {

    final DocumentId documentId;
    final String documentNumber;
    ReceiptLine formulaLine;
    final ArrayList<ReceiptLine> ingredientLines = new ArrayList<>();

    public ResultRow(DocumentId documentId, String documentNumber) {
        this.documentId = documentId;
        this.documentNumber = documentNumber;
    }

    public void setFormulaLine(ReceiptLine formulaLine) {
        this.formulaLine = formulaLine;
    }

    public void addIngredientLine(ReceiptLine line) {
        ingredientLines.add(line);
    }
}
