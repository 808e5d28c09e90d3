/*
 * Copies a report definition from the "orig" source's SYS_DYNRPT_* tables into summary-report
 * rows, columns, body cells, headers and footers, all inside one transaction on the "console"
 * connection. importRes drives the fixed order: rows, columns (the only step that also updates
 * ST_SUMMARYREP), cell and formula expressions, grade sums on cells still blank, then header and
 * footer rows. Every source query matches TABZL and TABNAME by prefix with LIKE. Rows are
 * addressed as "R" plus the source row number and columns as "C" plus the source column number
 * plus 2, in both cell expressions and formulas. getCndExp rewrites SQL-style conditions into the
 * expression syntax used inside sum(...), and getSrFomula turns "+"/"-" row or column lists into
 * srCell, srRowSum or srColSum calls.
 */
package com.brataro.zbds.model.importor;

import charisma.console.report.summaryrep.model.SummaryRepResAdmin;
import charisma.report.model.SummaryRepResManager;
import charisma.report.tblbean.summaryrep.ST_SRBODYCELL;
import charisma.report.tblbean.summaryrep.ST_SRCOLUMN;
import charisma.report.tblbean.summaryrep.ST_SRHDFT;
import charisma.report.tblbean.summaryrep.ST_SRROW;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.db.DBMng;
import charisma.sys.db.DBOpUtil;
import charisma.sys.db.SQLObj;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>描述：导入资源信息

 */
public class ResImpotor extends BusiBase{
  
  /**
   * Needs no session, which is enough for main, because getCndExp reads no database.
   */
  public ResImpotor(){
    
  }
  
  public ResImpotor(AppSession appSession){
    super(appSession);
  }
  
  /**
   * 导入一个已定义的报表
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   */
  public void importRes(String subSys,int repID,String bbzl,String bbmc) throws CharismaException{
    // Each import opens and closes its own DBMng, so nothing is shared between calls.
    DBMng dbMng = new DBMng(getAppSession());
    try{
      // The transaction is begun before connect, and every step below gets this same dbMng so that
      // all inserts and updates commit or roll back together.
      dbMng.beginTran();
      dbMng.connect(tranEnv,"console");
      importRows(dbMng,subSys,repID,bbzl,bbmc);
      // Columns must follow rows and precede body cells, because the later updates address cells
      // by row and column IDs.
      boolean[] isAddUpArr = importCols(dbMng,subSys,repID,bbzl,bbmc);
      importBodyCells(dbMng,subSys,repID,bbzl,bbmc,isAddUpArr);
      
      //设置级别汇总
      setGradeSum(dbMng,subSys,repID);
      
      //设置表头和表尾
      importHds(dbMng,subSys,repID,bbzl,bbmc);
      // Header and footer steps return early when their source tables have no match; the import
      // still commits without them.
      importFts(dbMng,subSys,repID,bbzl,bbmc);
    
    
      // Commit happens only after every step has succeeded.
      dbMng.commitTran();
    }catch(Exception e){
      // Any exception, including a NumberFormatException from a malformed formula number, undoes
      // all writes; a CharismaException is rethrown unchanged and anything else is wrapped with
      // code 1 and the original as cause.
      dbMng.rollbackTran();
      if(e instanceof CharismaException){
        throw (CharismaException)e;
      }else{
        throw new CharismaException(1,"",e);
      }
    }finally{
      dbMng.disConnect();
    }
  }
  
