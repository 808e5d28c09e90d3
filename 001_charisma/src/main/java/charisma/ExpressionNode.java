/*
 * Holds one level of a parsed condition: its operand texts, the operator that joins them, and the
 * parsed child node of any operand. setSubExpressions starts a level and fixes the cache keys from
 * the first texts. replaceSubExpressions later swaps in new texts while keeping the keys and
 * children, so a cache can still be looked up by the original text. Children are stored by operand
 * index and filled in lazily, so one that is not yet parsed reads as null.
 */
package charisma;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of a boolean condition expression as ExpressionParser splits it: the operand texts
 * joined by one operator ("||" when {@link #isOr()}, otherwise "&&"). Each operand can be parsed
 * further into a child node, which is kept at the operand's position once set.
 */
public class ExpressionNode {

	/** Operand texts, in order. */
	private List subExpressions = new ArrayList();

	/** Operand texts as first set; they identify the operands in a result cache. */
	private List cacheKeys = null;

	/** Parsed operands, null where not parsed yet. */
	private List children = new ArrayList();

	/**
	 * The default is false, so a new node joins its operands with "&&".
	 */
	private boolean or = false;

	public ExpressionNode() {
	}

	/**
	 * Sets the operands. The cache keys become these texts, and parsed children are dropped.
	 */
	public void setSubExpressions(List subExpressions) {
		// A null list becomes an empty list; any other list is kept as the caller's own object,
		// not copied.
		this.subExpressions = subExpressions == null ? new ArrayList() : subExpressions;
		// The cache keys are copied, so later changes to the operand list do not alter them.
		this.cacheKeys = new ArrayList(this.subExpressions);
		// Children are cleared because they belonged to the old operands.
		this.children = new ArrayList();
	}

	/**
	 * Replaces the operand texts (for instance with their placeholders resolved), keeping the
	 * cache keys and the parsed children.
	 */
	public void replaceSubExpressions(List subExpressions) {
		this.subExpressions = subExpressions == null ? new ArrayList() : subExpressions;
	}

	/** The operand texts. */
	public List getSubExpressions() {
		return subExpressions;
	}

	/** One cache key per operand, null before operands are set. */
	public List getCacheKeys() {
		return cacheKeys;
	}

	/** Whether the operands are joined by "||" (otherwise by "&&"). */
	public boolean isOr() {
		return or;
	}

	public void setOr(boolean or) {
		this.or = or;
	}

	/** The parsed operand at index, null when not parsed yet. */
	public ExpressionNode getChild(int index) {
		// An index that is out of range reads the same as an operand not yet parsed.
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (ExpressionNode) children.get(index);
	}

	/** Keeps the parsed operand at index. */
	public void setChild(int index, ExpressionNode child) {
		// Pads with nulls up to the index, so setChild(2, c) on an empty node gives [null, null,
		// c].
		while (children.size() <= index) {
			children.add(null);
		}
		children.set(index, child);
	}
}
