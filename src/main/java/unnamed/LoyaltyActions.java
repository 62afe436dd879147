/*
 * Static steps called from the loyalty settings page, each given the page's ButtonFactory for
 * messages. Statuses are written to the settings store as 1 or 0 under Status. Rules live in
 * LoyaltyRule, marked by System PcLoyalty or Points, and are changed through DbUtil.execute on the
 * database's current session. Changes made inside a transaction stay pending until commitChanges,
 * so that call should follow the others.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The steps the loyalty settings page takes when services are added or removed: the cashier told
 * that a system works alone, the PC-Loyalty discount rules taken from its server into table
 * LoyaltyRule (system PcLoyalty) or removed from it, the station's status of PC-Loyalty, Loyalty
 * Point and M/platform kept in the database settings (sections PCLoyaltyService,
 * LoyaltyPointService, MPlatformService: Status), Loyalty Point's point rules (system Points)
 * removed with it, and the changes committed.
 */
final class LoyaltyActions {

    private LoyaltyActions() {
    }

    /** M/platform and PC-Loyalty online ticked with the default system. */
    static void clearLoyalty(ButtonFactory buttonFactory) {
        buttonFactory.showWarning("Systemy lojalnościowe", "Systemy M/platform i PC-Loyalty online nie działają razem z"
                + " systemem domyślnym: system domyślny nie będzie używany.");
    }

    /** The system ticked with others, which it does not work with: they will not be used. */
    static void clearLoyalty(ButtonFactory buttonFactory, String system) {
        buttonFactory.showWarning("Systemy lojalnościowe", "System lojalnościowy " + system + " działa sam: pozostałe"
                + " zaznaczone systemy nie będą używane.");
    }

    static void importDiscountRules(ButtonFactory buttonFactory) throws LoyaltyException {
        // Import and update do the same work: the PcLoyalty rules held are dropped and the
        // server's list is inserted.
        replaceRules(buttonFactory);
    }

    static void updateDiscountRules(ButtonFactory buttonFactory) throws LoyaltyException {
        replaceRules(buttonFactory);
    }

    static void removeDiscountRules(ButtonFactory buttonFactory) {
        // The count shown is what DbUtil.execute returns for the delete.
        int removed = deleteRules();
        buttonFactory.showInfo("Reguły rabatowe", "Usunięto reguły rabatowe systemu PC-Loyalty: " + removed + ".");
    }

    /** PC-Loyalty dropped: its rules go with it. */
    static void removeDiscountRulesOnly(ButtonFactory buttonFactory) {
        deleteRules();
    }

    /** The station works with Loyalty Point from now on. */
    static void addLoyaltyPoint(ButtonFactory buttonFactory) throws LoyaltyException {
        saveStatus("LoyaltyPointService", "1");
    }

    /** Loyalty Point dropped: the station no longer works with it and its point rules go. */
    static void removeLoyaltyPoint(ButtonFactory buttonFactory) throws LoyaltyException {
        saveStatus("LoyaltyPointService", "0");
        // Only rules of system Points are deleted; PcLoyalty rules stay.
        int removed = DbUtil.execute(MainApplication.getDatabase().getSession(), "DELETE FROM LoyaltyRule WHERE System ="
                + " 'Points'", DbUtil.newParams(), "", false);
        buttonFactory.showInfo("Reguły punktowe", "Usunięto reguły punktowe systemu Loyalty Point: " + removed + ".");
    }

    /**
     * Loyalty Point newly taken: the next data exchange takes all the head office's data, so that
     * its point rules come with it.
     */
    static void refreshLoyaltyPoint(ButtonFactory buttonFactory) {
        try {
            // If the reset fails, the cashier is warned and the method does not throw.
            SyncActions.resetSyncState();
        } catch (OperationException e) {
            buttonFactory.showWarning("Loyalty Point", "Reguły punktowe zostaną pobrane przy wymianie danych z"
                    + " nowymi danymi centrali: " + e.getMessage());
        }
    }

    /** The station works with M/platform from now on. */
    static void addMPlatform(ButtonFactory buttonFactory) throws LoyaltyException {
        saveStatus("MPlatformService", "1");
    }

    private static void saveStatus(String system, String status) throws LoyaltyException {
        try {
            // A settings failure becomes a LoyaltyException that names the section, e.g.
            // MPlatformService.
            MainApplication.getSettingsStore().setValue(system, "Status", status);
        } catch (SettingsException e) {
            throw new LoyaltyException("Nie zapisano stanu systemu " + system + ": " + e.getMessage());
        }
    }

    /** The station works with PC-Loyalty online from now on. */
    static void saveLoyaltyStatus(ButtonFactory buttonFactory) throws LoyaltyException {
        saveStatus("PCLoyaltyService", "1");
    }

    /** Commits the changes made in a transaction; outside one each change is committed already. */
    static void commitChanges(ButtonFactory buttonFactory) throws LoyaltyException {
        DbSession session = MainApplication.getDatabase().getSession();
        try {
            // Outside a transaction there is nothing to commit, so no call is made.
            if (session.isInTransaction()) {
                session.commit();
            }
        } catch (SQLException | DbStateException e) {
            throw new LoyaltyException("Zmiany systemów lojalnościowych nie zostały zatwierdzone: " + e.getMessage());
        }
    }

    /** The rules of the PC-Loyalty server of the settings take the place of those held. */
    private static void replaceRules(ButtonFactory buttonFactory) throws LoyaltyException {
        // The service is built from the program's parameters, and the cast requires the factory to
        // return a PcLoyaltyService.
        PcLoyaltyService service = (PcLoyaltyService) PcLoyaltyServiceFactory.create(MainApplication.getParams(), null);
        List<String[]> rules;
        try {
            rules = service.gateway.getRules();
        } catch (Exception e) {
            throw new LoyaltyException("Reguły rabatowe nie zostały pobrane z serwisu PC-Loyalty: " + e.getMessage());
        } finally {
            // The service is disconnected whether or not the rules came back.
            service.disconnect();
        }
        // The old rules are deleted only after the fetch has succeeded, so a failed fetch keeps
        // them.
        deleteRules();
        for (String[] rule : rules) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // Each rule is a text array, and index 1 is the name when present, otherwise index 0.
            // For example, [7, Rabat, 2] gives name Rabat and type 2, while [Rabat] gives name
            // Rabat and type 0.
            params.add(DbUtil.param("Name", rule.length > 1 ? rule[1] : rule[0]));
            // The third field is trimmed and parsed as an integer; when it is missing, the type is
            // 0.
            params.add(DbUtil.param("RuleType", rule.length > 2 ? Integer.parseInt(rule[2].trim()) : 0));
            DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO LoyaltyRule (System, Name, RuleType)"
                    + " VALUES ('PcLoyalty', :Name, :RuleType)", params, "", false);
        }
        // The count shown is the number of rules fetched from the server.
        buttonFactory.showInfo("Reguły rabatowe", "Pobrano reguły rabatowe systemu PC-Loyalty: " + rules.size() + ".");
    }

    private static int deleteRules() {
        return DbUtil.execute(MainApplication.getDatabase().getSession(), "DELETE FROM LoyaltyRule WHERE System ="
                + " 'PcLoyalty'", DbUtil.newParams(), "", false);
    }
}
