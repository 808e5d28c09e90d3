/*
 * Keeps the data operation data of a combined operation, one DBOpData per sub-resource key in a
 * HashMap, which callers fill with putDBOpData and later read back by the same key.
 */
package charisma.dbop.bean;

import charisma.sys.bean.DataBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p><b>命令层的组合数据操作数据</b> <br>
 * 以子资源标识为键保存各子资源的DBOpData。
 * </p>
 */
public class DBOpDatas extends DataBean implements Serializable {

    /** 子资源标识 -> DBOpData */
    private Map dbOpDataMap = new HashMap();

    /**
     * 加入一个子资源的操作数据，同一标识后加入的覆盖先加入的。
     * @param key 子资源标识
     * @param dbOpData 操作数据
     */
    public void putDBOpData(String key, DBOpData dbOpData) {
        this.dbOpDataMap.put(key, dbOpData);
    }

    /**
     * 取得子资源的操作数据。
     * @param key 子资源标识
     * @return 没有该标识时返回null
     */
    public DBOpData getDBOpData(String key) {
        // The cast relies on every stored value having come in through putDBOpData.
        return (DBOpData) this.dbOpDataMap.get(key);
    }
}
