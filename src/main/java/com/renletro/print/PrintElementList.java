/*
 * Static, process-wide list of parsed PrintElement objects; callers fill it with add, read it by
 * index with get and empty it with clear.
 */
package com.renletro.print;

import java.util.ArrayList;

public class PrintElementList {
    // --------------------------------------------------------------------------
// IField
// --------------------------------------------------------------------------
    /**
     * 元素集合
     */
    private static ArrayList<PrintElement> items = new ArrayList<PrintElement>();

    // --------------------------------------------------------------------------
// IMethod
// --------------------------------------------------------------------------

    /**
     * 元素个数
     *
     * @return
     */
    public static int size() {
        return items.size();
    }

    /**
     * 添加元素
     *
     * @param element
     */
    public static int add(PrintElement element) {
        items.add(element);
        // Returns the size after adding, which is the new element's index plus one; the first add
        // returns 1.
        return items.size();
    }

    /**
     * 获取元素
     *
     * @param index
     * @return
     */
    public static PrintElement get(int index) {
        if (items.size() == 0) {
            return null;
        } else if (index + 1 > items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * 清空所有元素
     */
    public static void clear() {
        items.clear();
    }

}
