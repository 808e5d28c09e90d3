/*
 * Works out which report fields a list report shows, and in what order, and returns their
 * positions in the field array. With a blank LISTFMT, every field whose ISHIDE is not 1 is shown
 * in field order. Otherwise the comma-separated names in LISTFMT come first, and any non-hidden
 * field they leave out is appended in field order.
 */
package charisma.web.report.output.list.util;

import charisma.report.tblbean.ST_REPFIELD;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.report.data.RepInfo;
import charisma.web.report.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表报表输出的相关工具类。
 *
 */
public final class RepListOutputUtil
{
  /** 缺省的构造函数。 */
  private RepListOutputUtil() { }

  /**
   * 获取列表报表显示的字段索引。
   * @param repInfo 报表定义信息
   * @return 需要显示的字段索引
   * @throws CharismaException 数据不对
   */
  public static int[] getListFieldFmt(RepInfo repInfo) throws
      CharismaException
  {
    ST_REPFIELD[] fields = repInfo.getRepFieldArr();
    List indexList = new ArrayList(repInfo.getRepFieldArr().length);
    String listFmt = repInfo.getReport().LISTFMT;
    if (listFmt == null || listFmt.trim().length() == 0)
    {
      for (int i = 0; i < fields.length; i++)
      {
        if (fields[i].ISHIDE.intValue() != 1)
          indexList.add(new Integer(i));
      }
      return ListHelper.list2IntArr(indexList);
    }
    List fieldList = StringHelper.splitStr(listFmt, ",", true, true);

    int num = 0, idx;
    int total = fieldList.size();
    for (int i = 0; i < total; i++)
    {
      idx = ReportUtil.getFieldIndex( (String) fieldList.get(i), repInfo);
      // A name that resolves to an index already taken is skipped, so repeated names in LISTFMT
      // give one entry.
      if (indexList.contains(new Integer(idx)))
        continue;
      // A hidden field named in LISTFMT is not shown but is counted in num, so the size check
      // below can tell whether every field was accounted for.
      if (idx >= 0 && idx < fields.length && fields[idx].ISHIDE.intValue() == 1)
        num++;
      else
        indexList.add(new Integer(idx));
    }

    //如果listFmt中没有，则根据fields的顺序加在后面
    if (indexList.size() + num != fields.length)
    {
      // Example: five unhidden fields A to E with LISTFMT "C,A" give [2,0]. Since 2+0 is not 5,
      // fields 1, 3 and 4 are appended, giving [2,0,1,3,4].
      for (int i = 0; i < fields.length; i++)
      {
        if (!fieldList.contains(fields[i].FIELDID) && fields[i].ISHIDE.
            intValue() != 1)
          indexList.add(new Integer(i));
      }
    } //if

    return ListHelper.list2IntArr(indexList);
  } //getListFieldFmt


} //class
