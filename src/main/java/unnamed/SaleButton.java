/*
 * Defines the sale-screen buttons, each pairing a fixed code with a display label taken from the
 * Messages bundle when the enum is first loaded.
 */
package unnamed;

public enum SaleButton {
  /**
   * Each label is fetched once, at enum initialization, so a later change of bundle does not
   * change existing labels.
   */
  SaleBtn_SellPosition("SellPosition", Messages.getBundle().getString("TSaleDocumentOperation.Sprzedaz")),
  SaleBtn_ReturnPackage("ReturnPackage", Messages.getBundle().getString("TSaleDocumentOperation.Zwrot_opakowania")),
  SaleBtn_info("Info", Messages.getBundle().getString("TSaleDocumentOperation.Info")),
  SaleBtn_SaveReceipt("SaveReceipt", Messages.getBundle().getString("TSaleDocumentOperation.Suma")),
  SaleBtn_SavePetrolExternalRelease("SavePetrolExternalRelease", Messages.getBundle().getString("TSaleDocumentOperation.WZ_paliw")),
  /**
   * The code "PrintLabel" differs from the constant's name, so any lookup by code must use these
   * strings.
   */
  SaleBtn_PrintLabels("PrintLabel", Messages.getBundle().getString("TSaleDocumentOperation.Drukuj_etykietki")),
  SaleBtn_Value("Value", Messages.getBundle().getString("TSaleDocumentOperation.Wartosc")),
  SaleBtn_ShowLots("ShowLots", Messages.getBundle().getString("TSaleDocumentOperation.Pokaz_partie"));
  private String code;
  private String label;
  SaleButton(String code, String label) {
    this.code = code;
    this.label = label;
  }
  public String getCode() {return code;}
  public String getLabel() {return label;}
}
