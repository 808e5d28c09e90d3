/*
 * Generates the cross-table field definitions for one report from three lists of data expressions:
 * row, column and value. build loads the report's base fields and the saved cross-table fields. It
 * then creates the value fields with their totals, then the row fields, then the column fields
 * with per-level subtotals and column group records. That order is needed because column subtotals
 * reuse the value field ids and the base fields cached by the value step. Every generated id goes
 * through one shared used-id list, and a saved field with the same expression and type passes its
 * display settings on; results are read through the two getters after build.
 */
package charisma;

import charisma.report.model.CrossRepResManager;
import charisma.report.model.ReportResManager;
import charisma.report.tblbean.ST_REPFIELD;
import charisma.report.tblbean.ST_SUBREP;
import charisma.report.tblbean.crossrep.ST_CRCOLGRP;
import charisma.report.tblbean.crossrep.ST_CRFIELD;
import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrossRepFieldBuilder extends BusiBase {
  
  //子系统编号
  private String subSys = null;
  
  //报表标识
  private int repId = 0;
  
  //行集中所使用的数据列定义表达式列表
  private String[] rowFields = null;
  
  //列集中所使用的数据列定义表达式列表（列字段的汇总为自动生成）
  private String[] colFields = null;
  
  //值集中所使用的数据列定义表达式列表
  private String[] valFields = null;
  
  //需要创建的交叉表字段列表
  private List crFields = null;
  
  //列分组信息列表
  private List crColGrps = null;
  
  //报表字段Map
  private Map repFieldMap = null;

  //已经存在的交叉表字段定义表达式Map
  private Map crFieldMap = null;
  
  //已分配的交叉表字段标识
  private List usedIds = null;
  
  //缓存当前交叉表针对值字段集中各数据字段的对应真名字段定义
  private ST_REPFIELD[] valRepFields = null;
  
  //缓存当前交叉表值字段集中的各字段定义
  private ST_CRFIELD[] valCrFields = null;
  
  /**
   * Prefixes passed to uniqueId: value field ids start from "val", their totals prepend "sum" to
   * the value id and column subtotals prepend "grpsum", giving for example "sumval" and
   * "grpsumval".
   */
  private static final String  VAL_KEY = "val";  
  private static final String  SUM_KEY = "sum";  
  private static final String  GRPSUM_KEY = "grpsum";  
    
  /**
   * 构造函数
   *
   * @param subSys String
   * @param repId int
   * @param rowFields String[]
   * @param colFields String[]
   * @param valFields String[]
   * @param appSession AppSession
   */
  public CrossRepFieldBuilder( String subSys, int repId, String[] rowFields, 
          String[] colFields, String[] valFields, AppSession appSession ) {
    super( appSession );        
    this.subSys = subSys;
    this.repId = repId;
    this.rowFields = rowFields;
    this.colFields = colFields;
    this.valFields = valFields;
  }
  
  /**
   * 执行生成交叉表字段定义的动作
   */
  public void build() throws CharismaException {
    // All lookup structures and result lists are rebuilt on each call and usedIds is emptied, so a
    // second build starts id numbering over instead of suffixing the previous run's ids.
    repFieldMap = loadRepFieldMap();
    crFields = new ArrayList();
    crColGrps = new ArrayList();
    crFieldMap = loadCrFieldMap();
    usedIds = new ArrayList();
    
    // Value fields must come first, because buildColumnFields reads valCrFields and valRepFields,
    // which only this step fills. The call order also decides which field keeps an unsuffixed id
    // when two candidates collide.
    buildValueFields();
    buildRowFields();
    buildColumnFields();
  }
  
  /**
   * Returns the candidate unchanged if it is unused, otherwise appends 2, 3 and so on until the id
   * is free, and records the result. For example, three value fields get "val", "val2" and "val3",
   * and a column expression equal to a row expression, say "dept", gets "dept2". The null check
   * lets it work even before build has created the list.
   */
  private String uniqueId( String candiId ) {
    if( usedIds == null ) {
      usedIds = new ArrayList();
    }
    int sn = 2; //从第2个起
    String id = candiId;
    while( usedIds.contains( id ) ) {
      id = candiId + sn++;
    }
    usedIds.add( id );
    return id;
  }
  
  /**
   * Matches by substring rather than equality: the expression is lowercased and the first map key
   * contained in it wins, so "SUM(Amount)" finds the field "amount". The keys were lowercased by
   * loadRepFieldMap. When several keys occur in the expression, the one returned depends on
   * HashMap iteration order; null means no key occurs.
   */
  private ST_REPFIELD findRepField( String valExp, Map fieldCache ) {
    Iterator iterator = fieldCache.keySet().iterator();
  
    String compVal = valExp.toLowerCase();
    int index = -1;
    while( iterator.hasNext() ) {
      String key = ( String )iterator.next();      
      index = compVal.indexOf( key );
      if( index > -1 ) {
        return ( ST_REPFIELD )fieldCache.get( key );
      }
    }
    return null;
  }
  
  /**
   * 构造值字段集中所对应的交叉表字段定义
   */
  private void buildValueFields() throws CharismaException {
    // Both arrays are indexed like valFields, so buildColumnFields can pair value index j with its
    // generated field and its base field.
    valRepFields = new ST_REPFIELD[ valFields.length ];
    valCrFields = new ST_CRFIELD[ valFields.length ];
    
    //遍历每个val字段
    for( int i = 0; i < valFields.length; i++ ) {
      ST_CRFIELD crField = new ST_CRFIELD();
      crField.SUBSYS = subSys;
      crField.REPID = new Integer( repId );
      crField.CRFIELDID = uniqueId( VAL_KEY );
      crField.CRFIELDTYPE = new Integer( 3 );
      crField.CRFIELDNO = new Integer( i + 1 );
      crField.ISVMERGE = new Integer( 0 );
      crField.ISHMERGE = new Integer( 0 );      
      crField.SUMDISPPOS = new Integer( 2 );
      crField.ISONEIGNSUM = new Integer( 0 ); 
      
      // The base field may be null. It then leads to the fallback header and JTYPE below and to a
      // count-based total.
      ST_REPFIELD repField = findRepField( valFields[ i ], repFieldMap );
      valRepFields[ i ] = repField;
      
      //从保存的交叉表字段中查找与当前一致的，沿用其定义信息。
      ST_CRFIELD oldCrField = ( ST_CRFIELD )crFieldMap.get( valFields[ i ] + "_" + 3 );
      if( oldCrField != null ) {
        crField.JTYPE = oldCrField.JTYPE;
        crField.HEADEXP = oldCrField.HEADEXP;
        crField.DISPEXP = oldCrField.DISPEXP;
        crField.DISPFORMAT = oldCrField.DISPFORMAT;
        crField.ISHDHMERGE = oldCrField.ISHDHMERGE;
        crField.ISEDIT = oldCrField.ISEDIT;
        crField.DISPLEN = oldCrField.DISPLEN;
        crField.ISTAGVALUE = oldCrField.ISTAGVALUE;
        crField.LINKTARGET = oldCrField.LINKTARGET;
        crField.LINKURL = oldCrField.LINKURL;
        crField.PARAMCRFIELDS = oldCrField.PARAMCRFIELDS;
        crField.QUERYINFO = oldCrField.QUERYINFO;
        crField.DATATDSTYLE = oldCrField.DATATDSTYLE;
        crField.HEADTDSTYLE = oldCrField.HEADTDSTYLE;
        crField.REMARK = oldCrField.REMARK;
      } else {
        if( repField != null ) {
          crField.HEADEXP = repField.DISPNAME;
          crField.JTYPE = repField.JTYPE;
        } else {
          crField.HEADEXP = crField.CRFIELDID;
          crField.JTYPE = new Integer( 3 );
        }
        crField.ISHDHMERGE = new Integer( 0 );
        crField.ISEDIT = new Integer( 0 );
        crField.ISTAGVALUE = new Integer( 0 );
      }      
      // DATAEXP is always the requested expression, even when a saved definition supplied the
      // other settings, since loadCrFieldMap keys the next refresh on it.
      crField.DATAEXP = valFields[ i ];
      crFields.add( crField );
      valCrFields[ i ] = crField;
      
      // Each value field gets a companion total field (type 5) whose id is derived from the value
      // id, e.g. "sumval" for "val".
      crField = new ST_CRFIELD();
      crField.SUBSYS = subSys;
      crField.REPID = new Integer( repId );
      crField.CRFIELDID = uniqueId( SUM_KEY + valCrFields[ i ].CRFIELDID );
      crField.CRFIELDTYPE = new Integer( 5 );
      crField.CRFIELDNO = new Integer( i + 1 );
      // With one value field the header is only "合计". With several, each header is prefixed by its
      // field's display name, or by the value id when no report field matches.
      crField.HEADEXP = (valFields.length > 1 
          ? ( repField != null ? repField.DISPNAME : valCrFields[ i ].CRFIELDID ) : "") + "合计";
      crField.ISVMERGE =  new Integer( 0 );
      crField.ISHMERGE =  new Integer( 0 );
      crField.ISEDIT =  new Integer( 0 );
      crField.ISTAGVALUE =  new Integer( 0 );
      // The total sums only when the base field's JTYPE is 5, 1 or 2 and its DICKIND is 0.
      // Otherwise, including when no base field matched, it counts and gets JTYPE 1; for value id
      // "val2" this yields "crColSum(val2)" or "crColCount(val2)".
      if( repField == null ) {        
        crField.DATAEXP = "crColCount(" + valCrFields[ i ].CRFIELDID + ")";
        crField.JTYPE = new Integer( 1 );
      } else {
        int jType = repField.JTYPE;
        if( ( jType == 5 || jType == 1 || jType == 2 )
              && repField.DICKIND.intValue() == 0 ) {
          crField.DATAEXP = "crColSum(" + valCrFields[ i ].CRFIELDID + ")";
          crField.JTYPE = repField.JTYPE;
        } else {
          crField.DATAEXP = "crColCount(" + valCrFields[ i ].CRFIELDID + ")";
          crField.JTYPE = new Integer( 1 );
        }
      }
      // The saved total is found by the generated DATAEXP, so its settings carry over only if the
      // value id, and with it the sum or count expression, matches the saved run.
      oldCrField = ( ST_CRFIELD )crFieldMap.get( crField.DATAEXP + "_" + 5 );
      if( oldCrField != null ) {
        crField.HEADEXP = oldCrField.HEADEXP;
        crField.JTYPE = oldCrField.JTYPE;
        crField.DISPFORMAT = oldCrField.DISPFORMAT;
        crField.DISPEXP = oldCrField.DISPEXP;
        crField.ISHDHMERGE = oldCrField.ISHDHMERGE;
        crField.SUMDISPPOS = oldCrField.SUMDISPPOS;
        crField.ISONEIGNSUM = oldCrField.ISONEIGNSUM;        
        crField.LINKTARGET = oldCrField.LINKTARGET;
        crField.LINKURL = oldCrField.LINKURL;
        crField.PARAMCRFIELDS = oldCrField.PARAMCRFIELDS;
        crField.QUERYINFO = oldCrField.QUERYINFO;
        crField.DATATDSTYLE = oldCrField.DATATDSTYLE;
        crField.HEADTDSTYLE = oldCrField.HEADTDSTYLE;
        crField.REMARK = oldCrField.REMARK;
      } else {                
        crField.ISHDHMERGE = new Integer( 0 );
        crField.SUMDISPPOS = new Integer( 2 );
        crField.ISONEIGNSUM = new Integer( 0 );
      }      
      crFields.add( crField );      
    }    
  }
    
  /**
   * 尝试从所属报表的关联子报表中解析给定的数据列表达式，以确定类型和名称
   */
  private ST_REPFIELD resolveRepField( String valExp ) throws CharismaException {
    //按“子报表标识.字段标识”的方式逐段解析
    String nextExp = valExp;
    // Each dot-separated segment except the last names a sub-report of the report reached so far,
    // and the last segment is the field id in the final report. For "s1.s2.amt", s1 is looked up
    // under this report, s2 under s1's target report, and amt in s2's target. Without a dot the
    // field is read from this report directly.
    int index = nextExp.indexOf( "." );
    
    String tgSubSys = subSys;
    int tgRepId = repId;
    ReportResManager manager = new ReportResManager( super.getAppSession() );
    manager.setTranEnv( tranEnv );
    
    while( index != -1 ) {
      String subRepNo = nextExp.substring( 0, index );
      nextExp = nextExp.substring( index + 1 );
      
      //对应的子报表数据
      ST_SUBREP subRep = manager.getSubRep( tgSubSys, tgRepId, subRepNo );
      // A missing sub-report stops with error 7, while the result of getRepField is passed back as
      // is and the callers check it for null.
      if( subRep == null ) {
        throw new CharismaException( 7, 
          "给定的" + valExp + "中指定的子报表资源标识" + subRepNo + "没有对应的子报表!" );
      }
      tgSubSys = subRep.SRSUBSYS;
      tgRepId = subRep.SRREPID;

      //再读取下一段
      index = nextExp.indexOf( "." );
    } 
    
    return manager.getRepField( tgSubSys, tgRepId, nextExp );
  }
  
  /**
   * 构造行集中所对应的交叉表字段定义
   */
  private void buildRowFields() throws CharismaException {
    // Row field ids are the expressions themselves, suffixed only when an earlier value or row id
    // is identical.
    for( int i = 0; i < rowFields.length; i++ ) {
      ST_CRFIELD crField = new ST_CRFIELD();
      crField.SUBSYS = subSys;
      crField.REPID = new Integer( repId );
      crField.CRFIELDID = uniqueId( rowFields[ i ] );
      crField.CRFIELDTYPE = new Integer( 1 );
      crField.CRFIELDNO = new Integer( i + 1 );
      // Every row level but the last is marked for vertical merging; with three row fields, levels
      // 1 and 2 get 1 and level 3 gets 0.
      if( i != rowFields.length - 1 ) {
        crField.ISVMERGE = new Integer( 1 );
      } else {
        crField.ISVMERGE = new Integer( 0 );
      }
      crField.SUMDISPPOS = new Integer( 2 );
      crField.ISONEIGNSUM = new Integer( 0 );
      
      //从保存的交叉表字段中查找与当前一致的，沿用其定义信息。
      ST_CRFIELD oldCrField = ( ST_CRFIELD )crFieldMap.get( rowFields[ i ] + "_" + 1 );
      if( i < rowFields.length - 1 ) {
        crField.ISVMERGE = new Integer( 1 );
      } else {
        crField.ISVMERGE = new Integer( 0 );
      }
      if( oldCrField != null ) {
        crField.JTYPE = oldCrField.JTYPE;
        crField.HEADEXP = oldCrField.HEADEXP;
        crField.DISPEXP = oldCrField.DISPEXP;
        crField.DISPFORMAT = oldCrField.DISPFORMAT;
        crField.ISHDHMERGE = oldCrField.ISHDHMERGE;
        crField.ISHMERGE = oldCrField.ISHMERGE;
        crField.ISEDIT = oldCrField.ISEDIT;
        crField.DISPLEN = oldCrField.DISPLEN;
        crField.ISTAGVALUE = oldCrField.ISTAGVALUE;
        crField.LINKTARGET = oldCrField.LINKTARGET;
        crField.LINKURL = oldCrField.LINKURL;
        crField.PARAMCRFIELDS = oldCrField.PARAMCRFIELDS;
        crField.QUERYINFO = oldCrField.QUERYINFO;
        crField.HEADTDSTYLE = oldCrField.HEADTDSTYLE;
        crField.DATATDSTYLE = oldCrField.DATATDSTYLE;
        crField.REMARK = oldCrField.REMARK;
      } else {        
        // Without a saved definition the expression must resolve to a base field, first by its
        // exact lowercased id and then through sub-reports. Unlike value fields there is no
        // fallback, so an unknown row expression aborts the build with error 5.
        ST_REPFIELD repField = ( ST_REPFIELD )repFieldMap.get( rowFields[ i ].toLowerCase() );
        if( repField == null ) {
          //尝试从关联子报表中进行解析
          repField = this.resolveRepField( rowFields[ i ] );
        }
        if( repField == null ) {
          throw new CharismaException( 5, 
                  "在创建报表交叉列信息时，给定的行集中数据列标识" + rowFields[ i ] + 
                  "在报表" + subSys + "." + repId +   
                  "中不存在!" );
        }
        crField.HEADEXP = repField.DISPNAME;
        crField.JTYPE = repField.JTYPE;
        crField.ISHDHMERGE = new Integer( 0 );
        crField.ISHMERGE = new Integer( 0 );
        crField.ISEDIT = new Integer( 0 );
        crField.ISTAGVALUE = new Integer( 0 );
      }
      crField.DATAEXP = rowFields[ i ];
      this.crFields.add( crField );            
    }
  }
  
  /**
   * 构造列集中所对应的交叉表字段定义
   */
  private void buildColumnFields() throws CharismaException {
    for( int i = 0; i < colFields.length; i++ ) {
      ST_CRFIELD crField = new ST_CRFIELD();
      crField.SUBSYS = subSys;
      crField.REPID = new Integer( repId );
      crField.CRFIELDID = uniqueId( colFields[ i ] );
      crField.CRFIELDTYPE = new Integer( 2 );
      crField.CRFIELDNO = new Integer( i + 1 );
      crField.ISHDHMERGE = new Integer( 0 );
      // Column fields mirror the rows with horizontal merging: every level but the last gets
      // ISHMERGE 1.
      if( i != colFields.length - 1 ) {
        crField.ISHMERGE = new Integer( 1 );
      } else {
        crField.ISHMERGE = new Integer( 0 );
      }
      crField.SUMDISPPOS = new Integer( 2 );
      crField.ISONEIGNSUM = new Integer( 0 );
      
      //从保存的交叉表字段中查找与当前一致的，沿用其定义信息。
      ST_CRFIELD oldCrField = ( ST_CRFIELD )crFieldMap.get( colFields[ i ] + "_" + 2 );
      if( oldCrField != null ) {
        crField.JTYPE = oldCrField.JTYPE;
        crField.HEADEXP = oldCrField.HEADEXP;
        crField.DISPEXP = oldCrField.DISPEXP;
        crField.DISPFORMAT = oldCrField.DISPFORMAT;
        crField.ISVMERGE = oldCrField.ISVMERGE;
        crField.ISEDIT = oldCrField.ISEDIT;
        crField.ISTAGVALUE = oldCrField.ISTAGVALUE;
        crField.DISPLEN = oldCrField.DISPLEN;
        crField.LINKTARGET = oldCrField.LINKTARGET;
        crField.LINKURL = oldCrField.LINKURL;
        crField.PARAMCRFIELDS = oldCrField.PARAMCRFIELDS;
        crField.QUERYINFO = oldCrField.QUERYINFO;
        crField.HEADTDSTYLE = oldCrField.HEADTDSTYLE;
        crField.DATATDSTYLE = oldCrField.DATATDSTYLE;
        crField.REMARK = oldCrField.REMARK;
      } else {        
        ST_REPFIELD repField = ( ST_REPFIELD )repFieldMap.get( colFields[ i ].toLowerCase() );
        if( repField == null ) {
          //尝试从关联子报表中进行解析
          repField = this.resolveRepField( colFields[ i ] );
        }
        if( repField == null ) {
          throw new CharismaException( 5, 
                  "在创建报表交叉列信息时，给定的列集中数据列标识" + colFields[ i ] + 
                  "在报表" + subSys + "." + repId +   
                  "信息中不存在!" );
        }
        crField.HEADEXP = repField.DISPNAME;
        crField.JTYPE = repField.JTYPE;
        crField.ISVMERGE = new Integer( 0 );
        crField.ISEDIT = new Integer( 0 );
        crField.ISTAGVALUE = new Integer( 0 );
      }
      crField.DATAEXP = colFields[ i ];
      crFields.add( crField );      
      
      // A single column field gets no subtotals and no group record; only the totals from
      // buildValueFields apply.
      if( colFields.length <= 1 ) {
        continue;
      }
      
      //除最后一级外，为当前分组构造小计字段定义
      if( i < colFields.length - 1 ) {
        //构造各小计表达式
        StringBuffer sumFieldIds = new StringBuffer();
        // One subtotal (type 4) per value field at each non-last level. CRFIELDNO numbers them
        // across levels, so with 2 value fields the level at i=1 gives 3 and 4.
        for( int j = 0; j < valFields.length; j++ ) {
          if( j > 0 ) {
            sumFieldIds.append( "," );
          }
          ST_CRFIELD sumField = new ST_CRFIELD();
          sumField.SUBSYS = subSys;
          sumField.REPID = new Integer( repId );
          // Candidate ids repeat at every level, so uniqueId suffixes them: with one value field
          // and three column fields, the subtotals are "grpsumval" and then "grpsumval2".
          sumField.CRFIELDID = uniqueId( GRPSUM_KEY + this.valCrFields[ j ].CRFIELDID );
          sumFieldIds.append( sumField.CRFIELDID );
          sumField.CRFIELDTYPE = new Integer( 4 );
          sumField.CRFIELDNO = new Integer( i*valFields.length + j + 1 );
          sumField.HEADEXP = (valFields.length>1 ? valCrFields[ j ].HEADEXP : "") + "小计";
          sumField.ISVMERGE = new Integer( 0 );
          sumField.ISHMERGE = new Integer( 0 );
          sumField.ISEDIT = new Integer( 0 );
          sumField.ISTAGVALUE = new Integer( 0 );
          ST_REPFIELD repField = valRepFields[ j ];
          // Same sum-or-count choice as the totals, except that JTYPE stays the base field's type
          // even when counting.
          if( repField == null ) {        
            sumField.DATAEXP = "crColCount(" + this.valCrFields[ j ].CRFIELDID + ")";
            sumField.JTYPE = new Integer( 1 );
          } else {
            int jType = repField.JTYPE;
            if( ( jType == 5 || jType == 1 || jType == 2 )
                 && repField.DICKIND.intValue() == 0 ) {
              sumField.DATAEXP = "crColSum(" + this.valCrFields[ j ].CRFIELDID + ")";
            } else {
              sumField.DATAEXP = "crColCount(" + this.valCrFields[ j ].CRFIELDID + ")";
            }
            sumField.JTYPE = repField.JTYPE; 
          }
          
          oldCrField = null;
          if( oldCrField != null ) {
            sumField.JTYPE = oldCrField.JTYPE;
            sumField.DISPFORMAT = oldCrField.DISPFORMAT;
            sumField.DISPEXP = oldCrField.DISPEXP;
            sumField.ISHDHMERGE = oldCrField.ISHDHMERGE;
            sumField.SUMDISPPOS = oldCrField.SUMDISPPOS;
            sumField.ISONEIGNSUM = oldCrField.ISONEIGNSUM;
            sumField.LINKTARGET = oldCrField.LINKTARGET;
            sumField.LINKURL = oldCrField.LINKURL;
            sumField.PARAMCRFIELDS = oldCrField.PARAMCRFIELDS;
            sumField.QUERYINFO = oldCrField.QUERYINFO;
            sumField.DATATDSTYLE = oldCrField.DATATDSTYLE;
            sumField.HEADTDSTYLE = oldCrField.HEADTDSTYLE;
            sumField.REMARK = oldCrField.REMARK;
          } else {                
            sumField.ISHDHMERGE = new Integer( 0 );
            sumField.SUMDISPPOS = new Integer( 2 );
            sumField.ISONEIGNSUM = new Integer( 0 );
          }                
          // The remark records which column header the subtotal belongs to.
          sumField.REMARK = crField.HEADEXP + "分组小计";
          crFields.add( sumField );          
        }          
        
        // The group record ties level i+1 to its column field id and to the comma-joined subtotal
        // ids, e.g. "grpsumval,grpsumval2" for two value fields at the first level.
        ST_CRCOLGRP colGrp = new ST_CRCOLGRP();
        colGrp.SUBSYS = subSys;
        colGrp.REPID = new Integer( repId );
        colGrp.GRPLEVEL = new Integer( i + 1 );
        colGrp.GRPCRFIELDS = crField.CRFIELDID;
        colGrp.SUMCRFIELDS = sumFieldIds.toString();
        crColGrps.add( colGrp );          
      } 
    }
  }
  
  /**
   * 装载当前报表相关的基础资源字段定义，
   * 交叉表构造过程中存在行、列、值集的数据列
   * 需根据子报表解析规则，从这些基础资源字段获取。
   */
  private Map loadRepFieldMap() throws CharismaException {
    // Keys are lowercased field ids, so lookups by id ignore case; a later field with the same
    // lowercased id replaces an earlier one.
    ReportResManager manager = new ReportResManager( super.getAppSession() );
    manager.setTranEnv( tranEnv );    
    List fieldList = manager.getRepFieldList( subSys, repId );
    Map fieldMap = new HashMap();
    int count = fieldList.size();
    for( int i = 0; i < count; i++ ) {
      ST_REPFIELD repField = ( ST_REPFIELD )fieldList.get( i );
      fieldMap.put( repField.FIELDID.toLowerCase(), repField );      
    }
    return fieldMap;
  }
  
  /**
   * 装载当前报表的已有交叉表字段定义，以便在交叉表刷新时
   * 沿用原来的定义信息
   */
  private Map loadCrFieldMap() throws CharismaException {    
    // The key is DATAEXP plus "_" plus CRFIELDTYPE, e.g. "amount_3"; saved fields sharing both
    // collapse into the last one read.
    Map map = new HashMap();
    CrossRepResManager manager = new CrossRepResManager( super.getAppSession() );
    manager.setTranEnv( tranEnv );
    List crFieldList = manager.getCrFieldList( subSys, repId );
    int count = crFieldList.size();
    for( int i = 0; i < count; i++ ) {
      ST_CRFIELD crField = ( ST_CRFIELD )crFieldList.get( i );
      map.put( crField.DATAEXP + "_" + crField.CRFIELDTYPE, crField );
    }
    return map;
  }
  
  /**
   * Null until build runs. Afterwards it holds the definitions in creation order: each value field
   * followed by its total, then the rows, then each column followed by its subtotals.
   */
  public List getCrFields() {
    return this.crFields;
  }
  
  /**
   * Null until build runs; empty when there are fewer than two column fields.
   */
  public List getCrColGrps() {
    return this.crColGrps;
  }
}
