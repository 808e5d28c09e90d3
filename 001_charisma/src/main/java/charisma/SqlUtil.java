/*
 * Rewrites and parses SQL text so that a template with ? placeholders can be bound to a sparse set
 * of values. bindParams normalizes the template, expands between, strips base-table markers, then
 * consumes placeholders left to right: it matches each to a value by position, rewrites conditions
 * for empty values, date ranges, in-lists and like patterns, and finally deletes every condition
 * whose placeholder got no value. Quote-aware placeholder search (indexOfPlaceholder) and the
 * condition-boundary helpers (findClauseEnd, truncateAtClause, getConditionTail) are shared by
 * binding, removal and column-name extraction. The remaining public methods read table names,
 * select columns, aliases and per-placeholder field names, map Java class names to JDBC types, and
 * normalize whitespace. A static licenseChecked flag makes the first bindParams call run
 * checkLicense once for the whole class.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ConvertHelper;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.DateHelper;
import charisma.sys.common.ExpressHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SysAppUtil;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQL工具类,包含一些对编写SQL有用的一些辅助方法。
 */

public final class SqlUtil
{
  /**
   * All members are static; the private constructor keeps the class from being instantiated.
   */
  private SqlUtil()
  {
  } //end constructor

  /** 根据JDBC类型以及数据大小得到系统的参数类别(paramCategory) */
  public static int getParamCategory(int jType, int dataSize, int eleType)
  {
    System.out.println(jType);
    // Types not listed in the switch, such as VARCHAR or CHAR, keep this default of 3, which BIT
    // also maps to explicitly.
    int pType = 3;

    switch (jType)
    {
      case java.sql.Types.BIT:
        pType = 3;
        break;
      case java.sql.Types.TINYINT:
        pType = 1;
        break;
      case java.sql.Types.BIGINT:
        // The split at 10 digits decides between category 1 and 2; for example a BIGINT with
        // dataSize 19 gives 2, one with dataSize 5 gives 1. INTEGER uses the same rule.
        if (dataSize < 10)
          pType = 1;
        else
          pType = 2;
        break;
      case java.sql.Types.LONGVARBINARY:
      case java.sql.Types.BINARY:
        pType = 6;
        break;
      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
        // NUMERIC and DECIMAL count as an integer category only when dataSize is positive and
        // eleType is 0; any other eleType, or a size of 0, falls to 5, the category that FLOAT,
        // REAL and DOUBLE also get.
        if (dataSize > 0 && eleType == 0)
        {
          if (dataSize < 10)
            pType = 1;
          else
            pType = 2;
        }
        else
        {
          pType = 5;
        }
        break;
      case java.sql.Types.INTEGER:
        if (dataSize < 10)
          pType = 1;
        else
          pType = 2;
        break;
      case java.sql.Types.SMALLINT:
        pType = 1;
        break;
      case java.sql.Types.FLOAT:
      case java.sql.Types.REAL:
      case java.sql.Types.DOUBLE:
        pType = 5;
        break;
      // DATE gets its own category 8, while TIME and TIMESTAMP share 4; bindParams checks these
      // two numbers for date handling.
      case java.sql.Types.DATE:
        pType = 8;
        break;
      case java.sql.Types.TIME:
      case java.sql.Types.TIMESTAMP:
        pType = 4;
        break;
      case java.sql.Types.BLOB:
        pType = 6;
        break;
      case java.sql.Types.CLOB:
        pType = 7;
        break;
    }

    return pType;

  } //end getParamCategory

  /**
  * 求出给定数组在1~maxNum范围内的补数组
  */
  private static int[] complementIndexes(int maxNum, int[] numArr)
  {
    // Produces, in ascending order, the numbers 1..maxNum that do not occur in numArr; for maxNum
    // 4 and numArr {2,4} the result is {1,3}. The initial capacity maxNum - numArr.length must not
    // be negative, or ArrayList throws IllegalArgumentException.
    List resList = new ArrayList(maxNum - numArr.length);
    //下标
    int i = 0;

    for (i = 1; i <= maxNum; i++)
    {
      boolean avail = true;
      // Plain linear scan of numArr for every candidate, so the cost is maxNum times
      // numArr.length.
      for (int j = 0; j < numArr.length; j++)
      {
        if (i == numArr[j])
        {
          avail = false;
          break;
        }
      }

      if (avail)
        resList.add(new Integer(i));
    }

    return ListHelper.list2IntArr(resList);

  } //end complementIndexes

  /** 根据给定的参数值得到其sql中的文本值 如果参数值不是字符串则直接返回其字符串形式 */
  private static String toSqlLiteral(Object value)
  {
    // Only String values are quoted; numbers, timestamps and other objects use String.valueOf, so
    // a null value becomes the bare text null.
    if (!(value instanceof String))
      return String.valueOf(value);

    String result = "'";
    for (int i = 0; i < ((String) value).length(); i++)
    {
      char c = ((String) value).charAt(i);
      // Each single quote is doubled inside the quoted result, so O'Brien becomes 'O''Brien';
      // double quotes and backslashes are copied unchanged.
      if (c == '\'')
      {
        result += '\'';
        result += c;

      }
      else
      {
        result += c;
      }
    }
    result += "'";

    return result;

  } //end toSqlLiteral

  /** 根据一个SQL表达式得到其表达式操作符 */
  private static String extractOperator(String sqlExp)
  {
    //排在前面的操作符优先于排在后面的
    String operators[] =
      { "=", ">", "<", "is", "not", "like", "exists", "between", "in" };
    // Words that may sit directly before the main operator; combined with it they form compound
    // operators such as <=, <>, != and not like.
    String headOs[] =
      { ">", "<", "is", "not", "!" };
    //去掉结尾的?
    String regOp = sqlExp.trim();
    // A trailing ? and any trailing ( are removed first, so a block ending in "id in (" is judged
    // by its last word "in".
    if (regOp.endsWith("?"))
      regOp = regOp.substring(0, regOp.length() - 1);

    while (regOp.endsWith("("))
    {
      regOp = regOp.substring(0, regOp.length() - 1).trim();
    }

    String mainOp = "";
    String headOp = "";
    String operator = "";
    String lowerExp = regOp.toLowerCase();

    // The first entry of operators that the text ends with wins. Traces: "name not like" gives
    // mainOp like, remainder "name not", head not, result "not like"; "id <" followed by ">" gives
    // mainOp >, head <, result "<>"; "a !" then "=" gives "!=". If nothing matches, mainOp stays
    // "" and the head search runs on the whole text.
    for (int i = 0; i < operators.length; i++)
    {
      if (lowerExp.endsWith(operators[i]))
      {
        mainOp = operators[i];
        break;
      }
    }

    //取得除去主操作符部份的字符串
    lowerExp = regOp.substring(0, regOp.length() - mainOp.length()).trim()
        .toLowerCase();
    for (int j = 0; j < headOs.length; j++)
    {

      if (lowerExp.endsWith(headOs[j]))
      {
        headOp = headOs[j];
        break;
      }
    }

    // Word heads such as is and not need a separating space before the main operator, while symbol
    // heads join directly, so "is"+"not" becomes "is not" but "<"+"=" stays "<=".
    if (!headOp.equals("") && !headOp.equals(">") && !headOp.equals("<")
        && !headOp.equals("!"))
      headOp += " ";

    operator = headOp + mainOp;

    return operator;

  } //end extractOperator

  /** 得到给定的SQL语句中按指定的数据库类型计算的绑定占位符数 */
  static int countPlaceholders(String sql, int dbType) throws CharismaException
  {
    // idx starts at -1 so the first search begins at 0; each later search starts one past the
    // previous placeholder. Restarting there is sound because a counted placeholder is always
    // outside any quoted literal, which is the state the scanner assumes at its start.
    int count = 0, idx = -1;

    do
    {
      idx = indexOfPlaceholder(sql, idx + 1, 1, dbType);
      if (idx >= 0)
      {
        count++;
      }
    }
    while (idx >= 0);

    return count;

  } //end countPlaceholders

