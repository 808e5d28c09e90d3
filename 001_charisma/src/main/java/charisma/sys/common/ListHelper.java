/*
 * Static helpers that merge lists and arrays of lists, search lists by the case-insensitive string
 * form of their elements, copy and slice them, and convert between lists, primitive arrays and
 * strings. Numeric conversions parse String.valueOf of each element, and string conversions go
 * through ObjectHelper.obj2String. list2ListArr splits one list whose elements may be lists or
 * arrays into several parallel lists, repeating single values, and is the one method that throws
 * CharismaException. Several methods return an empty or null result for a null list, while
 * containsIgnoreCase, copyList, indexOfIgnoreCase and list2ListArr call it directly and fail with
 * NullPointerException.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对象处理的辅助方法集合
 * 
 * 
 */
public final class ListHelper {

    /** 防止实例化 */
    private ListHelper() {
    }

    /**
     * 合并两个列表，若其中一个列表为{@code null}则返回另一个列表；列表2中已存在于列表1的元素不再追加。
     * 
     * @param l1
     *            列表1
     * @param l2
     *            列表2
     * @return 两个列表顺序合并为一个列表后的结果
     */
    public static List combineList(final List l1, final List l2) {
        // When one side is null the other list itself is returned, not a copy, so later changes to
        // the result change the caller's list.
        if (l1 == null) {
            return l2;
        }

        if (l2 == null) {
            return l1;
        }

        List nl = new ArrayList(l1.size() + l2.size());

        nl.addAll(l1);

        final int size = l2.size();
        for (int i = 0; i < size; i++) {
            Object obj = l2.get(i);
            // Only membership in l1 is checked, using equals, so duplicates inside l2 are all
            // added: [a,b] and [b,c,c] give [a,b,c,c].
            if (!l1.contains(obj)) {
                nl.add(obj);
            }
        }

        return nl;
    }

    /**
     * 合并两个列表数组
     * <p>
     * 当数组{@code larr1}和{@code larr2}长度不相等时，以{@code larr1}为基准合并，
     * 依 {@code larr1}的顺序追加{@code larr2}中对应位置的列表元素。
     * 
     * @param larr1
     *            列表数组1
     * @param larr2
     *            列表数组2
     * @return 两个列表顺序合并为一个列表数组后的结果
     */
    public static List[] combineListArr(final List[] larr1, final List[] larr2) {
        // A null first array gives an empty array even if larr2 has entries, while a null second
        // array returns larr1 itself.
        if (larr1 == null) {
            return new List[0];
        }

        if (larr2 == null) {
            return larr1;
        }

        List[] larr = new List[larr1.length];

        // The result has larr1's length: extra entries of larr2 are dropped, and slots missing
        // from larr2 copy larr1's list alone, so [[1],[2]] and [[3]] give [[1,3],[2]]; a null list
        // inside either array throws NullPointerException.
        for (int i = 0; i < larr1.length; i++) {
            int size = larr1[i].size();
            if (larr2.length > i) {
                size += larr2[i].size();
            }
            larr[i] = new ArrayList(size);

            larr[i].addAll(larr1[i]);
            if (larr2.length > i) {
                larr[i].addAll(larr2[i]);
            }
        }

        return larr;
    }

