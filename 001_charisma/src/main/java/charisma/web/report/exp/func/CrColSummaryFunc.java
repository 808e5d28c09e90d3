/*
 * Declares a class with no fields, constructors or methods.
 */
package charisma.web.report.exp.func;

public class CrColSummaryFunc {

}
