package unnamed;

/** The icon a question of a PosUserInterface shows. */
public class DialogIcon {
}
