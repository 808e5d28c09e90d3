/*
 * Reads the arguments of an embedRep call expression: the first names the sub-report, and the
 * optional second gives the join type, leftJoin or innerJoin.
 */
package charisma;

import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

public final class EmbedRepHelper {
  public static final String EMBED_REP = "embedRep";
  public static final String LEFT_JOIN = "leftJoin";
  public static final String INNER_JOIN = "innerJoin";

  private EmbedRepHelper() {
  }

  public static String getSubRep(String callExp) throws CharismaException{
    List args = parseArgs(callExp);
    if (args.size()==0){
      throw new CharismaException(7,
                                  "嵌入报表函数必须提供子报表参数!");
    }

    return (String) args.get(0);
  }
  public static String getJoinType(String callExp) throws CharismaException{
    List args = parseArgs(callExp);
    String joinType = LEFT_JOIN;
    if (args.size() > 1) {
      joinType = String.valueOf(args.get(1));
    }
    // A missing second argument defaults to leftJoin; any value other than the two constants
    // raises error 1.
    if (!joinType.equals(LEFT_JOIN) && !joinType.equals(INNER_JOIN)) {
      throw new CharismaException(1,
                                  "系统不支持的报表连接类型-" + joinType + "，值必须为" +
                                  LEFT_JOIN + ",或" + INNER_JOIN + "!");

    }
    return joinType;
  }
  private static List parseArgs(String callExp) throws CharismaException{
    callExp = callExp.trim();
    // Drops the function name plus the next character, and the last character, so
    // embedRep(a,innerJoin) leaves a,innerJoin. Quoted strings are swapped for holders before the
    // split so that commas inside quotes stay in one argument. The holders are restored in each
    // argument afterwards.
    String params = callExp.substring(EMBED_REP.length()+1,callExp.length()-1);
    //filter the quoted strings
    List quotedStrings = new ArrayList();
    String filtedExp = ExpressHelper.filterQuotedStr(params,quotedStrings);
    List args = StringHelper.splitStr(filtedExp,",",true,true);

    int size = args.size();
    for (int i=0; i<size; i++){
      String arg = (String)args.get(i);
      args.set(i,ExpressHelper.replaceHolders(arg,quotedStrings));
    }

    return args;
  }
}
