/*
 * Static helpers decide emptiness: isEmpty2 treats null, zero-length text, empty collections and
 * maps, and object arrays whose elements are all empty as empty, and indexOfFirstNonEmpty uses it
 * to find the first empty argument.
 */
package com.renletro.reader;

import java.util.Collection;
import java.util.Map;

/**
 * 公共对象工具类
 */
public class ObjectUtils {
    /**
     * 判断在可变参数中第一个空对象的Index,没有空对象则返回-1
     *
     * @param values
     * @return
     */
    public static Integer indexOfFirstNonEmpty(Object... values) {
        // The whole varargs array is tested first through isEmpty2's array branch, so no arguments
        // or all-empty arguments return 0; for example ("a", "", null) returns 1 and ("a", "b")
        // returns -1.
        if (!isEmpty2(values)) {
            for (int i = 0; i < values.length; i++) {
                if (isEmpty2(values[i])) return i;
            }
            return -1;
        } else {
            //参数为空或全部为空时返回0
            return 0;
        }
    }

    /**
     * 判断是否是空对象<br>
     * 1、对象为null<br>
     * 2、字符串为空串:""<br>
     * 3、数组为空或元素全部为空<br>
     * 4、Collection或Map对象空,调用isEmpty方法判断<br>
     *
     * @param value
     * @return
     */
    public static boolean isEmpty2(Object value) {
        // Starts as true, so an exception thrown by length() or isEmpty() leaves the value
        // reported as empty.
        boolean result = true;
        try {
            if (value == null) {
                result = true;
            } else if (value instanceof CharSequence) {
                result = ((CharSequence) value).length() == 0;
            } else if (value instanceof Collection) {
                result = ((Collection<?>) value).isEmpty();
            } else if (value instanceof Map) {
                result = ((Map<?, ?>) value).isEmpty();
            } else if (value instanceof Object[]) {
                // Each element is checked recursively, so a nested array such as {{}, ""} counts
                // as empty; primitive arrays are not Object[] and fall to the non-empty branch.
                Object[] tmp = ((Object[]) value);
                if (tmp.length == 0) return true;
                for (int i = 0; i < tmp.length; i++) {
                    if (!isEmpty2(tmp[i])) return false;
                }
                return true;
            } else {
                result = false;
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