  /**
   * 导入行
   * @param dbMng
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   * @throws CharismaException
   */
  private void importRows(DBMng dbMng,String subSys,int repID,String bbzl,String bbmc) throws CharismaException{
    // Rows come back ordered by ROWNO, so list order follows source row order.
    String sql = "SELECT ROWNO,MC,HJH FROM SYS_DYNRPT_TABROWS "+
                 "WHERE TABZL like ? AND TABNAME like ? ORDER BY ROWNO";
    List paramList = new ArrayList(2);
    paramList.add(new StringBuffer(String.valueOf(bbzl)).append("%").toString());
    paramList.add(new StringBuffer(String.valueOf(bbmc)).append("%").toString());
    
    // Source reads use their own "orig" connection outside the console transaction.
    DBOpUtil dbOpUtil = newDBOpUtil("orig");
    List[] rst = dbOpUtil.executeQuery(sql,paramList);
    // An empty row set aborts the whole import, so a report with no rows is never created.
    if(rst[0].size()==0){
      throw new CharismaException(1,new StringBuffer("无数据！").append(rst[0].size()).toString());
    }
    List rowList = new ArrayList();
    ST_SRROW srRow = null;
    for(int i=0,size=rst[0].size();i<size;i++){
      srRow = new ST_SRROW();
      srRow.SUBSYS = subSys;
      srRow.REPID = new Integer(repID);
      srRow.SRROWID = "";
      srRow.ITEMDESC = (String)rst[1].get(i);
      srRow.ITEMDESC = StringHelper.rTrim(srRow.ITEMDESC);
      srRow.ITEMGRADE = new Integer(((Number)rst[2].get(i)).intValue());
      // A negative HJH marks an indented item: the description gets two spaces per level unless it
      // already starts with a space, and the grade is stored as -1. Example: HJH -2 and "Cash"
      // give "    Cash" with grade -1.
      if(srRow.ITEMGRADE.intValue()<0){
        if(!srRow.ITEMDESC.startsWith(" ")){
          // rTrim above keeps leading spaces, which is why the startsWith check can detect
          // indentation that is already there.
          int grade = 0-srRow.ITEMGRADE.intValue();
          StringBuffer buffer = new StringBuffer();
          for(int j=0;j<grade;j++){
            buffer.append("  ");
          }
          srRow.ITEMDESC = new StringBuffer(String.valueOf(buffer.toString())).append(srRow.ITEMDESC).toString();
        }
        srRow.ITEMGRADE = new Integer(-1);
      }
      rowList.add(srRow);
    }
    SummaryRepResAdmin resAdmin = new SummaryRepResAdmin(getAppSession());
    resAdmin.setTranEnv(dbMng);
    resAdmin.insertSrRows(rowList);
    
  }

  /**
   * 导入列
   * @param dbMng
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   * @throws CharismaException
   */
  private boolean[] importCols(DBMng dbMng,String subSys,int repID,String bbzl,String bbmc) throws CharismaException{
    // Columns with CTYPE 'Z' are excluded, so positions in the result and in isAddUpArr follow
    // only the remaining columns in XH order.
    String sql = "SELECT XH,MC,HJH,FONTSIZE,I_TW,I_TH FROM SYS_DYNRPT_TABCOLS " +
                 "WHERE TABZL like ? AND TABNAME like ? AND CTYPE<>'Z' ORDER BY XH";
    List paramList = new ArrayList(2);
    paramList.add(new StringBuffer(String.valueOf(bbzl)).append("%").toString());
    paramList.add(new StringBuffer(String.valueOf(bbmc)).append("%").toString());
    
    DBOpUtil dbOpUtil = newDBOpUtil("orig");
    List[] rst = dbOpUtil.executeQuery(sql,paramList);

    List colList = new ArrayList();
    ST_SRCOLUMN srCol = null;
    // One flag per imported column, in the same order as colList, is handed to the body-cell step.
    boolean[] isAddUpArr = new boolean[rst[0].size()];
    for(int i=0,size=rst[0].size();i<size;i++){
      srCol = new ST_SRCOLUMN();
      srCol.SUBSYS = subSys;
      srCol.REPID = new Integer(repID);
      srCol.SRCOLID = "";
      srCol.DISPNAME = (String)rst[1].get(i);
      srCol.DISPNAME = srCol.DISPNAME.trim();
      
      // Every imported column gets type 4, which setGradeSum later requires before it writes a
      // grade sum.
      srCol.COLTYPE = new Integer(4);
      // HJH equal to 2 is the only value that marks a column as accumulating; any other value
      // gives 0.
      if(((Number)rst[2].get(i)).intValue()==2){
        isAddUpArr[i] = true;
        srCol.ISADDUP = new Integer(1);
      }else{
        isAddUpArr[i] = false;
        srCol.ISADDUP = new Integer(0);
      }
      srCol.ISVMERGE = new Integer(0);
      
      srCol.DATAUNIT = new Integer(0);
      
      //获取列的宽度
      double width = ((Number)rst[4].get(i)).intValue();//像素
      // I_TW (index 4) is read as whole pixels, scaled by 0.22, then converted to millimetres at
      // 96 pixels per inch. Example: 400 px gives 400*0.22/96*25.4 = 23.28, rounded to "23.3mm".
      width = width*0.22/96*25.4;//换算成毫米
      width = NumberHelper.round(width,1);
      srCol.COLWIDTH = new StringBuffer(String.valueOf(width)).append("mm").toString();
      
      
      colList.add(srCol);
    }
    
    //第一行的行高
    if(rst[0].size()>0){
      // Only the first column's I_TH sets the header row height, scaled by 0.25 instead of 0.22.
      // Example: 120 px gives 120*0.25/96*25.4 = 7.94, stored as "height:7.9mm".
      double height = ((Number)rst[5].get(0)).intValue();//像素
      height = height*0.25/96*25.4;//换算成毫米
      height = NumberHelper.round(height,1);
      // This update targets the summary report record itself by SUBSYS and REPID; with no columns
      // it is skipped.
      String updSQL = "update ST_SUMMARYREP SET HDTRSTYLE=? WHERE SUBSYS=? AND REPID=?";
      List paramList2 = new ArrayList();
      paramList2.add(new StringBuffer("height:").append(height).append("mm").toString());
      paramList2.add(subSys);
      paramList2.add(new Integer(repID));
      dbMng.executeUpdate(updSQL,paramList2);
    }
    
    SummaryRepResAdmin resAdmin = new SummaryRepResAdmin(getAppSession());
    resAdmin.setTranEnv(dbMng);
    resAdmin.insertSrColumns(colList);
    
    return isAddUpArr;
  }
  