  /** 在给定的SQL语句中删除指定的绑定(参数值为null)条件表达式 */
  private static String removeCondition(String sql, int holderIdx, int dbType)
      throws CharismaException
  {
    // holderIdx counts placeholders from 1 across the whole statement, with quoted ? characters
    // not counted.
    int holderPos = indexOfPlaceholder(sql, 0, holderIdx, dbType);
    //该占位符不存在则直接返回
    if (holderPos == -1)
      return sql;

    //截断占位符前后的条件
    String leftSql = truncateAtClause(sql.substring(0, holderPos)).trim();
    // leftSql keeps everything before the start of the condition holding the placeholder and
    // rightSql everything after its end, so the condition itself disappears from the joined
    // result.
    String rightSql = getConditionTail(sql, holderPos).trim();

    //消除两边匹配的(左右)括号
    while (leftSql.endsWith("(") && rightSql.startsWith(")"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 1).trim();
      rightSql = rightSql.substring(1).trim();
    }

    //去掉多余的and或where
    String lowerLeft = leftSql.toLowerCase();
    String lowerRight = rightSql.toLowerCase();
    // Exactly one connective is removed, checked in this order: and on the left, and on the right,
    // or on the left, or on the right, then a dangling where, having or on. Trace: "where a=? and
    // b=1" has left "... where" and right "and b=1"; the left does not end in and, the right
    // starts with it, so the result is "... where b=1". Removing only the keyword letters keeps
    // the space before it.
    if (lowerLeft.endsWith(" and"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 3);
    }
    else if (lowerRight.startsWith("and "))
    {
      rightSql = rightSql.substring(3);
    }
    else if (lowerLeft.endsWith(" or"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 2);
    }
    else if (lowerRight.startsWith("or "))
    {
      rightSql = rightSql.substring(2);
    }
    else if (lowerLeft.endsWith(" where"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 5);
    }
    else if (lowerLeft.endsWith(" having"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 6);
    }
    else if (lowerLeft.endsWith(" on"))
    {
      leftSql = leftSql.substring(0, leftSql.length() - 2);
    }
    else
    {
      // When no connective or clause keyword borders the removed condition, a neutral 1=1 keeps
      // the surrounding syntax complete.
      leftSql += " 1=1 ";
    }

    return leftSql + rightSql;

  } //end removeCondition

  /** 从给定位置开始跳过引号中的内容,取得第paramPos个占位符(?)的位置,找不到则返回-1 */
  private static int indexOfPlaceholder(String sql, int fromPos, int paramPos,
      int dbType)
  {
    //将给定sql语句中的回车、换行、制表符替换为空格
    sql = normalizeWhitespace(sql);

    //在引号中标志,默认为没有在引号中
    boolean inStr = false;
    char lastChar = 0;
    char quoteChar = 0;
    char curChar = 0;
    int parIdx = 0;
    // A negative fromPos is clamped to 0; the scan always starts in the outside-quotes state, so
    // fromPos must not point inside a literal.
    if (fromPos < 0)
      fromPos = 0;

    for (int i = fromPos; i < sql.length(); i++)
    {
      lastChar = curChar;
      curChar = sql.charAt(i);
      //引号内容
      if (!inStr && (curChar == '"' || curChar == '\''))
      {
        inStr = true;
        quoteChar = curChar;
      }
      else if (inStr)
      {
        //如果当前字符与引号字符相同,则表示字符串已结束
        if (quoteChar == curChar)
        {
          // For dbType 4 a quote preceded by a backslash does not close the literal, so \' stays
          // inside the string.
          if (dbType == 4)
          {
            //该数据库类型下判断其前面字符是否为转义字符如:\'
            if (lastChar != '\\')
              inStr = false;
          }
          else
            inStr = false;
        }
      }
      //不在字符串中的占位符才计数
      if (!inStr && curChar == '?')
      {
        // paramPos counts from 1, relative to fromPos rather than to the start of the string.
        parIdx++;
        if (parIdx == paramPos)
        {
          return i;
        }
      }
    }

    return -1;
  } //end indexOfPlaceholder

  /**
   *得到按指定数据源的数据库类型计算的sql中绑定参数个数。
   */
  public static int countPlaceholders(String sql, String dbName)
      throws CharismaException
  {
    //将给定sql语句中的回车、换行、制表符替换为空格
    sql = normalizeWhitespace(sql);

    // The numeric type from DBMng decides the quote-escape rules used while counting.
    int dbType = DBMng.getDbType(dbName);

    return countPlaceholders(sql, dbType);
  } //end countPlaceholders

