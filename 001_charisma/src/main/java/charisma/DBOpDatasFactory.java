/*
 * Converts the web side's combined request into the command-layer container. build walks the
 * request's sub-data list in order and turns each insert, update or delete entry into a DBOpData
 * carrying the operation type, the subsystem, and its data or conditions. It stores each one under
 * the resource key at the same index. The sub-data list and the key list are therefore read side
 * by side, so position i in one must match position i in the other.
 */
package charisma;

import charisma.dbop.bean.DBOpData;
import charisma.dbop.bean.DBOpDatas;
import charisma.sys.db.TableBean;
import charisma.sys.exception.CharismaException;

import java.util.List;

/**
 * <p><b>Web端组合数据结构与命令层数据对象间的转化类</b> <br>
 * </p>
 */
public class DBOpDatasFactory{

    /**
     * Private constructor; the class is used only through its static build method.
     */
    private DBOpDatasFactory(){}

    /**
     * <p><b>由页面的组合数据创建命令层对象</b> <br>
     * </p>
     * @param inData Web端数据对象
     * @return 命令端可以识别的对象
     */
    public static DBOpDatas build(MDBOpRequestData inData) throws CharismaException{
        List subList = inData.getSubDataList();
        List resourceKeys = inData.getResKeys();
        
        // The loop runs over the sub-data list's length and reads resourceKeys at the same index.
        // A key list shorter than the sub-data list fails with an IndexOutOfBoundsException from
        // List.get, and extra keys are ignored.
        int len = subList.size();
        DBOpDatas dbOpDatas = new DBOpDatas();
        for(int i = 0; i < len; i++){
            Object obj = subList.get(i);
            // A fresh DBOpData is made for every entry. An entry that is none of the three request
            // types falls through every branch and is still stored, with no fields set by this
            // method.
            DBOpData dbOpData = new DBOpData();

            if(obj instanceof InsertRequestData){// 组合数据通过编辑维护的方式入力
                InsertRequestData sub = (InsertRequestData)obj;
                dbOpData.setDbOpType(sub.getInsType());// 更新方式       
                dbOpData.setSubSys(sub.getSubSys());// 子系统编号
                List dataList = sub.getInsDataList();// 数据列表
                TableBean obj1 = sub.getInsDataObj();// 数据对象
                // 数据必须提供
                if(dataList == null && obj1 == null){
                    // Rejects an insert entry that gives neither a data list nor a single data
                    // object, with error code 7. Either one alone is enough, and when both are
                    // present both are passed on.
                    throw new CharismaException(
                        7,
                        "\u7ec4\u5408\u6570\u636e\u7ef4\u62a4\u5982\u679c\u91c7\u7528\u6307\u5b9a\u4e1a\u52a1\u65b9\u6cd5\u5904\u7406\uff0c\u5219\u6240\u6709\u5b50\u8d44\u6e90\u4e0d\u80fd\u91c7\u7528(\u6279\u91cf)\u76f4\u63a5\u6570\u636e\u8868\u64cd\u4f5c!");
                }
                dbOpData.setDataList(dataList);// 数据列表
                dbOpData.setDataObj(obj1);// 数据对象
            }else if (obj instanceof UpdateRequestData){
                UpdateRequestData sub = (UpdateRequestData)obj;
                dbOpData.setDbOpType(sub.getUpdType());// 更新方式       
                dbOpData.setSubSys(sub.getSubSys());// 子系统编号
                // Unlike insert, update also carries the original beans as the condition list and
                // condition object that locate the rows to change.
                dbOpData.setCndList(sub.getOrigBeans());// 查询条件列表
                dbOpData.setCndObj(sub.getOrigBean());// 查询条件对象
                List dataList = sub.getUpdDataList();// 操作数据列表
                TableBean obj1 = sub.getUpdDataObj();// 操作数据对象
                // 数据必须提供
                if(dataList == null && obj1 == null){
                    throw new CharismaException(
                        7,
                        "\u7ec4\u5408\u6570\u636e\u7ef4\u62a4\u5982\u679c\u91c7\u7528\u6307\u5b9a\u4e1a\u52a1\u65b9\u6cd5\u5904\u7406\uff0c\u5219\u6240\u6709\u5b50\u8d44\u6e90\u4e0d\u80fd\u91c7\u7528(\u6279\u91cf)\u76f4\u63a5\u6570\u636e\u8868\u64cd\u4f5c!");
                }
                dbOpData.setDataList(dataList);// 数据列表
                dbOpData.setDataObj(obj1);// 数据对象
            }else if (obj instanceof DeleteRequestData){
                DeleteRequestData sub = (DeleteRequestData)obj;
                dbOpData.setDbOpType(sub.getDelType());// 更新方式       
                dbOpData.setSubSys(sub.getSubSys());// 子系统编号
                List dataList = sub.getDelDataList();// 数据列表
                TableBean obj1 = sub.getDelDataObj();// 数据对象
                // 数据必须提供
                if(dataList == null && obj1 == null){
                    throw new CharismaException(
                        7,
                        "\u7ec4\u5408\u6570\u636e\u7ef4\u62a4\u5982\u679c\u91c7\u7528\u6307\u5b9a\u4e1a\u52a1\u65b9\u6cd5\u5904\u7406\uff0c\u5219\u6240\u6709\u5b50\u8d44\u6e90\u4e0d\u80fd\u91c7\u7528(\u6279\u91cf)\u76f4\u63a5\u6570\u636e\u8868\u64cd\u4f5c!");
                }
                // For delete, the same list and object are checked for presence and then passed as
                // query conditions rather than as data; setDataList and setDataObj are not called
                // in this branch.
                dbOpData.setCndList(sub.getDelDataList());// 查询条件列表
                dbOpData.setCndObj(sub.getDelDataObj());// 查询条件对象
            }

            // The cast expects each resource key to be a String.
            dbOpDatas.putDBOpData((String)resourceKeys.get(i), dbOpData);
        }

        return dbOpDatas;
    }
}
