package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPPRT;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.summaryrep.ST_SUMMARYREP;
import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Each list is stored by its setter and returned by the getter of the same name. key and id are
 * fixed in the constructor, and every other field stays null until set.
 */
public class ReportInfo extends DataBean implements Serializable
{
	private String key = null;
	private int id = 0;

	private ST_REPORT report = null;
	private List repHdFtList = null;
	private List repGridHdList = null;
	private List repGridHdFieldList = null;
	private List repFieldList = null;
	private List repCndList = null;
	private List repFuncList = null;
	private List repUnitFuncList = null;
	private List repDTList = null;

	private ST_REPPRT repPrt = null;
	private List repSumList = null;
	private List repSumFieldList = null;
	private List repGrpList = null;
	private List repGrpSumList = null;
	private List repGrpSumFieldList = null;
	private List repGrpDTList = null;
	private List subRepList = null;
	private List dbOpResMapList = null;
	private List repChartList = null;
	private List repChartAxisList = null;
	private List repTreeList = null;
	private List repTreeExtNodeList = null;
	private List repJsCssList = null;
	private List repJsEventList = null;
	private List repExpList = null;
	private List repExportTplList = null;
	private List repCheckList = null;
	private List repCheckItemList = null;
	private List repCndSvrCheckList = null;
	private List repScheduleList = null;

	private ST_CROSSREP crossRep = null;
	private List crFieldList = null;
	private List crSumList = null;
	private List crSumFieldList = null;
	private List crColGrpList = null;
	private List crColSumHdList = null;
	private List crGrpList = null;
	private List crGrpSumList = null;
	private List crGrpSumFieldList = null;
	private List crGrpDTList = null;

