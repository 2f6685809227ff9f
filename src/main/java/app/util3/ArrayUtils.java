package app.util3;

import java.util.Arrays;

/**
 * The array helpers that IntObjectMap calls, as Android's SparseArray uses them.
 */
class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Room for at least need ints in an allocation of a power of two less 12 bytes (the array
     * header), so that growing arrays waste little memory.
     */
    static int idealIntArraySize(int need) {
        for (int i = 4; i < 32; i++)
            if (need * 4 <= (1 << i) - 12)
                return ((1 << i) - 12) / 4;
        return need;
    }

    /**
     * Index of value among the first size keys, or ~insertion point when absent.
     */
    static int binarySearch(int[] array, int size, int value) {
        return Arrays.binarySearch(array, 0, size, value);
    }
}
