/*
 * Generates Java source text for a TableBean subclass mapped to a database table.
 * generateBeanSource reads the table's primary key names and column metadata through DBMetaReader,
 * each lookup opening and closing its own reader, and reads the system's column info through
 * ColInfoManager. For each requested column it picks a Java type and a comment, preferring the
 * system column info over the database metadata. The source is built in separate buffers for key
 * names, fields, getters and setters, which are joined in a fixed order at the end.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.db.metadata.ColMetaData;
import charisma.sys.db.metadata.PKeyMetaData;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.model.ColInfoManager;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成数据库表的值类（TableBean）源代码。
 */
public class TableBeanGenerator
    extends BusiBase
{

    /**
     * 构造函数。
     */
    public TableBeanGenerator()
    {
    }

    /**
     * 构造函数。
     * @param appSession AppSession
     */
    public TableBeanGenerator(AppSession appSession)
    {
        super(appSession);
    }

    /**
     * 取得Charisma支持的数据类型对应的javaType。
     * @param jType int：java类型。
     * @return String：不认识的类型返回"String"。
     */
    private String javaTypeOf(int jType)
    {
        String javaType = "String";
        // For example, 2 yields "Long", while 3 has no case and keeps the "String" default.
        switch (jType)
        {
            case 1:
                javaType = "Integer";
                break;
            case 2:
                javaType = "Long";
                break;
            case 4:
                javaType = "java.sql.Timestamp";
                break;
            case 5:
                javaType = "Double";
                break;
        }
        return javaType;
    }

    /**
     * 取得Charisma支持的数据类型对应的javaType。
     * @param iType int：数据类型。
     * @param iSize int：数据类型长度。
     * @param iDec int：数据精度。
     * @return String：不认识的类型返回"String"。
     */
    private String javaTypeOf(int iType, int iSize, int iDec)
    {
        String javaType = "String";
        // The code from SqlUtil.getParamCategory is mapped with the same table as the one-argument
        // overload.
        switch (SqlUtil.getParamCategory(iType, iSize, iDec))
        {
            case 1:
                javaType = "Integer";
                break;
            case 2:
                javaType = "Long";
                break;
            case 4:
                javaType = "java.sql.Timestamp";
                break;
            case 5:
                javaType = "Double";
                break;
        }
        return javaType;
    }

    /**
     * 取指定表或视图中的主键列集。
     * @param subSys String
     * @param dbUser String：数据库用户名。
     * @param tblName String：表名或视图名。
     * @return List：集合中各元素为列名（String）。
     * @throws CharismaException
     */
    private List primaryKeyNames(String subSys, String dbUser, String tblName) throws CharismaException {
        List list = null;
        DBMetaReader iTblMetaData = new DBMetaReader();
        try
        {
            // Each call opens its own reader for subSys, and the finally block below closes it
            // before this method returns or throws.
            iTblMetaData.open(subSys);
            list = iTblMetaData.getPrimaryKeys(null, dbUser, tblName);
        }
        finally
        {
            // Runs even when the lookup throws, so close() always follows the open(subSys) call
            // above.
            iTblMetaData.close();
        }
        // Only the column names are kept. generateBeanSource tests them with contains(), so a
        // column name must match the metadata's case exactly to count as a key.
        List names = new ArrayList(list.size());
        for(int i = 0; i < list.size(); i++)
        {
            PKeyMetaData pKey = (PKeyMetaData)list.get(i);
            names.add(pKey.getColumnName());
        }
        return names;
    }

    /**
     * 生成表名为tableName，列为colList的bean类。
     * @param subSys String：子系统名。
     * @param dbUser String：数据库用户名。
     * @param tableName String：表名。
     * @param colList List：列名集。其中每一集合元素形式为："表名."+"列名"。如：CUSTINFO.ACC_ID。
     * @param publicProperty boolean true：生成公有变量；false：生成保护变量及其Getter、Setter方法。
     * @return String：生成的java类源代码。
     * @throws CharismaException
     */
    public String generateBeanSource(String subSys, String dbUser,
                                      String tableName, List colList,
                                      boolean publicProperty) throws CharismaException {
        // The package is always the literal "PackageName". The class name is the table name as
        // given, or "ClassName" when the table name is null or empty.
        String packageName = "PackageName";
        String className = tableName;
        if(className == null || "".equals(className))
        {
            className = "ClassName";
        }
        // The check comes after the class name default but before any lookup, so a null subSys or
        // colList fails before any metadata reader is opened.
        if(subSys == null || colList == null)
        {
            throw new CharismaException(5,
                    "参数subSys,colNameList不能为null!");
        }
        StringBuffer beanSource = new StringBuffer("package " + packageName + ";\n");
        beanSource.append("\nimport java.io.Serializable;");
        beanSource.append("\nimport charisma.sys.db.TableBean;\n");
        beanSource.append("\n/**\n");
        beanSource.append(" * <p>Title:        "+className+"</p>\n");
        beanSource.append(" * <p>Description:  数据表"+className+"映射类</p>\n");
        beanSource.append(" * <p>Copyright:    Copyright (c)</p>\n");
        beanSource.append(" * <p>Company: your company</p>\n");
        beanSource.append(" * @author\n");
        beanSource.append(" * @version 1.0\n");
        beanSource.append(" */\n\n");
        beanSource.append("public class "+className+" extends TableBean implements Serializable\n");
        beanSource.append("{\n");
        // Three lookups follow: primary key names, system column info keyed by upper-case column
        // name, and database metadata keyed by the name the metadata reports. All three are read
        // once here, not once per column.
        List pkNameList = this.primaryKeyNames(subSys, dbUser, tableName);
        ColInfoManager cim = new ColInfoManager(super.getAppSession());
        // Passes on this object's tranEnv, so the column info query shares it.
        cim.setTranEnv(this.tranEnv);
        Map colInfoMap = cim.getColInfoMap(subSys, tableName);
        String javaType = null;
        Map tblMd = getColMetaMap(subSys, dbUser, tableName);
        StringBuffer keyDec = new StringBuffer();
        StringBuffer memberDec = new StringBuffer();
        StringBuffer methodGet = new StringBuffer();
        StringBuffer methodSet = new StringBuffer();
        String column = null;
        String colName = null;
        ST_COLINFO colInfo = null;
        String comment = null;
        String javaT = null;
        ColMetaData cmd = null;
        for(int i = 0, n = colList.size(); i < n; i++)
        {
            comment = null;
            column = (String)colList.get(i);
            // Everything up to and including the first dot is dropped, so "CUSTINFO.ACC_ID" gives
            // "ACC_ID". A name with no dot is kept whole, because indexOf returns -1 and substring
            // then starts at 0.
            colName = column.substring(column.indexOf(".") + 1);
            // System column info is looked up by the upper-cased name, while the primary key and
            // metadata lookups below use colName exactly as given.
            colInfo = (ST_COLINFO)colInfoMap.get(colName.toUpperCase());
            cmd = null;
            javaT = null;
            // Key columns are joined in colList order with commas, so ACC_ID then SEQ gives
            // "ACC_ID,SEQ". The first key gets no leading comma because keyDec is still empty at
            // that point.
            if(pkNameList.contains(colName))
            {//生成keyProps()方法
                if(keyDec.length() == 0)
                {
                    keyDec.append("");
                }
                else
                {
                    keyDec.append(",");
                }
                keyDec.append(colName);
            }
            if(colInfo != null)
            {//优先使用系统中的注释，类型
                javaType = javaTypeOf(colInfo.JTYPE.intValue());
                comment = colInfo.COLDESC;
            }
            else
            {//如果没有取数据库字典中的注释，类型
                // The metadata map is keyed by exact name, so a column whose case differs from the
                // metadata also reaches the exception below.
                cmd = (ColMetaData)tblMd.get(colName);
                if(cmd == null)
                {
                    throw new CharismaException(5,
                            "在数据表" + tableName + "中没有列" + colName + "存在。");
                }
                javaType = javaTypeOf(cmd.getDataType(), cmd.getColumnSize(),
                                      cmd.getDecimalDigits());
                // Without system info, the column name itself serves as the comment.
                comment = colName;
            }
            //定义成员变量
            memberDec.append("  /**\n");
            memberDec.append("   * "+comment+".\n");
            memberDec.append("   */\n");
            // Public mode emits only fields. Protected mode also fills the getter and setter
            // buffers, which otherwise stay empty, so nothing extra is appended for them later.
            if(publicProperty)
            {//公有变量
                memberDec.append("  public ");
            }
            else
            {//保护变量
                memberDec.append("  protected ");
                /***********************创建Getter方法******************************/
                methodGet.append("  /**\n");
                methodGet.append("   * 取" + comment + "的值.\n");
                methodGet.append("   * @return "+comment+"的值.\n");
                methodGet.append("   */\n");
                // Accessor names upper-case only the first character: ACC_ID gives getACC_ID, and
                // acc_id gives getAcc_id.
                methodGet.append("  public "+javaType+" get"+colName.substring(0, 1).toUpperCase() + colName.substring(1)+"()\n");
                methodGet.append("  {\n");
                methodGet.append("    return this."+colName+";\n");
                methodGet.append("  }\n\n");
                /***********************创建Setter方法******************************/
                methodSet.append("  /**\n");
                methodSet.append("   * 设置"+comment+"的值.\n");
                methodSet.append("   * @param "+colName+" "+comment+"的值.\n");
                methodSet.append("   */\n");
                methodSet.append("  public void set"+colName.substring(0, 1).toUpperCase() + colName.substring(1)+"("+javaType+" "+colName+")\n");
                methodSet.append("  {\n");
                methodSet.append("    this."+colName+"="+colName+";\n");
                methodSet.append("  }\n\n");
            }
            // Each field is initialized to null whatever its type, so generated Integer, Double
            // and Timestamp fields all start unset.
            memberDec.append(javaType + " " + colName + "=null;\n\n");
        }
        beanSource.append("  /**\n");
        beanSource.append("   * 主键对应的属性集。\n");
        beanSource.append("   * @return 主键对应的属性集，以逗号间隔。\n");
        beanSource.append("   */\n");
        beanSource.append("  public String keyProps()\n");
        beanSource.append("  {\n");
        // keyProps returns the collected key names as a string literal. If none of the requested
        // columns is a key, it returns an empty string.
        beanSource.append("    return \"" + keyDec.toString() + "\";\n");
        beanSource.append("  }\n\n");
        // The class body runs in this order: keyProps, fields, constructor, all getters, then all
        // setters.
        beanSource.append(memberDec.toString());
        /******************创建构造函数********************/
        beanSource.append("  /**\n");
        beanSource.append("   * 构造函数。\n");
        beanSource.append("   */\n");
        beanSource.append("  public " + className + "()\n");
        beanSource.append("  {\n");
        beanSource.append("  }\n\n");
        beanSource.append(methodGet.toString());
        beanSource.append(methodSet.toString());
        beanSource.append("}\n");
        return beanSource.toString();
    }

    /**
     * 取指定表或视图的元数据Map集。
     * @param subSys String：子系统标识。
     * @param dbUser String：数据库用户名。
     * @param objectName String：表名或视图名。
     * @return Map：Map集，根据列名索引（key：ColMetaData.getColumnName()，value：ColMetaData），
     * 如果不存在则为空Map而不是null。
     * @throws CharismaException
     */
    private Map getColMetaMap(String subSys, String dbUser, String objectName) throws CharismaException {
        DBMetaReader iTblMetaData = new DBMetaReader();
        try
        {
            iTblMetaData.open(subSys);
            List list = iTblMetaData.getColumns((String)null, dbUser, objectName, (String)null);
            Map metaMap = new HashMap();
            for(int i = 0, n = list.size(); i < n; i++)
            {
                ColMetaData cMd = (ColMetaData)list.get(i);
                // If a column name appears twice, the later entry replaces the earlier one.
                metaMap.put(cMd.getColumnName(), cMd);
            }
            return metaMap;
        }
        finally
        {
            // Closing in finally releases the reader even when getColumns throws. On success the
            // map has already been built before this runs.
            iTblMetaData.close();
        }
    }

}
