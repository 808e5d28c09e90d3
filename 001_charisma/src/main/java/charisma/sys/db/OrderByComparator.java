/*
 * Sorts OrderByObj items by level; equal levels tie, and a left level of 1 always sorts first.
 */
package charisma.sys.db;

import java.util.Comparator;

class OrderByComparator implements Comparator{

	public int compare(Object o1, Object o2) {
		int l1 = ((OrderByObj)o1).getLevel();
		int l2 = ((OrderByObj)o2).getLevel();
		return (l1==l2)?0:((l1!=1&&l1>l2)?1:-1);
	}

}
