/*
 * Message kinds; every VimanaMessage gets one at construction, and it is never encoded on the
 * line.
 */
package pl.com.galnolix.posvimana;

/** The kind of a message; Unknown is a message with nothing to send. */
public enum MessageType {
    Unknown, Reply, Question, Status, Error
}
