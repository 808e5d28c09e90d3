/*
 * Has no members, and its private constructor prevents instances.
 */
package charisma;

public class ReportHelper {
	private ReportHelper() {

	}
}