  /**
   * 导入体单元格
   * @param dbMng
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   */
  private void importBodyCells(DBMng dbMng,String subSys,int repID,String bbzl,String bbmc,boolean[] isAddUpArr) throws CharismaException{
    // Result columns are positional: 0 ROWNO, 1 COLNO, 2 add condition, 3 subtract condition, 4
    // calculated object.
    String sql = "SELECT ROWNO,COLNO,SQLSYNTAXADD,SQLSYNTAXDEC,CALCOBJECT " +
                 "FROM SYS_DYNRPT_TABSQL WHERE TABZL like ? AND TABNAME like ?";
    List paramList = new ArrayList(2);
    paramList.add(new StringBuffer(String.valueOf(bbzl)).append("%").toString());
    paramList.add(new StringBuffer(String.valueOf(bbmc)).append("%").toString());
  
    DBOpUtil dbOpUtil = newDBOpUtil("orig");
    List[] rst = dbOpUtil.executeQuery(sql,paramList);
    
    ST_SRBODYCELL bodyCell = null;
    int rowNo = 0;
    int colNo = 0;
    String addCnd = null;
    String decCnd = null;
    String calcObject = null;
    for(int i=0,size=rst[0].size();i<size;i++){
      rowNo = ((Number)rst[0].get(i)).intValue();
      colNo = ((Number)rst[1].get(i)).intValue();
      addCnd = (String)rst[2].get(i);
      decCnd = (String)rst[3].get(i);
      calcObject = (String)rst[4].get(i);
      
      // A cell without CALCOBJECT gets no expression, which leaves it open for srGradeSum later.
      if(calcObject==null||calcObject.trim().length()==0){
        continue;
      }
      
      bodyCell = new ST_SRBODYCELL();
      bodyCell.SUBSYS = subSys;
      bodyCell.REPID = new Integer(repID);
      // These IDs must match the scheme used by the formula and grade-sum steps: source row 5
      // becomes R5 and source column 1 becomes C3.
      bodyCell.SRROWID = new StringBuffer("R").append(rowNo).toString();
      bodyCell.SRCOLID = new StringBuffer("C").append(colNo+2).toString();
      // Builds sum("obj","cond") from the converted add condition; a null condition becomes an
      // empty string.
      bodyCell.VALEXP = new StringBuffer("sum(\"").append(calcObject).append("\",\"").append(getCndExp(addCnd)).append("\")").toString();
      // When a subtract condition exists the result is sum("obj","add")-sum("obj","dec").
      if(decCnd!=null&&decCnd.trim().length()>0){
        String s = bodyCell.VALEXP;
        bodyCell.VALEXP = new StringBuffer(String.valueOf(s)).append("-sum(\"").append(calcObject).append("\",\"").append(getCndExp(decCnd)).append("\")").toString();
      }
      
      SQLObj sqlObj = new SQLObj(bodyCell);
      sqlObj.addWhereProps(bodyCell.keyProps());
      sqlObj.setDataProps("VALEXP");
      // Only VALEXP is written, on the cell matched by its key; no cell is inserted here.
      dbMng.update(sqlObj);
    }
    
    
    //导入公式信息
    sql = "SELECT CDES,CSOURCE FROM SYS_DYNRPT_FORMULA WHERE TABZL like ? AND TABNAME like ?";
    // Reuses the same prefix parameters as the cell query.
    rst = dbOpUtil.executeQuery(sql,paramList);
    String cdes = null;
    String cSource = null;
    int rowColNo = 0;
    boolean isRow = false;
    for(int i=0,size=rst[0].size();i<size;i++){
      cdes = (String)rst[0].get(i);
      cSource = (String)rst[1].get(i);
      
      // A CDES starting with 'H' names a row and any other first letter names a column; an empty
      // CDES throws and rolls back the import.
      isRow = (cdes.charAt(0)=='H');
      
      // The rest of CDES must be a plain integer. Example: "H12" updates R12, and a column code
      // ending in 3 updates C5.
      rowColNo = Integer.parseInt(cdes.substring(1));
      
      if(isRow){
        ST_SRROW srRow = new ST_SRROW();
        srRow.SUBSYS = subSys;
        srRow.REPID = new Integer(repID);
        srRow.SRROWID = new StringBuffer("R").append(rowColNo).toString();
        srRow.ROWVALEXP = getSrFomula(cSource,isRow);
        SQLObj sqlObj = new SQLObj(srRow);
        sqlObj.addWhereProps(srRow.keyProps());
        sqlObj.setDataProps("ROWVALEXP");
        dbMng.update(sqlObj);
      }else{
        ST_SRCOLUMN srCol = new ST_SRCOLUMN();
        srCol.SUBSYS = subSys;
        srCol.REPID = new Integer(repID);
        srCol.SRCOLID = new StringBuffer("C").append(rowColNo+2).toString();
        srCol.COLVALEXP = getSrFomula(cSource,isRow);
        SQLObj sqlObj = new SQLObj(srCol);
        sqlObj.addWhereProps(srCol.keyProps());
        sqlObj.setDataProps("COLVALEXP");
        dbMng.update(sqlObj);
      }
    }
    
  }
  
