/*
 * PacketCodec's decoder compares these constant names with field 1 of a received frame, so
 * renaming a constant changes which frames are recognised.
 */
package unnamed;

/**
 * Typ pakietu terminala; nazwa stalej jest polem 1 pakietu na lini. T1 is a poll (either side),
 * T2 an identification; M1 to M3 are the terminal's message, menu and input requests, M4 the
 * program's answer to them; S1 the program's sale or refund request, A1 the terminal's result.
 * EMPTY stands for nothing received, UNKNOWN for a type not known.
 */
public enum PacketType {
    EMPTY, A1, A2, B1, B3, B4, C2, T1, T2, M1, M2, M3, M4, S1, UNKNOWN
}
