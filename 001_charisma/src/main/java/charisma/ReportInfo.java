package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Setter and getter numbers do not match: setListN stores a field that a differently numbered
 * getter returns, so pair them by field as noted at each setter. No getList1, getList10,
 * getList21, getList30, getList31 or getList39 exists. key and id are fixed in the constructor,
 * and every other field stays null until set.
 */
public class ReportInfo extends DataBean implements Serializable
{
	private String key = null;
	private int id = 0;

	private ST_REPORT report = null;
	private List list4 = null;
	private List list5 = null;
	private List list6 = null;
	private List list7 = null;
	private List list8 = null;
	private List list9 = null;
	private List list10 = null;
	private List list11 = null;

	private ST_REPPRT repPrt = null;
	private List list13 = null;
	private List list14 = null;
	private List list15 = null;
	private List list16 = null;
	private List list17 = null;
	private List list18 = null;
	private List list19 = null;
	private List list20 = null;
	private List list21 = null;
	private List list22 = null;
	private List list23 = null;
	private List list24 = null;
	private List list25 = null;
	private List list26 = null;
	private List list27 = null;
	private List list28 = null;
	private List list29 = null;
	private List list30 = null;
	private List list31 = null;
	private List list32 = null;

	private ST_CROSSREP crossRep = null;
	private List list34 = null;
	private List list35 = null;
	private List list36 = null;
	private List list37 = null;
	private List list38 = null;
	private List list39 = null;
	private List list40 = null;
	private List list41 = null;
	private List list42 = null;

	private ST_SUMMARYREP summaryRep = null;
	private List list44 = null;
	private List list45 = null;
	private List list46 = null;
	private List list47 = null;
	private List list48 = null;
	private List list49 = null;
	
    public ReportInfo(String k, int i)
    {
    	this.key = k;
    	this.id = i;
    }
	/**
	 * @返回 report
	 */
	public ST_REPORT getReport() {
		return this.report;
	}
	/**
	 * @设置 report
	 */
	public void setReport(ST_REPORT report) {
		this.report = report;
	}

	/**
	 * @设置 repPrt
	 */
	public void setRepPrt(ST_REPPRT repprt)
	{
		this.repPrt = repprt;
	}

	/**
	 * @说明 设置交叉表
	 */
	public void setCrossRep(ST_CROSSREP crossRep)
	{
		this.crossRep = crossRep;
	}
	
	/**
	 * @说明 设置汇总表
	 */
	public void setSummaryRep(ST_SUMMARYREP summaryRep)
	{
		this.summaryRep = summaryRep;
	}