  /**
   * 设置级别汇总
   * @param subSys
   * @param repID
   */
  private void setGradeSum(DBMng dbMng,String subSys,int repID) throws CharismaException{
    // Reads back through the same transaction, so it sees the rows, columns and VALEXP values
    // written earlier in this import.
    SummaryRepResManager resManager = new SummaryRepResManager();
    resManager.setTranEnv(dbMng);
    List cellList = resManager.getSrBodyCellList(subSys,repID);
    List rowList = resManager.getSrRowList(subSys,repID);
    List colList = resManager.getSrColList(subSys,repID);
    
    //获取最大的级别
    ST_SRROW srRow = null;
    // Starts at 0, so when no row has a positive grade nothing below is changed.
    int maxGrade = 0;
    for(int i=0,size=rowList.size();i<size;i++){
      srRow = (ST_SRROW)rowList.get(i);
      if(srRow.ITEMGRADE.intValue()>maxGrade){
        maxGrade = srRow.ITEMGRADE.intValue();
      }
    }
    
    ST_SRCOLUMN srCol = null;
    ST_SRBODYCELL cell = null;
    int itemGrade = 0;
    for(int i=0,size=rowList.size();i<size;i++){
      srRow = (ST_SRROW)rowList.get(i);
      if(srRow.ROWVALEXP!=null&&srRow.ROWVALEXP.length()>0){
          continue;
      }
      
      itemGrade = srRow.ITEMGRADE.intValue();
      // Rows at the deepest grade and indented rows (grade -1) keep blank cells. Example: with
      // grades 1, 2 and 3, only grade 1 and 2 rows receive srGradeSum.
      if(itemGrade<0||itemGrade>=maxGrade){
        //最大级别的行不作处理
        continue;
      }
      
      for(int j=0,colSize=colList.size();j<colSize;j++){
        srCol = (ST_SRCOLUMN)colList.get(j);
        //如果列不是数值类型，则不作处理
        if(srCol.COLTYPE.intValue()!=4){
          continue;
        }
        //列上已经定义数据公式，则不作处理
        if(srCol.COLVALEXP!=null&&srCol.COLVALEXP.length()>0){
          continue;
        }
        
        //获取单元格对象
        cell = getBodyCell(cellList,srRow.SRROWID,srCol.SRCOLID);
        //单元格已经定义数据公式，则不作处理
        if(cell==null||(cell.VALEXP!=null&&cell.VALEXP.length()!=0)){
          continue;
        }
        
        // Written only when the cell exists and has no expression yet, so results from
        // importBodyCells are never overwritten.
        cell.VALEXP = "srGradeSum()";
        
        SQLObj sqlObj = new SQLObj(cell);
        sqlObj.setDataProps("VALEXP");
        sqlObj.addWhereProps(cell.keyProps());
        dbMng.update(sqlObj);
      }
    }
  }
  
  /**
   * 获取单元格
   * @param cellList
   * @param rowID
   * @param colID
   * @return
   */
  private ST_SRBODYCELL getBodyCell(List cellList,String rowID,String colID){
    // Linear scan returning the first cell whose row and column IDs both match, or null when none
    // does.
    for(int i=0,size=cellList.size();i<size;i++){
      ST_SRBODYCELL cell = (ST_SRBODYCELL)cellList.get(i);
      if(cell.SRROWID.equals(rowID)&&cell.SRCOLID.equals(colID)){
        return cell;
      }
    }
    return null;
  }
  
