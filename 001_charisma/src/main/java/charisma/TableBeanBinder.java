/*
 * Creates TableBean instances by reflection from a class name and fills their properties from a
 * Map or from HTTP request parameters. Column or parameter names become property names through the
 * bean's getPropName, and empty string values are always stored as null. The single-bean binders
 * read one value per property. The list binders read every value of a parameter, build one bean
 * per row and copy a lone value to every row. Missing required values and mismatched value counts
 * raise CharismaException with code 7, and a class that is not a TableBean raises code 5.
 */
package charisma;

import charisma.sys.common.CloneHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;
import charisma.web.util.RequestUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: Charisma</p> <p>Description: 元数据Bean绑定器</p>
 */
public class TableBeanBinder {

  /**
   * 根据给定的类名和Map，把Map中的属性赋值给对应的TableBean
   *
   * @param className String
   * @param columns String[] 要取属性值的字段名，不区分大小写
   * @param map Map 从Map中取属性值；若value长度为0，置成null
   * @return TableBean
   * @throws CharismaException 如果找不到Map中存在字段key
   */
  public static TableBean bindMap(String className, String[] columns, Map map)
      throws CharismaException {
    // The instance is checked after it is created; anything but a TableBean ends with error code
    // 5.
    Object tb = ReflectHelper.classNewInstance(className);
    if (! (tb instanceof TableBean))
      throw new CharismaException(5,
                                  "类" + className + "没有继承基类TableBean");
    TableBean tableBean = (TableBean) tb;
    int length = columns.length;
    for (int i = 0; i < length; i++) {
      String propName = tableBean.getPropName(columns[i]);
      // Map keys are looked up in upper case, so column "name" reads key "NAME"; a null entry
      // counts as missing and throws, while an empty string is bound as null.
      Object obj = map.get(columns[i].toUpperCase()); //注意，键需要大写
      if (obj == null) {
        throw new CharismaException(7,
                                    "在给定的列值映射中，没有找到列" + columns[i] + "的值!");
      }
      if (obj.toString().length() == 0) {
        obj = null;
      }
      ReflectHelper.setPropValue(tableBean, propName, obj);
    }
    return tableBean;
  }

//===========================================================================================================================
  //  绑定单个Bean
//===========================================================================================================================
  /**
   * 根据request的值，按前缀以及属性名进行绑定单个Bean，request的所有参数都取进去
   * 注意：若参数值为null，则取不到；有空值，则取到null
   *
   * @param request HttpServletRequest
   * @param className String
   * @param prefix String
   * @return TableBean
   * @throws CharismaException
   */
  public static TableBean bindRequest(HttpServletRequest request,
                                      String className, String prefix) throws
      CharismaException {
    Object tb = ReflectHelper.classNewInstance(className);
    if (! (tb instanceof TableBean))
      throw new CharismaException(5,
                                  "类" + className + "没有继承基类TableBean");
    TableBean tableBean = (TableBean) tb;
    // With a null or empty prefix every request parameter is bound; otherwise only prefixed ones
    // are, with the prefix removed, so prefix "q_" binds q_NAME through the property for "NAME".
    if (prefix == null) {
      prefix = "";
    }
    int prefixLength = prefix.length();
    Enumeration paramNames = RequestUtil.getParamNames(request);
    while (paramNames.hasMoreElements()) {
      String paramName = (String) paramNames.nextElement();
      if ( (prefixLength > 0 && paramName.startsWith(prefix)) ||
          prefixLength == 0) { //以给定的前缀打头
        String thisParamName = paramName;
        if (prefixLength > 0) {
          thisParamName = paramName.substring(prefixLength);
        }
        String value = RequestUtil.getParamValue(request, paramName);
        if (value.length() == 0)
          value = null;
        ReflectHelper.setPropValue(tableBean, tableBean.getPropName(thisParamName),
                                   value);
      }
    }
    return tableBean;
  }