	private ST_SUMMARYREP summaryRep = null;
	private List srRowList = null;
	private List srColList = null;
	private List srBodyCellList = null;
	private List srHdFtList = null;
	private List srGridHdList = null;
	private List srGridHdColList = null;
	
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
	 * @设置 repHdFtList
	 */
	public void setRepHdFtList(List repHdFtList)
	{
		// Read back by getRepHdFtList.
		this.repHdFtList = repHdFtList;
	}
	/**
	 * @返回 repPrt
	 */
	public ST_REPPRT getRepPrt()
	{
		return this.repPrt;
	}
	/**
	 * @设置 repSumFieldList
	 */
	public void setRepSumFieldList(List repSumFieldList)
	{
		// Read back by getRepSumFieldList.
		this.repSumFieldList = repSumFieldList;
	}
	/**
	 * @返回 repSumList
	 */
	public List getRepSumList()
	{
		return this.repSumList;
	}
	/**
	 * @设置 repGrpList
	 */
	public void setRepGrpList(List repGrpList)
	{
		// Read back by getRepGrpList.
		this.repGrpList = repGrpList;
	}
	/**
	 * @返回 repSumFieldList
	 */
	public List getRepSumFieldList()
	{
		return this.repSumFieldList;
	}
	/**
	 * @设置 repGrpSumList
	 */
	public void setRepGrpSumList(List repGrpSumList)
	{
		// Read back by getRepGrpSumList.
		this.repGrpSumList = repGrpSumList;
	}
	/**
	 * @返回 repGrpList
	 */
	public List getRepGrpList()
	{
		return this.repGrpList;
	}
	/**
	 * @设置 repGrpSumFieldList
	 */
	public void setRepGrpSumFieldList(List repGrpSumFieldList)
	{
		// Read back by getRepGrpSumFieldList.
		this.repGrpSumFieldList = repGrpSumFieldList;
	}
	/**
	 * @返回 repGrpSumList
	 */
	public List getRepGrpSumList()
	{
		return this.repGrpSumList;
	}
	/**
	 * @设置 repGrpDTList
	 */
	public void setRepGrpDTList(List repGrpDTList)
	{
		// Read back by getRepGrpDTList.
		this.repGrpDTList = repGrpDTList;
	}
	/**
	 * @返回 repGrpSumFieldList
	 */
	public List getRepGrpSumFieldList()
	{
		return this.repGrpSumFieldList;
	}
	/**
	 * @设置 subRepList
	 */
	public void setSubRepList(List subRepList)
	{
		// Read back by getSubRepList.
		this.subRepList = subRepList;
	}
	/**
	 * @返回 repGrpDTList
	 */
	public List getRepGrpDTList()
	{
		return this.repGrpDTList;
	}
	/**
	 * @设置 dbOpResMapList
	 */
	public void setDBOpResMapList(List dbOpResMapList)
	{
		// Read back by getDBOpResMapList.
		this.dbOpResMapList = dbOpResMapList;
	}
	/**
	 * @返回 subRepList
	 */
	public List getSubRepList()
	{
		return this.subRepList;
	}
	/**
	 * @设置 repChartList
	 */
	public void setRepChartList(List repChartList)
	{
		// Read back by getRepChartList.
		this.repChartList = repChartList;
	}
	/**
	 * @返回 dbOpResMapList
	 */
	public List getDBOpResMapList()
	{
		return this.dbOpResMapList;
	}
	/**
	 * @设置 repChartAxisList
	 */
	public void setRepChartAxisList(List repChartAxisList)
	{
		// Read back by getRepChartAxisList.
		this.repChartAxisList = repChartAxisList;
	}
	/**
	 * @返回 repChartList
	 */
	public List getRepChartList()
	{
		return this.repChartList;
	}
	/**
	 * @设置 crFieldList
	 */
	public void setCrFieldList(List crFieldList)
	{
		// Read back by getCrFieldList.
		this.crFieldList = crFieldList;
	}
	/**
	 * @返回 repHdFtList
	 */
	public List getRepHdFtList()
	{
		return this.repHdFtList;
	}
	/**
	 * @设置 repGridHdList
	 */
	public void setRepGridHdList(List repGridHdList)
	{
		// Read back by getRepGridHdList.
		this.repGridHdList = repGridHdList;
	}
	/**
	 * @返回 repChartAxisList
	 */
	public List getRepChartAxisList()
	{
		return this.repChartAxisList;
	}
	/**
	 * @设置 crSumList
	 */
	public void setCrSumList(List crSumList)
	{
		// Read back by getCrSumList.
		this.crSumList = crSumList;
	}
	/**
	 * @返回 crossRep
	 */
	public ST_CROSSREP getCrossRep()
	{
		return this.crossRep;
	}
	/**
	 * @设置 crSumFieldList
	 */
	public void setCrSumFieldList(List crSumFieldList)
	{
		// Read back by getCrSumFieldList.
		this.crSumFieldList = crSumFieldList;
	}
	/**
	 * @返回 crFieldList
	 */
	public List getCrFieldList()
	{
		return this.crFieldList;
	}
	/**
	 * @设置 crColGrpList
	 */
	public void setCrColGrpList(List crColGrpList)
	{
		// Read back by getCrColGrpList.
		this.crColGrpList = crColGrpList;
	}
	/**
	 * @返回 crSumList
	 */
	public List getCrSumList()
	{
		return this.crSumList;
	}
	/**
	 * @设置 crColSumHdList
	 */
	public void setCrColSumHdList(List crColSumHdList)
	{
		// Read back by getCrColSumHdList.
		this.crColSumHdList = crColSumHdList;
	}
	/**
	 * @返回 crSumFieldList
	 */
	public List getCrSumFieldList()
	{
		return this.crSumFieldList;
	}
	/**
	 * @设置 crGrpList
	 */
	public void setCrGrpList(List crGrpList)
	{
		// Read back by getCrGrpList.
		this.crGrpList = crGrpList;
	}
	/**
	 * @返回 crColGrpList
	 */
	public List getCrColGrpList()
	{
		return this.crColGrpList;
	}
	/**
	 * @设置 crGrpSumList
	 */
	public void setCrGrpSumList(List crGrpSumList)
	{
		// Read back by getCrGrpSumList.
		this.crGrpSumList = crGrpSumList;
	}
	/**
	 * @返回 crColSumHdList
	 */
	public List getCrColSumHdList()
	{
		return this.crColSumHdList;
	}
	/**
	 * @设置 crGrpSumFieldList
	 */
	public void setCrGrpSumFieldList(List crGrpSumFieldList)
	{
		// Read back by getCrGrpSumFieldList.
		this.crGrpSumFieldList = crGrpSumFieldList;
	}
	/**
	 * @返回 crGrpList
	 */
	public List getCrGrpList()
	{
		return this.crGrpList;
	}
	/**
	 * @设置 repJsCssList
	 */
	public void setRepJsCssList(List repJsCssList)
	{
		// Read back by getRepJsCssList.
		this.repJsCssList = repJsCssList;
	}
	/**
	 * @返回 crGrpSumList
	 */
	public List getCrGrpSumList()
	{
		return this.crGrpSumList;
	}
	/**
	 * @设置 repJsEventList
	 */
	public void setRepJsEventList(List repJsEventList)
	{
		// Read back by getRepJsEventList.
		this.repJsEventList = repJsEventList;
	}
	/**
	 * @返回 crGrpSumFieldList
	 */
	public List getCrGrpSumFieldList()
	{
		return this.crGrpSumFieldList;
	}
	/**
	 * @设置 crGrpDTList
	 */
	public void setCrGrpDTList(List crGrpDTList)
	{
		// Read back by getCrGrpDTList.
		this.crGrpDTList = crGrpDTList;
	}
	/**
	 * @返回 repGridHdList
	 */
	public List getRepGridHdList()
	{
		return this.repGridHdList;
	}
	/**
	 * @设置 repGridHdFieldList
	 */
	public void setRepGridHdFieldList(List repGridHdFieldList)
	{
		// Read back by getRepGridHdFieldList.
		this.repGridHdFieldList = repGridHdFieldList;		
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
	 * @设置 repExpList
	 */
	public void setRepExpList(List repExpList)
	{
		// Read back by getRepExpList.
		this.repExpList = repExpList;
	}
	/**
	 * @设置 repTreeList
	 */
	public void setRepTreeList(List repTreeList)
	{
		// Read back by getRepTreeList.
		this.repTreeList = repTreeList;
	}
	/**
	 * @返回 repJsCssList
	 */
	public List getRepJsCssList()
	{
		return this.repJsCssList;
	}
	/**
	 * @设置 repTreeExtNodeList
	 */
	public void setRepTreeExtNodeList(List repTreeExtNodeList)
	{
		// Read back by getRepTreeExtNodeList.
		this.repTreeExtNodeList = repTreeExtNodeList;
	}
	/**
	 * @返回 repJsEventList
	 */
	public List getRepJsEventList()
	{
		return this.repJsEventList;
	}
	/**
	 * @设置 repExportTplList
	 */
	public void setRepExportTplList(List repExportTplList)
	{
		// Read back by getRepExportTplList.
		this.repExportTplList = repExportTplList;
	}
	/**
	 * @返回 crGrpDTList
	 */
	public List getCrGrpDTList()
	{
		return this.crGrpDTList;
	}
	/**
	 * @设置 srRowList
	 */
	public void setSrRowList(List srRowList)
	{
		// Read back by getSrRowList.
		this.srRowList = srRowList;
	}
	/**
	 * @返回 repExpList
	 */
	public List getRepExpList()
	{
		return this.repExpList;
	}
	/**
	 * @设置 srColList
	 */
	public void setSrColList(List srColList)
	{
		// Read back by getSrColList.
		this.srColList = srColList;
	}
	/**
	 * @返回 repTreeList
	 */
	public List getRepTreeList()
	{
		return this.repTreeList;
	}
	/**
	 * @设置 srBodyCellList
	 */
	public void setSrBodyCellList(List srBodyCellList)
	{
		// Read back by getSrBodyCellList.
		this.srBodyCellList = srBodyCellList;
	}
	/**
	 * @返回 repTreeExtNodeList
	 */
	public List getRepTreeExtNodeList()
	{
		return this.repTreeExtNodeList;
	}
	/**
	 * @设置 srHdFtList
	 */
	public void setSrHdFtList(List srHdFtList)
	{
		// Read back by getSrHdFtList.
		this.srHdFtList = srHdFtList;
	}
	/**
	 * @返回 repExportTplList
	 */
	public List getRepExportTplList()
	{
		return this.repExportTplList;
	}
	/**
	 * @设置 srGridHdList
	 */
	public void setSrGridHdList(List srGridHdList)
	{
		// Read back by getSrGridHdList.
		this.srGridHdList = srGridHdList;
	}
	/**
	 * @返回 summaryRep
	 */
	public ST_SUMMARYREP getSummaryRep()
	{
		return this.summaryRep;
	}
	/**
	 * @设置 srGridHdColList
	 */
	public void setSrGridHdColList(List srGridHdColList)
	{
		// Read back by getSrGridHdColList.
		this.srGridHdColList = srGridHdColList;
	}
	/**
	 * @返回 repGridHdFieldList
	 */
	public List getRepGridHdFieldList()
	{
		return this.repGridHdFieldList;
	}
	/**
	 * @设置 repFieldList
	 */
	public void setRepFieldList(List repFieldList)
	{
		// Read back by getRepFieldList.
		this.repFieldList = repFieldList;
	}
	/**
	 * @返回 srRowList
	 */
	public List getSrRowList()
	{
		return this.srRowList;
	}
	/**
	 * @设置 repCheckList
	 */
	public void setRepCheckList(List repCheckList)
	{
		// Read back by getRepCheckList.
		this.repCheckList = repCheckList;
	}
	/**
	 * @返回 srColList
	 */
	public List getSrColList()
	{
		return this.srColList;
	}
	/**
	 * @设置 repCheckItemList
	 */
	public void setRepCheckItemList(List repCheckItemList)
	{
		// Read back by getRepCheckItemList.
		this.repCheckItemList = repCheckItemList;
	}
	/**
	 * @返回 srBodyCellList
	 */
	public List getSrBodyCellList()
	{
		return this.srBodyCellList;
	}
	/**
	 * @设置 repCndSvrCheckList
	 */
	public void setRepCndSvrCheckList(List repCndSvrCheckList)
	{
		// Read back by getRepCndSvrCheckList.
		this.repCndSvrCheckList = repCndSvrCheckList;
	}
	/**
	 * @返回 srHdFtList
	 */
	public List getSrHdFtList()
	{
		return this.srHdFtList;
	}
	/**
	 * @设置 repScheduleList
	 */
	public void setRepScheduleList(List repScheduleList)
	{
		// Read back by getRepScheduleList.
		this.repScheduleList = repScheduleList;
	}
	/**
	 * @返回 srGridHdList
	 */
	public List getSrGridHdList() 
	{
		return this.srGridHdList;
	}
	/**
	 * @返回 srGridHdColList
	 */
	public List getSrGridHdColList() 
	{
		return this.srGridHdColList;
	}
	/**
	 * @返回 repCheckList
	 */
	public List getRepCheckList() 
	{
		return this.repCheckList;
	}
	/**
	 * @返回 repCheckItemList
	 */
	public List getRepCheckItemList() 
	{
		return this.repCheckItemList;
	}
	/**
	 * @返回 repCndSvrCheckList
	 */
	public List getRepCndSvrCheckList() 
	{
		return this.repCndSvrCheckList;
	}
	/**
	 * @返回 repScheduleList
	 */
	public List getRepScheduleList() 
	{
		return this.repScheduleList;
	}
	/**
	 * @返回 repFieldList
	 */
	public List getRepFieldList()
	{
		return this.repFieldList;
	}
	/**
	 * @设置 repCndList
	 */
	public void setRepCndList(List repCndList)
	{
		// Read back by getRepCndList.
		this.repCndList = repCndList;
	}
	/**
	 * @返回 repCndList
	 */
	public List getRepCndList()
	{
		return this.repCndList;
	}
	/**
	 * @设置 repFuncList
	 */
	public void setRepFuncList(List repFuncList)
	{
		// Read back by getRepFuncList.
		this.repFuncList = repFuncList;
	}
	/**
	 * @返回 repFuncList
	 */
	public List getRepFuncList()
	{
		return this.repFuncList;
	}
	/**
	 * @设置 repUnitFuncList
	 */
	public void setRepUnitFuncList(List repUnitFuncList)
	{
		// Read back by getRepUnitFuncList.
		this.repUnitFuncList = repUnitFuncList;
	}
	/**
	 * @返回 repUnitFuncList
	 */
	public List getRepUnitFuncList()
	{
		return this.repUnitFuncList;
	}
	/**
	 * @设置 repDTList
	 */
	public void setRepDTList(List repDTList)
	{
		// Read back by getRepDTList.
		this.repDTList = repDTList;
	}
	/**
	 * @返回 repDTList
	 */
	public List getRepDTList()
	{
		return this.repDTList;
	}
	/**
	 * @设置 repSumList
	 */
	public void setRepSumList(List repSumList)
	{
		// Read back by getRepSumList.
		this.repSumList = repSumList;
	}
}