  /**
   * 转换表达式
   * @param origCndExp
   * @return
   */
  private String getCndExp(String origCndExp) throws CharismaException{
    // A null condition yields an empty string; otherwise the text is trimmed first.
    if(origCndExp==null){
      return "";
    }
    
    String newCnd = origCndExp.trim();
    newCnd = StringHelper.replace(newCnd," and "," && ");
    newCnd = StringHelper.replace(newCnd," or "," || ");
    // ">=" and "<=" are parked as ">>>" and "<<<" so the later "=" to "==" step cannot turn them
    // into ">==" or "<==", then restored. Example: "a >= 1 and b = 2" becomes "a >= 1 && b == 2".
    newCnd = StringHelper.replace(newCnd,">=",">>>");//先暂时处理一下
    newCnd = StringHelper.replace(newCnd,"<=","<<<");//先暂时处理一下
    newCnd = StringHelper.replace(newCnd,"> =",">>>");//先暂时处理一下
    newCnd = StringHelper.replace(newCnd,"< =","<<<");//先暂时处理一下
    newCnd = StringHelper.replace(newCnd,"=","==");
    newCnd = StringHelper.replace(newCnd,"<>","!=");
    newCnd = StringHelper.replace(newCnd,"< >","!=");
    newCnd = StringHelper.replace(newCnd,"\"","'");
    newCnd = StringHelper.replace(newCnd,">>>",">=");
    newCnd = StringHelper.replace(newCnd,"<<<","<=");
    
    //替换掉left
    int pos = newCnd.indexOf("left(");//left函数的位置
    int lastPos = 0;
    int endPos = 0;
    String exp = null;
    StringBuffer buffer = new StringBuffer();
    while(pos!=-1){
      buffer.append(newCnd.substring(lastPos,pos));
      
      // A call ends at the first ')' after it, so an argument that itself contains ')' is cut
      // there; with no ')' the rest is copied unchanged and the scan stops.
      endPos = newCnd.indexOf(")",pos);//函数结束的位置
      if(endPos==-1){
        buffer.append(newCnd.substring(pos));
        break;
      }
      exp = newCnd.substring(pos+5,endPos);
      
      buffer.append("substring(");
      List params = StringHelper.splitStr(exp,",",true,true);
      // When the argument count is not two, the remaining text is copied as is and conversion
      // stops.
      if(params.size()!=2){
        buffer.append(newCnd.substring(pos));
        break;
      }
      // left(x,2) becomes substring({x},0,2).
      buffer.append("{").append(params.get(0)).append("}").append(",")
            .append("0,").append(params.get(1)).append(")");
          
      lastPos = endPos+1;
      pos = newCnd.indexOf("left(",endPos);
    }
    buffer.append(newCnd.substring(lastPos));
    newCnd = buffer.toString();
    
    
    //替换掉mid
    pos = newCnd.indexOf("mid(");//mid函数的位置
    lastPos = 0;
    endPos = 0;
    buffer = new StringBuffer();
    while(pos!=-1){
      buffer.append(newCnd.substring(lastPos,pos));
      
      endPos = newCnd.indexOf(")",pos);//函数结束的位置
      if(endPos==-1){
        buffer.append(newCnd.substring(pos));
        break;
      }
      exp = newCnd.substring(pos+4,endPos);
      
      buffer.append("substring(");
      List params = StringHelper.splitStr(exp,",",true,true);
      if(params.size()!=3){
        buffer.append(newCnd.substring(pos));
        break;
      }
      // mid takes a 1-based start and a length; both must parse as integers. Example: mid(x,3,2)
      // becomes substring({x},2,4).
      int start = Integer.parseInt((String)params.get(1))-1;
      int end = start+Integer.parseInt((String)params.get(2));
      buffer.append("{").append(params.get(0)).append("},")
            .append(start).append(",").append(end).append(")");
      lastPos = endPos+1;
      pos = newCnd.indexOf("mid(",endPos);
    }
    buffer.append(newCnd.substring(lastPos));
    newCnd = buffer.toString();
    
    //替换掉right
    pos = newCnd.indexOf("right(");//right函数的位置
    lastPos = 0;
    endPos = 0;
    buffer = new StringBuffer();
    while(pos!=-1){
      buffer.append(newCnd.substring(lastPos,pos));
      
      endPos = newCnd.indexOf(")",pos);//函数结束的位置
      if(endPos==-1){
        buffer.append(newCnd.substring(pos));
        break;
      }
      exp = newCnd.substring(pos+6,endPos);
      
      // right(x,3) becomes rightStr({x},3).
      buffer.append("rightStr(");
      List params = StringHelper.splitStr(exp,",",true,true);
      if(params.size()!=2){
        buffer.append(newCnd.substring(pos));
        break;
      }
      buffer.append("{").append(params.get(0)).append("},")
            .append(params.get(1)).append(")");
      lastPos = endPos+1;
      pos = newCnd.indexOf("right(",endPos);
    }
    buffer.append(newCnd.substring(lastPos));
    newCnd = buffer.toString();
    
    //先在两边加花括号
    String[] flagArr = new String[]{"!=","==",">=","<="," in "};
    // For each operator the operand written just before it is wrapped in braces. Example: "a >= 1
    // && b == 2" becomes "{a}>= 1 && {b} == 2".
    for(int i=0;i<flagArr.length;i++){
      buffer = new StringBuffer();
      pos = newCnd.indexOf(flagArr[i]);
      lastPos = 0;
      while(pos!=-1){
        
        //如果运算符前面是函数，则不作处理
        if(newCnd.substring(0,pos).trim().endsWith(")")){
          pos = newCnd.indexOf(flagArr[i],pos+1);
          continue;
        }
        
        // An operator preceded by ')' was skipped above, so converted calls such as substring(...)
        // are not wrapped.
        int origPos = pos;
        // Skips spaces before the operator, then the next loop walks back to the nearest space,
        // '&', '|' or '(' to find where the operand starts, or to index 0.
        for(int j=pos-1;j>=0;j--){
          if(newCnd.charAt(j)==' '){
            pos--;
          }else{
            break;
          }
        }
        int start = 0;
        for(int j=pos-1;j>=0;j--){
          char curChar = newCnd.charAt(j);
          if(curChar==' '||curChar=='&'||curChar=='|'||curChar=='('){
            start = j+1;
            break;
          }
        }
        
        // The spaces between operand and operator are dropped, because copying resumes at the
        // operator itself.
        buffer.append(newCnd.substring(lastPos,start)).append("{");
        buffer.append(newCnd.substring(start,pos)).append("}");
        lastPos = origPos;
        pos = newCnd.indexOf(flagArr[i],origPos+1);
      }
      buffer.append(newCnd.substring(lastPos));
      newCnd = buffer.toString();
      
    }
    
    //处理in
    pos = newCnd.indexOf(" in ");//in的位置
    lastPos = 0;
    endPos = 0;
    buffer = new StringBuffer();
    while(pos!=-1){
      
      // The value list must close with ')'; without one the rest is copied and conversion stops.
      endPos = newCnd.indexOf(")",pos);//函数结束的位置
      if(endPos==-1){
        buffer.append(newCnd.substring(lastPos));
        break;
      }
      
      int prePos = 0;
      boolean flag = false;
      // Walks back from " in " to the operand start; a '(' counts as a boundary only at index 0 or
      // after a space, so an opening bracket of a call is not taken for one.
      for(int i=pos-1;i>=0;i--){
        char c = newCnd.charAt(i);
        if(c!=' '){
          flag = true;
        }
        if(flag&&(c==' '||c=='&'||c=='|'||c=='(')){
          // flag ensures spaces directly before " in " are passed over instead of ending the scan
          // at once.
          if(c!='('||(i<=0||newCnd.charAt(i-1)==' ')){
            prePos = i+1;
            break;
          }
        }
      }
      
      buffer.append(newCnd.substring(lastPos,prePos));
      buffer.append(" isIn(").append(newCnd.substring(prePos,pos));
      buffer.append(",");
      
      // The list text between " in " and the first ')' loses its leading '(' and all quotes and
      // becomes one quoted string. Example: x in ('01','03') gives isIn({x},'01,03').
      exp = newCnd.substring(pos+4,endPos);
      exp = exp.trim();
      if(exp.startsWith("(")){
        exp = exp.substring(1);
      }
      if(exp.endsWith(")")){
        exp = exp.substring(exp.length()-1);
      }
      //去掉其中带单引号和双引号
      exp = StringHelper.replace(exp,"'","");
      exp = StringHelper.replace(exp,"\"","");
      // The closing ')' of the list is consumed by setting lastPos past endPos.
      buffer.append(new StringBuffer("'").append(exp).append("')").toString());
      
      lastPos = endPos+1;
      pos = newCnd.indexOf(" in ",endPos);
    }
    buffer.append(newCnd.substring(lastPos));
    
    return buffer.toString();
  }
  
