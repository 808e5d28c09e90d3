package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.data.RepResult;

import java.util.List;

/**
 * 交叉报表的一些公用操作的工具类。
 */
public class CrossRepUtil {
    /**
     * Static helpers only. The private constructor keeps the class from being instantiated.
     */
    private CrossRepUtil()
    {
    }

    /**
     * 在报表configInfo中根据给定的交叉字段标识（CRFIELDID），查找第一个匹配的交叉字段配置信息（忽略大小写）；
     * 未找到时抛出异常。
     * @param repInfo RepInfo : 报表configInfo对象。
     * @param cbFldId String : 交叉字段标识（CRFIELDID）（ST_CRFIELD）。
     * @return ST_CRFIELD
     * @throws CharismaException：如果未找到交叉字段标识（CRFIELDID）对应的配置信息时。
     */
    public static ST_CRFIELD findCrField(RepInfo repInfo, String cbFldId)
        throws CharismaException
    {
      // This is the strict form: a missing identifier ends in CharismaException code 7, never in
      // null.
      return findCrField(repInfo, cbFldId, true);
    }

    /**
     * 在报表configInfo中根据给定的交叉字段标识（CRFIELDID），查找第一个匹配的交叉字段配置信息（忽略大小写）。
     * @param repInfo RepInfo : 报表configInfo对象。
     * @param cbFldId String : 交叉字段标识（CRFIELDID）（ST_CRFIELD）。
     * @param throwExp boolean true：未找到时抛出异常；false：未找到时返回null。
     * @return ST_CRFIELD：当未找到且不抛出异常时返回null。
     * @throws CharismaException：如果未找到交叉字段标识（CRFIELDID）对应的配置信息且throwExp为true时。
     */
    public static ST_CRFIELD findCrField(RepInfo repInfo, String cbFldId,
        boolean throwExp)
        throws CharismaException
    {
      List crFields = repInfo.getCrossRepInfo().getCrFieldList();
      ST_CRFIELD crField = null;
      // Linear scan in list order, so if two fields differ only by case, the earlier one wins. A
      // null cbFldId never matches and is treated as not found.
      for (int i = 0, n = crFields.size(); i < n; i++)
      {
        ST_CRFIELD fld = (ST_CRFIELD) crFields.get(i);
        if (fld.CRFIELDID.equalsIgnoreCase(cbFldId))
        {
          crField = fld;
          break;
        }
      }
      // With throwExp false, the caller must handle a null result.
      if (crField == null && throwExp)
      {
        ST_REPORT rep = repInfo.getReport();
        throw new CharismaException(7,
                                   "报表" + rep.SUBSYS + "." + rep.REPID +
                                   "中不存在交叉列：" + cbFldId);
      }
      return crField;
    }

    /**
     * 在交叉报表的查询结果中，给定交叉字段所对应的行号。
     * @param repRst RepResult : 交叉报表的查询结果。
     * @param cbFldIdx int : 交叉字段索引。
     * @param ckParent : true：检查父字段（仅交叉统计列）的对应行号。
     * @return int
     */
    public static int findRowIndex(RepResult repRst, int cbFldIdx,
                                   boolean ckParent)
    {
      // Entries are indexed by cross-field index. A value of -1 means the field has no row of its
      // own.
      int[] rowIdxList = repRst.getCrossRepRst().getColValIdxs();
      int rowIdx = rowIdxList[cbFldIdx];
      if (rowIdx != -1)
      {
        return rowIdx;
      }
      if (!ckParent)
      {
        return -1;
      }
      ST_CRFIELD[] crField = repRst.getCrossRepRst().getCrFields();
      ST_CRFIELD field = crField[cbFldIdx];
      // Only fields of type 4 borrow a row from a neighbouring type 3 field. Every other type
      // falls through to the last row.
      if (field.CRFIELDTYPE.intValue() == 4)
      {
        ST_CRFIELD ff;
        if (field.SUMDISPPOS.intValue() == 2)
        {
          // Walks backwards and takes the nearest preceding type 3 field. Its row index is
          // returned as is, even if that index is -1.
          for (int i = cbFldIdx - 1; i >= 0; i--)
          {
            ff = crField[i];
            if (ff.CRFIELDTYPE.intValue() == 3)
            {
              return rowIdxList[i];
            }
          }
        }
        else
        { //默认为父左
          int currRow = repRst.getCrossRepRst().getColGrpIdxs()[cbFldIdx];
          boolean[][] crossFlag = repRst.getCrossRepRst().getColGrpBreaks();
          // Walks forwards and takes the first following type 3 field whose row is flagged in
          // crossFlag against this field's row from getColGrpIdxs().
          for (int i = cbFldIdx + 1; i < crField.length; i++)
          {
            ff = crField[i];
            if (ff.CRFIELDTYPE.intValue() == 3)
            {
              if (crossFlag[currRow][rowIdxList[i]])
              {
                return rowIdxList[i];
              }
            }
          }
        }
      }
      // Also reached when neither search finds a match.
      return repRst.getCrossRepRst().getColValues()[0].size() - 1; //总汇总行
    }

    /**
     * 获取数据区交叉列中对应给定的交叉列标识（CRFIELDID）的交叉列对象的索引（忽略大小写）。
     * @param repInfo RepInfo : 报表configInfo对象。
     * @param cbFldId String : ST_CRFIELD.CRFIELDID。
     * @return int
     * @throws CharismaException
     */
    public static int findColIndex(RepInfo repInfo, String cbFldId)
        throws CharismaException
    {
      return findColIndex(repInfo, cbFldId, true); //抛出异常
    }

    /**
     * 获取数据区交叉列中对应给定的交叉列标识（CRFIELDID）的交叉列对象的索引（忽略大小写）。
     * @param repInfo RepInfo : 报表configInfo对象。
     * @param cbFldId String : ST_CRFIELD.CRFIELDID。
     * @param throwExp boolean true：当没找到时抛出异常；false：当没找到时返回-1。
     * @return int
     * @throws CharismaException
     */
    public static int findColIndex(RepInfo repInfo, String cbFldId,
                                   boolean throwExp)
        throws CharismaException
    {
      // Searches getCrColFieldList(), not the list findCrField uses, so the index is a position in
      // the data-area column list.
      List cbCol = repInfo.getCrossRepInfo().getCrColFieldList();
      for (int i = 0, n = cbCol.size(); i < n; i++)
      {
        if (( (ST_CRFIELD) cbCol.get(i)).CRFIELDID.equalsIgnoreCase(cbFldId))
        {
          return i;
        }
      }
      if (throwExp)
      {
        throw new CharismaException(7,
            "在报表" + repInfo.getSubSys() + "." + repInfo.getRepID() +
            "中，不存在标识为" + cbFldId + "的交叉列!");
      }
      else
      {
        return -1;
      }
    }
}
