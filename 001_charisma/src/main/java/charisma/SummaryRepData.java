package charisma;

import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *  Summary report data
 */
public class SummaryRepData extends DataBean implements Serializable
{
    /**
     * Every field starts null and is stored as given. The getters return the same references with
     * no copy. Nothing here keeps the lists, the maps and summaryRep consistent with each other.
     */
    private ST_SUMMARYREP summaryRep = null;
    
    private List list1 = null;
    private Map map1 = null;
    
    private List list2 = null;
    private Map map2 = null;
    
    private List list3 = null;
    private Map map3 = null;
    
    private List list4 = null;
    private List list5 = null;
    private Map map4 = null;

    public SummaryRepData()
    {
    }

    public ST_SUMMARYREP getSummaryRep()
    {
        return this.summaryRep;
    }

    public void setSummaryRep(ST_SUMMARYREP summaryRep)
    {
        this.summaryRep = summaryRep;
    }

	public void setList1(List list1) {
		this.list1 = list1;
	}

	public void setMap1(Map map1) {
		this.map1 = map1;
	}

	public Map getMap4() {
		return map4;
	}

	public List getList1() {
		return list1;
	}

	public void setList2(List list2) {
		this.list2 = list2;
	}

	public void setMap2(Map map2) {
		this.map2 = map2;
	}

	public List getList2() {
		return list2;
	}

	public void setList3(List list3) {
		this.list3 = list3;
	}

	public void setMap3(Map map3) {
		this.map3 = map3;
	}

	public Map getMap1() {
		return map1;
	}

	public void setList4(List list4) {
		this.list4 = list4;
	}

	public void setMap4(Map map4) {
		this.map4 = map4;
	}

	public List getList3() {
		return list3;
	}

	public void setList5(List list5) {
		this.list5 = list5;
	}

	public List getList4() {
		return list4;
	}

	public List getList5() {
		return list5;
	}

	public Map getMap2() {
		return map2;
	}

	public Map getMap3() {
		return map3;
	}    
}
