package unnamed;

/**
 * Settlement type supported settlement types
 */
enum SettlementType {
    DO_SETTLEMENT, GET_SETTLEMENT
}
