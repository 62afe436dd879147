package unnamed;

/**
 * The settings of one document list or card terminal (RecordListFactory.getListConfig). Its
 * readers join with the document lists and the card terminals.
 */
public class AppConfig3 {
}