	/**
	 * @设置 list4
	 */
	public void setList1(List l)
	{
		// Read back by getList2.
		this.list4 = l;
	}
	/**
	 * @返回 repPrt
	 */
	public ST_REPPRT getRepPrt()
	{
		return this.repPrt;
	}
	/**
	 * @设置 list14
	 */
	public void setList10(List list10)
	{
		// Read back by getList12.
		this.list14 = list10;
	}
	/**
	 * @返回 list13
	 */
	public List getList11()
	{
		return this.list13;
	}
	/**
	 * @设置 list15
	 */
	public void setList11(List list11)
	{
		// Read back by getList13.
		this.list15 = list11;
	}
	/**
	 * @返回 list14
	 */
	public List getList12()
	{
		return this.list14;
	}
	/**
	 * @设置 list16
	 */
	public void setList12(List list12)
	{
		// Read back by getList14.
		this.list16 = list12;
	}
	/**
	 * @返回 list15
	 */
	public List getList13()
	{
		return this.list15;
	}
	/**
	 * @设置 list17
	 */
	public void setList13(List list13)
	{
		// Read back by getList15.
		this.list17 = list13;
	}
	/**
	 * @返回 list16
	 */
	public List getList14()
	{
		return this.list16;
	}
	/**
	 * @设置 list18
	 */
	public void setList14(List list14)
	{
		// Read back by getList16.
		this.list18 = list14;
	}
	/**
	 * @返回 list17
	 */
	public List getList15()
	{
		return this.list17;
	}
	/**
	 * @设置 list19
	 */
	public void setList15(List list15)
	{
		// Read back by getList17.
		this.list19 = list15;
	}
	/**
	 * @返回 list18
	 */
	public List getList16()
	{
		return this.list18;
	}
	/**
	 * @设置 list20
	 */
	public void setList16(List list16)
	{
		// Read back by getList18.
		this.list20 = list16;
	}
	/**
	 * @返回 list19
	 */
	public List getList17()
	{
		return this.list19;
	}
	/**
	 * @设置 list21
	 */
	public void setList17(List list17)
	{
		// Read back by getList19.
		this.list21 = list17;
	}
	/**
	 * @返回 list20
	 */
	public List getList18()
	{
		return this.list20;
	}
	/**
	 * @设置 list22
	 */
	public void setList18(List list18)
	{
		// Read back by getList20.
		this.list22 = list18;
	}
	/**
	 * @返回 list21
	 */
	public List getList19()
	{
		return this.list21;
	}
	/**
	 * @设置 list34
	 */
	public void setList19(List list19)
	{
		// Read back by getList22.
		this.list34 = list19;
	}
	/**
	 * @返回 list4
	 */
	public List getList2()
	{
		return this.list4;
	}
	/**
	 * @设置 list5
	 */
	public void setList2(List list3)
	{
		// Read back by getList3.
		this.list5 = list3;
	}
	/**
	 * @返回 list22
	 */
	public List getList20()
	{
		return this.list22;
	}
	/**
	 * @设置 list35
	 */
	public void setList20(List list20)
	{
		// Read back by getList23.
		this.list35 = list20;
	}
	/**
	 * @返回 crossRep
	 */
	public ST_CROSSREP getCrossRep()
	{
		return this.crossRep;
	}
	/**
	 * @设置 list36
	 */
	public void setList21(List list21)
	{
		// Read back by getList24.
		this.list36 = list21;
	}
	/**
	 * @返回 list34
	 */
	public List getList22()
	{
		return this.list34;
	}
	/**
	 * @设置 list37
	 */
	public void setList22(List list22)
	{
		// Read back by getList25.
		this.list37 = list22;
	}
	/**
	 * @返回 list35
	 */
	public List getList23()
	{
		return this.list35;
	}
	/**
	 * @设置 list38
	 */
	public void setList23(List list23)
	{
		// Read back by getList26.
		this.list38 = list23;
	}
	/**
	 * @返回 list36
	 */
	public List getList24()
	{
		return this.list36;
	}
	/**
	 * @设置 list39
	 */
	public void setList24(List list24)
	{
		// Read back by getList27.
		this.list39 = list24;
	}
	/**
	 * @返回 list37
	 */
	public List getList25()
	{
		return this.list37;
	}
	/**
	 * @设置 list40
	 */
	public void setList25(List list25)
	{
		// Read back by getList28.
		this.list40 = list25;
	}
	/**
	 * @返回 list38
	 */
	public List getList26()
	{
		return this.list38;
	}
	/**
	 * @设置 list41
	 */
	public void setList26(List list26)
	{
		// Read back by getList29.
		this.list41 = list26;
	}
	/**
	 * @返回 list39
	 */
	public List getList27()
	{
		return this.list39;
	}
	/**
	 * @设置 list25
	 */
	public void setList27(List list27)
	{
		// Read back by getList32.
		this.list25 = list27;
	}
	/**
	 * @返回 list40
	 */
	public List getList28()
	{
		return this.list40;
	}
	/**
	 * @设置 list26
	 */
	public void setList28(List list28)
	{
		// Read back by getList33.
		this.list26 = list28;
	}
	/**
	 * @返回 list41
	 */
	public List getList29()
	{
		return this.list41;
	}
	/**
	 * @设置 list42
	 */
	public void setList29(List list29)
	{
		// Read back by getList34.
		this.list42 = list29;
	}
	/**
	 * @返回 list5
	 */
	public List getList3()
	{
		return this.list5;
	}
	/**
	 * @设置 list6
	 */
	public void setList3(List list4)
	{
		// Read back by getList4.
		this.list6 = list4;		
	}
	/**
	 * @return key
	 */
	public String getKey()
	{
		return this.key;
	}
	/**
	 * @返回 id
	 */
	public int getId()
	{
		return this.id;
	}
	/**
	 * @设置 list27
	 */
	public void setList30(List list30)
	{
		// Read back by getList35.
		this.list27 = list30;
	}
	/**
	 * @设置 list23
	 */
	public void setList31(List list31)
	{
		// Read back by getList36.
		this.list23 = list31;
	}
	/**
	 * @返回 list25
	 */
	public List getList32()
	{
		return this.list25;
	}
	/**
	 * @设置 list24
	 */
	public void setList32(List list32)
	{
		// Read back by getList37.
		this.list24 = list32;
	}
	/**
	 * @返回 list26
	 */
	public List getList33()
	{
		return this.list26;
	}
	/**
	 * @设置 list28
	 */
	public void setList33(List list33)
	{
		// Read back by getList38.
		this.list28 = list33;
	}
	/**
	 * @返回 list42
	 */
	public List getList34()
	{
		return this.list42;
	}
	/**
	 * @设置 list44
	 */
	public void setList34(List list34)
	{
		// Read back by getList40.
		this.list44 = list34;
	}
	/**
	 * @返回 list27
	 */
	public List getList35()
	{
		return this.list27;
	}
	/**
	 * @设置 list45
	 */
	public void setList35(List list35)
	{
		// Read back by getList41.
		this.list45 = list35;
	}
	/**
	 * @返回 list23
	 */
	public List getList36()
	{
		return this.list23;
	}
	/**
	 * @设置 list46
	 */
	public void setList36(List list36)
	{
		// Read back by getList42.
		this.list46 = list36;
	}
	/**
	 * @返回 list24
	 */
	public List getList37()
	{
		return this.list24;
	}
	/**
	 * @设置 list47
	 */
	public void setList37(List list37)
	{
		// Read back by getList43.
		this.list47 = list37;
	}
	/**
	 * @返回 list28
	 */
	public List getList38()
	{
		return this.list28;
	}
	/**
	 * @设置 list48
	 */
	public void setList38(List list39)
	{
		// Read back by getList44.
		this.list48 = list39;
	}
	/**
	 * @返回 summaryRep
	 */
	public ST_SUMMARYREP getSummaryRep()
	{
		return this.summaryRep;
	}
	/**
	 * @设置 list49
	 */
	public void setList39(List list40)
	{
		// Read back by getList45.
		this.list49 = list40;
	}
	/**
	 * @返回 list6
	 */
	public List getList4()
	{
		return this.list6;
	}
	/**
	 * @设置 list7
	 */
	public void setList4(List list5)
	{
		// Read back by getList5.
		this.list7 = list5;
	}
	/**
	 * @返回 list44
	 */
	public List getList40()
	{
		return this.list44;
	}
	/**
	 * @设置 list29
	 */
	public void setList40(List list40)
	{
		// Read back by getList46.
		this.list29 = list40;
	}
	/**
	 * @返回 list45
	 */
	public List getList41()
	{
		return this.list45;
	}
	/**
	 * @设置 list30
	 */
	public void setList41(List list41)
	{
		// Read back by getList47.
		this.list30 = list41;
	}
	/**
	 * @返回 list46
	 */
	public List getList42()
	{
		return this.list46;
	}
	/**
	 * @设置 list31
	 */
	public void setList42(List list42)
	{
		// Read back by getList48.
		this.list31 = list42;
	}
	/**
	 * @返回 list47
	 */
	public List getList43()
	{
		return this.list47;
	}
	/**
	 * @设置 list32
	 */
	public void setList43(List list43)
	{
		// Read back by getList49.
		this.list32 = list43;
	}
	/**
	 * @返回 list48
	 */
	public List getList44() 
	{
		return this.list48;
	}
	/**
	 * @返回 list49
	 */
	public List getList45() 
	{
		return this.list49;
	}
	/**
	 * @返回 list29
	 */
	public List getList46() 
	{
		return this.list29;
	}
	/**
	 * @返回 list30
	 */
	public List getList47() 
	{
		return this.list30;
	}
	/**
	 * @返回 list31
	 */
	public List getList48() 
	{
		return this.list31;
	}
	/**
	 * @返回 list32
	 */
	public List getList49() 
	{
		return this.list32;
	}
	/**
	 * @返回 list7
	 */
	public List getList5()
	{
		return this.list7;
	}
	/**
	 * @设置 list8
	 */
	public void setList5(List list6)
	{
		// Read back by getList6.
		this.list8 = list6;
	}
	/**
	 * @返回 list8
	 */
	public List getList6()
	{
		return this.list8;
	}
	/**
	 * @设置 list9
	 */
	public void setList6(List list6)
	{
		// Read back by getList7.
		this.list9 = list6;
	}
	/**
	 * @返回 list9
	 */
	public List getList7()
	{
		return this.list9;
	}
	/**
	 * @设置 list10
	 */
	public void setList7(List list7)
	{
		// Read back by getList8.
		this.list10 = list7;
	}
	/**
	 * @返回 list10
	 */
	public List getList8()
	{
		return this.list10;
	}
	/**
	 * @设置 list11
	 */
	public void setList8(List list8)
	{
		// Read back by getList9.
		this.list11 = list8;
	}
	/**
	 * @返回 list11
	 */
	public List getList9()
	{
		return this.list11;
	}
	/**
	 * @设置 list13
	 */
	public void setList9(List list9)
	{
		// Read back by getList11.
		this.list13 = list9;
	}
}