  /**
   * 按业务主键获取对应的列集，并取request中的对应参数，绑定到TableBean中去
   * 业务主键优先，若取不到，则用标准化主键再取一次值，若取不到，报错
   *
   * @param request HttpServletRequest
   * @param className String
   * @param bizKeyPrefix String 业务主键的前缀
   * @param stdKeyPrefix String 标准主键的前缀，若取不到业务主键的值，用它去取
   * @param bizKeyNames String[] 业务主键属性名集
   * @return TableBean
   * @throws CharismaException 如果业务主键的值取不到，还有标准主键的值也取不到，报错
   */
  public static TableBean bindRequest(HttpServletRequest request,
                                      String className, String bizKeyPrefix,
                                      String stdKeyPrefix, String[] bizKeyNames) throws
      CharismaException {
    if (bizKeyPrefix == null) {
      bizKeyPrefix = "";
    }
    if (stdKeyPrefix == null) {
      stdKeyPrefix = "";
    }
    Object tb = ReflectHelper.classNewInstance(className);
    if (! (tb instanceof TableBean))
      throw new CharismaException(5,
                                  "类" + className + "没有继承类TableBean!");
    TableBean tableBean = (TableBean) tb;
    int length = bizKeyNames.length;
    for (int i = 0; i < length; i++) {
      // Key property names are mapped to column names first, so the request parameter is the
      // prefix plus the column name.
      String colName = tableBean.getColumnName(bizKeyNames[i]);
      String usedParamName = bizKeyPrefix + colName;
      String paramValue = RequestUtil.getParamValue(request, usedParamName);
      // The standard prefix is tried only when the business-key parameter is absent and a standard
      // prefix was given; with prefixes b_ and s_ and column ID it reads b_ID, then s_ID.
      if (paramValue == null && stdKeyPrefix.length() > 0) {
        paramValue = RequestUtil.getParamValue(request, stdKeyPrefix + colName);
      }
      if (paramValue == null) {

        String msg = "request中没有参数" + bizKeyPrefix + colName;
        if (stdKeyPrefix.length() > 0)
          msg += "或" + stdKeyPrefix + colName;
        msg += "!";
        throw new CharismaException(7, msg);
      }
      // A present but empty parameter is accepted and bound as null; only an absent one throws.
      if (paramValue.length() == 0)
        paramValue = null;
      ReflectHelper.setPropValue(tableBean, tableBean.getPropName(bizKeyNames[i]),
                                 paramValue);
    }
    return tableBean;
  }

  /**
   * 取request中的对应参数，绑定到TableBean中去
   *
   * @param request HttpServletRequest
   * @param className String
   * @param pkPrefix String 主键的前缀
   * @param pkNames String[] 主键属性名集
   * @return TableBean
   * @throws CharismaException 如果某个参数不存在，抛错
   */
  public static TableBean bindRequest(HttpServletRequest request,
                                      String className, String pkPrefix,
                                      String[] pkNames) throws CharismaException {
    // A null standard prefix becomes empty in the called overload, so no fallback lookup happens.
    return bindRequest(request, className, pkPrefix, null, pkNames);
  }

  //===========================================================================================================================
  //  绑定多个Bean
  //===========================================================================================================================
  /**
   * 根据request的值，按前缀，及列名，到request中去取出对应的行列值，建立Bean的向量对象
   *
   * @param request HttpServletRequest
   * @param className String
   * @param prefix String
   * @param columns String[]
   * @param selectedRowNos int[] 要取的行号（从1开始），如果为null，则取所有行的值
   * @return List 如果selectedRowNos为空组，返回空List
   * @throws CharismaException
   */
  public static List bindRequestList(HttpServletRequest request,
                                     String className, String prefix,
                                     String[] columns, int[] selectedRowNos) throws
      CharismaException {
    List list = null;
    // An empty row-number array means no rows were chosen, so an empty list is returned before any
    // bean is made; null means all rows.
    if (selectedRowNos != null && selectedRowNos.length == 0)
      return new ArrayList(0);
    // This bean only maps property names to column names and back; the returned beans are created
    // separately.
    Object tb = ReflectHelper.classNewInstance(className);
    TableBean tableBean = (TableBean) tb;
    int length = columns.length;
    for (int i = 0; i < length; i++) {
      String colName = tableBean.getColumnName(columns[i]);
      String usedParamName = prefix + colName;
      String[] values = RequestUtil.getUnMergedParamValues(request, usedParamName);
      if (values == null || values.length == 0)
        throw new CharismaException(7,
                                    "request没有参数" + usedParamName + "!");
      //若selectedRowNos不为null，则按其指定的行数来
      int rowCount = (selectedRowNos == null ? values.length :
                      selectedRowNos.length);
      //若list为null，则按行记录数新建；若list只有一个元素，但行记录数多于其，则用第一个元素克隆其它记录
      if (list == null) {
        // The first column fixes the bean count: its value count, or the number of chosen rows.
        list = new ArrayList(rowCount);
        for (int j = 0; j < rowCount; j++) {
          list.add(ReflectHelper.classNewInstance(className));
        }
      }
      else if (rowCount > list.size() && list.size() == 1) {
        // A later column with more rows than a one-bean list grows the list with clones of that
        // bean, made after the earlier columns were bound to it.
        for (int j = 1; j < rowCount; j++) {
          list.add(CloneHelper.cloneObj(list.get(0)));
        }
      }

      //再把对每行的字段赋值
      int rows = list.size();
      for (int j = 0; j < rows; j++) {
        int index = 0;
        // A column with a single value gives that value to every row; otherwise row j reads the
        // value at its chosen 1-based row number, so rows {2,4} over values a,b,c,d bind b and d.
        if (values.length > 1) {
          index = selectedRowNos != null ?
              selectedRowNos[j] - 1 : j;
        }
        // Throws when a column has fewer values than the rows need, for example three beans from
        // the first column but only two values in this one.
        if (index >= values.length)
          throw new CharismaException(7,
                                      "request中，列" + colName + "对应的参数" +
                                      usedParamName + "数目与其它列的不一致，或指定的行号集有误!");
        TableBean bean = (TableBean) list.get(j);
        String value = values[index];
        if (value.length() == 0)
          value = null;
        ReflectHelper.setPropValue(bean, tableBean.getPropName(columns[i]), value);
      }

    }
    return list;
  }