  /**
   * 获取Sr的公式
   * @param cSource
   * @param isRow
   * @return
   */
  private String getSrFomula(String cSource,boolean isRow) throws CharismaException{
    // A null formula gives an empty string; numbers that are not integers throw
    // NumberFormatException.
    if(cSource==null){
      return "";
    }
    
    cSource = cSource.trim();
    
    StringBuffer buffer = new StringBuffer();
    //表关系公式，此种公式比较复杂
    if(cSource.indexOf("-")!=-1){
      
      // Any '-' selects cell arithmetic: each number becomes its own srCell call joined by the
      // original '+' or '-'. Example: rows "3-5" give srCell("R3")-srCell("R5"); columns "3-5"
      // give srCell("","C5")-srCell("","C7").
      buffer.append("srCell(");
      if(!isRow){
        buffer.append("\"\",\"C");
      }else{
        buffer.append("\"R");
      }
      
      StringBuffer buffer2 = new StringBuffer();
      char c = (char)0;
      for(int i=0;i<cSource.length();i++){
        c = cSource.charAt(i);
        if(c=='+'||c=='-'){
          
          // An operator as the first character leaves buffer2 empty, and parseInt then throws.
          int no = Integer.parseInt(buffer2.toString());
          if(!isRow){
            no = no+2;
          }
          
          buffer.append(no);
          buffer.append("\")");
          buffer.append(c);
          buffer.append("srCell(");
          if(!isRow){
            buffer.append("\"\",\"C");
          }else{
            buffer.append("\"R");
          }
          buffer2 = new StringBuffer();
        }else{
          //累积编号字符
          buffer2.append(c);
        }
      }
      // Emits the number after the last operator; without this the trailing call would stay
      // unclosed.
      if(buffer2.length()>0){
        int no = Integer.parseInt(buffer2.toString());
        if(!isRow){
          no = no+2;
        }
        
        buffer.append(no).append("\")");
      }
      return buffer.toString();
    }
    
    //表内公式
    if(isRow){
      // Without '-', the numbers are joined into one sum call. Example: rows "1+2+3" give
      // srRowSum("","R1,R2,R3"); columns give srColSum("","C3,C4,C5").
      buffer.append("srRowSum(\"\",\"");
    }else{
      buffer.append("srColSum(\"\",\"");
    }
    // Splits on '+'; each part must parse as an integer.
    String[] arr = StringHelper.splitStrToArr(cSource,"+",true,true);
    for(int i=0;i<arr.length;i++){
      if(i>0){
        buffer.append(",");
      }
      // Columns get the same +2 offset as in importBodyCells so that formulas point at the right
      // columns.
      int no = Integer.parseInt(arr[i]);
      if(!isRow){//列需要加2
        no = no+2;
      }
      
      if(isRow){
        buffer.append("R");
      }else{
        buffer.append("C");
      }

      buffer.append(no);
    }
    buffer.append("\")");
    return buffer.toString();
  }
  
