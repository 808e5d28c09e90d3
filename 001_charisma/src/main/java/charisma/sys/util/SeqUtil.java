/*
 * Static wrappers that read sequence values and build tree-style codes from them. Each call makes
 * a new SequenceManager on session "0" and delegates to it, so there is no state between calls.
 * getTreeSeqValue draws the next value, then zero-pads it to a width taken from a digit rule and
 * appends it to the parent code.
 */
package charisma.sys.util;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.SequenceManager;

/**
 * 完成Sequence中各种序列读取的应用Util操作类。
 * 每个需要用序列操作的地方，可以无需预处理即可直接进行静态操作。
 */
public class SeqUtil {

  private SeqUtil() {

  }

  /**
   * The overloads without subSeqID address a whole sequence, and those with it address one
   * sub-sequence under the same name.
   */
  public static long getCurValue(String sysID, String seqName) throws
      CharismaException {
    SequenceManager sm = new SequenceManager(new AppSession("0"));
    return sm.getCurValue(sysID, seqName);
  }

  public static long getCurValue(String sysID, String seqName, String subSeqID) throws
      CharismaException {
    SequenceManager sm = new SequenceManager(new AppSession("0"));
    return sm.getCurValue(sysID, seqName, subSeqID);
  }

  public static long getNextValue(String sysID, String seqName) throws
      CharismaException {
    SequenceManager sm = new SequenceManager(new AppSession("0"));
    return sm.getNextValue(sysID, seqName);
  }

  public static long getNextValue(String sysID, String seqName, String subSeqID) throws
      CharismaException {
    SequenceManager sm = new SequenceManager(new AppSession("0"));
    return sm.getNextValue(sysID, seqName, subSeqID);
  }

  public static String getTreeSeqValue(String sysID, String seqName,
                                       String subSeqID, String seqRule) throws CharismaException {
    if (seqRule == null || seqRule.trim().length() == 0) {
      throw new CharismaException(5,
                                   "参数序列规则seqRule不能为空！");
    }

    // The value is drawn before the rule is checked, so the sequence has already advanced if a
    // later check throws.
    long nextValue = getNextValue(sysID, seqName, subSeqID);
    int rulePart = 0;
    seqRule = seqRule.trim();
    int len = 0;
    // subSeqID must not be null, because its length is read here. Each rule digit is a segment
    // width, and the running sum must hit the parent code's length exactly. Example: with rule
    // "223" and subSeqID "0102", the sum goes 2, then 4, which matches, so the width is the next
    // digit, 3.
    for (int i = 0; i < seqRule.length() && subSeqID.length() > 0; i++) {
      char p = seqRule.charAt(i);
      if (p < '0' || p > '9') {
        throw new CharismaException(5,
                                     "给定的参数标识规则" +
                                     seqRule + "非法!");
      }
      rulePart += Integer.valueOf(String.valueOf(p)).intValue();
      // A sum that passes the parent length without equalling it means the parent code does not
      // fit the rule, so this throws code 7.
      if (rulePart != subSeqID.length()) {
        if (rulePart > subSeqID.length()) {
          throw new CharismaException(7,
                                       "给定的子序列标识" +
                                       subSeqID + "与序列规则" + seqRule +
                                       "不匹配！");
        }
        else {
          continue;
        }
      }
      else {
        if (i < seqRule.length() - 1) {
          len = Integer.valueOf(String.valueOf(seqRule.charAt(i + 1)));
        }
        break;
      }
    }

    // An empty parent code uses the first digit as the width. A parent that fills the whole rule
    // leaves len at 0, so the last digit is reused.
    if (subSeqID.length() == 0) {
      len = Integer.valueOf(seqRule.substring(0, 1));
    }
    else {
      if (len == 0) {
        len = Integer.valueOf(seqRule.substring(seqRule.length() - 1));
      }
    }

    // A value with more digits than the width throws, instead of being cut down.
    if (String.valueOf(nextValue).length() > len) {
      throw new CharismaException(7,
                                   "序列" + sysID + "." + seqName + "." + subSeqID +
                                   "的值" + nextValue + "的位数超过序列规则" + seqRule + "的限制！");
    }

    String fmatStr = "";
    for (int i = 0; i < len; i++) {
      fmatStr = fmatStr + "0";
    }
    fmatStr += nextValue;
    // The right len characters of the zero-padded value are kept. Example: rule "223", parent
    // "01", value 7 gives "007", which keeps "07", so the result is "0107".
    fmatStr = subSeqID + fmatStr.substring(fmatStr.length() - len);
    return fmatStr;
  }

}
