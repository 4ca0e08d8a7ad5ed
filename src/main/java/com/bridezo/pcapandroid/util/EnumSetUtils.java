/*
 * Packs an EnumSet into a long with one bit per constant, placed at that constant's ordinal, and
 * unpacks such a long back into a set.
 */
package com.bridezo.pcapandroid.util;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

public class EnumSetUtils {

    /**
     * Enum set encoding and decoding as a bit field.
     */
    public static <E extends Enum<E>> long encode(EnumSet<E> enumSet) {
        long vector = 0;
        for (Enum<E> e : enumSet) {
            // Example: a set holding ordinals 0 and 2 gives 1 | 4 = 5. Distinct bits need ordinals
            // below 64, since Java uses only the low six bits of a long shift count.
            vector |= (1L << e.ordinal());
        }
        return vector;
    }

    public static <E extends Enum<E>> EnumSet<E> decode(long vector, Class<E> enumClass) {
        try {
            E[] enumConstants = (E[]) (enumClass.getMethod("values").invoke(null));
            EnumSet<E> result = EnumSet.noneOf(enumClass);
            while (vector != 0) {
                // Bits are taken lowest first: from 5 it picks 1 (index 0), then 4 (index 2). A
                // set bit past the last constant throws ArrayIndexOutOfBoundsException.
                long flagValue = Long.lowestOneBit(vector);
                int index = Long.numberOfTrailingZeros(flagValue);
                vector -= flagValue;
                result.add(enumConstants[index]);
            }
            return result;
        } catch (IllegalAccessException x) {
            throw new RuntimeException(x);
        } catch (InvocationTargetException x) {
            // Rethrows the exception thrown inside values() itself rather than the reflection
            // wrapper.
            throw (RuntimeException) x.getCause();
        } catch (NoSuchMethodException x) {
            throw new RuntimeException(x);
        }
    }
}