  /**
   * 根据单行记录在request中的特征，构成List
   * 以第一个参数在request中对应的值的数目为准，其它参数的值的数目若大于1且与其不一致，则报错
   * 若其它属性的长度为1，则所有记录都取它的第一个值
   *
   * @param request HttpServletRequest
   * @param className String
   * @param prefix String
   * @return List
   * @throws CharismaException
   */
  public static List bindRequestRows(HttpServletRequest request,
                                     String className, String prefix) throws
      CharismaException {
    List list = new ArrayList();
    // Unlike bindRequest, a null prefix is not replaced with an empty string here.
    int prefixLength = prefix.length();
    Enumeration paramNames = RequestUtil.getParamNames(request);
    //首先，取各request参数对应的值
    while (paramNames.hasMoreElements()) {
      String paramName = (String) paramNames.nextElement();
      if ( (prefixLength > 0 && paramName.startsWith(prefix)) ||
          prefixLength == 0) { //以给定的前缀打头
        String thisParamName = paramName;
        if (prefixLength > 0) {
          thisParamName = thisParamName.substring(prefixLength);
        }
        String[] values = RequestUtil.getUnMergedParamValues(request,
            paramName);
        //若list的大小为0，按当前参数值的个数来定个数
        if (list.size() == 0) {
          // The first matching parameter, in the request's enumeration order, fixes the number of
          // beans by its value count.
          for (int i = 0; i < values.length; i++) {
            list.add(ReflectHelper.classNewInstance(className));
          }
        }
        //若list的大小为1，且values的大小大于1，则用第一个元素克隆其它记录
        else if (list.size() == 1 && values.length > 1) {
          // A one-bean list grows by cloning when a later parameter has several values; the clones
          // are made after earlier parameters were bound.
          for (int i = 1; i < values.length; i++) {
            list.add(CloneHelper.cloneObj(list.get(0)));
          }
        }
        else if (values.length > 1 && values.length != list.size()) {
          // Throws when a multi-value parameter's count differs from the current bean count.
          throw new CharismaException(
              7,
              "request中，列" + thisParamName + "对应的参数" + paramName +
              "数目与其它列的不一致!");
        }
        //再把对每行的字段赋值
        int rows = list.size();
        for (int i = 0; i < rows; i++) {
          TableBean bean = (TableBean) list.get(i);
          String value = null;
          // A single value is copied to every bean, so p_A=x,y with p_B=z gives two beans, both
          // with B=z.
          if (values.length == 1) {
            value = values[0];
          }
          else {
            value = values[i];
          }
          if (value.length() == 0)
            value = null;
          ReflectHelper.setPropValue(bean, bean.getPropName(thisParamName),
                                     value);
        }
      }
    }
    return list;
  }

  /**
   * 取request中的对应参数，绑定到TableBean中去，若某一列（相当于一个参数）的值
   * 的个数大于1，则被视为建多个TableBean
   *
   * @param request HttpServletRequest
   * @param className String
   * @param pkPrefix String 主键的前缀
   * @param pkNames String[] 主键属性名集
   * @return List
   * @throws CharismaException 如果某个参数不存在，抛错
   */
  public static List bindRequestRows(HttpServletRequest request,
                                     String className, String pkPrefix,
                                     String[] pkNames) throws CharismaException {
    // Passing null row numbers binds every row of each key parameter.
    return bindRequestList(request, className, pkPrefix, pkNames, null);
  }

}