  /**
   * 导入表头
   * @param dbMng
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   */
  private void importHds(DBMng dbMng,String subSys,int repID,String bbzl,String bbmc) throws CharismaException{
    String sql = "SELECT TITLE1,FONTSIZE1,TITLE5,FONTSIZE5,TITLE6,FONTSIZE6," +
                 "TITLE7,FONTSIZE7,TITLE8,FONTSIZE8 FROM SYS_DYNRPT_TABHEADER " +
                 "WHERE TABZL like ? AND TABNAME like ?";
    List paramList = new ArrayList(2);
    paramList.add(new StringBuffer(String.valueOf(bbzl)).append("%").toString());
    paramList.add(new StringBuffer(String.valueOf(bbmc)).append("%").toString());
    
    DBOpUtil dbOpUtil = newDBOpUtil("orig");
    List[] rst = dbOpUtil.executeQuery(sql,paramList);
    
    // Only the first matching header record is used; none means no header rows at all.
    if(rst[0].size()==0){
      return;
    }
    
    //第一行，标题
    ST_SRHDFT srHdFt = new ST_SRHDFT();
    // The title cell gets a font-size style only when TITLE1 is not blank; the raw FONTSIZE1 value
    // is appended without a unit.
    srHdFt.SUBSYS = subSys;
    srHdFt.REPID = new Integer(repID);
    srHdFt.HDFTTYPE = new Integer(1);
    srHdFt.DISPNO = new Integer(1);
    srHdFt.CONT2 = (String)rst[0].get(0);
    if(srHdFt.CONT2!=null&&srHdFt.CONT2.trim().length()>0){
      srHdFt.CONT2 = srHdFt.CONT2.trim();
      srHdFt.TDSTYLE2 = new StringBuffer("font-size:").append(rst[1].get(0)).toString();
    }
    dbMng.insert(new SQLObj(srHdFt));
    
    //第二行，日期：...   单位:...
    srHdFt = new ST_SRHDFT();
    srHdFt.SUBSYS = subSys;
    srHdFt.REPID = new Integer(repID);
    srHdFt.HDFTTYPE = new Integer(2);
    srHdFt.DISPNO = new Integer(1);
    // The date template always goes into CONT2; TITLE6 (index 4) fills CONT3 only when not blank.
    String cont3 = "[%=formatDate(repCnd('dt_rq'),'yyyy年MM月')%]";
    srHdFt.CONT2 = cont3;
    cont3 = (String)rst[4].get(0);
    if(cont3!=null&&cont3.trim().length()>0){
      srHdFt.CONT3 = cont3.trim();
    }
    dbMng.insert(new SQLObj(srHdFt));
    
    srHdFt = new ST_SRHDFT();
    srHdFt.SUBSYS = subSys;
    srHdFt.REPID = new Integer(repID);
    srHdFt.HDFTTYPE = new Integer(2);
    srHdFt.DISPNO = new Integer(2);
    cont3 = (String)rst[6].get(0);
    if(cont3!=null&&cont3.trim().length()>0){
      srHdFt.CONT3 = cont3.trim();
    }
    dbMng.insert(new SQLObj(srHdFt));
    
    //第三行，编报机关::
    srHdFt = new ST_SRHDFT();
    srHdFt.SUBSYS = subSys;
    srHdFt.REPID = new Integer(repID);
    srHdFt.HDFTTYPE = new Integer(2);
    srHdFt.DISPNO = new Integer(3);
    
    // The third line always carries the agency template in CONT1, with TITLE8 (index 8) in CONT3
    // when not blank.
    srHdFt.CONT1 = "编报机关:[%=repCnd(oc_zsjg,true)%]";
    cont3 = (String)rst[8].get(0);
    if(cont3!=null&&cont3.trim().length()>0){
      srHdFt.CONT3 = cont3.trim();
    }
    dbMng.insert(new SQLObj(srHdFt));
  }
  
