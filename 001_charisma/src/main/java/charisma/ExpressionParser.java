/*
 * Splits a condition expression into its top-level sub-expressions and records whether they are
 * joined by OR or AND. parse first splits on "||"; only if that gives a single part does it split
 * again on "&&" and mark the node as AND. split scans the trimmed text while counting parenthesis
 * depth, cuts only at depth zero, and strips one pair of parentheses that wraps the whole text by
 * calling itself on the inner part.
 */
package charisma;

import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 将一个表达式字符串分解成不同表达式。
 * 有两种拆分方法:
 * 1:根据或"||"分解为几个表达式，返回list_
 * 2:根据与"&&"分解为几个表达式，返回list_
 */
public class ExpressionParser
{

  private ExpressionParser()
  {
  }

  public static ExpressionNode parse(String expression_) throws CharismaException
  {
    // A null expression is treated as "", which ends as one empty sub-expression under AND.
    // Example: "a&&b" has no top-level "||", so the first split returns one part and the second
    // returns ["a","b"] with or=false.
    if(expression_ == null)
    {
      expression_ = "";
    }

    boolean setOrList_ = true;
    List list_ = split(expression_, '|');

    if(list_.size() == 1)
    {
      list_ = split(expression_, '&');
      setOrList_ = false;
    }

    ExpressionNode expressionList_ = new ExpressionNode();
    expressionList_.setSubExpressions(list_);
    expressionList_.setOr(setOrList_);
    return expressionList_;
  }


  private static List split(String expression_, char ch_) throws CharismaException
  {
    //将字符串的始尾的空格或空白字符去掉
    String exp_ = expression_.trim();
    List list_ = new ArrayList();

    int leftParenCount_ = 0;
    boolean aroundParen_ = false;
    int start_ = 0;
    int len_ = exp_.length();

    for(int i_ = 0; i_ < len_; i_++)
    {
      char c_ = exp_.charAt(i_);
      if(c_ == '(')
      {
        leftParenCount_++;
        if(i_ == 0)
        {
          // The wrapper flag is only ever raised by a '(' at position 0, and stays raised only
          // while that parenthesis closes at the very last character.
          aroundParen_ = true;
        }
      }
      else if(c_ == ')')
      {
        leftParenCount_--;
        // A depth-zero close before the end, as at index 2 of "(a)||(b)", means the opening
        // parenthesis does not wrap the whole text.
        if(aroundParen_ && leftParenCount_ == 0 && i_ < len_ - 1)
        {
          aroundParen_ = false;
        }
      }
      //只有在'()'不出现的情况下寻找'||'
      else if(leftParenCount_ == 0)
      {
        // A single '|' or '&' is not a separator; only a doubled one at depth zero cuts, and the
        // part before it is trimmed.
        if(c_ == ch_ && i_ < len_ - 1) //如果是||时
        {
          char nextChar_ = exp_.charAt(i_ + 1);
          if(nextChar_ == ch_) //如果||形式存在,去掉双|
          {
            list_.add(exp_.substring(start_, i_).trim());
            //从下一个字符开始
            start_ = i_ + 2;
          }
        }
      }

      if(aroundParen_)
      {
        // Text that starts with '(' but never returns to depth zero, such as "(a||b", is not
        // treated as wrapped.
        if(i_ == len_ - 1 && c_ != ')')
        {
          aroundParen_ = false;
        }
      }
    }

    if(aroundParen_)
    {
      // One pair is removed per call, so "((a||b))" reaches "a||b" after two recursive calls.
      return split(exp_.substring(1, exp_.length() - 1), ch_);
    }
    else
    {
      list_.add(exp_.substring(start_).trim());
      return list_;
    }
  }
}
