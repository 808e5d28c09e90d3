/*
 * Links the code tree's nodes into a hierarchy from their codes: the distinct code lengths act as
 * levels, and a node's parent is the longest shorter prefix that is itself an existing code.
 * process() builds a map from parent code to child list and collects parentless nodes into result.
 * It then attaches each child list to the node with the matching code. getResult returns those
 * roots and is meaningful only after process.
 */
package charisma;

import charisma.sys.common.ArrayHelper;
import charisma.sys.common.ListHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理带有分层代码的树集合，确定分层代码的各级位数，以链接节点的对应关系
 */
public class TreeLevelBuilder extends CodeTreeBase {
    private List result = null;
    private List keys = null;

    public TreeLevelBuilder(){
    }

    /**
     * 处理树型集合中的层叠关系
     * @throws CharismaException
     */
    public void process() throws CharismaException {
        result = new ArrayList();
        // With no non-null codes the result stays an empty list.
        int[] lenarr = searchLengths();

        if (lenarr.length == 0){
            return;
        }

        List list = super.getNodes();
        List codes = super.getCodes();
        Map map = new HashMap();
        int cnt = list.size();
        for(int i=0;i < cnt;i++) {
            ReportTreeNode node = (ReportTreeNode) list.get(i);
            Object key = node.getUserObject();
            Object obj = null;
            String code = key == null?"":key.toString();
            // A code whose length is not among the collected lengths, such as a null key read as
            // an empty string, is treated as an error.
            int pos = ArrayHelper.search(lenarr, code.length());
            if (pos == -1) {
                throw new CharismaException(1,"处理分层代码树时，系统出错!");
            }
            // Codes of the shortest length are always roots.
            if (pos == 0) {
                result.add(node);
                continue;
            }
            // Tries prefixes from the next shorter length downward; e.g. with lengths 2, 4, 6 the
            // code 010203 tries 0102, then 01, joins the first that is an existing code, and
            // becomes a root if neither is.
            for (int j = pos - 1; j >= 0; j--) {
                String parent = code.substring(0, lenarr[j]);
                List children = (List) map.get(parent);
                if (children == null) {
                    if (codes.contains(parent)) {
                        children = new ArrayList();
                        map.put(parent, children);
                    } else {
                        if (j == 0) {
                            result.add(node);
                        }
                        continue;
                    }
                }
                children.add(node);
                break;
            }
        }

        // Second pass: each node whose code collected children gets that list as its child nodes.
        cnt = list.size();
        for(int i=0;i < cnt;i++) {
            ReportTreeNode node = (ReportTreeNode) list.get(i);
            Object key = node.getUserObject();
            Object obj = null;
            if (key == null) {
                obj = "";
            } else {
                obj = key.toString();
            }
            String userCode = obj.toString();
            if (map.containsKey(userCode)) {
                node.setChildNodes((List) map.get(userCode));
            }
        }
    }

    public List getResult() throws CharismaException {
        return this.result;
    }

    /**
     * 搜索树节点代码的实际长度
     * @return int[]
     */
    private int[] searchLengths() {
        // Lengths up to 100 are marked in a table and longer ones kept in a deduplicated list; the
        // union is sorted ascending, e.g. codes 01, 0101 and 02 give [2, 4].
        List lenlist = new ArrayList();
        boolean[] covers = new boolean[100];
        List list = super.getCodes();
        int cnt = list.size();
        for(int i=0;i < cnt;i++) {
            Object key = list.get(i);
            if (key == null){
                continue;
            }

            int len = key.toString().length();

            if (len <= 100) {
                covers[len - 1] = true;
            } else {
                if (!lenlist.contains(new Integer(len))) {
                    lenlist.add(new Integer(len));
                }
            }
        }

        for (int i = 0; i < covers.length; i++) {
            if (covers[i]) {
                lenlist.add(new Integer(i + 1));
            }
        }

        Collections.sort(lenlist);
        return ListHelper.list2IntArr(lenlist);
    }
}
