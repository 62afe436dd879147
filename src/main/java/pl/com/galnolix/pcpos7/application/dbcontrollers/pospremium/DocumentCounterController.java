/*
 * Hands out document numbers from the DocCounter counters of the one session it was built with.
 * nextCounter turns the document kind into its numeric code and lets DocumentService take the next
 * counter for that code and year.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import pl.com.galnolix.pos72db.DocumentKind;
import pl.com.galnolix.pos72db.DocumentService;
import unnamed.ChangeSet;
import unnamed.DbConnectionException;
import unnamed.DbSession;

/**
 * Numbers documents from the counters (DocCounter) of one database, the premium database the
 * points of sale share, so that every point of sale takes the next number of the same counter.
 */
public class DocumentCounterController {

    private final DbSession session;

    public DocumentCounterController(DbSession session) {
        this.session = session;
    }

    /**
     * Uses up and returns the next counter of the kind in the year of yearStart (1 for the
     * first); releases the session when asked.
     *
     * @throws DbConnectionException when the connection to the database is lost
     */
    public int nextCounter(DocumentKind kind, ChangeSet yearStart, boolean release) throws DbConnectionException {
        // toCode throws IllegalArgumentException for an unmapped kind before the database is
        // touched.
        return DocumentService.nextCounter(DocumentKindMapper.toCode(kind), yearStart, session, false, release);
    }
}
