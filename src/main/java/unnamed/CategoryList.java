package unnamed;

/**
 * The product categories of the category editor. Joined with the list editors job.
 */
public class CategoryList {
}
