/*
 * Boxes an int array into a new list of Integers in the same order. A null array throws
 * NullPointerException.
 */
package nl.sybelix.common.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

    public static List<Integer> toIntegerList(int[] values) {
        List<Integer> list = new ArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
