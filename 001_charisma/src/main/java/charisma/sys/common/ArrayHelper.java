package charisma.sys.common;

import java.util.ArrayList;
import java.util.List;

// ===============================================================================================================
//
// ArrayHelper 提供数组相关的实用性方法，包括：基本操作(赋值，建立，合并)、转换、排序、搜索 等
//
// ===============================================================================================================

public final class ArrayHelper {
    private ArrayHelper() {
    }

    /**
     * 数组合并,并且不做任何处理
     * 
     * @param arrs1 源字符串数组1
     * @param arrs2 源字符串数组2
     * @return String[] 字符串数组
     */
    public static String[] combineArrs(String[] arrs1, String[] arrs2) {
        // When either input is null the other array itself is returned, not a copy; both null
        // gives null.
        if (arrs1 == null)
            return arrs2;

        if (arrs2 == null)
            return arrs1;

        // Order is kept: {"a"} and {"b","c"} give {"a","b","c"}.
        String[] ret = new String[arrs1.length + arrs2.length];
        for (int i = 0; i < arrs1.length; i++)
            ret[i] = arrs1[i];

        for (int i = 0; i < arrs2.length; i++)
            ret[i + arrs1.length] = arrs2[i];

        return ret;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr char[] 数组
     * @param key char 要查找的值
     * @return boolean
     */
    public static boolean contains(char[] arr, char key) {
        // Every contains delegates to search, so a null array gives false and the same equality
        // rules apply.
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr double[] 数组
     * @param key double 要查找的值
     * @return boolean
     */
    public static boolean contains(double[] arr, double key) {
        // search compares with ==, so NaN is never contained and 0.0 matches -0.0.
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr float[] 数组
     * @param key float 要查找的值
     * @return boolean
     */
    public static boolean contains(float[] arr, float key) {
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr int[] 数组
     * @param key int 要查找的值
     * @return boolean
     */
    public static boolean contains(int[] arr, int key) {
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr long[] 数组
     * @param key long 要查找的值
     * @return boolean
     */
    public static boolean contains(long[] arr, long key) {
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr Object[] 数组
     * @param key Object 要查找的值
     * @return boolean
     */
    public static boolean contains(Object[] arr, Object key) {
        return search(arr, key) != -1;
    }

    /**
     * 检查数值是否在数组中
     * 
     * @param arr short[] 数组
     * @param key short 要查找的值
     * @return boolean
     */
    public static boolean contains(short[] arr, short key) {
        return search(arr, key) != -1;
    }

    /**
     * 检查字符串是否包含于字符串数组(忽略大小写)
     * 
     * @param sArr 字符串数组
     * @param sub 子字符串
     * @return boolean 是否存在
     */
    public static boolean containsIgnoreCase(String[] sArr, String sub) {
        // A null array gives false; a null sub is found only when the array holds a null element.
        return searchIgnoreCase(sArr, sub) != -1;
    }

    /**
     * 返回字符串数组的拷贝
     * 
     * @param sArr 字符串数组
     * @return 返回一个新的数组，包含原数组的字符串
     */
    public static String[] copyStrArray(String[] sArr) {
        // A null array throws NullPointerException. The copy is shallow, holding the same String
        // references.
        String[] ret = new String[sArr.length];

        for (int i = 0; i < sArr.length; i++)
            ret[i] = sArr[i];

        return ret;
    }

    /**
     * 将整数类型数组作为字符串输出
     * 
     * @param arr int[] 整数类型数组
     * @return String
     */
    public static String intArr2Str(int[] arr) {
        return intArr2Str(arr, ",");
    }

    /**
     * 将整数类型数组作为字符串输出
     * 
     * @param arr int[] 整数类型数组
     * @param sep String 分隔符
     * @return String
     */
    public static String intArr2Str(int[] arr, String sep) {
        // 参数校验
        if (arr == null)
            return "";

        // A null or empty separator falls back to a comma: {1,2,3} gives "1,2,3"; an empty array
        // gives "".
        if (sep == null || sep.equals(""))
            sep = ",";

        // 构造输出数据
        StringBuffer sb = new StringBuffer();
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (i != 0)
                sb.append(sep);
            sb.append(String.valueOf(arr[i]));
        }
        return sb.toString();
    }

    /**
     * 将字符串向上转型为 double 类型
     * 
     * @param arr Object[] 原有数据
     * @return double[] 转型后数据
     */
    public static double[] objArr2DoubleArr(Object[] arr) {
        // 参数校验
        if (arr == null)
            return new double[0];

        // Each element is parsed from its string form, so a null element becomes "null" and throws
        // NumberFormatException, as does any non-numeric text.
        double[] sArr = new double[arr.length];
        for (int i = 0; i < sArr.length; i++)
            sArr[i] = Double.valueOf(String.valueOf(arr[i]));

        return sArr;
    }

    /**
     * 将字符串向上转型为 float 类型
     * 
     * @param arr Object[] 原有数据
     * @return float[] 转型后数据
     */
    public static float[] objArr2FloatArr(Object[] arr) {
        // 参数校验
        if (arr == null)
            return new float[0];

        float[] sArr = new float[arr.length];
        for (int i = 0; i < sArr.length; i++)
            sArr[i] = Float.valueOf(String.valueOf(arr[i]));

        return sArr;
    }

    /**
     * 将字符串向上转型为 int类型
     * 
     * @param arr Object[] 原有数据
     * @return int[] 转型后数据
     */
    public static int[] objArr2IntArr(Object[] arr) {
        // 参数校验
        if (arr == null)
            return new int[0];

        // Text such as "3.5" or a value outside the int range throws NumberFormatException; the
        // same holds for the long and short variants.
        int[] sArr = new int[arr.length];
        for (int i = 0; i < sArr.length; i++)
            sArr[i] = Integer.valueOf(String.valueOf(arr[i])).intValue();

        return sArr;
    }

    /**
     * 将对象数组转型为 List
     * 
     * @param objArr Object[] 对象数组
     * @return List
     */
    public static List objArr2List(Object[] objArr) {
        // 参数校验
        if (objArr == null)
            return new ArrayList();

        // A new list in array order; changing it leaves the array untouched.
        List ret = new ArrayList(objArr.length);
        for (int i = 0; i < objArr.length; i++) {
            ret.add(objArr[i]);
        }
        return ret;
    }

    /**
     * 将字符串向上转型为 long类型
     * 
     * @param arr Object[] 原有数据
     * @return long[] 转型后数据
     */
    public static long[] objArr2LongArr(Object[] arr) {
        // 参数校验
        if (arr == null)
            return new long[0];

        long[] sArr = new long[arr.length];
        for (int i = 0; i < sArr.length; i++)
            sArr[i] = Long.valueOf(String.valueOf(arr[i])).longValue();

        return sArr;
    }

    /**
     * 将字符串向上转型为 short类型
     * 
     * @param arr Object[] 原有数据
     * @return short[] 转型后数据
     */
    public static short[] objArr2ShortArr(Object[] arr) {
        // 参数校验
        if (arr == null)
            return new short[0];

        short[] sArr = new short[arr.length];
        for (int i = 0; i < sArr.length; i++)
            sArr[i] = Short.valueOf(String.valueOf(arr[i])).shortValue();

        return sArr;
    }

    /**
     * 将对象数组作为字符串输出
     * 
     * @param arr Object[] 对象数组
     * @return String
     */
    public static String objArr2Str(Object[] arr) {
        return objArr2Str(arr, ",");
    }

    /**
     * 将对象数组作为字符串输出,如对象为null时，输出空字符串
     * 
     * @param arr Object[] 对象数组
     * @param sep String 分隔符
     * @return String
     */
    public static String objArr2Str(Object[] arr, String sep) {
        // 参数校验
        if (arr == null)
            return "";

        // Same separator fallback as intArr2Str.
        if (sep == null || sep.equals(""))
            sep = ",";

        // 构造输出数据
        StringBuffer sb = new StringBuffer();
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (i != 0)
                sb.append(sep);
            sb.append(ObjectHelper.obj2String(arr[i]));
        }
        return sb.toString();
    }

    /**
     * 在 char[] 数组中搜索一个数值
     * 
     * @param arr char[] 数组
     * @param key char 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(char[] arr, char key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        // Returns the first match, so with duplicates the lowest index is reported.
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在 double[] 数组中搜索一个数值
     * 
     * @param arr double[] 数组
     * @param key double 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(double[] arr, double key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        // Uses ==, so NaN is never found and 0.0 matches -0.0; the float search behaves the same.
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在 float[] 数组中搜索一个数值
     * 
     * @param arr float[] 数组
     * @param key float 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(float[] arr, float key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在 int[] 数组中搜索一个数值
     * 
     * @param arr int[] 数组
     * @param key int 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(int[] arr, int key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在 long[] 数组中搜索一个数值
     * 
     * @param arr long[] 数组
     * @param key long 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(long[] arr, long key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在 Object[] 数组中搜索一个数值
     * 
     * @param arr Object[] 数组
     * @param key Object 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(Object[] arr, Object key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        for (int j = 0, len = arr.length; j < len; j++) {

            // A null key matches the first null element; otherwise the key's equals decides,
            // called with each element as argument.
            if (key == null) {
                if (arr[j] == null)
                    return j;

            } else if (key.equals(arr[j]))
                return j;

        }
        return i;
    }

    /**
     * 在 short[] 数组中搜索一个数值
     * 
     * @param arr short[] 数组
     * @param key short 要查找的值
     * @return int 返回找到的值在数组中的下标,-1表示不存在
     */
    public static int search(short[] arr, short key) {
        // 参数校验
        if (arr == null)
            return -1;

        // 搜索
        int i = -1;
        for (int j = 0, len = arr.length; j < len; j++)
            if (arr[j] == key) {
                i = j;
                break;
            }
        return i;
    }

    /**
     * 在字符串数组中匹配目标字符串(忽略大小写)
     * 
     * @param sArr 字符串数组
     * @param target 目标字符串
     * @return 返回字符串数组中与目标字符串相同的元素下标，如果不存在返回 -1
     */
    public static int searchIgnoreCase(String[] sArr, String target) {
        // 参数校验
        if (sArr == null)
            return -1;
        // 搜索
        int ret = -1;
        for (int i = 0, len = sArr.length; i < len; i++) {

            // A null target matches only a null element; a non-null target never matches a null
            // element.
            if (target == null) {
                if (sArr[i] == null)
                    return i;

            } else if (target.equalsIgnoreCase(sArr[i]))
                return i;

        }
        return ret;
    }

    // ----------------- 数组排序 --------------------------

    /**
     * 按照数组中其它数组的内容排序,其它数组必须要有同等数量的数值元素'如果指定数组的元素存在对象，则按照字符串方式进行大小比较
     * 
     * @param desArr 排序地目标字符串数组
     * @param dir 按照其它数组排序的方向,二维数组[1][]是排序的方向，0：递增；1：递减； [][i]从已有数据找到起始位置的比较顺序
     */
    public static void sort(List[] desArr, int[][] dir) {
        // 参数校验
        if (desArr == null || desArr.length == 0)
            return;

        // Preconditions: every list has at least desArr[0].size() elements, and dir has two rows
        // of equal length. dir[0][k] picks the list used as the k-th sort key, dir[1][k] its
        // direction, 0 ascending and 1 descending. Example: lists [3,1,2] and ["c","a","b"] with
        // dir {{0},{0}} end as [1,2,3] and ["a","b","c"].
        int i, j, k, max;

        // 以数据中的第一个元素为准，其它数组按照相同顺序移动
        for (i = desArr[0].size() - 1; i > 0; i--) {
            // Selection sort from the end: for each i, find among positions 0..i the row that
            // belongs last and swap it into i. Empty lists leave the loop at once.
            max = 0; // 存储最大应放在的位置
            for (j = 1; j <= i; j++)
                for (k = 0; k < dir[0].length; k++) {

                    // 比较第一个元素
                    Object objMax = desArr[dir[0][k]].get(max);
                    Object obj = desArr[dir[0][k]].get(j);
                    int result = CompareHelper.compare(obj, objMax);

                    // Keys are tried in order; a strictly better value at j takes over, a worse
                    // one stops, and a tie moves on to the next key. Rows tied on all keys keep
                    // the earlier max, so the sort is not stable.
                    if (dir[1][k] == 0) {
                        if (result > 0) {
                            max = j;
                            break;
                        } else if (result < 0)
                            break;

                    } else {
                        if (result < 0) {
                            max = j;
                            break;
                        } else if (result > 0)
                            break;

                    }
                }
            // 将元素的位置互换
            if (max != i)
                for (j = 0; j < desArr.length; j++) {
                    // The swap is applied to every list so that rows stay aligned across lists.
                    Object oTemp = desArr[j].get(i);
                    desArr[j].set(i, desArr[j].get(max));
                    desArr[j].set(max, oTemp);
                }
        }

    }

    /**
     * 截取字符串数组,范围从0开始。[from,to-1]
     * 
     * @param arr 源字符串数组
     * @param from 源字符串数组起始位置
     * @param to 源字符串数组结束位置
     * @return String[]
     */
    public static String[] subStrArr(String[] arr, int from, int to) {
        // 参数校验
        if (arr == null || (from > to))
            return new String[0];

        // 构造数组
        String[] ret = new String[to - from];
        // from equal to to gives an empty array; a negative from or a to beyond arr.length throws
        // ArrayIndexOutOfBoundsException. Example: {"a","b","c"}, 1, 3 gives {"b","c"}.
        for (int i = from, j = 0; i < to; i++)
            ret[j++] = arr[i];
        return ret;
    }
}
