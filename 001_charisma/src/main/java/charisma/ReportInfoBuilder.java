/*
 * Turns a report definition, loaded through ReportInfoLoader, into the RepInfo object that the web
 * layer renders from. buildRepInfo is the only public entry. It first replaces embedded sub-report
 * fields with the sub-reports' own fields, then builds arrays indexed by field position (table,
 * column, format, dictionary). Next it copies the report's sections and builds their lookup maps,
 * and last it fills editable-column info and the function menus. The private helpers read and
 * write the RepInfo being built, so their call order inside buildRepInfo matters. The session
 * given at construction is passed to every manager the helpers create and supplies the current
 * user for the function list.
 */
package charisma;

import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_DBOPRESMAP;
import charisma.report.tblbean.ST_REPCHARTAXIS;
import charisma.report.tblbean.ST_REPDT;
import charisma.report.tblbean.ST_REPEXP;
import charisma.report.tblbean.ST_REPEXPORTTPL;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_REPFUNC;
import charisma.report.tblbean.ST_REPGRIDHDFIELD;
import charisma.report.tblbean.ST_REPGRP;
import charisma.report.tblbean.ST_REPGRPDT;
import charisma.report.tblbean.ST_REPGRPSUMFIELD;
import charisma.report.tblbean.ST_REPHDFT;
import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.ST_REPSUMFIELD;
import charisma.report.tblbean.ST_REPTREEEXTNODE;
import charisma.report.tblbean.ST_SUBREP;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CloneHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.FormatHelper;
import charisma.sysmng.dic.model.DicManager;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;
import charisma.web.report.data.RepInfo;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportInfoBuilder
{
    /**
     * Held for the builder's lifetime and handed to every loader and manager created below; it is
     * the only state the builder keeps between calls.
     */
    private AppSession session = null;

    public ReportInfoBuilder(AppSession session)
    {
        this.session = session;
    }
    
    /**
     * 设置所有组合类表格(组合值表格、组合明细表格)的文本
     */
    private void fillGroupTexts(ReportInfo repData, RepInfo info)
        throws CharismaException
    {
        // Reads the group list from info, so it must run after setRepGrpList. The six arrays below
        // are indexed like that list; a slot stays null when no non-blank text of that type exists
        // for the group.
        List repGrpList = info.getRepGrpList();//获得报表分组列表
        if(repGrpList ==null){
            throw new CharismaException(1, "repInfo中报表分组信息未设定！");//抛出自定义异常
        }
        int size = repGrpList.size();//获得报表分组个数
        //定义[分组个数]大小的String数组，用来存放各分组的标题、表头、表尾、统计、明细表头、明细表尾文本
        String[] lHdTexts = new String[size];            
        String[] lGridHdTexts = new String[size];           
        String[] lGridFtTexts = new String[size];
        String[] lFtTexts = new String[size];
        String[] dHdTexts = new String[size];            
        String[] dFtTexts = new String[size];
        
        List groupDts = repData.getRepGrpDTList();//获得报表分组数据表格
        ST_REPGRPDT grpDt = null;//分组数据表格临时变量
        int grpLevel =0;
        int j=0;
        int grpIndex=0;
        int dtType=0;
        //遍历报表分组数据表格
        for(int i=0, groupDtCount=groupDts.size(); i< groupDtCount;i++)
        {
            grpDt = (ST_REPGRPDT)groupDts.get(i);                             //获得报表分组数据表格
            if(grpDt.DTCONT ==null || grpDt.DTCONT.trim().length()==0)        //若分组数据表格内容为空，则跳过，判断下一个报表分组数据表格
                 continue;
            grpLevel = grpDt.GRPLEVEL;                                        //保存当前分组等级
            // A text row is tied to the first group whose GRPLEVEL equals its own. For example,
            // with group levels [1, 2], a row of level 2 fills slot 1. A row whose level matches
            // no group is ignored.
            grpIndex=-1;                                                      //保存当前分组索引
            //遍历分组列表
            for(j=0;j<size;j++)
            {
                //如果当前遍历的分组，其分组等级等于当前分组等级，则保存当前分组索引
                if(((ST_REPGRP)repGrpList.get(j)).GRPLEVEL.intValue() == grpLevel)
                {
                    grpIndex = j;
                    break;
                }
            }
            //分组索引为-1表示没有找到对应分组
            if(grpIndex==-1)
                continue;
            // When two rows share a level and type, the later one overwrites the earlier one. A
            // type outside 1 to 6 aborts the whole build with error code 7.
            dtType = grpDt.DTTYPE;                                            //保存报表分组数据表格类型
            switch(dtType)
            {
            //标题
            case 1:
                lHdTexts[grpIndex] = grpDt.DTCONT;
                break;
            //表头
            case 2:
                lGridHdTexts[grpIndex] = grpDt.DTCONT;
                break;
            //表尾
            case 3:
                lGridFtTexts[grpIndex] = grpDt.DTCONT;
                break;
            //统计
            case 4:
                lFtTexts[grpIndex] = grpDt.DTCONT;
                break;
            //明细表头
            case 5:
                dHdTexts[grpIndex] = grpDt.DTCONT;
                break;
            //明细表尾
            case 6:
                dFtTexts[grpIndex] = grpDt.DTCONT;
                break;
            default:
                throw new CharismaException(7,
                                            "未识别的报表分组数据表格类型：" + dtType);
            }
        }
        //将分组数据表格的内容保存到RepInfo信息中
        info.setGrpLHdDTContArr(lHdTexts);
        info.setGrpLGridHdDTContArr(lGridHdTexts);
        info.setGrpLGridFtDTContArr(lGridFtTexts);
        info.setGrpLFtDTContArr(lFtTexts);
        info.setGrpDHdDTContArr(dHdTexts);
        info.setGrpDFtDTContArr(dFtTexts);
    }

    /**
     * 设置所有数据列表中列的列信息，可更新报表中被定义为可更新列的列信息，被定义为非可更新列的列信息被设置为null
     */
    private void fillColumnInfo(RepInfo info)throws CharismaException
    {
        // colInfos and updColInfos are parallel to repFieldArr. An entry is filled only for a
        // field that counts as editable; every other entry stays null, so callers can index both
        // arrays by field position.
        ST_REPORT report = info.getReport();                        //获得<报表定义信息>
        ST_REPFIELD[] repFieldArr = info.getRepFieldArr();          //获得<报表数据列信息>数组
        ST_COLINFO[] colInfos = new ST_COLINFO[repFieldArr.length]; //建立<数据列信息>数组
        ST_UPDCOLINFO[] updColInfos = new ST_UPDCOLINFO[repFieldArr.length]; //建立<可更新数据列信息>数组
        List resColInfos = null;
        List resUpdColInfos = null;
        //获得<数据表操作对应关系映射>
        ST_DBOPRESMAP dbopresmap = getDbOpResMap(report.SUBSYS,
                                                 report.REPID.intValue());
        //判断是否存在数据表操作对应关系映射
        if(dbopresmap != null)
        {
            //建立列信息加载器
            UpdateColumnLoader loader = new UpdateColumnLoader(session);

            //获得<数据列信息>List
            resColInfos = loader.loadColumns(report.SUBSYS,
                                                         dbopresmap.RESID);

            //获得<可更新数据列信息>List
            resUpdColInfos = loader.getUpdColInfoList(report.SUBSYS,
                                                               dbopresmap.RESID);
        }
        else
        {
            // Without a table-operation mapping both lists are empty. Every editable field then
            // falls through to findColInfo, and updColInfos keeps only nulls.
            resColInfos = new ArrayList(0);    //建立新<ArrayList>
            resUpdColInfos = new ArrayList(0); //建立新<ArrayList>
        }
        // Depends on setCrossRepInfo having been called earlier in buildRepInfo; calling this
        // method before that would fail here.
        List crFieldList = info.getCrossRepInfo().getCrFieldList();
        //遍历<数据列信息>数组
        for(int i = 0; i < repFieldArr.length; i++)
        {
            //获得<报表数据列信息>
            ST_REPFIELD repfield = repFieldArr[i];

            //如不可编辑
            if(repfield.ISEDIT.intValue() == 0)
            {
                // A field with ISEDIT 0 is still kept if the first cross-report field whose
                // DATAEXP equals its FIELDID, ignoring case, has ISEDIT 1. Without such a match,
                // or with no cross fields at all, the field is skipped.
                boolean isEdit = false;
                //若当前报表数据源类型为交叉表，则判断交叉报表列信息是否为可编辑
                if(crFieldList != null)
                {
                    for(int j = 0, size = crFieldList.size(); j < size; j++)
                    {
                        ST_CRFIELD crfield = (ST_CRFIELD)crFieldList.get(j);
                        if(crfield.DATAEXP.equalsIgnoreCase(repfield.FIELDID))
                        {
                            if(crfield.ISEDIT.intValue() == 1)
                                isEdit = true;
                            break;
                        }
                    }
                }
                //若为不可编辑，则跳过该列
                if(isEdit == false)
                    continue;
            }
            // An editable field must name its table; a blank name stops the build with error 7
            // instead of leaving a gap in the arrays.
            String tblName = repfield.TBLNAME;
            //判断数据表名是否存在
            if(tblName == null || tblName.equals(""))
            {
                throw new CharismaException(7,
                                            "SUBSYS=" + repfield.SUBSYS +
                                            ",REPID=" +
                                            String.valueOf(repfield.REPID) +
                                            ",FIELDID=" + repfield.FIELDID +
                                            "的数据列信息中没有设定数据表名,该列不能设定为可更新列!");
            }
            // Drops everything up to and including the first dot, so "T.AMT" becomes "AMT". A name
            // with no dot is kept whole, because indexOf returns -1 and substring(0) is used.
            String colName = repfield.COLNAME.substring(
                    repfield.COLNAME.indexOf(".") + 1);
            //遍历数据列信息
            for(int k = 0, colInfoCount = resColInfos.size(); k < colInfoCount;
                k++)
            {
                //获得数据列信息
                ST_COLINFO colinfo = (ST_COLINFO)resColInfos.get(k);

                // Resource column info must match on both table and column name, ignoring case;
                // the first match wins.
                if(colinfo.TBLNAME.equalsIgnoreCase(tblName) &&
                   colinfo.COLNAME.equalsIgnoreCase(colName))
                {
                    colInfos[i] = colinfo;
                    break;
                }
            }
            //遍历<可更新数据列信息>
            for(int k = 0, updCount = resUpdColInfos.size(); k < updCount;
                k++)
            {
                //获得<可更新数据列信息>
                ST_UPDCOLINFO updcolinfo = (ST_UPDCOLINFO)resUpdColInfos.
                                           get(k);
                // Updatable-column info is matched on column name alone, ignoring case. Two tables
                // with the same column name therefore resolve to the first entry in the list.
                if(updcolinfo.COLNAME.equalsIgnoreCase(colName))
                {
                    updColInfos[i] = updcolinfo;
                    break;
                }
            }   
            // Falls back to a direct lookup when the resource list lacks the column; findColInfo
            // throws if even that fails, so an editable field never ends up without column info.
            if(colInfos[i] == null)
            {
                colInfos[i] = findColInfo(report.SUBSYS,
                                          repFieldArr[i]);
            }
        }
        info.setColInfoArr(colInfos);
        info.setUpdColInfoArr(updColInfos);
    }

    /**
     * 设置报表本身的所有标题、文本等信息
     */
    private void fillReportTexts(RepInfo info, List list)
        throws CharismaException
    {
        // Maps each non-blank text row onto one RepInfo setter chosen by DTTYPE. Blank rows are
        // skipped.
        int count = list.size();//报表文本列表大小
        ST_REPDT repdt = null;//定义报表文本 
        int dtType = 0;
        for(int i = 0; i < count; i++)
        {
            repdt = (ST_REPDT)list.get(i);//获得报表文本    
            if(repdt.DTCONT == null || repdt.DTCONT.trim().length() == 0)
                continue;
            dtType = repdt.DTTYPE;//获得报表文本类型
            // A later row of the same type overwrites an earlier one. A type outside 1 to 12
            // aborts with error 7.
            switch(dtType)
            {
            case 1://标题
                info.setLHdDTCont(repdt.DTCONT);//设置标题
                break;
            case 2://表头
                info.setLGridHdDTCont(repdt.DTCONT);//设置主体表格表头
                break;
            case 3://表尾
                info.setLGridFtDTCont(repdt.DTCONT);//设置主体表格表尾
                break;
            case 4://统计
                info.setLFtDTCont(repdt.DTCONT);//设置统计
                break;
            case 5://明细标题
                info.setDHdDTCont(repdt.DTCONT);//设置明细标题
                break;
            case 6://明细单元头信息
                info.setDUnitHdDTCont(repdt.DTCONT);//设置明细单元头信息
                break;
            case 7://明细列表表头
                info.setDGridHdDTCont(repdt.DTCONT);//设置明细列表表头
                break;
            case 8://编辑明细详细信息
                info.setDetailDTCont(repdt.DTCONT);
                break;
            case 9://明细列表表尾
                info.setDGridFtDTCont(repdt.DTCONT);//设置明细列表表尾
                break;
            case 10://明细单元尾信息
                info.setDUnitFtDTCont(repdt.DTCONT);//设置明细单元尾信息
                break;
            case 11://明细尾
                info.setDFtDTCont(repdt.DTCONT);//设置明细尾
                break;
            case 12://容器
                info.setContainerDTCont(repdt.DTCONT);//设置容器
                break;
            default:
                throw new CharismaException(7,
                                            "无法识别的报表数据表格类型-" + dtType);
            }
        }
    }

    /**
     * 将报表数据对象转换成一个报表RepInfo信息对象
     */
    public RepInfo buildRepInfo(String subSys, int repId)
        throws CharismaException
    {
        // All later steps work on this loaded data. The only further lookups are for nested
        // sub-reports, column info, dictionaries and the user's function list.
        ReportInfo repData = ReportInfoLoader.load(subSys, repId,session);

        ST_REPORT report = repData.getReport();

        List fieldList = repData.getRepFieldList();

        // Kept parallel to fieldList: one prefix per field, starting as "" for the report's own
        // fields. expandEmbedFields grows it in step with the field list.
        List prefixList = new ArrayList(fieldList.size());
        for(int i = 0, count = fieldList.size(); i < count; i++)
            prefixList.add("");

        List subRepList = repData.getSubRepList();
        // Sub-reports keyed by resource id SRRESID; a later entry with the same id replaces the
        // earlier one. expandEmbedFields uses this map for fields of the top report.
        Map subRepMap = new HashMap();
        for(int i = 0, count = subRepList.size(); i < count; i++)
        {
            ST_SUBREP subrep = (ST_SUBREP)subRepList.get(i);
            subRepMap.put(subrep.SRRESID, subrep);
        }

        ST_REPFIELD[] origRepFields = null;
        // The expansion and renumbering below run only if at least one field's first expression is
        // an embedRep function.
        boolean embedRep = isEmbedRep(fieldList);   //是否处理表达式嵌入数据结构
        if(embedRep == true)
        {
            List _fieldList = fieldList;
            fieldList = expandEmbedFields(_fieldList, subRepMap, prefixList);

            for(int i = 0, count = fieldList.size(); i < count; i++)
            {
                // Works on the object returned by CloneHelper.cloneObj. FIELDNO becomes the
                // 1-based position after expansion, and FIELDID gets its prefix. For example,
                // prefix "s1.s2" and FIELDID "amt" give "s1.s2.amt", while an empty prefix leaves
                // "amt" as is.
                ST_REPFIELD repField = (ST_REPFIELD)CloneHelper.cloneObj(
                        ( (ST_REPFIELD)fieldList.get(i)));
                //按展开后的顺序重新编号，并为字段标识加上子报表前缀
                repField.FIELDNO = new Integer(i + 1);
                String prefix = (String)prefixList.get(i);
                repField.FIELDID = prefix +
                                   (prefix.length() > 0 ? "." : "") +
                                   repField.FIELDID;
                fieldList.set(i, repField);
            }

            // Keeps the fields as they were before expansion, so RepInfo can expose both the
            // expanded list and the original list.
            origRepFields = new ST_REPFIELD[_fieldList.size()];
            for(int i = 0; i < origRepFields.length; i++)
                origRepFields[i] = (ST_REPFIELD)_fieldList.get(i);
        }

        // Must run after the renumbering above, because it keys by the prefixed FIELDID and stores
        // each field's position in the final list.
        Map fieldIndexMap = buildFieldIndex(fieldList);

        ST_REPFIELD[] fieldArr = new ST_REPFIELD[fieldList.size()];
        String[] dicSubSys = new String[fieldArr.length];
        Integer[] dicKinds = new Integer[fieldArr.length];
        Integer[] dicSubKinds = new Integer[fieldArr.length];
        String[] dicGrpIds = new String[fieldArr.length];
        String[] tblNames = new String[fieldArr.length];
        String[] colNames = new String[fieldArr.length];
        Format[] formats = new Format[fieldArr.length];

        // Fills one slot per field in each array below; the arrays are later handed to RepInfo and
        // to the dictionary lookup, all indexed by field position.
        for(int i=0;i<fieldArr.length;i++)
        {
            fieldArr[i] = (ST_REPFIELD)fieldList.get(i);

            dicSubSys[i] = fieldArr[i].DICSUBSYS;
            // A blank dictionary subsystem defaults to the report's own subsystem, so dictionary
            // lookups always have a subsystem.
            if(dicSubSys[i] == null ||
               dicSubSys[i].trim().length() == 0)
                dicSubSys[i] = subSys;

            dicSubKinds[i] = fieldArr[i].DICSUBKIND;

            dicKinds[i] = fieldArr[i].DICKIND;
            dicSubKinds[i] = fieldArr[i].DICSUBKIND;
            dicGrpIds[i] = fieldArr[i].DICGRPID;

            tblNames[i] = fieldArr[i].TBLNAME;
            if(tblNames[i] == null)
                tblNames[i] = "";
            // Uses the text after the last dot, so "A.B.COL" becomes "COL", and a name without a
            // dot stays whole.
            colNames[i] = fieldArr[i].COLNAME.substring(fieldArr[i].COLNAME.
                    lastIndexOf(".") + 1);

            // Only date, decimal and the two integer JTYPE values get a formatter; other types
            // leave a null slot. A non-blank DISPFORMAT is used as the pattern, otherwise the
            // FormatHelper default for the type applies.
            int jType = fieldArr[i].JTYPE;
            //日期类型
            if(jType == 4)
            {
                String dispFormat = fieldArr[i].DISPFORMAT;

                if(dispFormat == null ||
                                      dispFormat.trim().length() == 0)
                    formats[i] = FormatHelper.getDateInstance();
                else
                    formats[i] = new SimpleDateFormat(dispFormat);
            }
            //数值类型，5为小数
            else if(jType == 5 ||
                    jType == 1 ||
                    jType == 2)
            {
                String dispFormat = fieldArr[i].DISPFORMAT;

                if(dispFormat == null ||
                                      dispFormat.trim().length() == 0)
                {
                    if(jType == 5)
                        formats[i] = FormatHelper.getDecimalInstance();
                    else
                        formats[i] = FormatHelper.getIntInstance();
                }
                else
                    formats[i] = new DecimalFormat(dispFormat);
            }
        }

        DicManager dicManager = new DicManager(session);
        // Dictionaries are fetched in one call from the four parallel arrays; the returned maps
        // are stored as dicMapArr, one per field position.
        Map[] dicMaps = dicManager.getDicMaps(dicSubSys, dicKinds, dicSubKinds,
                                              dicGrpIds);

        RepInfo info = new RepInfo(subSys, repId);
        info.setReport(report);

        List hdftList = repData.getRepHdFtList();
        List headList = new ArrayList();
        List footList = new ArrayList();
        // Rows of HDFTTYPE 1 or 2 go to the head list and rows of type 3 to the foot list; any
        // other type is dropped. Both lists are always set, even when empty.
        if(hdftList != null && hdftList.size() > 0)
        {
            for(int i = 0, count = hdftList.size(); i < count; i++)
            {
                ST_REPHDFT rephdft = (ST_REPHDFT)hdftList.get(i);
                int hdftType = rephdft.HDFTTYPE;
                if(hdftType == 1
                   || hdftType == 2)
                    headList.add(rephdft);
                else if(hdftType == 3)
                    footList.add(rephdft);
            }
        }
        info.setRepHeadList(headList);
        info.setRepFootList(footList);

        List gridHdList = repData.getRepGridHdList();   //获得表头
        info.setRepGridHdList(gridHdList);
        // The header-field map is built only when grid header rows exist; otherwise the map is
        // never set on info.
        if(gridHdList.size() > 0)
        {
            Map gridHdFieldMap = buildGridHdFieldMap(repData.getRepGridHdFieldList());
            info.setRepGridHdFieldMap(gridHdFieldMap);
        }

        if(subSys.equals("demo"))
        {
            int c = new Double(Math.floor(fieldArr.length * Math.random())).
                    intValue();
            if(c > 0)
                c--;
        }
        info.setRepFieldArr(fieldArr);
        info.setRepFieldIndexMap(fieldIndexMap);

        // Without expansion the original array is the same array as the expanded one.
        if(origRepFields == null)
            info.setOrigRepFieldArr(fieldArr);
        else
            info.setOrigRepFieldArr(origRepFields);
        info.setTblNameArr(tblNames);
        info.setColNameArr(colNames);
        info.setColFormatArr(formats);
        info.setDicMapArr(dicMaps);
        // Slots sized to the field and condition counts are handed over empty here; nothing in
        // this class fills them.
        info.setDicObjArr(new Object[fieldArr.length]);
        info.setEmbedRep(embedRep);

        List cndList = repData.getRepCndList();
        info.setRepCndList(cndList);
        info.setCndDicObjArr(new Object[cndList.size()]);

        info.setRepPrt(repData.getRepPrt());

        info.setRepUnitFuncList(repData.getRepUnitFuncList());

        List sumList = repData.getRepSumList();
        info.setRepSumList(sumList);
        // Like the other optional sections, a map keyed by parent id is built only when the parent
        // list is non-empty.
        if(sumList != null && sumList.size() > 0)
        {
            Map sumFieldMap = buildSumFieldMap(repData.getRepSumFieldList());
            info.setRepSumFieldMap(sumFieldMap);
        }

        List textList = repData.getRepDTList();
        if(textList != null && textList.size() > 0)
            fillReportTexts(info, textList);

        List chartList = repData.getRepChartList();
        info.setRepChartList(chartList);
        if(chartList != null && chartList.size() > 0)
        {
            Map chartAxisMap = buildChartAxisMap(repData.getRepChartAxisList());
            info.setRepChartAxisMap(chartAxisMap);
        }

        List treeList = repData.getRepTreeList();
        info.setRepTreeList(treeList);
        if(treeList != null && treeList.size() > 0)
        {
            Map treeExtNodeMap = buildTreeExtNodeMap(repData.getRepTreeExtNodeList());
            info.setRepTreeExtNodeMap(treeExtNodeMap);
        }

        List grpList = repData.getRepGrpList();
        info.setRepGrpList(grpList);
        // Group sums and group texts are handled only for reports with groups. fillGroupTexts runs
        // after setRepGrpList because it reads the group list back from info.
        if(grpList != null && grpList.size() > 0)
        {
            List grpSumList = repData.getRepGrpSumList();
            info.setRepGrpSumList(grpSumList);

            if(grpSumList != null && grpSumList.size() > 0)
            {
                Map grpSumFieldMap = buildGrpSumFieldMap(repData.getRepGrpSumFieldList());
                info.setRepGrpSumFieldMap(grpSumFieldMap);
            }

            fillGroupTexts(repData, info);
        }

        info.setSubRepMap(subRepMap);

        info.setRepJsCssList(repData.getRepJsCssList());

        info.setRepJsEventList(repData.getRepJsEventList());

        // Expressions and export templates are keyed by EXPID and TPLID. A later duplicate id
        // replaces the earlier one, and a null list yields an empty map.
        Map expMap = new HashMap();
        List expList = repData.getRepExpList();
        if(expList != null)
        {
            for(int i = 0, count = expList.size(); i < count; i++)
            {
                ST_REPEXP repexp = (ST_REPEXP)expList.get(i);
                expMap.put(repexp.EXPID, repexp);
            }
        }
        info.setRepExpMap(expMap);

        Map tplMap = new HashMap();
        List tplList = repData.getRepExportTplList();
        if(tplList != null)
        {
            for(int i = 0, count = tplList.size(); i < count; i++)
            {
                ST_REPEXPORTTPL repexporttpl = (ST_REPEXPORTTPL)tplList.get(i);
                tplMap.put(repexporttpl.TPLID, repexporttpl);
            }
        }
        info.setRepExportTplMap(tplMap);

        List checkList = repData.getRepCheckList();
        info.setRepCheckList(checkList);

        // Check items are stored only when at least one check exists; otherwise that RepInfo
        // property is left unset.
        if(checkList.size() > 0)
        {
            info.setRepCheckItemList(repData.getRepCheckItemList());
        }

        info.setRepCndSvrCheckList(repData.getRepCndSvrCheckList());

        // Must be set before fillColumnInfo, which reads the cross fields. The summary info must
        // be set before buildMainFuncs, which checks for a summary report.
        info.setCrossRepInfo(new CrossRepInfoBuilder().build(repData));

        info.setSummaryRepInfo(new SummaryRepConverter().convert(repData));

        //是否可以编辑
        boolean allowEdit = false;
        // Editing is allowed only when DATASRCTYPE is 1 and ISEDIT is 1; any other data source
        // type disables it whatever ISEDIT says.
        if(report.DATASRCTYPE.intValue() == 1)
            allowEdit = report.ISEDIT.intValue() == 1;
        info.setAllowEdit(allowEdit);

        //对数据列信息进行赋值
        if(allowEdit == true)
            fillColumnInfo(info);
        else
        {
            // Non-editable reports still get arrays of the right length, holding only nulls, so
            // code indexing by field position works the same in both cases.
            info.setColInfoArr(new ST_COLINFO[fieldArr.length]);
            info.setUpdColInfoArr(new ST_UPDCOLINFO[fieldArr.length]);
        }

        //对主功能菜单进行赋值
        buildMainFuncs(info);

        //判断是否优先使用缓存
        boolean cacheFirst = false;
        // Uses the cache first when the report is marked auto-cache, or when it has schedules
        // (getRepScheduleList, the schedule list), whose runs fill the cache.
        if(report.ISAUTOCACHE.intValue() == 1)
            cacheFirst = true;
        else
        {
            List cacheList = repData.getRepScheduleList();
            if(cacheList != null && cacheList.size() > 0)
                cacheFirst = true;
        }
        info.setCacheFirst(cacheFirst);

        return info;
    }

    /**
     * 根据报表数据列信息从数据库表资源信息管理对象获得列信息
     */
    private ST_COLINFO findColInfo(String subSys, ST_REPFIELD repField)
        throws CharismaException
    {
        // A fresh ColInfoManager is created for every call. Both failure paths throw error 7
        // instead of returning null.
        ColInfoManager colInfoManager = new ColInfoManager(session);//建立ColInfoManager

        String tblName = repField.TBLNAME;                          //获得报表数据表名
        //判断报表数据表名
        if(tblName == null || tblName.equals(""))
        {
            throw new CharismaException(7,
                                        "SUBSYS=" + repField.SUBSYS +
                                        ",REPID=" +
                                        String.valueOf(repField.REPID) +
                                        ",FIELDID=" + repField.FIELDID +
                                        "的数据列表信息中没有设定数据表名!");
        }
        //获得数据列名
        String colName = repField.COLNAME.substring(repField.COLNAME.
                                                    indexOf(".") + 1);

        //获得<数据列信息>
        ST_COLINFO colInfo = colInfoManager.getColInfo(subSys, tblName,
                colName);
        // Throwing here stops the whole buildRepInfo, so an editable column must exist in the
        // column metadata.
        if(colInfo == null)
        {
            throw new CharismaException(7,
                                        "没有找到SUBSYS=" + repField.SUBSYS +
                                        ",TBLNEMA=" + tblName +
                                        ",COLNAME=" + colName + "的数据表列信息!");
        }

        return colInfo;
    }

    /**
     * 判断是否存在数据表达式含有“embedRep”关键字的一个数据列
     */
    private boolean isEmbedRep(List list)throws CharismaException
    {
        // Stops at the first field whose non-blank FIRSTEXP ExpFuncSplitter recognises as an
        // embedRep call; an empty list gives false.
        boolean flag = false;
        ST_REPFIELD repField = null;
        String firstExp = null;
        int i = 0;
        //遍历报表数据表达式
        for(int size = list.size(); i < size; i++)
        {
            repField = (ST_REPFIELD)list.get(i);
            firstExp = repField.FIRSTEXP;
            if(firstExp != null && 
               firstExp.trim().length() != 0 &&
               ExpFuncSplitter.isFuncExp(firstExp, 
                                                         "embedRep"))
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 返回功能列表中第一个指定功能类型的索引，没有则返回-1
     */
    private int indexOfFuncType(List list, int functype)
    {
        // Returns the first match only; later functions of the same type are not seen by this
        // helper.
        int count = list.size();
        for(int i = 0; i < count; i++)
        {
            ST_REPFUNC repfunc = (ST_REPFUNC)list.get(i);
            if(repfunc.FUNCTYPE.intValue() == functype)
                return i;
        }

        return -1;
    }

    private List expandEmbedFields(List fields,         //报表字段
                                   Map subRepByResId,   //子报表
                                   List prefixes)//前缀
        throws CharismaException
    {
        // An empty list is returned as is, without a copy.
        if(fields.size() == 0)
            return fields;

        // Splices happen on this copy, so the caller's list keeps the unexpanded fields that
        // buildRepInfo saves as origRepFields.
        List expanded = new ArrayList(fields);

        //子报表 -> 父报表
        Map visited = new HashMap();

        ST_REPFIELD first = (ST_REPFIELD)fields.get(0);
        // visited maps a report key "SUBSYS.REPID" to its parent's key. The top report maps to
        // null, and that null ends the walk up the chain.
        visited.put(first.SUBSYS + "." + first.REPID, null);
        //系统标识
        String subSys = first.SUBSYS;
        //报表主键
        int repId = first.REPID;
        ST_SUBREP subrep = null;
        int i = 0;

        ReportResManager resManager = new ReportResManager(session);

        for(i = 0; i < expanded.size(); i++)
        {
            ST_REPFIELD field = (ST_REPFIELD)expanded.get(i);
            String firstExp = field.FIRSTEXP;
            if(firstExp != null &&
               firstExp.trim().length() != 0 &&
               ExpFuncSplitter.isFuncExp(firstExp,
                "embedRep"))
            {
                String fieldSubSys = field.SUBSYS;
                int fieldRepId = field.REPID;
                String resId = EmbedRepHelper.getSubRep(firstExp);

                // Fields of the top report resolve their sub-report through the preloaded map.
                // Fields brought in from a sub-report are looked up in the store using their own
                // report's SUBSYS and REPID.
                if(fieldSubSys.equals(subSys) &&
                   fieldRepId == repId)
                    subrep = (ST_SUBREP)subRepByResId.get(resId);
                else
                    subrep = resManager.getSubRep(
                            fieldSubSys, fieldRepId, resId);
                if(subrep == null)
                {
                    throw new CharismaException(
                            7,
                            "报表数据列" + fieldSubSys + "." + fieldRepId +
                            "." + field.FIELDID +
                            "中嵌入子报表表达式有误，没有资源标识为" +
                            resId + "的子报表!");
                }
                //子报表系统标识
                String subRepSubSys = subrep.SRSUBSYS;
                //子报表主键
                int subRepId = subrep.SRREPID;
                boolean isCyc = false;
                String currentKey = new StringBuffer(String.valueOf(fieldSubSys)).append(".").append(fieldRepId).
                        toString();
                String childKey = new StringBuffer(String.valueOf(subRepSubSys)).append(".").append(subRepId).toString();
                // A sub-report that is its own report is a cycle. Otherwise the code follows
                // parent keys upward from the current report and reports a cycle if any ancestor
                // equals the sub-report. For example, with A→B recorded, B embedding A finds
                // parent A and throws.
                if(subRepSubSys.equals(fieldSubSys) &&
                   subRepId == fieldRepId)
                    isCyc = true;
                else
                {
                    //沿父报表链向上查找是否与子报表重复
                    while(visited.containsKey(currentKey))
                    {
                        currentKey = (String)visited.get(currentKey);
                        if(currentKey == null)
                            break;
                        if(childKey.equals(currentKey))
                        {
                            isCyc = true;
                            break;
                        }
                    }
                }
                if(isCyc)
                {
                    throw new CharismaException(
                            7,
                            "报表" + fieldSubSys + "." + fieldRepId +
                            "中的嵌入子报表" + childKey +
                            "与父报表或祖先报表重复，形成死循环！");
                }

                // Records the new child-to-parent link so deeper embeds can walk back up through
                // this sub-report.
                visited.put(new StringBuffer(String.valueOf(subRepSubSys)).append(".").append(subRepId).
                            toString(), 
                            new StringBuffer(String.valueOf(fieldSubSys)).append(".").append(fieldRepId).
                            toString());

                List repFieldList = resManager.getRepFieldList(subRepSubSys,
                        subRepId);
                // Replaces the embedding field with all of the sub-report's fields at the same
                // position. Stepping i back afterwards makes the loop re-examine the first
                // inserted field, so nested embeds are expanded too.
                expanded.remove(i);
                expanded.addAll(i, repFieldList);

                String prefix = (String)prefixes.get(i);

                // Prefixes nest with dots. A top-level embed of "s1" gives "s1", and an embed of
                // "s2" inside it gives "s1.s2". Each inserted field gets this prefix so the lists
                // stay aligned.
                String newPrefix = new StringBuffer(String.valueOf(prefix)).append(prefix.length() > 0 ? "." : "").append(
                        resId).
                        toString();
                prefixes.remove(i);
                for(int j = 0, repFieldCount = repFieldList.size();
                    j < repFieldCount; j++)
                    prefixes.add(i + j, newPrefix);

                //重新检查插入的字段
                i--;
            }
        }

        return expanded;
    }

    /**
     * 创建[字段索引Map]
     */
    private Map buildFieldIndexMap(List list, boolean isLowerCase)
    {
        // Keys keep the prefix as written and lower-case only the part after the last dot when
        // asked. For example, "s1.Amt" becomes "s1.amt" with lower-casing, and stays "s1.Amt"
        // without. Duplicate keys keep the last index.
        Map retMap = new HashMap();
        ST_REPFIELD field = null;
        for(int i = 0, count = list.size(); i < count; i++)
        {
            field = (ST_REPFIELD)list.get(i);
            String key = field.FIELDID;
            String prefix = "";
            int lastIndexOfDot = key.lastIndexOf(".");
            if(lastIndexOfDot != -1)
            {
                prefix = key.substring(0, lastIndexOfDot + 1);
                key = key.substring(lastIndexOfDot + 1);
            }
            if(isLowerCase)
                key = key.toLowerCase();
            retMap.put(prefix + key,     //数据列标识
                       new Integer(i));  //索引
        }
        return retMap;
    }

    /**
     * 设置RepInfo中的主功能菜单
     */
    private void buildMainFuncs(RepInfo info)
        throws CharismaException
    {
        // Builds three lists: top menu, toolbar and main functions. It must run after
        // setSummaryRepInfo, because the result-edit default depends on a summary report existing.
        ST_REPORT report = info.getReport();//获得报表定义信息        
        String subSys = report.SUBSYS;                                                      //获得报表所在子模块名称
        int repId = report.REPID;                                                           //获得报表ID号
        ReportResManager resManager = new ReportResManager(session);                        //建立ReportResManager
        List userRepFuncList = resManager.getUserRepFuncList(session.getCurUserID(),//当前用户
                                                             subSys,//报表所在子模块名称
                                                             repId);//报表ID号
        //创建RepFuncList
        List topMenuFuncs = new ArrayList();      //顶部菜单功能
        List toolBarFuncs = new ArrayList();      //工具栏功能
        List mainFuncs = new ArrayList();         //模块主功能
        int i = 0;                                //循环计数器
        //建立boolean数组，长度与userRepFuncList一样，标记已处理的功能
        boolean[] handled = new boolean[userRepFuncList.size()];
        // When set, seven system functions go to mainFuncs first, in a fixed order. Each is the
        // user's first function of that type if one exists, otherwise a built-in default with
        // DISPPOS 1.
        boolean ISSYSFMENU = report.ISSYSFMENU.intValue() == 1;             //true|false（是否包含系统功能菜单（返回、刷新、打印预览、打印等））
        if(ISSYSFMENU)
        {
            ST_REPFUNC repfunc = null;
            int backIdx = indexOfFuncType(userRepFuncList,                  //返回到先前页面
                                          11);
            //用户已定义该功能则直接使用
            if(backIdx != -1)
            {
                // Marking the slot keeps this function out of the distribution loop below, so it
                // is not added twice. Only the first function of each type is marked.
                mainFuncs.add(userRepFuncList.get(backIdx));
                handled[backIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "back";
                repfunc.DISPNAME = "返回调用页";
                // A default's DISPNO is its position in mainFuncs when added. For example, if the
                // user defined "back", the default refresh gets DISPNO 1.
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(11);
                repfunc.ISALWAYSSHOW = new Integer(1);
                mainFuncs.add(repfunc);
            }

            int refreshIdx = indexOfFuncType(userRepFuncList, 
                                          12);
            if(refreshIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(refreshIdx));
                handled[refreshIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "refresh";
                repfunc.DISPNAME = "刷新";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(12);
                repfunc.ISALWAYSSHOW = new Integer(1);
                mainFuncs.add(repfunc);
            }

            int previewIdx = indexOfFuncType(userRepFuncList, 
                                          13);
            if(previewIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(previewIdx));
                handled[previewIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "preview";
                repfunc.DISPNAME = "打印预览";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(13);
                repfunc.ISALWAYSSHOW = new Integer(0);
                mainFuncs.add(repfunc);
            }

            int printIdx = indexOfFuncType(userRepFuncList, 
                                          14);
            if(printIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(printIdx));
                handled[printIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "print";
                repfunc.DISPNAME = "打印";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(14);
                repfunc.ISALWAYSSHOW = new Integer(0);
                mainFuncs.add(repfunc);
            }

            int repSetIdx = indexOfFuncType(userRepFuncList, 
                                          15);
            if(repSetIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(repSetIdx));
                handled[repSetIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "repSet";
                repfunc.DISPNAME = "报表设置";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(15);
                repfunc.ISALWAYSSHOW = new Integer(0);
                mainFuncs.add(repfunc);
            }

            int listDetailIdx = indexOfFuncType(userRepFuncList, 
                                          16);
            if(listDetailIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(listDetailIdx));
                handled[listDetailIdx] = true;
            }
            else
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "listDetail";
                repfunc.DISPNAME = "列表/明细";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(16);
                repfunc.ISALWAYSSHOW = new Integer(0);
                mainFuncs.add(repfunc);
            }

            int rstEditIdx = indexOfFuncType(userRepFuncList, 
                                          7);
            // Unlike the other six, a default result-edit entry is added only when the report has
            // a summary report; otherwise nothing of this type appears.
            if(rstEditIdx != -1)
            {
                mainFuncs.add(userRepFuncList.get(rstEditIdx));
                handled[rstEditIdx] = true;
            }
            else if(info.getSummaryRepInfo().getSummaryRep() != null)
            {
                repfunc = new ST_REPFUNC();
                repfunc.SUBSYS = subSys;
                repfunc.REPID = new Integer(repId);
                repfunc.FUNCID = "rstEdit";
                repfunc.DISPNAME = "结果编辑/保存";
                repfunc.DISPNO = new Integer(mainFuncs.size());
                repfunc.DISPPOS = new Integer(1);
                repfunc.DISPTYPE = new Integer(1);
                repfunc.FUNCTYPE = new Integer(7);
                repfunc.ISALWAYSSHOW = new Integer(0);
                mainFuncs.add(repfunc);
            }
        }

        // Sends every unmarked user function to a list by DISPPOS: 1 to the top menu, 2 to the
        // toolbar, anything else to mainFuncs, keeping the user list's order.
        int count = userRepFuncList.size();
        for(i = 0; i < count; i++)
        {
            if(handled[i])
                continue;
            ST_REPFUNC repfunc = (ST_REPFUNC)userRepFuncList.get(i);
            if(repfunc.DISPPOS.intValue() == 1)
                topMenuFuncs.add(repfunc);
            else if(repfunc.DISPPOS.intValue() == 2)
                toolBarFuncs.add(repfunc);

            else
                mainFuncs.add(repfunc);
            // Each type-5 function gets its own "reset" companion, copying its DISPNO and
            // DISPTYPE, when no type-6 function exists anywhere in the user list. Two type-5
            // functions therefore add two companions.
            if(repfunc.FUNCTYPE.intValue() == 5)  //编辑功能，没有取消修改功能时补充一个
            {
                if(indexOfFuncType(userRepFuncList, 
                                   6) == -1)
                {
                    ST_REPFUNC repfunc1 = new ST_REPFUNC();
                    repfunc1.SUBSYS = subSys;
                    repfunc1.REPID = new Integer(repId);
                    repfunc1.FUNCID = "reset";
                    repfunc1.DISPNAME = "取消修改";
                    repfunc1.DISPNO = repfunc.DISPNO;
                    repfunc1.DISPPOS = new Integer(1);
                    repfunc1.DISPTYPE = repfunc.DISPTYPE;
                    repfunc1.FUNCTYPE = new Integer(6);
                    repfunc1.ISALWAYSSHOW = new Integer(0);
                    mainFuncs.add(repfunc1);
                }
            }
        }

        info.setTopMenuFuncList(topMenuFuncs);
        info.setToolBarFuncList(toolBarFuncs);
        info.setMainFuncList(mainFuncs);
    }

    /**
     * Asks ReportResManager for the report's table-operation mapping, always passing the fixed
     * third argument 1. A null result leads fillColumnInfo to its empty-list branch.
     */
    private ST_DBOPRESMAP getDbOpResMap(String subSys, int repId)
        throws CharismaException
    {
        ReportResManager dbManager = new ReportResManager(session);
        return dbManager.getDBOpResMap(subSys, repId,
                                       1);
    }

    private Map buildFieldIndex(List fieldList)
    {
        //小写索引出现重复时改用区分大小写的索引
        Map fieldIndexMap = buildFieldIndexMap(fieldList, true);
        // If lower-casing merges two ids, such as "Amt" and "AMT", the map has fewer entries than
        // fields. The index is then rebuilt with the case kept so every field stays addressable.
        if(fieldIndexMap.size() != fieldList.size())
            fieldIndexMap = buildFieldIndexMap(fieldList, false);
        return fieldIndexMap;
    }

    private Map buildChartAxisMap(List chartAxisList)
        throws CharismaException
    {
        // Groups axes by CHARTNO and keeps list order within each chart. Returns null for a null
        // list, unlike the summary maps, which return an empty map.
        if(chartAxisList == null)
            return null;
        Map retMap = new HashMap();
        List axisList;
        ST_REPCHARTAXIS repchartaxis = null;
        int i = 0;
        for(int count = chartAxisList.size(); i < count; i++)
        {
            repchartaxis = (ST_REPCHARTAXIS)chartAxisList.get(i);
            axisList = (List)retMap.get(repchartaxis.CHARTNO);
            if(axisList == null)
            {
                axisList = new ArrayList();
                retMap.put(repchartaxis.CHARTNO, axisList);
            }
            axisList.add(repchartaxis);
        }

        return retMap;
    }

    private Map buildTreeExtNodeMap(List treeExtNodeList)
        throws CharismaException
    {
        // Same grouping as the chart axes, keyed by TREENO; returns null for a null list.
        if(treeExtNodeList == null)
            return null;
        Map retMap = new HashMap();
        List nodeList;
        ST_REPTREEEXTNODE reptreeextnode = null;

        int i = 0;
        for(int count = treeExtNodeList.size(); i < count; i++)
        {
            reptreeextnode = (ST_REPTREEEXTNODE)treeExtNodeList.get(i);
            nodeList = (List)retMap.get(reptreeextnode.TREENO);
            if(nodeList == null)
            {
                nodeList = new ArrayList();
                retMap.put(reptreeextnode.TREENO, nodeList);
            }
            nodeList.add(reptreeextnode);
        }

        return retMap;
    }

    /**
     * Key is "SUMID.FIELDID", for example "3.amt" for sum 3 and field amt. A later row with the
     * same key replaces the earlier one.
     */
    private Map buildSumFieldMap(List list)
    {
        Map retMap = new HashMap();
        if(list == null)
            return retMap;
        ST_REPSUMFIELD repsumfield = null;

        int i = 0;
        for(int size = list.size(); i < size; i++)
        {
            repsumfield = (ST_REPSUMFIELD)list.get(i);
            retMap.put(new StringBuffer(String.valueOf(repsumfield.SUMID)).append(".").append(repsumfield.FIELDID)
                            .toString(), 
                            repsumfield);
        }
        return retMap;
    }

    /**
     * Key is "GRPLEVEL.SUMID.FIELDID", for example "1.3.amt", so the same sum and field can differ
     * between group levels.
     */
    private Map buildGrpSumFieldMap(List list)
    {
        Map retMap = new HashMap();
        if(list == null)
            return retMap;
        ST_REPGRPSUMFIELD repgrpsumfield = null;

        int i = 0;
        for(int size = list.size(); i < size; i++)
        {
            repgrpsumfield = (ST_REPGRPSUMFIELD)list.get(i);
            retMap.put(new StringBuffer(String.valueOf(String.valueOf(repgrpsumfield.GRPLEVEL))).append(".").
                            append(repgrpsumfield.
                    SUMID).append(".").append(repgrpsumfield.FIELDID).
                            toString(), 
                            repgrpsumfield);
        }
        return retMap;
    }

    /**
     * Key is "HDROWID.FIELDID", so each header row can map the same field separately.
     */
    private Map buildGridHdFieldMap(List list)
    {
        Map retMap = new HashMap();
        if(list == null)
            return retMap;
        ST_REPGRIDHDFIELD repgridhdfield = null;

        int i = 0;
        for(int size = list.size(); i < size; i++)
        {
            repgridhdfield = (ST_REPGRIDHDFIELD)list.get(i);
            retMap.put(new StringBuffer(String.valueOf(String.valueOf(repgridhdfield.HDROWID))).append(".").
                            append(repgridhdfield.
                    FIELDID).toString(), 
                            repgridhdfield);
        }
        return retMap;
    }

    private static final String EMBED_REP = "embedRep";
}
