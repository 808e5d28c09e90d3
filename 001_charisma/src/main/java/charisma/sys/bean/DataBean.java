/*
 * Gives data beans a reflective clone and equality test that work field by field. Both read only
 * fields declared on the runtime class itself, skip final fields, and reach private fields by
 * making them accessible. Fields inherited from a superclass are neither copied nor compared.
 */
package charisma.sys.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// ===============================================================================================================
//
// 普通数据 bean 基类
//
// Bean 基类提供了关键接口，主要接口包括：clone, equals (相等比较)
//
// ===============================================================================================================

public class DataBean implements Serializable {
    /**
     * clone(克隆)
     * 
     * @return Object 目标对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        Object ret = null;
        try {
            // Needs an accessible no-argument constructor. Any failure here or while setting a
            // field is rethrown as CloneNotSupportedException carrying the cause's text.
            ret = this.getClass().newInstance();
            // 取对象属性，并赋于新对象
            Field[] fields = this.getClass().getDeclaredFields();
            // Values are copied by reference, so the clone shares mutable field objects such as
            // lists with the source.
            for (int i = 0; i < fields.length; i++) {

                // 忽略 final 属性
                if (Modifier.isFinal(fields[i].getModifiers()))
                    continue;

                // 设置可访问
                if (!fields[i].isAccessible())
                    fields[i].setAccessible(true);

                // 拷贝属性
                fields[i].set(ret, fields[i].get(this));
            }

        } catch (Exception e) {
            throw new CloneNotSupportedException(e.toString());
        }

        return ret;
    }

    /**
     * 比较相等
     * 
     * @param anotherObj 另一个对象
     * @return boolean true：相等，false：不相等
     */
    public boolean equals(Object anotherObj) {

        // Stays true unless a field cannot be read.
        boolean ret = true;

        // 比较对象是否为空
        if (anotherObj == null)
            return false;

        // 比较对象引用是否相等
        if (this == anotherObj)
            return true;

        // 比较对象所属类是否相等
        if (!getClass().equals(anotherObj.getClass()))
            return false;

        // 比较对象属性是否相等

        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {

            try {

                // 设置可访问
                if (!fields[i].isAccessible())
                    fields[i].setAccessible(true);

                // 忽略 final 属性
                if (Modifier.isFinal(fields[i].getModifiers()))
                    continue;

                Object a = fields[i].get(this);
                Object b = fields[i].get(anotherObj);

                // Two nulls count as equal. A null on this side alone makes the beans unequal,
                // while a null on the other side alone goes on to a.equals(null).
                if (a == null && b == null)
                    continue;

                // 属性比较
                if (a == null)
                    return false;

                // Each field value uses its own equals, so an Integer 1 and a Long 1 count as
                // different.
                if (!a.equals(b))
                    return false;

            } catch (IllegalAccessException ex) {
                // An unreadable field makes the beans unequal and stops the scan.
                ret = false;
                break;
            }

        }

        return ret;
    } // equals
}
