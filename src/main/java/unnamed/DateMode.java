package unnamed;

/**
 * Report period choices: an explicit date range, today, or yesterday.
 */
enum DateMode
{

    BY_DATE, TODAY, YESTERDAY
}
