/*
 * Two constants; name() returns them exactly as written, in mixed case.
 */
package unnamed;

/**
 * Image groups the frame caches.
 */
public enum ImageKey {
    GastroRooms, CardPanels
}
