package unnamed;

/**
 * A function of the program that the action manager runs after checking that it is available,
 * e.g. a menu function or a dispenser command.
 */
public interface Action {
}
