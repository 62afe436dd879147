package unnamed;

/**
 * The item kinds of the devices, for the device and printer editors. Joined with the list editors
 * job.
 */
public class ItemKinds {
}
