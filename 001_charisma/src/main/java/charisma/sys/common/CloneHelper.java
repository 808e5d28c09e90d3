package charisma.sys.common;

import charisma.sys.exception.CharismaException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// ===============================================================================================================
//
// CloneHelper 提供克隆方法,包括：克隆对象
//
// ===============================================================================================================

public final class CloneHelper {
    private CloneHelper() {
    }

    /**
     * 克隆对象
     * 
     * @param obj 待克隆的对象
     * @return 返回克隆对象
     * @exception CharismaException
     */
    public static Object cloneObj(Object obj) throws CharismaException {
        try {
            // Needs an accessible no-argument constructor; a null obj or any reflection failure
            // ends as CharismaException.
            Object ret = obj.getClass().newInstance();
            // 取对象属性，并赋于新对象
            Field[] fields = obj.getClass().getDeclaredFields();
            // Static fields are skipped; unlike DataBean.clone, final fields are not; only fields declared
            // on the runtime class are copied, and values are shared, not deep-copied.
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers()))
                    continue;

                // 设置可访问
                try {
                    if (!fields[i].isAccessible())
                        fields[i].setAccessible(true);

                } catch (Exception e) {
                }

                // 拷贝属性
                Object objValue = fields[i].get(obj);
                fields[i].set(ret, objValue);
            }

            return ret;

        } catch (Exception e) {
            throw new CharismaException(1, "", e);
        }
    }
}