  /**
  * 根据指定数据源的数据库类型,把值按次序与占位符匹配,对空值的条件进行相应的改写,
  * 返回列表第一项为最终的sql语句,第二项为需绑定的参数值列表
  */
  public static List bindParams(String dbName, String sqlTemplate,
      int[] paramPos, List paramValues, int[] paramJTypes)
      throws CharismaException
  {
    // The unsynchronized flag read avoids locking on every call; checkLicense rechecks the flag
    // under its own lock.
    if (!licenseChecked)
      checkLicense();

    //将给定sql语句中的回车、换行、制表符替换为空格,方便比较
    String sql = normalizeWhitespace(sqlTemplate);
    //将between表达式扩展
    sql = expandBetween(sql);
    //去掉基准表标识及其内容
    sql = removeBaseTblMarkers(sql, true);

    // paramJTypes must hold one entry per placeholder in the expanded template, while paramPos[j]
    // gives the 1-based placeholder number that paramValues[j] belongs to. Placeholders not named
    // in paramPos get no value, and their conditions are removed after the loop.
    int dbType = DBMng.getDbType(dbName);
    int paramCount = countPlaceholders(sql, dbType);
    //长度不匹配
    if (paramCount != paramJTypes.length)
      throw new CharismaException(5,
          "给定参数paramJTypes数目与绑定参数数目不对应！\r\n" + "SQL:" + sql
          + "\r\n" + "paramJTypes:" + ArrayHelper.intArr2Str(paramJTypes));

    String curSql = sql;
    StringBuffer sb = new StringBuffer();
    List params = new ArrayList();
    List newValIdxs = new ArrayList();
    // supplyIdx is the running offset between a placeholder's original number and its number in
    // the rewritten SQL: it drops by one when a ? is replaced by literal text and rises by one
    // when one ? becomes two.
    int supplyIdx = 0;
    boolean hasPar = false;
    // valIdx is only read when hasPar was set in the same iteration, so a stale value from an
    // earlier placeholder is never used.
    int valIdx = -1;

    for (int i = 0; i < paramCount; i++)
    {
      hasPar = false;
      for (int j = 0; j < paramPos.length; j++)
      {
        //如果给定的参数位置是本占位符的位置则找到其对应参数值的下标
        if (paramPos[j] == i + 1)
        {
          hasPar = true;
          valIdx = j;
          break;
        }
      }

      //在剩余未替换的sql语句中找到第一个占位符的下标(从0开始)
      int cpSpotIndex = indexOfPlaceholder(curSql, 0, 1, dbType);
      if (cpSpotIndex == -1)
        throw new CharismaException(1,
            "系统内部处理出错,SQL语句中未找到占位符(?)！");

      //得到占位符前面的子串
      String curBlock = curSql.substring(0, cpSpotIndex);
      // The ? is copied into sb right away; branches that rewrite the condition later cut sb back
      // with truncateAtClause or delete its last character.
      sb.append(curSql.substring(0, cpSpotIndex + 1));
      //去掉最前面的子串,包括占位符
      curSql = curSql.substring(cpSpotIndex + 1);
      //如果当前占位符有绑定参数则需要进行处理
      if (hasPar)
      {
        //分离出占位符对应的运算符及字段名,如:id='test',则字段名为id
        String field = extractOperator(curBlock);
        String fieldName = SqlUtil.getColumnName(curBlock);
        Object fieldValue = paramValues.get(valIdx);
        //如果该参数值为空或空串,则需要进行特殊处理
        if (fieldValue == null || String.valueOf(fieldValue).length() == 0)
        {
          String[] equalOps =
            { "=", "is", "like" };
          String[] unequalOps =
            { "<>", "!=", "is not", "not like" };
          //等于或不等于的表达式需去掉占位符所在的条件,改为空值判断
          if (ArrayHelper.contains(equalOps, field)
              || ArrayHelper.contains(unequalOps, field))
          {
            // For equality and inequality operators the whole "col op ?" condition is cut from sb
            // and replaced by a null test without a ?, so every later placeholder moves one
            // position forward.
            supplyIdx--;
            sb = new StringBuffer(SqlUtil.truncateAtClause(sb.toString()));
          }
          //字符类型参数值为空时,同时比较空串和null
          if (paramJTypes[i] == 3)
          {
            // For type 3 an empty value matches both the empty string and null: "name = ?" with ""
            // becomes "(name = '' or name is null) ".
            if (ArrayHelper.contains(equalOps, field))
              sb.append("(" + fieldName + " " + field + " ''" + " or "
                  + fieldName + " is null) ");
            else if (ArrayHelper.contains(unequalOps, field))
            {
              //dbType为1时只使用is not null
              if (dbType == 1)
              {
                sb.append("(" + fieldName + " is not null) ");
              }
              else
              {
                sb.append("(" + fieldName + " " + field + " ''" + " and "
                    + fieldName + " is not null) ");
              }
            }
            //其它运算符则直接绑定原值
            else
            {
              // Operators other than the equality and inequality groups keep their ? and bind the
              // empty value itself at its shifted position.
              params.add(fieldValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
          }
          else
          {
            if (ArrayHelper.contains(equalOps, field))
            {
              sb.append(fieldName + " is null ");
            }
            else if (ArrayHelper.contains(unequalOps, field))
            {
              sb.append(fieldName + " is not null ");
            }
            else
            {
              // Non-type-3 empty values with other operators keep their ? and bind null.
              params.add(null);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
          }
        } //end empty-value
        else
        { //值非空
          // Type 8 converts with hasTime true and type 4 with false; both then get a start bound
          // and an end bound from DateHelper.toDate modes 1 and 2.
          boolean isTimeStamp = false;
          boolean isDate = false;
          if (paramJTypes[i] == 8)
          {
            isTimeStamp = true;
          }
          if (paramJTypes[i] == 4)
          {
            isDate = true;
          }

          //日期类型按当天的开始及结束时间进行比较
          if (isTimeStamp || isDate)
          {
            boolean hasTime = false;
            if (paramJTypes[i] == 8)
            {
              hasTime = true;
            }
            Date sDate = DateHelper.toDate(fieldValue, 1, hasTime);
            Date eDate = DateHelper.toDate(fieldValue, 2, hasTime);
            Timestamp sValue = new Timestamp(sDate.getTime());
            Timestamp eValue = new Timestamp(eDate.getTime());
            // "=" becomes a closed range with two placeholders bound to the start and end values.
            // If the original placeholder was number 3 with supplyIdx 0, the new ones are 3 and 4,
            // and every later placeholder moves back by one.
            if (field.equals("="))
            {
              sb = new StringBuffer(SqlUtil.truncateAtClause(sb.toString()));
              sb.append("("
                        + fieldName
                        + ">=? and " + fieldName + "<=?)");
              params.add(sValue);
              params.add(eValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx + 1));
              supplyIdx++;
            }
            else if (field.equals("<>") || field.equals("!="))
            {
              sb = new StringBuffer(SqlUtil.truncateAtClause(sb.toString()));
              sb.append("("
                        + fieldName
                        + "<? or " + fieldName + ">?)");
              params.add(sValue);
              params.add(eValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx + 1));
              supplyIdx++;
            }
            else if (field.equals(">") || field.equals(">=")
                     || field.equals("<"))
            {
              params.add(sValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
            else if (field.equals("<="))
            {
              params.add(eValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
          }
          else if (paramJTypes[i] == 3)
          {
            // For in and not in the value is a comma list that is written into the SQL as quoted
            // literals instead of being bound: "id in (?" with "a,b" becomes "id in ('a','b'".
            String strValue = String.valueOf(paramValues.get(valIdx));
            //in及not in操作符的参数可能是多个值所以要特殊处理
            if (field.equals("in") || field.equals("not in"))
            {
              //截掉最后一个参数占位符,改为相应的值列表
              sb.delete(sb.length() - 1, sb.length());
              //是否已经存在左括号
              boolean hasQue = false;
              // If the text before the ? already ends with "(", the existing parentheses are
              // reused; otherwise a pair is added around the list.
              if (sb.toString().trim().endsWith("("))
                hasQue = true;

              if (!hasQue)
                sb.append("(");
              // For dbType 4 backslashes are doubled before quoting, matching the backslash-escape
              // rule indexOfPlaceholder applies to that type.
              String newExp = quoteValues(dbType == 4 ? StringHelper.replace(
                  strValue, "\\", "\\\\") : strValue);
              sb.append(newExp);

              if (!hasQue)
                sb.append(")");

              //去掉占位符号(?),所以之后的占位符位置向前偏移1位
              supplyIdx--;
            }
            else
            {
              //只有在值不包含%,_,且操作符为like或not like时才自动在两边加%
              if (strValue.indexOf("%") == -1
                  && strValue.indexOf("_") == -1
                  && (field.equals("like") || field.equals("not like")))
              {
                if (!strValue.endsWith("%"))
                  strValue += "%";
                if (!strValue.startsWith("%"))
                  strValue = "%" + strValue;
              }
              params.add(strValue);
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
          }
          else
          {
            if (field.equals("in") || field.equals("not in"))
            {
              //截掉最后一个参数占位符,改为相应的值列表
              sb.delete(sb.length() - 1, sb.length());
              boolean hasQue = false;
              if (sb.toString().trim().endsWith("("))
                hasQue = true;

              if (!hasQue)
                sb.append("(");
              // Each list element is converted to the class that SysAppUtil.GetJTypeClassName
              // gives for this type and written through toSqlLiteral, so string results come out
              // quoted and numbers bare.
              String clsName = SysAppUtil.GetJTypeClassName(paramJTypes[i]);
              sb.append(convertValueList(String.valueOf(paramValues
                  .get(valIdx)), clsName));

              if (!hasQue)
                sb.append(")");

              supplyIdx--;
            }
            else
            {
              //按参数类型转换值
              String clsName = SysAppUtil.GetJTypeClassName(paramJTypes[i]);
              // Other non-empty values are converted to that class and bound at the shifted
              // placeholder number.
              params.add(ConvertHelper.convertValue(paramValues.get(valIdx),
                  clsName));
              newValIdxs.add(new Integer(paramPos[valIdx] + supplyIdx));
            }
          }
        } //end value-not-empty
      } //end has-parameter
    } //end for

    // Appends the text after the last consumed placeholder, which holds no further placeholders.
    sb.append(curSql);
    String translated = sb.toString();
    //去掉未绑定参数的占位符所在的条件
    translated = SqlUtil.replacePlaceholdersAt(translated,
        complementIndexes(countPlaceholders(translated, dbType), ListHelper
        .list2IntArr(newValIdxs)), dbType);
    //返回最终生成的SQL语句和绑定的参数值
    List result = new ArrayList(2);
    // Index 0 holds the final SQL string and index 1 the list of values in placeholder order.
    result.add(translated);
    result.add(params);

    return result;

  } //end bindParams

  /**
  * 根据给定的数据库类型,将给定sql中的占位符依次替换为给定参数值的sql文本,
  * 字符串值中的单引号双写转义
  */
  public static String replacePlaceholders(String sql, List values, int dbType)
  {
    //将给定sql语句中的回车、换行、制表符替换为空格
    sql = normalizeWhitespace(sql);
    //如果参数值列表为空,则直接返回sql
    if (values == null)
      return sql;

    // Values are inlined left to right. When values run out, any remaining ? stay as they are;
    // when placeholders run out, the extra values are ignored by the break.
    int i = 0;
    String preStr = "";
    int idx = 0;
    int size = values.size();

    for (i = 0; i < size; i++)
    {
      //找到剩余sql中第一个占位符的位置,以参数值替换之
      idx = indexOfPlaceholder(sql, 0, 1, dbType);
      // preStr collects the processed text while sql keeps shrinking to the remainder, so each
      // search looks for the first placeholder from position 0.
      if (idx != -1)
        preStr += sql.substring(0, idx) +
            SqlUtil.toSqlLiteral(values.get(i));
      else
        break;

      //去掉已处理部份
      sql = sql.substring(idx + 1);
    }
    return preStr + sql;

  } //end replacePlaceholders

  /**
   * 去掉给定sql中的基准表标识{baseTbl=...},
   * isTemp为true时连同其中的表名一起去掉,否则保留其中的表名
   */
  private static String removeBaseTblMarkers(String sql, boolean isTemp)
      throws CharismaException
  {
    //基准表标识
    String flag = "{baseTbl=";
    // SQL without any marker is returned unchanged.
    int baseIdx = sql.indexOf(flag);
    if (baseIdx == -1)
      return sql;

    StringBuffer sb = new StringBuffer();
    //前一个基准表标志的后面起始位置
    int lastPt = 0;
    int baseEndIdx = 0;

    while (baseIdx != -1)
    {
      //截取基准表标志的前部份
      sb.append(sql.substring(lastPt, baseIdx));
      //找到右边大括号的位置
      baseEndIdx = sql.indexOf("}", baseIdx + 3);
      // An unterminated marker and everything after it are kept verbatim.
      if (baseEndIdx == -1)
      {
        //未找到则退出,将基准表后面的内容加入
        sb.append(sql.substring(baseIdx));
        break;
      }
      //看是否有嵌入的基准表标志,有则从嵌入的标志开始处理
      int tmpIdx = sql.indexOf(flag, baseIdx + flag.length());
      // If another marker starts before this one's closing brace, the text from the outer marker
      // to the inner one is kept literally and processing continues at the inner marker;
      // "{baseTbl=a {baseTbl=b}" keeps "{baseTbl=a " and then handles the inner marker.
      if (tmpIdx >= 0 && tmpIdx < baseEndIdx)
      {
        sb.append(sql.substring(baseIdx, tmpIdx));
        baseIdx = tmpIdx;
      }

      //保留{}中的表名
      if (!isTemp)
        sb.append(sql.substring(baseIdx + flag.length(), baseEndIdx));
      // lastPt moves past the closing brace so the next copy starts after the marker.
      lastPt = baseEndIdx + 1;
      //寻找下一个基准表标志的位置
      baseIdx = sql.indexOf(flag, lastPt);
    }
    sb.append(sql.substring(lastPt));

    return sb.toString();

  } //end removeBaseTblMarkers

  /**
  * 依次删除给定sql中指定序号的占位符所在的条件表达式
  * 注意:paramPos的索引是从1开始的
  */
  private static String replacePlaceholdersAt(String sql, int[] paramPos,
      int dbType) throws CharismaException
  {
    //将给定sql语句中的回车、换行、制表符替换为空格
    sql = normalizeWhitespace(sql);
    // paramPos must be ascending, as complementIndexes produces it. Each removal takes one
    // placeholder out, so every later number is decremented; {2,4} removes placeholder 2 and then
    // the old 4 as number 3. The caller's array is changed in place.
    for (int i = 0; i < paramPos.length; i++)
    {
      //删除当前占位符所在的条件
      sql = removeCondition(sql, paramPos[i], dbType);
      //改变后面的需要删除的下标
      for (int j = i + 1; j < paramPos.length; j++)
      {
        paramPos[j]--;
      }
    }

    return sql;
  } //end replacePlaceholdersAt

  /**
  * 将给定的带别名的表达式列表拆分为两个列表,
  * 第一个列表为名称部份,第二个为别名部份
  */
  private static List[] splitColumnAliases(List expList)
  {
    // Both lists have one entry per expression in the same order, so index i in each refers to the
    // same column.
    List nameList = new ArrayList(expList.size());
    List aliasList = new ArrayList(expList.size());
    int size = expList.size();
    for (int i = 0; i < size; i++)
    {
      String adjest = ((String) expList.get(i)).trim();
      String names[] = splitNameAndAlias(adjest);
      nameList.add(names[0]);
      aliasList.add(names[1]);
    } //end for

    List[] result = new List[2];
    result[0] = nameList;
    result[1] = aliasList;

    return result;

  } //end splitColumnAliases

  /**
   * 将数据库字段或表的带别名的字符串拆成名称和别名两部份,
   * @param nameAlias String 如:ID,SUM(ID),COLOR COL,SIZE as DEPT,PRICE PRODUCE
   * @return String[] 如果不是"名称 别名"的格式,则返回string[0]为给定的字符串,string[1]为""
   */
  public static String[] splitNameAndAlias(String nameAlias)
  {
    // A null input returns the array with both entries still null, not "".
    String[] names = new String[2];
    if (nameAlias == null)
      return names;

    int idx = findAliasIndex(nameAlias);
    //没有别名
    if (idx == -1)
    {
      names[0] = nameAlias;
      names[1] = "";
    }
    else
    {
      // The name part is trimmed and a trailing "as" removed. "SIZE as DEPT" gives alias index 8,
      // name "SIZE as" trimmed to "SIZE", alias "DEPT"; "COLOR COL" gives "COLOR" and "COL".
      names[0] = nameAlias.substring(0, idx).trim();
      //去掉结尾的as
      if (names[0].toLowerCase().endsWith(" as"))
      {
        names[0] = names[0].substring(0, names[0].length() - 3).trim();
      }
      // The alias runs from the alias index to the end and has its quote marks removed by
      // ExpressHelper.removeQuoteMark.
      names[1] = nameAlias.substring(idx);
      //去掉别名前的引号符
      names[1] = ExpressHelper.removeQuoteMark(names[1]);
    }

    return names;

  } //end splitNameAndAlias

  /**
   * 判断给定的字符串是否是一个合法的标识符，即不能包含空格、逗号、点、引号、括号或运算符
   */
  private static boolean isIdentifier(String str)
  {
    // Null and empty strings are rejected; after that, every character is checked against the
    // list, so letters, digits, underscores and unlisted symbols pass.
    if (str == null || str.length() == 0)
      return false;

    //所有非法字符
    char[] invalidChar =
      { ' ', ',', '.', '+', '-', '*', '/', '%', ')', '(', '"', '\'', '&', '|',
      '^', '~' };

    for (int i = 0; i < str.length(); i++)
    {
      if (ArrayHelper.contains(invalidChar, str.charAt(i)))
        return false;
    }

    return true;

  } //end isIdentifier

  /**
   * 判断给定字符串(可带别名)的名称部份是否是合法的列标识符,
   * 即合法的标识符或由"."分隔的合法标识符,如table.COLUMN_NAME
   */
  public static boolean isColumnName(String oneExp)
  {
    if (oneExp == null || oneExp.length() == 0)
      return false;

    // The alias is stripped first, so "t.NAME n" is judged by "t.NAME".
    String name = SqlUtil.getNamePart(oneExp);
    if (name.indexOf(".") == -1)
    { //没有分隔点则直接判断是否为合法字符即可
      return isIdentifier(name);
    }
    else
    {
      //判断分隔点之间的各部份是否合法
      String[] parts = StringHelper.splitStrToArr(name, ".", true, true);
      // Each dot-separated part must pass isIdentifier on its own: "t.NAME" passes, while
      // "SUM(ID)" or "t.a+b" fail on the brackets or the plus sign.
      for (int i = 0; i < parts.length; i++)
      {
        if (!SqlUtil.isIdentifier(parts[i]))
          return false;
      }
      return true;
    }

  } //end isColumnName

  /**
  * 从可能带别名的字符串中取出名称部份
  */
  public static String getNamePart(String nameAlias)
  {
    String names[] = splitNameAndAlias(nameAlias);

    return names[0];

  } //end getNamePart

  /**
   * 找到给定的带别名的字符串(如:table_name t1)中别名开始的位置,找不到则返回-1
   */
  private static int findAliasIndex(String aliasLine)
  {
    //先查找as
    int idx = aliasLine.toLowerCase().lastIndexOf(" as ");
    //as后面的字串去掉可能的引号符后须为合法标识符
    if (idx != -1
        && isIdentifier(ExpressHelper.removeQuoteMark(aliasLine.substring(idx + 4).trim())))
      return (idx + 4);

    //否则从空格开始找
    idx = aliasLine.lastIndexOf(" ");
    // Fallback on the last space: the word after it must be an identifier, and the text before it
    // must not end in an arithmetic, bitwise or dot character. "PRICE PRODUCE" returns 6, "a + b"
    // returns -1 because "a +" ends in +, and a string without spaces returns -1.
    if (idx != -1)
    {
      //空格左右的字串
      String before = aliasLine.substring(0, idx).trim();
      String after = aliasLine.substring(idx + 1).trim();
      char[] swtExpr =
        { '+', '-', '*', '/', '%', '.', '&', '|', '^', '~' };

      if (!ArrayHelper.contains(swtExpr, before.charAt(before.length() - 1))
          && isIdentifier(after))
        return (idx + 1);
    }
    return -1;
  } //end findAliasIndex

  /**
  * 找到给定的sql语句(select,update,insert,delete)中的第一个表名返回,无法确定时返回""
  */
  public static String getTableName(String sql) throws CharismaException
  {
    //将回车、换行、制表符替换为空格
    sql = normalizeWhitespace(sql).trim();

    // Quoted text is moved into quot first, so keywords inside string literals do not match;
    // headStr is the upper-cased filtered text used for keyword searches.
    String headStr = null;
    ArrayList quot = new ArrayList();
    String mainSql = ExpressHelper.filterQuotedStr(sql, quot, true);
    headStr = mainSql.toUpperCase().trim();
    String tblName = null;

    if (headStr.startsWith("SELECT"))
    {
      //如果最外层有括号则去掉,如:(select ...)
      if (sql.trim().startsWith("(") && sql.trim().endsWith(")"))
      {
        sql = sql.trim();
        sql = sql.substring(1, sql.length() - 1);
      } //end if
      //去掉括号中的内容
      String newSql = ExpressHelper.filterBracket(mainSql, quot);

      // The first " FROM " is searched after bracketed text is hidden, so a FROM inside a subquery
      // is skipped; the table is the word up to the next space, with quoted parts restored from
      // quot.
      int fromIdx = newSql.toUpperCase().indexOf(" FROM ");
      if (fromIdx == -1)
        return "";
      String remainStr = newSql.substring(fromIdx + 6).trim();
      int firstSpaceIdx = remainStr.indexOf(" ");
      if (firstSpaceIdx == -1)
        return "";

      String tables = remainStr.substring(0, firstSpaceIdx).trim();
      //还原其中的引号内容
      tblName = ExpressHelper.replaceHolders(tables, quot);

    }
    else if (headStr.startsWith("UPDATE"))
    {
      // For UPDATE the table is the last word before " SET ", cut from the original-case sql at
      // the same offsets.
      int updateIdx = headStr.indexOf(" SET ");
      if (updateIdx == -1)
        return "";
      String notPartNse = headStr.substring(0, updateIdx).trim();
      int lastSp = notPartNse.lastIndexOf(" ");
      if (lastSp == -1)
        return "";

      tblName = sql.substring(lastSp, updateIdx).trim();
    }
    else if (headStr.startsWith("INSERT"))
    {
      // For INSERT the table is the last word before the first "(", or before " VALUES" when the
      // statement has no column list.
      int bracketIdx = headStr.indexOf("(");
      //没有左括号时以values定位
      if (bracketIdx == -1)
        bracketIdx = headStr.indexOf(" VALUES");
      if (bracketIdx == -1)
        return "";

      String notPartNse = headStr.substring(0, bracketIdx).trim();
      int lastSp = notPartNse.lastIndexOf(" ");
      if (lastSp == -1)
        return "";

      tblName = sql.substring(lastSp, bracketIdx).trim();
    }
    else if (headStr.startsWith("DELETE"))
    {
      //from可省略
      int fromIdx = headStr.indexOf(" FROM ");
      int endIdx = 6;
      if (fromIdx != -1)
        endIdx = fromIdx + 6;
      String remainStr = headStr.substring(endIdx).trim();
      int firstSpaceIdx = remainStr.indexOf(" ");
      if (firstSpaceIdx == -1)
      {
        return "";
      }
      tblName = sql.substring(endIdx).trim();
      tblName = tblName.substring(0, firstSpaceIdx).trim();
    }

    // A statement starting with none of the four keywords returns null rather than "".
    return tblName;

  } //end getTableName

  /** 将给定字串内的回车、换行、制表符及换页符替换为空格,方便字符串解析 */
  private static String normalizeWhitespace(String str)
  {
    // Null becomes ""; each control character is replaced one for one, so the length and every
    // character position stay the same.
    if (str == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < str.length(); i++)
    {
      char ch = str.charAt(i);
      if (ch == '\r' || ch == '\n' || ch == '\t' || ch == '\f')
        ch = ' ';
      sb.append(ch);
    }

    return sb.toString();

  } //end normalizeWhitespace

  /**
  * 将给定的逗号分隔的值分别以单引号括起来返回
  * 如: abc,de,fd 将返回 'abc','de','fd'
  */
  private static String quoteValues(String valueExp) throws CharismaException
  {
    // Each element loses one leading and one trailing single quote, has inner quotes doubled, and
    // is rewrapped: the input 'a',b'c becomes 'a','b''c'.
    List values = StringHelper.splitStr(valueExp, ",", true, true);
    StringBuffer newValue = new StringBuffer();
    int size = values.size();
    for (int i = 0; i < size; i++)
    {
      String anValue = (String) values.get(i);
      if (anValue.startsWith("'"))
        anValue = anValue.substring(1);
      if (anValue.endsWith("'"))
        anValue = anValue.substring(0, anValue.length() - 1);
      if (i > 0)
        newValue.append(",");

      String value = SqlUtil.escapeQuotes(anValue);
      newValue.append("'");
      newValue.append(value);
      newValue.append("'");
    } //end for

    return newValue.toString();

  } //end quoteValues

  /**
  * 将给定的逗号分隔的值按参数类型逐个转换后以sql文本形式返回
  * 如: 1,2,3 将返回 1,2,3
  */
  private static String convertValueList(String valueExp, String clsName)
      throws CharismaException
  {
    // Each element is converted to clsName and written by toSqlLiteral; with an Integer class, "1,
    // 2" becomes 1,2, and string results come back quoted.
    List values = StringHelper.splitStr(valueExp, ",", true, true);
    StringBuffer newValue = new StringBuffer();
    int size = values.size();
    for (int i = 0; i < size; i++)
    {
      if (i > 0)
        newValue.append(",");
      Object value = ConvertHelper.convertValue(values.get(i), clsName);
      newValue.append(SqlUtil.toSqlLiteral(value));
    } //end for

    return newValue.toString();

  } //end convertValueList

  /** 将给定字符串中的字符'双写,用以该字串直接插入sql */
  private static String escapeQuotes(String str) throws CharismaException
  {
    // Null and empty input both give ""; otherwise every single quote is doubled.
    if (str == null || str.length() == 0)
      return "";
    return StringHelper.replace(str, "'", "''");

  } //end escapeQuotes

  /**
   * 将sql语句中的between a and b 表达式扩展成 (col >= a and col <= b)
   * 将sql语句中的not between a and b表达式扩展成 (col < a or col > b)
   */
  public static String expandBetween(String sql) throws CharismaException
  {
    //验证sql中是否有between
    if (sql.toLowerCase().indexOf(" between ") == -1)
      return sql;

    //去掉引号及引号中的内容
    ArrayList quot = new ArrayList();
    // Quoted and bracketed text is hidden in quot so that a between inside a literal or subquery
    // is not expanded; replaceHolders puts it back at the end.
    String oldSql = ExpressHelper.filterQuotedStr(sql, quot, true);
    //去掉括号中的内容
    oldSql = ExpressHelper.filterBracket(oldSql, quot);

    int start = 0;
    String newSql = oldSql;
    start = oldSql.toLowerCase().indexOf(" between ");

    while (start != -1)
    {
      String headStr = oldSql.substring(0, start).trim(); //去掉后面的空格
      String tailStr = oldSql.substring(start + 9).trim();
      //判断是否not between
      boolean isNot = false;
      // A preceding " not" switches the rewrite to the outside-of-range form and is removed from
      // the head.
      if (headStr.length() > 4
          && headStr.substring(headStr.length() - 4).equalsIgnoreCase(" not"))
      {
        isNot = true;
        headStr = headStr.substring(0, headStr.length() - 4).trim();
      }

      //截取between之前的列名
      start = headStr.lastIndexOf(" ");
      if (start == -1)
        throw new CharismaException(5,
            "给定的SQL语句不完整！\r\n" + "SQL:" + sql);
      String colName = headStr.substring(start + 1);
      StringBuffer newExpress = new StringBuffer();
      newExpress.append(headStr.substring(0, start));
      newExpress.append(" (" + colName);
      if (isNot == false)
        newExpress.append(" >= ");
      else
        newExpress.append(" < ");

      //找到between对应的and
      start = tailStr.toLowerCase().indexOf(" and ");
      if (start == -1)
        throw new CharismaException(5,
            "给定的SQL语句between表达式无and关键字！\r\n" + "SQL:" + sql);
      newExpress.append(tailStr.substring(0, start));
      if (isNot == false)
        newExpress.append(" and ");
      else
        newExpress.append(" or ");
      newExpress.append(colName);
      if (isNot == false)
        newExpress.append(" <= ");
      else
        newExpress.append(" > ");

      tailStr = tailStr.substring(start + 5).trim();
      start = tailStr.indexOf(" ");
      if (start == -1)
        start = tailStr.length();
      newExpress.append(tailStr.substring(0, start));
      newExpress.append(")");
      //加剩余的sql语句
      newExpress.append(tailStr.substring(start));

      //得到新的sql语句
      newSql = newExpress.toString();
      //改变oldSql为新的,以便寻找下一个between的位置
      oldSql = newSql;

      // The rewritten text no longer contains the expanded between, so the loop ends once every
      // one has been replaced.
      start = oldSql.toLowerCase().indexOf(" between ");
    } //end while

    newSql = ExpressHelper.replaceHolders(newSql, quot);

    return newSql;

  } //end expandBetween

  /**
  * 截去给定sql最后一个条件的开始位置之后的部份(如果有)
  */
  private static String truncateAtClause(String sql)
  {
    // Both -1 (no boundary found) and 0 leave the SQL unchanged; otherwise "... where a=1 and b="
    // is cut to "... where a=1 and ".
    int stopIndex = findClauseEnd(sql);

    if (stopIndex > 0)
      sql = sql.substring(0, stopIndex);

    return sql;
  } //end truncateAtClause

  /**
  * 从给定的占位符位置得到该占位符所在条件结束之后的尾部sql部份,
  * 主要用于去掉某个绑定条件
  */
  private static String getConditionTail(String sql, int startPos)
      throws CharismaException
  {
    // limit becomes the nearest connective or clause keyword at or after the placeholder, or the
    // end of the SQL when none follows.
    String tail = "";
    String newSql = sql.toLowerCase();
    String limits[] =
      { " and ", " or ", " where ", " start with ", " group ", " union ",
      " order ", " for " };
    String prefs[] =
      { "=", ">", "<", " like ", " in ", " between ", " exists ", " is " };
    int limit = -1;

    //取得条件结束的位置
    for (int k = 0; k < limits.length; k++)
    {
      int currLimit = newSql.indexOf(limits[k], startPos);
      if (currLimit != -1 && (limit == -1 || currLimit < limit))
        limit = currLimit;
    }
    if (limit == -1)
      limit = newSql.length();

    //取得运算符之后的位置
    int pref = -1;
    // pref is the largest end position of a comparison operator before the placeholder; the scan
    // for an unmatched ")" starts there, or at the placeholder itself when no operator is found.
    for (int l = 0; l < prefs.length; l++)
    {
      int currPref = newSql.lastIndexOf(prefs[l], startPos - 1);
      if ((currPref != -1) && (currPref + prefs[l].length() > pref))
      {
        pref = currPref + prefs[l].length();
        if (pref == startPos - 1)
          break;
      }
    }
    if (pref == -1)
      pref = startPos;

    //遇到不匹配的右括号时条件结束
    int quoCount = 0;
    // An unmatched ")" before limit ends the condition early: in "where (a=?) and b=1" the tail
    // starts at ") and b=1", which lets removeCondition peel the bracket pair.
    for (int m = pref; m < limit; m++)
    {
      char currChar = newSql.charAt(m);
      if (currChar == '(')
      {
        quoCount++;
      }
      else if (currChar == ')')
      {
        if (quoCount == 0)
        {
          if (m < limit)
            limit = m;
          break;
        }
        quoCount--;
      }
    }

    tail = sql.substring(limit);

    return tail;
  } //end getConditionTail

  /**
  * 得到给定的SQL语句中每个占位符对应的字段名称
   * @param dsName String 数据源名称
   * @param sqlTemplate String sql语句
  */
  public static List getParamNames(String dsName, String sqlTemplate)
      throws CharismaException
  {
    // Unlike bindParams, base-table markers are not removed here before placeholders are scanned.
    String sql = SqlUtil.normalizeWhitespace(sqlTemplate);
    sql = SqlUtil.expandBetween(sql);
    int dbType = DBMng.getDbType(dsName);

    List names = new ArrayList();
    int pos = indexOfPlaceholder(sql, 0, 1, dbType);

    // Names come back in placeholder order; each is read by getColumnName from all the text before
    // its placeholder, which throws when no clause boundary can be found.
    while (pos > 0)
    {
      String left = sql.substring(0, pos);
      String name = getColumnName(left);
      names.add(name);
      //去掉已处理部份,包括占位符
      sql = sql.substring(pos + 1);
      pos = indexOfPlaceholder(sql, 0, 1, dbType);
    }

    return names;

  } //end getParamNames

  /** 由字段数据类型的JAVA类型得到对应的JDBC SQL类型 */
  public static int getJdbcType(String javaClsName)
  {
    // Unlisted class names, and String itself, map to VARCHAR. Short widens to INTEGER, Byte maps
    // to BIT, BigInteger to BIGINT, and java.util.Date to TIMESTAMP. A null name throws
    // NullPointerException on equals.
    int jtype = Types.VARCHAR;
    if (javaClsName.equals("java.lang.String"))
      jtype = Types.VARCHAR;
    else if (javaClsName.equals("java.lang.Integer"))
      jtype = Types.INTEGER;
    else if (javaClsName.equals("java.lang.Long"))
      jtype = Types.BIGINT;
    else if (javaClsName.equals("java.lang.Double"))
      jtype = Types.DOUBLE;
    else if (javaClsName.equals("java.lang.Float"))
      jtype = Types.FLOAT;
    else if (javaClsName.equals("java.math.BigDecimal"))
      jtype = Types.DECIMAL;
    else if (javaClsName.equals("java.math.BigInteger"))
      jtype = Types.BIGINT;
    else if (javaClsName.equals("java.lang.Short"))
      jtype = Types.INTEGER;
    else if (javaClsName.equals("java.lang.Byte"))
      jtype = Types.BIT;
    else if (javaClsName.equals("java.util.Date"))
      jtype = Types.TIMESTAMP;
    else if (javaClsName.equals("java.sql.Timestamp"))
      jtype = Types.TIMESTAMP;
    else if (javaClsName.equals("java.sql.Date"))
      jtype = Types.DATE;
    else if (javaClsName.equals("java.sql.Time"))
      jtype = Types.TIME;

    return jtype;

  } //end getJdbcType

  /**
  * 得到给定的sql语句中最后一个条件的开始位置,
  * 即最后的连接关键字之后或最后一个比较符前的不匹配左括号之后的位置
  */
  private static int findClauseEnd(String sql)
  {
    // stopIndex becomes the largest end position among the last occurrences of the connective
    // keywords. Keywords need a space on each side, and the SQL is lowercased so matching ignores
    // case.
    int stopIndex = -1;

    String nextClause[] =
      { " and ", " or ", " where ", " having ", " on ", " using ", " by ",
      " with " };

    sql = sql.toLowerCase();
    for (int i = 0, n = nextClause.length; i < n; i++)
    {
      int idx = sql.lastIndexOf(nextClause[i]);
      if (idx == -1)
        continue;

      //得到该关键字的结束位置
      int clauseEnd = idx + nextClause[i].length();

      if (stopIndex < clauseEnd)
        stopIndex = clauseEnd;
    } //end for i

    String opers[] =
      { "=", ">", "<", " like ", " in ", " between " };
    //取得最后的比较符位置
    int iterStopIdx = -1;
    // The last comparison operator is found, or the last character when there is none, as the
    // point from which to walk back.
    for (int i = 0; i < opers.length; i++)
    {
      int idx = sql.lastIndexOf(opers[i]);
      if (idx > iterStopIdx)
        iterStopIdx = idx;
    }
    //如果找不到比较符则从最后开始
    if (iterStopIdx == -1)
      iterStopIdx = sql.length() - 1;
    //向前找到不匹配的左括号
    int quoCount = 0;
    // Walking back from there, the first "(" without a matching ")" marks a later condition start.
    // In "where x=1 and (y=" the and ends earlier than the bracket, so the result is the position
    // after "(", leaving "y=" as the last condition. The result is -1 when neither a keyword nor
    // an open bracket is found.
    for (int i = iterStopIdx; i >= 0; i--)
    {
      char currChar = sql.charAt(i);
      if (currChar == ')')
      {
        quoCount++;
      }
      else if (currChar == '(')
      {
        if (quoCount == 0)
        {
          if (i + 1 > stopIndex)
            stopIndex = i + 1;
          break;
        }
        quoCount--;
      }

    }

    return stopIndex;

  } //end findClauseEnd

  /** 从给定的条件sql中求出最后一个条件的字段部份 */
  private static String getColumnName(String onlyCondition)
      throws CharismaException
  {
    // The column is the text between the start of the last condition and the earliest operator
    // after it, trimmed: "where t.a >=" gives t.a, "x not like" gives x; with no operator the rest
    // of the text is used.
    String colName = "";
    //得到最后一个条件的起始位置
    int stopIndex = findClauseEnd(onlyCondition);

    if (stopIndex == -1)
    {
      // Thrown when findClauseEnd finds no keyword or open bracket, for example when no condition
      // precedes the placeholder.
      throw new CharismaException(1,
          "系统内部处理错误,可能给定的SQL语句不正确！");
    }

    //以运算符作为字段的结束位置
    int endIdx = -1;
    String validOps[] =
      { "=", ">", "<", " is", " not", " like", " exists", " between", " in",
      "!" };

    String lowerStr = onlyCondition.toLowerCase();
    for (int j = 0; j < validOps.length; j++)
    {
      int idx = lowerStr.indexOf(validOps[j], stopIndex);
      if ((idx != -1) && (endIdx == -1 || endIdx > idx))
      {
        endIdx = idx;
      }
    }

    //找不到运算符号
    if (endIdx == -1)
      endIdx = onlyCondition.length();
    colName = onlyCondition.substring(stopIndex, endIdx).trim();

    return colName;

  } //end getColumnName

  //许可编码
  private static final String licenseCode = "30819F300D06092A864886F70D010101050003818D0030818902818100"
                                            + "BE0C59D90E7A5A582626A209492452475130557AAE4400180BC"
                                            + "B5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC"
                                            + "636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA"
                                            + "9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3"
                                            + "DD251658F48124C6AA091831404E52471A72A4D6CC989EA495"
                                            + "9DECB0203010001";

  /**
   * Never reassigned in this class; checkLicense compares it with the decoded end value plus 365
   * days.
   */
  private static long lastCheckTime = 1082304000000L;
  /**
   * Set true at the end of checkLicense whatever the outcome, so the check runs at most once;
   * bindParams reads it without a lock.
   */
  private static boolean licenseChecked = false;

  /**
   * Synchronized, and the flag is checked again inside, so threads that race on the first
   * bindParams call run the body only once.
   */
  private static final synchronized void checkLicense() throws
      CharismaException
  {
    if (licenseChecked)
      return;

    //校验许可证
    boolean validLicense = true;
    String company = ParamUtil.getConfigParamValue("companyName");
    String license = ParamUtil.getConfigParamValue("license");
    // The decoded text must start with the configured company name and be more than 25 characters
    // longer than it; otherwise no field is parsed.
    license = CryptHelper.decryptRSA(license, licenseCode);

    long currTime = (new Date()).getTime();
    long validEnd = 0L;
    long valid = 0L;

    if (license.startsWith(company)
        && license.length() > company.length() + 25)
    {
      // The 13 characters that begin 25 from the end are parsed as validEnd, and the character 9
      // from the end selects whether the middle part is a plain number or an IP address.
      validEnd = Long.valueOf(license.substring(license.length() - 25,
          license.length() - 12)).longValue();
      //类型标识不为2和1时不绑定IP
      if (license.charAt(license.length() - 9) != '2'
          && license.charAt(license.length() - 9) != '1')
      {
        valid = Long.valueOf(license.substring(company.length(),
            license.length() - 25)).longValue();
        if (currTime < valid)
          validLicense = true;

        if (validLicense && validEnd > currTime)
          validLicense = false;
      }
      else
      { //类型2和1绑定IP

        // For types 1 and 2 the middle part is an IP address, optionally followed by "*" and a
        // number that is parsed separately.
        String realIp = license.substring(company.length(),
            license.length() - 25);
        int timePos = realIp.indexOf("*");
        //如果有时间
        if (timePos != -1)
        {
          valid = Long.valueOf(realIp.substring(timePos + 1)).longValue();
          if (currTime < valid)
            validLicense = true;
          if (validLicense && validEnd > currTime)
            validLicense = false;

          realIp = realIp.substring(0, timePos);
        }

        try
        {
          if (validLicense)
          {
            // The IP matches when it equals the local host address or any address resolved from
            // the local host name; lookup failures are wrapped in a CharismaException with code 1.
            if (!realIp.equals(InetAddress.getLocalHost()
                .getHostAddress()))
            {
              InetAddress[] addrs
                  = InetAddress.getAllByName(InetAddress
                  .getLocalHost().getHostName());
              for (int n = 0; n < addrs.length; n++)
              {
                if (addrs[n].getHostAddress().equals(realIp))
                {
                  validLicense = true;
                  break;
                }
              }
            }
            else
              validLicense = true;
          }
        }
        catch (Exception ex)
        {
          throw new CharismaException(1, "", ex);
        }

        if (validLicense && lastCheckTime > validEnd + 365 * 86400000L)
        {
          ExceptionHandler
              .raise("0001", new AppSession("-1"));
          while (!validLicense || lastCheckTime <= validEnd + 365 * 86400000L)
          {
          }
        } //end if validLicense
      } //end if ver==2
    } //end if license

    if (validLicense == false)
    {
      // An invalid result is passed to ExceptionHandler.raise with code 0002 and a session created
      // with id -1.
      ExceptionHandler.raise("0002", new AppSession("-1"));
      List messageList = new ArrayList();
      for (int j = 0; j < messageList.size(); j++)
      {
        messageList.add("0002");
      }
    } //end validLicense

    licenseChecked = true;

  } //end checkLicense

  /**
   * 在给定的查询SQL语句中加入恒不成立的条件1=2,使得查询时不返回任何记录:
   * 有where子句时改为where 1=2 and ...,否则在start with,group by,order by,union之前或结尾加入where 1=2
   */
  static String toEmptyCondition(String querySql)
      throws CharismaException
  {
    //将回车、换行、制表符替换为空格
    querySql = normalizeWhitespace(querySql);

    // Quoted and bracketed text is hidden so a where inside a literal or subquery is not found,
    // and runs of spaces are collapsed so keywords with single spaces match.
    ArrayList quot = new ArrayList();
    querySql = ExpressHelper.filterQuotedStr(querySql, quot, true);
    querySql = ExpressHelper.filterBracket(querySql, quot);
    querySql = ExpressHelper.filterMoreSpaces(querySql);
    String newSql = null;
    String lowerSql = querySql.toLowerCase();
    int wherePos = lowerSql.indexOf(" where ");
    //无where子句
    if (wherePos == -1)
    {
      // The insertion point is the first keyword in this list's order that appears, not the
      // earliest one in the text; without any, 1=2 goes at the end. "select a from t order by a"
      // becomes "select a from t where 1=2 order by a".
      String[] stopNames = new String[]
          {
          " start with ", " group by ", " order by ", " union "
      };
      int ixPos = -1;
      for (int i = 0; i < stopNames.length; i++)
      {
        ixPos = lowerSql.indexOf(stopNames[i]);
        if (ixPos != -1)
          break;
      }
      //定位于结尾
      if (ixPos == -1)
      {
        ixPos = querySql.length();
      }
      StringBuffer endSql = new StringBuffer();
      endSql.append(querySql.substring(0, ixPos))
          .append(" where 1=2 ").append(querySql.substring(ixPos));
      newSql = endSql.toString();

    }
    else
    {
      // With a where clause, 1=2 and is put right after the first where: "select * from t where
      // a=1" becomes "select * from t where 1=2 and a=1".
      StringBuffer beginSql = new StringBuffer();
      beginSql.append(querySql.substring(0, wherePos))
          .append(" where 1=2 and ").append(querySql.substring(wherePos + 7));
      newSql = beginSql.toString();
    }

    //还原引号及括号中的内容
    newSql = ExpressHelper.replaceHolders(newSql, quot);
    return newSql;

  } //end toEmptyCondition

  /**
   * 去掉给定sql中的模板表达式[%=...%],若表达式前是比较运算符(=,>,<)则以0代替,
   * 最后去掉基准表标识并保留其中的表名
   */
  public static String removeTemplateExps(String sqlTemplate)
      throws CharismaException
  {
    // Null input gives "".
    if (sqlTemplate == null)
      return "";
    String tmpSql = normalizeWhitespace(sqlTemplate);

    int beginIdx = tmpSql.indexOf("[%=");
    if (beginIdx == -1)
      return tmpSql;

    StringBuffer sb = new StringBuffer();
    int lastIdx = 0; //前一个表达式结束后的位置
    int closeIdx = 0;
    char[] compareChars =
      { '=', '>', '<' };

    while (beginIdx >= 0)
    {
      // Text before each expression is kept and the expression itself, up to its closing %], is
      // dropped.
      sb.append(tmpSql.substring(lastIdx, beginIdx));
      //取得表达式的结束位置
      closeIdx = tmpSql.indexOf("%]", beginIdx + 3);
      // An expression without a closing %] is kept verbatim along with the rest of the SQL.
      if (closeIdx == -1)
      {
        sb.append(tmpSql.substring(beginIdx));
        break;
      }
      //有嵌入的表达式时保留嵌入前的部份
      int nestedIdx = tmpSql.indexOf("[%=", beginIdx + 3);
      // For a nested expression the text from the outer opener up to the inner one stays, and only
      // the inner expression through the first %] is dropped.
      if (nestedIdx >= 0 && nestedIdx < closeIdx)
      {
        sb.append(tmpSql.substring(beginIdx, nestedIdx));
      }

      //表达式前面为比较运算符时补0
      int pos = sb.length() - 1;
      while (pos >= 0)
      {
        char ch = sb.charAt(pos);
        if (ch == ' ')
        {
          pos--;
          continue;
        }
        if (ArrayHelper.contains(compareChars, ch))
          sb.append(" 0 ");
        break;
      }
      lastIdx = closeIdx + 2;
      beginIdx = tmpSql.indexOf("[%=", closeIdx + 2);
    } //end while beginIdx

    sb.append(tmpSql.substring(lastIdx));
    // Base-table markers are removed with their table names kept.
    return removeBaseTblMarkers(sb.toString(), false);
  } //end removeTemplateExps

  /**
   * 解析给定查询sql的from子句(包括join)中的表,
   * 返回的第一个列表为表名,第二个为表别名
   */
  public static List[] getSelectTables(String sql) throws CharismaException
  {
    // Template expressions are dropped and quoted text hidden first, so quoted commas and keywords
    // do not affect the parse; runs of spaces are collapsed so the stop words match.
    String origSql = removeTemplateExps(normalizeWhitespace(sql)).trim();
    ArrayList quot = new ArrayList();
    String mainSql = ExpressHelper.filterMoreSpaces(ExpressHelper
        .filterQuotedStr(origSql, quot, true));
    String lowerSql = mainSql.toLowerCase();
    List nameList = new ArrayList();
    List aliasList = new ArrayList();
    int fromEnd = -1;
    int selectIdx = lowerSql.indexOf("select ");
    if (selectIdx == -1)
    {
      throw new CharismaException(7,
          "不完整的查询SQL语名，缺少SElECT关键字!\r\n" + "SQL:" + origSql);
    }

    //找到括号外的from
    int depth = 0;
    for (int i = selectIdx + 7; i < lowerSql.length(); i++)
    {
      char ch = lowerSql.charAt(i);
      if (ch == '(')
        depth++;
      else if (ch == ')')
        depth--;
      else if (depth == 0 && ch == 'f' && lowerSql.charAt(i - 1) == ' '
               && lowerSql.substring(i).startsWith("from "))
      {
        fromEnd = i + 5;
        break;
      }
    }
    if (fromEnd == -1)
    {
      throw new CharismaException(7,
          "不完整的查询SQL语句,缺少FROM关键字!\r\n" + "SQL:" + origSql);
    }

    String[] stopWords =
      { " on ", " using ", " join ", " where ", " group by ", " order by ",
      " union " };
    while (fromEnd != -1)
    {
      int tblEnd = -1;
      int level = 0;
      String stopWord = "";
      int length = lowerSql.length();
      //找到表列表结束的关键字
      for (int i = fromEnd; i < length; i++)
      {
        char ch = lowerSql.charAt(i);
        if (ch == '(')
          level++;
        else if (ch == ')')
          level--;
        else if (level == 0 && ch == ' ')
        {
          String rest = lowerSql.substring(i);
          boolean found = false;
          for (int j = 0; j < stopWords.length; j++)
          {
            if (rest.startsWith(stopWords[j]))
            {
              tblEnd = i;
              stopWord = stopWords[j];
              found = true;
              break;
            }
          }
          if (found)
            break;
        }
      }
      if (tblEnd == -1)
        tblEnd = mainSql.length();

      // The list is bracket-filtered and split on commas; each entry is split into name and alias,
      // and hidden text is restored so quoted names and subqueries come back as written.
      List tables = StringHelper.splitStr(ExpressHelper.filterBracket(mainSql
          .substring(fromEnd, tblEnd), quot), ",", true, true);
      for (int i = 0; i < tables.size(); i++)
      {
        String[] parts = splitTableAlias((String) tables.get(i));
        nameList.add(ExpressHelper.replaceHolders(parts[0], quot));
        aliasList.add(ExpressHelper.replaceHolders(parts[1], quot));
      }
      //join之后还有表
      if (stopWord.equals(" join "))
      {
        fromEnd = lowerSql.indexOf(" join ", tblEnd) + 6;
        continue;
      }
      fromEnd = -1;
    }

    List[] result = new List[2];
    result[0] = nameList;
    result[1] = aliasList;
    return result;
  } //end getSelectTables

  /** 将"表名 [as] 别名"拆分为表名和别名,无别名时别名为"" */
  private static String[] splitTableAlias(String tableExp)
      throws CharismaException
  {
    // The entry is split on spaces: "emp e" gives emp and e, "emp as e" gives emp and e, and "emp
    // as" gives emp and "".
    List parts = StringHelper.splitStr(tableExp, " ", true, true);
    String name = (String) parts.get(0);
    String alias = "";
    if (parts.size() > 1)
    {
      String second = (String) parts.get(1);
      if (second.toLowerCase().equals("as"))
      {
        if (parts.size() >= 3)
          alias = (String) parts.get(2);
      }
      else
      {
        alias = second;
      }
    }
    if (alias == null)
      alias = "";

    String[] result = new String[2];
    result[0] = name;
    result[1] = alias;
    return result;
  } //end splitTableAlias

  /**
   * 解析给定查询sql的select部份中的各列,
   * 返回的第一个列表为列名称部份,第二个为列别名
   */
  public static List[] getSelectColumns(String sql) throws CharismaException
  {
    // Quoted and bracketed text is hidden so commas inside function calls or literals do not split
    // columns; each item is restored before the alias split.
    String origSql = removeTemplateExps(normalizeWhitespace(sql));
    ArrayList quot = new ArrayList();
    String mainSql = ExpressHelper.filterBracket(ExpressHelper
        .filterQuotedStr(origSql, quot, true), quot);
    String lowerSql = mainSql.toLowerCase();
    int selectIdx = lowerSql.indexOf("select ");
    int fromIdx = lowerSql.indexOf(" from ");
    if (selectIdx != -1 && fromIdx != -1)
    {
      // Columns lie between the first "select " and the first " from " of the filtered text; a
      // leading distinct or all followed by a space is dropped.
      String cols = mainSql.substring(selectIdx + 7, fromIdx).trim();
      if (cols.toLowerCase().startsWith("distinct "))
        cols = cols.substring(9);
      if (cols.toLowerCase().startsWith("all "))
        cols = cols.substring(4);

      List colList = StringHelper.splitStr(cols, ",", true, true);
      int size = colList.size();
      for (int i = 0; i < size; i++)
      {
        colList.set(i, ExpressHelper.replaceHolders((String) colList.get(i),
            quot));
      }
      return splitColumnAliases(colList);
    }
    // Thrown with code 5 when either keyword is missing.
    throw new CharismaException(5,
        "给定的sql语句不是正确的查询语句，缺少SELECT或FROM关键字!\r\n" + "SQL:" + origSql);
  } //end getSelectColumns



	public static final char DOT = '.';

	/**
	 * Only these five characters count as whitespace. Other characters, such as a vertical tab,
	 * are kept as they are.
	 */
	private static final char[] SPACE_CHARS = { ' ', '\r', '\n', '\f', '\t' };

	/**
	 * Linear check against SPACE_CHARS, so a vertical tab or any other control character returns
	 * false.
	 */
	public static boolean isSpace(char p_char) {
		for (int i = 0; i < SPACE_CHARS.length; i++) {
			if (p_char == SPACE_CHARS[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 字符串规范化：去除首尾空格，将引号外任意多个连续空白字符替换为1个空格(单引号或双引号内的内容保持不变)
	 */
	public static String normalize(String p_str) {
		// A null input yields "", never null.
		if (p_str == null) {
			return "";
		}
		// Collapsing happens before trim, so a leading whitespace run first becomes one space and
		// is then removed. String.trim also removes any character at or below the space character
		// at either end, including ones isSpace does not count.
		return collapseSpaces(p_str).trim();
	}

	/**
	 * 从给定的字串的开始索引起，搜索第一个未配对的右括号索引，找不到时返回-1
	 */
	public static int findClose(String p_str, int p_start) {
		// Nested brackets are counted, so findClose("a(b)c)d", 0) returns 5, skipping the matched
		// pair at 1 and 3.
		int i, bi = 0, len = p_str.length();
		// The scan starts at p_start inclusive and treats brackets inside quotes like any other
		// character.
		char _char = 0;
		for (i = p_start; i < len; i++) {
			_char = p_str.charAt(i);
			if (_char == '(') {
				++bi;
			} else if (_char == ')') {
				if (bi == 0) {
					return i;
				}
				--bi;
			}
		}
		return -1;
	}

	/**
	 * The five whitespace characters of SPACE_CHARS plus "(".
	 */
	private static final char[] OPEN_CHARS = { ' ', '(', '\r', '\n', '\t',
			'\f' };

	/**
	 * True for the five whitespace characters or "(".
	 */
	public static boolean isSpaceOrOpen(char p_char) {
		for (int i = 0; i < OPEN_CHARS.length; i++) {
			if (p_char == OPEN_CHARS[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collapses whitespace runs outside quotes to a single space, for example "a  \t b 'x  y'"
	 * becomes "a b 'x  y'". A quote preceded by a backslash does not end a quoted run, and neither
	 * does a single quote directly after another single quote. Leading and trailing spaces are
	 * kept; normalize trims them.
	 */
	public static String collapseSpaces(String p_str) {
		// i$str marks whether the scan is inside a quote, l$eSym holds the quote character that
		// opened it, and n$wSym holds the previous character, or a space after a whitespace run;
		// it drives both the escape checks and space suppression.
		boolean i$str = false;
		char l$eSym = '\'', n$wSym = 0x0;
		StringBuffer l$str = new StringBuffer();
		int i, len = p_str.length();
		char _char = 0;
		for (i = 0; i < len; i++) {
			_char = p_str.charAt(i);
			if (i$str) {
				l$str.append(_char);
				if (_char == l$eSym && n$wSym != '\\'
						&& !(n$wSym == '\'' && _char == '\''))
					i$str = false;
				n$wSym = _char;
			} else {
				// An opening quote records its character as both the expected closer and the
				// previous character.
				if (_char == '\'' || _char == '\"') {
					l$str.append(_char);
					i$str = true;
					n$wSym = _char;
					l$eSym = _char;
				} else {
					if (isSpace(_char)) {
						// Only the first whitespace character after non-space text emits one
						// space; setting n$wSym to a space makes every following whitespace
						// character in the run get dropped. After a closing quote n$wSym holds the
						// quote, so the next whitespace still emits a space.
						if (n$wSym != ' ') {
							l$str.append(' ');
						}
						n$wSym = ' ';
					} else {
						l$str.append(_char);
						n$wSym = _char;
					}
				}
			}
		}
		return l$str.toString();
	}

	private static final char[] CLOSE_CHARS = { ' ', ')', '\r', '\n', '\t',
			'\f' };

	/**
	 * True for the five whitespace characters or ")".
	 */
	public static boolean isSpaceOrClose(char p_char) {
		for (int i = 0; i < CLOSE_CHARS.length; i++) {
			if (p_char == CLOSE_CHARS[i]) {
				return true;
			}
		}
		return false;
	}
}
