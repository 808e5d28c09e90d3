/*
 * Orders ST_CATEGORY objects by ascending DISPNO, treating a null object as DISPNO 0.
 */
package charisma;

import charisma.sysmng.catmod.tblbean.ST_CATEGORY;

import java.util.Comparator;

/**
 * 
 * 分类按显示序号升序排序
 */
class CategoryDispNoComparator implements Comparator { 
    public int compare(java.lang.Object obj1,java.lang.Object obj2) {           
        int ret=0, dispno1=0, dispno2=0;
        if(obj1!=null) dispno1 = ((ST_CATEGORY)obj1).DISPNO;
        if(obj2!=null) dispno2 = ((ST_CATEGORY)obj2).DISPNO;
        // Equal values return 0, so a stable sort keeps their existing order.
        ret = dispno1==dispno2?0:(dispno1>dispno2?1:-1);
        return ret;
    } 
}