  /**
   * 导入表尾
   * @param dbMng
   * @param subSys
   * @param repID
   * @param bbzl
   * @param bbmc
   */
  private void importFts(DBMng dbMng,String subSys,int repID,String bbzl,String bbmc) throws CharismaException{
    // Only the first footer record is used; a null FOOTER1 fails on trim and rolls back the
    // import.
    String sql = "SELECT FOOTER1 FROM SYS_DYNRPT_TABFOOTER " +
                 "WHERE TABZL like ? AND TABNAME like ?";
    List paramList = new ArrayList(2);
    paramList.add(new StringBuffer(String.valueOf(bbzl)).append("%").toString());
    paramList.add(new StringBuffer(String.valueOf(bbmc)).append("%").toString());
    
    DBOpUtil dbOpUtil = newDBOpUtil("orig");
    List[] rst = dbOpUtil.executeQuery(sql,paramList);
    
    if(rst[0].size()==0){
      return;
    }
    
    //表尾第一行
    ST_SRHDFT srHdFt = new ST_SRHDFT();
    srHdFt.SUBSYS = subSys;
    srHdFt.REPID = new Integer(repID);
    srHdFt.HDFTTYPE = new Integer(3);
    srHdFt.DISPNO = new Integer(1);
    String footer = (String)rst[0].get(0);
    footer = footer.trim();
    // Each @p placeholder and @today becomes a template expression before the space() conversion
    // runs.
    footer = StringHelper.replace(footer,"@p1","[%=rgParam(repCnd(oc_zsjg),'jz')%]");
    footer = StringHelper.replace(footer,"@p2","[%=rgParam(repCnd(oc_zsjg),'kz')%]");
    footer = StringHelper.replace(footer,"@p3","[%=rgParam(repCnd(oc_zsjg),'srfh')%]");
    footer = StringHelper.replace(footer,"@p4","[%=userName(srCreator())%]");
    
    footer = StringHelper.replace(footer,"@today","[%=today('yyyy-MM-dd')%]");
    
    //修改表尾的格式，把space(...)转换为[%=space(...)%]
    int pos = footer.indexOf("space(");//space函数的位置
    // Every space(...) is wrapped as [%=space(...)%], copying its argument up to the first ')'.
    // Example: "space(10)" becomes "[%=space(10)%]".
    int lastPos = 0;
    int endPos = 0;
    StringBuffer buffer = new StringBuffer();
    while(pos!=-1){
      endPos = footer.indexOf(")",pos);
      if(endPos==-1){
        buffer.append(lastPos);
        break;
      }
      
      buffer.append(footer.substring(lastPos,pos));
      buffer.append("[%=space(");
    
      // Resumes copying after the ')' so the original closing bracket is not repeated.
      buffer.append(footer.substring(pos+6,endPos)).append(")%]");
      lastPos = endPos+1;
      pos = footer.indexOf("space(",endPos);
    }
    buffer.append(footer.substring(lastPos));
    srHdFt.CONT1 = buffer.toString();
    dbMng.insert(new SQLObj(srHdFt));
  }
  
  /**
   * Prints the conversion of a sample condition, exercising the and, <>, =, in and quote rules of
   * getCndExp.
   */
  public static void main(String[] args) throws CharismaException{
    ResImpotor importor = new ResImpotor();
    String sql = "oc_jdgx='0' oc_nshdsx <> '1' and oc_nshdsx in (\"01\",\"03\") and oc_sz=\"03\"";
    System.out.println(importor.getCndExp(sql));
  }
  
}
