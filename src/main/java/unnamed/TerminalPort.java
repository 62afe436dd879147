package unnamed;

/**
 * Terminal networking access to one port/virtual object
 *
 */
enum TerminalPort {
    PORT_5188, PORT_5189, PORT_5190, PORT_5191, PORT_ALL
}
