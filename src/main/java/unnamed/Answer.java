/*
 * Four possible answers: yes, no, undefined and one extra option.
 */
package unnamed;

public enum Answer {

	YES,
	NO,
	UNDEFINED,
	OPTION1;
}