    /**
     * 判断列表对象是否包含给定的字符串（忽略大小写）
     * 
     * @param list
     *            给定的列表对象
     * @param factor
     *            给定的字符串
     * @return {@code true}包含，否则返回{@code false}
     */
    public static boolean containsIgnoreCase(final List list, final String factor) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each element's toString is compared, so a null element throws NullPointerException,
            // and a null factor never matches.
            if (list.get(i).toString().equalsIgnoreCase(factor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 复制指定的列表
     * 
     * @param sList
     *            指定的列表
     * @return 复制后的列表
     */
    public static List copyList(final List sList) {
        // Shallow copy: the new ArrayList holds the same element objects.
        List list = new ArrayList(sList.size());
        for (int i = 0; i < sList.size(); i++) {
            list.add(sList.get(i));
        }

        return list;
    }

    /**
     * 返回指定字符串在列表中忽略大小写匹配到的位置（{@code -1}表示匹配失败）
     * 
     * @param obj
     *            给定的列表对象
     * @param factor
     *            给定的字符串
     * @return 匹配到的位置{@code -1}表示匹配失败
     */
    public static int indexOfIgnoreCase(final List obj, final String factor) {
        final int size = obj.size();
        for (int i = 0; i < size; i++) {
            if (obj.get(i).toString().equalsIgnoreCase(factor)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 将列表对象转换成双精度浮点数数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的双精度浮点数数组
     */
    public static double[] list2DoubleArr(final List list) {
        if (list == null) {
            return new double[0];
        }

        double[] arr = new double[list.size()];
        for (int i = 0; i < arr.length; i++) {
            // Each element is turned to text before parsing, so numbers and numeric strings are
            // accepted; a null element becomes "null" and, like any unparsable text, raises
            // NumberFormatException.
            arr[i] = Double.valueOf(String.valueOf(list.get(i)));
        }

        return arr;
    }

    /**
     * 将列表对象转换成浮点数数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的浮点数数组
     */
    public static float[] list2FloatArr(final List list) {
        if (list == null) {
            return new float[0];
        }

        float[] arr = new float[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = Float.valueOf(String.valueOf(list.get(i)));
        }

        return arr;
    }

    /**
     * 将列表对象转换成整数数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的整数数组
     */
    public static int[] list2IntArr(final List list) {
        if (list == null) {
            return new int[0];
        }

        int[] arr = new int[list.size()];
        for (int i = 0; i < arr.length; i++) {
            // Decimal text such as "1.5" or values beyond int range throw NumberFormatException.
            arr[i] = Integer.valueOf(String.valueOf(list.get(i)));
        }

        return arr;
    }

    /**
     * 列表对象数组转换为列表数组<br>
     * 
     * @param obj
     *            给定的列表对象
     * @return 给定列表对象数组中列表对象的列表数组
     * @exception CharismaException
     *                列表元素对应的列表对象数组大小不匹配时抛出
     */
    public static List[] list2ListArr(final List obj) throws CharismaException {
        // arrSize becomes the size of the first list or array element larger than 1; if none is
        // larger it ends as the size of the last list or array seen, and stays 1 when there is
        // none.
        int arrSize = 1;
        // 取第一个大小超过1的数组或列表元素的大小作为分解数量
        final int size1 = obj.size();
        for (int i = 0; i < size1; i++) {
            Object o = obj.get(i);
            if (o instanceof List) {
                arrSize = ((List) o).size();
                if (arrSize > 1) {
                    break;
                }
            } else if (o instanceof Object[]) {
                arrSize = ((Object[]) o).length;
                if (arrSize > 1) {
                    break;
                }
            }
        }

        List[] lArr = new List[arrSize];
        for (int i = 0; i < arrSize; i++) {
            lArr[i] = new ArrayList();
        }

        final int size2 = obj.size();
        for (int i = 0; i < size2; i++) {
            Object o = obj.get(i);
            boolean chkArr = (o instanceof Object[]);
            // An array or list must have exactly one element, which is repeated, or arrSize elements.
            if (chkArr && ((Object[]) o).length != 1 && ((Object[]) o).length != arrSize) {
                // Error code 7 covers a size other than 1 or arrSize, e.g. a two-element array
                // when arrSize is 3.
                throw new CharismaException(7, "在分解List对象时，List中元素"
                        + "对应的数组大小不等!");
            }
            boolean chkLst = (o instanceof List);
            if (chkLst && ((List) o).size() != 1 && ((List) o).size() != arrSize) {
                throw new CharismaException(7, "在分解List对象时，List中元素"
                        + "对应的List大小不等!");
            }
            // Example: ["a", [1,2,3], ["x"]] gives arrSize 3 and the lists [a,1,x], [a,2,x],
            // [a,3,x]; a primitive array such as int[] is not an Object[] and is repeated whole.
            for (int j = 0; j < arrSize; j++) {
                if (chkArr) {
                    lArr[j].add(((Object[]) o)[((Object[]) o).length == 1 ? 0 : j]);
                } else if (chkLst) {
                    lArr[j].add(((List) o).get(((List) o).size() == 1 ? 0 : j));
                } else {
                    lArr[j].add(o);
                }
            }
        }

        return lArr;
    }

    /**
     * 将列表对象转换成长整数数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的长整数数组
     */
    public static long[] list2LongArr(final List list) {
        if (list == null) {
            return new long[0];
        }

        long[] arr = new long[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = Long.valueOf(String.valueOf(list.get(i)));
        }

        return arr;
    }

    /**
     * 将列表对象转换成短整数数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的短整数数组
     */
    public static short[] list2ShortArr(final List list) {
        if (list == null) {
            return new short[0];
        }

        short[] arr = new short[list.size()];
        for (int i = 0; i < arr.length; i++) {
            // Values outside -32768..32767 throw NumberFormatException rather than wrapping
            // around.
            arr[i] = Short.valueOf(String.valueOf(list.get(i)));
        }

        return arr;
    }

    /**
     * 将列表对象转换成字符串，以默认逗号分隔
     * 
     * @param o
     *            列表对象
     * @return 转换后的字符串
     */
    public static String list2Str(final List o) {
        return list2Str(o, ",");
    }

    /**
     * 将列表对象转换成字符串，以指定的分隔符为分隔
     * 
     * @param obj
     *            列表对象
     * @param separate
     *            分隔符
     * @return 转换后的字符串
     */
    public static String list2Str(final List obj, final String separate) {
        if (obj == null) {
            return "";
        }

        // A null separator falls back to a comma; no separator goes before the first element, so
        // [a,b,c] with ";" gives "a;b;c".
        String s = separate;
        if (s == null) {
            s = ",";
        }

        StringBuffer sb = new StringBuffer();
        final int size = obj.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(s);
            }
            sb.append(ObjectHelper.obj2String(obj.get(i)));
        }

        return sb.toString();
    }

    /**
     * 将列表对象转换成字符串数组
     * 
     * @param list
     *            列表对象
     * @return 转换后的字符串数组
     */
    public static String[] list2StrArr(final List list) {
        if (list == null) {
            return new String[0];
        }

        String[] arr = new String[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = ObjectHelper.obj2String(list.get(i));
        }

        return arr;
    }

    /**
     * 获取列表数组指定部分作为一个新的列表数组返回
     * 
     * @param lArr
     *            给定列表数组
     * @param start
     *            获取的起始位置
     * @param end
     *            获取的结束位置
     * @return 获取的列表数组部分
     */
    public static List[] subListArr(final List[] lArr, final int start, final int end) {
        if (lArr == null) {
            return null;
        }

        // Copies references to lArr[start] through lArr[end - 1], so start 1 and end 3 give two
        // entries; end below start throws NegativeArraySizeException, and indexes past lArr's
        // bounds throw ArrayIndexOutOfBoundsException.
        List[] nlArr = new List[end - start];
        for (int i = 0; i < end - start; i++) {
            nlArr[i] = lArr[start + i];
        }

        return nlArr;
    }
}
