/*
 * Builds a CrossRepInfo from a ReportInfo by copying its cross-report lists and deriving lookup
 * maps, per-group header and footer text, and field lists split by type. Without a cross report an
 * empty CrossRepInfo is returned; with one, the field list must not be empty. Group data is filled
 * in only when groups exist, and the group-sum field map only when group sums exist as well.
 */
package charisma;

import charisma.report.tblbean.crossrep.ST_CRCOLSUMHD;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.report.tblbean.crossrep.ST_CRGRP;
import charisma.report.tblbean.crossrep.ST_CRGRPDT;
import charisma.report.tblbean.crossrep.ST_CRGRPSUMFIELD;
import charisma.report.tblbean.crossrep.ST_CROSSREP;
import charisma.report.tblbean.crossrep.ST_CRSUMFIELD;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.CrossRepInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossRepInfoBuilder {
  public CrossRepInfoBuilder() {
  }
    public CrossRepInfo build(ReportInfo domain) throws CharismaException {
    CrossRepInfo result = new CrossRepInfo();

    ST_CROSSREP crossRep = domain.getCrossRep();
    if (crossRep == null) {
      return result;
    }

    result.setCrossRep(crossRep);

    List fields = domain.getCrFieldList();
    result.setCrFieldList(fields);

    if (fields.size() == 0) {
      throw new CharismaException(
          7,
          "报表" + crossRep.SUBSYS + "." + crossRep.REPID + "中没有设定交叉列信息!");
    }

    result.setCrSumList(domain.getCrSumList());

    //汇总字段信息
    if (result.getCrSumList() != null && result.getCrSumList().size() > 0) {
      List temp = domain.getCrSumFieldList();
      Map crSumFieldMap = new HashMap();
      if (temp != null) {
        int size = temp.size();
        ST_CRSUMFIELD sumField = null;
        for (int i = 0; i < size; i++) {
          sumField = (ST_CRSUMFIELD) temp.get(i);
          crSumFieldMap.put(sumField.SUMID + "." + sumField.CRFIELDID,
                            sumField);
        }
      }
      result.setCrSumFieldMap(crSumFieldMap);
    }

    result.setCrColGrpList(domain.getCrColGrpList());

    //获得分组字段
    result.setCrGrpList(domain.getCrGrpList());

    List temp;
    //分组汇总字段信息
    if (result.getCrGrpList()!=null&&result.getCrGrpList().size()>0){
      result.setCrGrpSumList(domain.getCrGrpSumList());
      if (result.getCrGrpSumList()!=null&&result.getCrGrpSumList().size()>0){
        temp = domain.getCrGrpSumFieldList();
        Map crGrpSumFieldMap = new HashMap();
        if (temp!=null){
          int size = temp.size();
          ST_CRGRPSUMFIELD grpSumField = null;
          for (int i=0; i<size; i++){
            grpSumField = (ST_CRGRPSUMFIELD)temp.get(i);
            // The key is GRPLEVEL.SUMID.CRFIELDID, for example 2.S1.AMT for level 2.
            crGrpSumFieldMap.put(grpSumField.GRPLEVEL+"."+grpSumField.SUMID+"."+grpSumField.CRFIELDID,grpSumField);
          }
        }
        result.setCrGrpSumFieldMap(crGrpSumFieldMap);
      }

      //分组头尾显示内容定义
      int size = result.getCrGrpList().size();
      temp = domain.getCrGrpDTList();
      // The arrays are indexed by position in the group list, not by GRPLEVEL. Entries with empty
      // content are skipped. DTTYPE 1 fills the header and 2 the footer, while other types are
      // ignored. A later entry for the same level overwrites an earlier one.
      String[] htDTCont = new String[size];
      String[] ftDTCont = new String[size];
      if (temp!=null&&temp.size() > 0) {
        ST_CRGRPDT grpDT = null;
        int size1 = temp.size();
        int rightIdx = 0;
        for (int j = 0; j < size1; j++) {
          grpDT = (ST_CRGRPDT) temp.get(j);
          if (grpDT.DTCONT == null || grpDT.DTCONT.length() == 0) {
            continue;
          }
          // A GRPLEVEL that no group has lands at position 0.
          rightIdx = findGrpIndex(result.getCrGrpList(), grpDT.GRPLEVEL.intValue());

          if (grpDT.DTTYPE.intValue() == 1) {
            htDTCont[rightIdx] = grpDT.DTCONT;
          }
          else if (grpDT.DTTYPE.intValue() == 2) {
            ftDTCont[rightIdx] = grpDT.DTCONT;
          }
        }
      }
      result.setCrGrpHdDTContArr(htDTCont);
      result.setCrGrpFtDTContArr(ftDTCont);
    }

    //处理列汇总头信息
    temp = domain.getCrColSumHdList();

    //第一个键为列字段
    Map colSumHdMap = new HashMap();

    if (temp != null) {
      int size = temp.size();
      ST_CRCOLSUMHD colSumHd = null;
      for (int i = 0; i < size; i++) {
        colSumHd = (ST_CRCOLSUMHD) temp.get(i);
        // The key SUMCRFIELDID.COLCRFIELDID is lower-cased, so lookups must lower-case theirs too;
        // the map is set even when empty.
        colSumHdMap.put( (colSumHd.SUMCRFIELDID + "." + colSumHd.COLCRFIELDID).
                        toLowerCase(), colSumHd);
      }
    }

    result.setCrColSumHdMap(colSumHdMap);

    //处理交叉列
    List rowList = new ArrayList();
    List colList = new ArrayList();
    List valList = new ArrayList();
    List sumList = new ArrayList();
    List colGrpSumList = new ArrayList();

    int size = fields.size();
    ST_CRFIELD crField = null;
    // Splits the fields by CRFIELDTYPE: 1 row, 2 column, 3 value, 4 column-group sum, 5 sum. Any
    // other type goes into no list, and each list keeps the source order.
    for (int i = 0; i < size; i++) {
      crField = (ST_CRFIELD) fields.get(i);
      if (crField.CRFIELDTYPE.intValue() == 1) {
        rowList.add(crField);
      }
      else if (crField.CRFIELDTYPE.intValue() ==
               2) {
        colList.add(crField);
      }
      else if (crField.CRFIELDTYPE.intValue() ==
               3) {
        valList.add(crField);
      }
      else if (crField.CRFIELDTYPE.intValue() ==
        4) {
        colGrpSumList.add(crField);
      }
      else if (crField.CRFIELDTYPE.intValue() ==
        5) {
        sumList.add(crField);
      }
    }

    result.setCrRowFieldList(rowList);
    result.setCrColFieldList(colList);
    result.setCrValFieldList(valList);
    result.setCrSumFieldList(sumList);
    result.setCrColGrpSumFieldList(colGrpSumList);

    return result;
  }
  /**
   * Returns the position of the first group whose GRPLEVEL matches, else 0; for levels 1,3,5,
   * level 3 gives 1.
   */
  private int findGrpIndex(List groupList, int grpLevel) {
    ST_CRGRP grp = null;
    int size = groupList.size();
    for (int i = 0; i < size; i++) {
      grp = (ST_CRGRP) groupList.get(i);
      if (grp.GRPLEVEL.intValue() == grpLevel) {
        return i;
      }
    }

    return 0;
  }
}
